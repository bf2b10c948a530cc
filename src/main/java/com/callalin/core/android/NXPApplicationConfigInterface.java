/*
 * Lists every setting the SDK asks the host application for, from sign-in ids and analytics hosts
 * to server addresses and feature switches.
 */
package com.callalin.core.android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.requestpostman.request.NXPServerURL;

/**
 * Settings of the SDK that the host application gives.
 */
public interface NXPApplicationConfigInterface {

    /**
     * Picks which server's address getServerURL returns.
     */
    enum ServerType {
        Bolt, Push, Store, Page, WebShop, StoreVerify
    }

    @NonNull
    String getGoogleWebClientId();

    @NonNull
    String getGoogleGameAppId();

    @NonNull
    String getServiceId();

    @NonNull
    String getAnalyticsServiceID();

    @NonNull
    String getAnalyticsRegionHost();

    int getPushVersion();

    @NonNull
    NXPServerURL getServerURL(@NonNull ServerType type);

    boolean isEnabledGuestLoginAlert();

    boolean isEnabledStoreDebug();

    boolean isSupportSnsConnectWithGuest();

    @NonNull
    String getStoreClientId();

    @NonNull
    String getGameId();

    /**
     * May be null, as may getTag.
     */
    @Nullable
    NXPServerURL.Environment getDefaultServerEnvironment();

    @Nullable
    Object getTag();
}
