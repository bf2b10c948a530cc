/*
 * Exercises the Daum login provider through the provider registry, driving its login web dialog by
 * hand. Each login shows NPDaumLoginWebDialog and fakes the page load on its WebView. It then
 * gives the WebView client a redirect to the redirect_uri found in the loaded URL, with a token or
 * an error in the URL fragment. One listener collects codes and bundles into two parallel lists,
 * so assertions read the callbacks in call order. Other tests check the stored token through a new
 * NPDaum instance, logout, cancellation, and each OAuth error.
 */
package kr.co.callalin.android.sns.daum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.auth.NXPProviderManager;

@RunWith(RobolectricTestRunner.class)
public class NPDaumTest {

    /**
     * JUnit builds a new test instance per test, so each test gets a fresh activity and empty
     * lists.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> codes = new ArrayList<>();
    private final List<Bundle> data = new ArrayList<>();
    /**
     * Every callback appends to both lists at once, so index i of codes and index i of data belong
     * to the same callback.
     */
    private final NPAuthListener listener = (errorCode, message, bundle) -> {
        codes.add(errorCode);
        data.add(bundle);
    };
    private NPAuthPlugin daum;

    @Before
    public void registerDaumAsNPAccountDoes() throws Exception {
        // the login handler lives once per process, and each test is a new process of the app
        NPDaum.mDaumOAuthLoginHandler = null;
        // The provider is registered under the Daum channel login type value and read back through
        // the registry, the same lookup callers of the provider manager use.
        NXPProviderManager.getInstance().registerProvider(NXToyLoginType.LoginTypeDaumChannel.getValue(), new NPDaum(activity.getApplicationContext()));
        daum = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeDaumChannel.getValue());
    }

    /** Starts the login; the dialog's Daum page has loaded. */
    private WebView startLogin() {
        daum.login(activity, listener);
        // Idling runs the fragment transaction that shows the dialog, so the WebView exists before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = webView();
        // Runs the client's page-load callbacks as if the Daum page had finished loading, so the
        // redirect is handled in the state the dialog has after its page loads.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        return webView;
    }

    private NPDaumLoginWebDialog dialog() {
        return (NPDaumLoginWebDialog) activity.getFragmentManager().findFragmentByTag(NPDaumLoginWebDialog.TAG);
    }

    private WebView webView() {
        LinearLayout container = dialog().getDialog().findViewById(R.id.webViewContainer);
        // The WebView is the container's first child.
        return (WebView) container.getChildAt(0);
    }

    /** The Daum server ends its page by redirecting to the redirect_uri it was given. */
    private void redirect(WebView webView, String fragment) {
        // Uses the redirect_uri the dialog actually put in the login URL, so the test does not
        // depend on its value.
        String redirectUri = Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("redirect_uri");
        // The client must claim the redirect by returning true. Idling then delivers the listener
        // callback and the dialog's dismissal.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirectUri + "#" + fragment));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void login(String token) {
        // The fragment has the shape of an implicit-grant redirect: access_token, token_type and
        // expires_in.
        redirect(startLogin(), "access_token=" + token + "&token_type=bearer&expires_in=43199");
    }

    @Test
    public void loginHandsBackTheTokenOfTheRedirect() {
        WebView webView = startLogin();
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("apis.daum.net", page.getHost());
        assertEquals("f3a91c07d2be4a6e8c15b0d94e27a6c1", page.getQueryParameter("client_id"));

        redirect(webView, "access_token=tok-1&token_type=bearer&expires_in=43199");

        // Exactly one callback, with code 0 for success.
        assertEquals(List.of(0), codes);
        assertEquals("DAUM_CHANNEL_LOGIN", data.get(0).getString("KEY_ID"));
        assertEquals("tok-1", data.get(0).getString("KEY_ACCESSTOKEN"));
        // The dialog fragment is gone once the token has arrived.
        assertNull(dialog());
    }

    @Test
    public void connectionAndAccessTokenBeforeAndAfterLogin() throws Exception {
        daum.isConnect(activity, listener);
        daum.getAccessToken(activity, listener);
        login("tok-2");
        daum.isConnect(activity, listener);
        daum.getAccessToken(activity, listener);
        // the next start of the app
        new NPDaum(activity.getApplicationContext()).getAccessToken(activity, listener);

        // Before login, isConnect and getAccessToken fail. After login, four successes follow; the
        // last comes from a new NPDaum instance, so the token outlives the instance that logged
        // in.
        assertEquals(List.of(NPDaum.CODE_DAUM_NOT_CONNECTED, NPDaum.CODE_DAUM_GET_TOKEN_FAILED, 0, 0, 0, 0), codes);
        // getAccessToken returns the token with a "Bearer " prefix, unlike the bare token in the
        // login result; indexes 4 and 5 are the two calls after login.
        assertEquals("Bearer tok-2", data.get(4).getString("KEY_ACCESSTOKEN"));
        assertEquals("Bearer tok-2", data.get(5).getString("KEY_ACCESSTOKEN"));
    }

    @Test
    public void logoutRemovesTheToken() throws Exception {
        login("tok-3");

        daum.logout(activity, listener);
        daum.isConnect(activity, listener);
        new NPDaum(activity.getApplicationContext()).getAccessToken(activity, listener);

        // The login and the logout both give 0. After that, the old instance reports no connection
        // and a new instance finds no token.
        assertEquals(List.of(0, 0, NPDaum.CODE_DAUM_NOT_CONNECTED, NPDaum.CODE_DAUM_GET_TOKEN_FAILED), codes);
    }

    @Test
    public void backKeyAndCloseButtonCancelTheLogin() {
        startLogin();
        // The back key on the dialog cancels the login.
        dialog().getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // A cancel gives code 90201 and a null bundle.
        assertEquals(List.of(90201), codes);
        assertNull(data.get(0));
        assertNull(dialog());

        // A second login in the same test still works after the first was cancelled.
        startLogin();
        dialog().getDialog().findViewById(R.id.closeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(90201, 90201), codes);
        assertNull(dialog());
    }

    @Test
    public void errorRedirectsGiveTheirCodesAndNoToken() {
        Map<String, Integer> errors = Map.of(
                "invalid_request", NPDaum.CODE_DAUM_INVALID_AUTH_REQUEST,
                "unauthorized_client", NPDaum.CODE_DAUM_UNAUTH_CLIENT,
                "access_denied", NPDaum.CODE_DAUM_ACCESS_DENIED,
                "unsupported_response_type", NPDaum.CODE_DAUM_UNSUPPORTED_RESPONSE_TYPE,
                "invalid_scope", NPDaum.CODE_DAUM_INVALID_SCOPE);

        // Each error name gets a whole login of its own. codes is cleared first, so each pass
        // checks exactly one callback.
        for (Map.Entry<String, Integer> error : errors.entrySet()) {
            codes.clear();
            redirect(startLogin(), "error=" + error.getKey() + "&error_description=refused");

            // The error name is the assertion message, so a failure shows which error gave the
            // wrong code.
            assertEquals(error.getKey(), List.of(error.getValue()), codes);
            assertNull(dialog());
        }
        // No error redirect leaves the provider connected.
        assertFalse(daum.isConnected());
    }
}
