/*
 * Stand-in for the Daum OAuth library's AccessTokenStore (net.daum.mf.oauth), which is not served
 * here. It keeps the access token of a client id in the app's preferences: loaded when made,
 * replaced by the one of a callback Uri, removed on logout.
 */
package net.daum.mf.oauth.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class AccessTokenStore {

    private static final String PREF_NAME = "daum_oauth";
    private static final String ACCESS_TOKEN_KEY = "access_token.";

    private final String clientId;
    private String accessToken;

    public AccessTokenStore(Context context, String clientId) {
        this.clientId = clientId;
        accessToken = getPref(context).getString(ACCESS_TOKEN_KEY + clientId, null);
    }

    /**
     * Takes access_token from the callback's fragment (or query) and stores it.
     */
    public AccessTokenStore(Context context, String clientId, Uri callbackUri) {
        this.clientId = clientId;
        accessToken = Uri.parse(callbackUri.toString().replace('#', '?')).getQueryParameter("access_token");
        getPref(context).edit().putString(ACCESS_TOKEN_KEY + clientId, accessToken).commit();
    }

    /** Null when none is stored. */
    public String getAccessToken() {
        return accessToken;
    }

    public void removeToken(Context context) {
        accessToken = null;
        getPref(context).edit().remove(ACCESS_TOKEN_KEY + clientId).commit();
    }

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
