/*
 * Supplies the manifest-backed part of the SDK settings. Each implemented getter asks
 * NXToyApplicationInfoUtil for one value from the application context held here; this class keeps
 * no copy of any value. It is abstract and leaves the rest of NXPApplicationConfigInterface to
 * subclasses, such as the service id, push version and server URLs.
 */
package com.callalin.core.android;

import android.content.Context;
import android.support.annotation.NonNull;

import com.callalin.core.util.NXToyApplicationInfoUtil;

/**
 * Base of the application configs: the settings that come from the manifest's meta-data.
 */
public abstract class NXPApplicationConfig implements NXPApplicationConfigInterface {

    protected Context applicationContext;

    public NXPApplicationConfig(@NonNull Context context) {
        // Keeps the application context rather than the one passed in, so a config built from an
        // Activity does not hold that Activity.
        applicationContext = context.getApplicationContext();
    }

    @NonNull
    @Override
    public String getGoogleWebClientId() {
        return NXToyApplicationInfoUtil.getGoogleWebClientId(applicationContext);
    }

    @NonNull
    @Override
    public String getGoogleGameAppId() {
        return NXToyApplicationInfoUtil.getGoogleGameAppId(applicationContext);
    }

    @NonNull
    @Override
    public String getAnalyticsServiceID() {
        return NXToyApplicationInfoUtil.getAnalyticsServiceID(applicationContext);
    }

    @NonNull
    @Override
    public String getAnalyticsRegionHost() {
        return NXToyApplicationInfoUtil.getAnalyticsRegionHost(applicationContext);
    }

    @Override
    public boolean isSupportSnsConnectWithGuest() {
        return NXToyApplicationInfoUtil.canSnsConnectWithGuest(applicationContext);
    }

    @NonNull
    @Override
    public String getGameId() {
        return NXToyApplicationInfoUtil.getGameID(applicationContext);
    }
}
