/*
 * Supplies the fallback configuration that NXPApplicationConfigManager installs when no config has
 * been set. It reads the service ID, client ID, push version and guest-login-alert flag through
 * NXToyApplicationInfoUtil, using the inherited applicationContext. It maps each ServerType to a
 * new server URL object on every call. Store debug is always off, and there is no default server
 * environment or tag.
 */
package com.callalin.core.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.requestpostman.request.NXPBoltServerURL;
import com.callalin.core.requestpostman.request.NXPEmptyServerURL;
import com.callalin.core.requestpostman.request.NXPPageServerURL;
import com.callalin.core.requestpostman.request.NXPPushServerURL;
import com.callalin.core.requestpostman.request.NXPServerURL;
import com.callalin.core.requestpostman.request.NXPStoreServerURL;
import com.callalin.core.requestpostman.request.NXPWebShopServerURL;
import com.callalin.core.util.NXToyApplicationInfoUtil;

/**
 * 등록된 application class에 대한 정보가 없다면, 기본 application config를 사용한다.
 */
public class NXPDefaultApplicationConfig extends NXPApplicationConfig {

    /**
     * The context is handed to the base class, which provides the applicationContext used by the
     * getters below.
     */
    public NXPDefaultApplicationConfig(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public String getServiceId() {
        return NXToyApplicationInfoUtil.getServiceID(applicationContext);
    }

    @NonNull
    @Override
    public String getStoreClientId() {
        return NXToyApplicationInfoUtil.getClientID(applicationContext);
    }

    @Override
    public int getPushVersion() {
        return NXToyApplicationInfoUtil.getPushVersion(applicationContext);
    }

    @Override
    public boolean isEnabledGuestLoginAlert() {
        return NXToyApplicationInfoUtil.useGuestLoginAlert(applicationContext);
    }

    @Override
    public boolean isEnabledStoreDebug() {
        // Fixed at false in this fallback config.
        return false;
    }

    @NonNull
    @Override
    public NXPServerURL getServerURL(@NonNull ServerType type) {
        NXPServerURL serverURL;
        // Switching on a null type throws NullPointerException.
        switch (type) {
            case Bolt:
                serverURL = new NXPBoltServerURL();
                break;
            case Push:
                serverURL = new NXPPushServerURL();
                break;
            case Store:
                serverURL = new NXPStoreServerURL();
                break;
            case Page:
                serverURL = new NXPPageServerURL();
                break;
            case WebShop:
                serverURL = new NXPWebShopServerURL();
                break;
            // StoreVerify shares the empty URL with the default branch. Any type without its own
            // case also gets a new NXPEmptyServerURL rather than null.
            case StoreVerify:
                serverURL = new NXPEmptyServerURL();
                break;
            default:
                serverURL = new NXPEmptyServerURL();
                break;
        }
        return serverURL;
    }

    @Nullable
    @Override
    public NXPServerURL.Environment getDefaultServerEnvironment() {
        // Null means no default environment is given; the choice is left to the callers.
        return null;
    }

    @Nullable
    @Override
    public Object getTag() {
        return null;
    }
}
