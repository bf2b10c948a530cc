/*
 * Stand-in for the Daum OAuth library's MobileOAuthLibrary (net.daum.mf.oauth), which is not served
 * here. Expiring the authorization ends the Daum web sign-in of this app: the daum.net cookies of
 * the WebView are expired, so the next authorize request asks the user to sign in again.
 */
package net.daum.mf.oauth;

import android.webkit.CookieManager;

public class MobileOAuthLibrary {

    private static final String DAUM_URL = "https://daum.net";
    private static final MobileOAuthLibrary instance = new MobileOAuthLibrary();

    public static MobileOAuthLibrary getInstance() {
        return instance;
    }

    public void expireAuthorization() {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(DAUM_URL);
        if (cookies == null) {
            return;
        }
        for (String cookie : cookies.split(";")) {
            String name = cookie.split("=", 2)[0].trim();
            cookieManager.setCookie(DAUM_URL, name + "=; Domain=.daum.net; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
        }
        cookieManager.flush();
    }
}
