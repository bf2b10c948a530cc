/*
 * Stand-in for the Daum OAuth library's OAuthUtils (net.daum.mf.oauth), which is not served here.
 * The app's callback URL has the scheme "daum-<client id>" (plus an optional suffix); the Daum
 * server redirects to it with the token in the fragment.
 */
package net.daum.mf.oauth.impl;

public class OAuthUtils {

    private static final String CALLBACK_HOST = "oauth";

    public static String getAuthrizationCallbackUrl(String clientId, String schemeSuffix) {
        return getCallbackScheme(clientId, schemeSuffix) + "://" + CALLBACK_HOST;
    }

    public static boolean isAuthrizationCallbackUrl(String scheme, String clientId, String schemeSuffix) {
        return getCallbackScheme(clientId, schemeSuffix).equals(scheme);
    }

    private static String getCallbackScheme(String clientId, String schemeSuffix) {
        return "daum-" + clientId + (schemeSuffix == null ? "" : schemeSuffix);
    }
}
