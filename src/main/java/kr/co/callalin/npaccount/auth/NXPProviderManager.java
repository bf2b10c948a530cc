package kr.co.callalin.npaccount.auth;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.google.NPGoogleGame;

/**
 * The sign-in plugin of each login type, registered when NPAccount starts.
 */
public class NXPProviderManager {

    private static final NXPProviderManager instance = new NXPProviderManager();

    /**
     * LinkedHashMap keeps registration order for getLoginTypes; registering a type again replaces
     * its plugin but keeps its first place.
     */
    private final Map<Integer, NPAuthPlugin> providers = new LinkedHashMap<>();
    private NPGoogleGame googleGame;

    public static NXPProviderManager getInstance() {
        return instance;
    }

    private NXPProviderManager() {
    }

    public synchronized void registerProvider(int loginType, NPAuthPlugin plugin) {
        providers.put(loginType, plugin);
    }

    /**
     * Null when no plugin serves the login type.
     */
    public synchronized NPAuthPlugin getProvider(int loginType) {
        return providers.get(loginType);
    }

    /**
     * The login types that have a plugin, in the order they were registered.
     */
    public synchronized List<Integer> getLoginTypes() {
        // A copy, so callers may keep or change it without holding the lock or touching the map.
        return new ArrayList<>(providers.keySet());
    }

    public synchronized void setGoogleGameProvider(NPGoogleGame googleGame) {
        this.googleGame = googleGame;
    }

    /**
     * The game platform's plugin; null when none is registered.
     */
    public synchronized NPGoogleGame getGoogleGameProvider() {
        return googleGame;
    }
}
