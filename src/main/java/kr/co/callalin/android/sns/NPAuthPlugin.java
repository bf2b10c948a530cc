/*
 * Base class for sign-in providers: subclasses implement the login, logout, profile, friend, token
 * and connection calls, and the base gives them a private preferences file. The last credentials
 * are stored there as JSON under a key that ends with getServiceName(), so plugins with different
 * names share the file without overwriting each other.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

/**
 * A sign-in provider of the SDK. extraData holds the JSON of the caller's session; the plugin
 * keeps its state, and the credentials of its last sign-in, in the session's preferences.
 */
public abstract class NPAuthPlugin {

    private static final String PREF_NAME = "NPSNSPref";
    private static final String LAST_AUTHENTICATION_INFO_KEY = "lastAuthenticationInfo.";

    protected Context applicationContext;
    protected String extraData;

    public NPAuthPlugin(Context context) {
        // Keeps the application context, not the one passed in, so a plugin built with an activity
        // does not hold on to it.
        applicationContext = context.getApplicationContext();
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    protected SharedPreferences getPref() {
        return applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    protected SharedPreferences.Editor getEditor() {
        return getPref().edit();
    }

    protected void cacheAuthenticationInfo(NXPProviderAuthenticationInfo info) {
        // commit() writes synchronously, so a read right after sees the new value.
        getEditor().putString(LAST_AUTHENTICATION_INFO_KEY + getServiceName(), NXJsonUtil.toJsonString(info)).commit();
    }

    protected void clearLastAuthenticationInfo() {
        getEditor().remove(LAST_AUTHENTICATION_INFO_KEY + getServiceName()).commit();
    }

    /**
     * The credentials cached by the last sign-in, or null.
     */
    public NXPProviderAuthenticationInfo getLastAuthenticationInfo() {
        String json = getPref().getString(LAST_AUTHENTICATION_INFO_KEY + getServiceName(), null);
        // The null default marks nothing cached, so after clearLastAuthenticationInfo this returns
        // null.
        return json == null ? null : NXJsonUtil.fromObject(json, NXPProviderAuthenticationInfo.class);
    }

    public abstract void login(Activity activity, NPAuthListener listener);

    public abstract void logout(Context context, NPAuthListener listener);

    public abstract void getUserInfo(Context context, NPAuthListener listener);

    public abstract void getFriends(Context context, boolean isNextList, NPAuthFriendsListener listener);

    public abstract void getAccessToken(Context context, NPAuthListener listener);

    public abstract void isConnect(Context context, NPAuthListener listener);

    public abstract boolean isConnected();

    /**
     * Forms the preference key, so it must not change between runs; a name X gives the key
     * lastAuthenticationInfo.X.
     */
    public abstract String getServiceName();
}
