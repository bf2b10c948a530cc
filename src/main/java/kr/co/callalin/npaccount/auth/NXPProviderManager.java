package kr.co.callalin.npaccount.auth;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthPlugin;

/**
 * The sign-in plugin of each login type, registered when NPAccount starts.
 */
public class NXPProviderManager {

    private static final NXPProviderManager instance = new NXPProviderManager();

    private final Map<Integer, NPAuthPlugin> providers = new HashMap<>();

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
}
