/*
 * Drives the NX ID login provider's dialogs against the page and API hosts the tests reach. One
 * test opens the login dialog and follows its sign-up, find-ID and find-password buttons to the
 * pages their web dialogs load. Another signs in with an account first answered with NEED_AUTH and
 * goes through the prompt to the real-name authentication web dialog. It posts that dialog's code
 * to the page and checks the sign-in succeeds after the confirmed post. The last test gets a Nexon
 * SN through a third-party web login, whose redirect is fed back into the dialog's WebView.
 */
package kr.co.callalin.android.sns.nxcom;

import static com.callalin.test.TestSupport.await;
import static com.callalin.test.TestSupport.awaitLogin;
import static com.callalin.test.TestSupport.dialogView;
import static com.callalin.test.TestSupport.giveDeviceAnId;
import static com.callalin.test.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

@RunWith(RobolectricTestRunner.class)
public class NPNexonComTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private View openNxIdLogin() {
        NPAccount.getInstance(activity);
        // A null listener, because these tests look only at the dialogs, not at a login result.
        NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue()).login(activity, null);
        // Waits until the dialog under this tag is showing and returns its view.
        return dialogView(activity, "NPNXComLoginDialog");
    }

    private static String pageOf(View dialog) {
        // The page shown is the last URL loaded by the WebView, the first child of the dialog's
        // container.
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(R.id.webViewContainer)).getChildAt(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void signUpFindIdAndFindPasswordOpenTheirPages() {
        View login = openNxIdLogin();

        login.findViewById(R.id.nplogin_join_btn).performClick();
        assertEquals("https://m-page.platform.example/nxk/signup", pageOf(dialogView(activity, "NPNXComSignUpSelectDialog")));
        // Closes the page dialog with the back key before the next button is pressed.
        ShadowDialog.getLatestDialog().onBackPressed();
        // a user's next click comes later than the double-click guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.nplogin_searchid_btn).performClick();
        // Find-ID and find-password use the same dialog tag and differ only in the page loaded.
        assertEquals("https://m-page.platform.example/nxk/find-id", pageOf(dialogView(activity, "NPNXComSearchIDPWDialog")));
        ShadowDialog.getLatestDialog().onBackPressed();
        // a user's next click comes later than the double-click guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.nplogin_searchpw_btn).performClick();
        assertEquals("https://m-page.platform.example/nxk/find-password", pageOf(dialogView(activity, "NPNXComSearchIDPWDialog")));
    }

    @Test
    public void realNameAuthenticationOnItsPageLetsTheSameSignInThrough() throws Exception {
        giveDeviceAnId();
        // The first sign-in with this account, before any authentication, is answered with
        // NEED_AUTH.
        NXToyResult first = await(l -> NPAccount.getInstance(activity).NXLogin(activity, "unverified", "verify12", l));
        assertEquals(NXToyErrorCode.NEED_AUTH.getCode(), first.errorCode);

        View login = openNxIdLogin();
        ((NXInputEditView) login.findViewById(R.id.etIdInput)).setText("unverified");
        ((NXInputEditView) login.findViewById(R.id.etPasswordInput)).setText("verify12");
        // Signing in through the dialog's own form gets the same answer, and a prompt with a
        // positive button appears.
        login.findViewById(R.id.nplogin_login_btn).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn) != null);
        // Accepting the prompt opens the real-name authentication web dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        dialogView(activity, "NPNXComUserAuthWebDialog");
        // The code the page needs is read from the dialog fragment's arguments under encCode.
        String code = activity.getFragmentManager().findFragmentByTag("NPNXComUserAuthWebDialog").getArguments().getString("encCode");

        // The code with a prefix added in front is refused with 400.
        assertEquals(400, postToPage("/nxk/realname-auth", "enc=00ff" + code));
        // The code alone is accepted, yet it does not finish the authentication: the next sign-in
        // still gets NEED_AUTH.
        assertEquals(200, postToPage("/nxk/realname-auth", "enc=" + code));
        assertEquals(NXToyErrorCode.NEED_AUTH.getCode(),
                await(l -> NPAccount.getInstance(activity).NXLogin(activity, "unverified", "verify12", l)).errorCode);
        // The post with confirm=yes is the one after which the sign-in succeeds.
        assertEquals(200, postToPage("/nxk/realname-auth", "enc=" + code + "&confirm=yes"));

        // a new account agrees to the terms, as the user would
        assertEquals(NXToyErrorCode.SUCCESS.getCode(),
                awaitLogin(activity, l -> NPAccount.getInstance(activity).NXLogin(activity, "unverified", "verify12", l)).errorCode);
    }

    /** Posts a form to the page host, as the WebView does, and gives the status. */
    private static int postToPage(String path, String form) throws Exception {
        // Posts directly to the page host rather than through the WebView; only the status code is
        // returned.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://m-page.platform.example" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return connection.getResponseCode();
    }

    @Test
    public void nexonSNThroughTheWebLoginOfAThirdParty() throws Exception {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        // The result arrives asynchronously, so it is polled only after the redirect has been
        // handed over.
        NPAccount.getInstance(activity).getNexonSN(activity, false, result::set);
        View view = dialogView(activity, "NPGetNexonSNDialog");
        ((ViewGroup) view.findViewById(R.id.slot1)).getChildAt(0).performClick();
        // Clicking the first entry in slot1 opens a web dialog, tagged NPDialogBase, with the
        // third-party login page.
        View web = dialogView(activity, "NPDialogBase");
        String page = pageOf(web);
        // The page is the tpa-login page for service=google, with more query parameters after it.
        assertTrue(page, page.startsWith("https://m-page.platform.example/nxk/tpa-login?service=google&"));

        // the user signs in on the page, which sends the browser to the SDK's redirect
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the Location header can be given to the WebView client
        // instead.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(("service=google&redirect_uri=npaccount%3A%2F%2Ftpa-login&account=web-user-1").getBytes(StandardCharsets.UTF_8));
        // 302 is the page sending the browser on to the redirect.
        assertEquals(302, connection.getResponseCode());
        WebView webView = (WebView) ((ViewGroup) web.findViewById(R.id.webViewContainer)).getChildAt(0);
        // Giving the Location to the WebView client acts as the browser following the redirect;
        // the SN result reaches the listener after this.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, connection.getHeaderField("Location"));
        idleUntil(() -> result.get() != null);

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.get().errorCode);
        // A positive SN shows that one was returned for the account.
        assertTrue(((NXToyNexonSNResult) result.get()).result.nexonSN > 0);
    }
}
