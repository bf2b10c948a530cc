/*
 * Robolectric tests drive the NPAccount login picker from start to finish. Each test opens the
 * picker through account.login, fills in or presses its views, and steps through the provider and
 * terms dialogs with the TestSupport helpers. It then checks the NXToyResult given to the callback
 * and the session held by NXToySessionManager. The @Before method gives the device an id and
 * offers the guest, NX ID and Google login types, so pick can find a button for each. Login
 * results arrive after further dialogs, so most tests hold them in an AtomicReference and poll
 * until it is set instead of reading it right after a click.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.agreeToTermsUntil;
import static com.callalin.test.TestSupport.awaitLogin;
import static com.callalin.test.TestSupport.dialogView;
import static com.callalin.test.TestSupport.giveDeviceAnId;
import static com.callalin.test.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.setting.NPOptions;

@RunWith(RobolectricTestRunner.class)
public class NPAccountPickerTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own set-up
     * Activity to host the dialogs the account shows.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Assigned in offerLoginTypes, after giveDeviceAnId has run.
     */
    private NPAccount account;

    @Before
    public void offerLoginTypes() {
        giveDeviceAnId();
        account = NPAccount.getInstance(activity);
        // These type values are the tags that pick looks for among the picker's buttons; the
        // channel test replaces this list with a single type.
        account.setOptions(new NPOptions(Arrays.asList(NXToyLoginType.LoginTypeGuest.getValue(),
                NXToyLoginType.LoginTypeNXCom.getValue(), NXToyLoginType.LoginTypeGoogle.getValue())));
    }

    /** Opens the picker and presses the button of the login type. */
    private AtomicReference<NXToyResult> pick(int loginType) {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        // The callback stores the eventual result; callers wait on it, because the login finishes
        // only after later dialogs.
        account.login(activity, result::set);
        // dialogView returns the content of the dialog fragment with this tag once it is shown;
        // midContainer holds one button per offered login type.
        ViewGroup buttons = (ViewGroup) dialogView(activity, "NXPLoginSelectDialog").findViewById(R.id.midContainer);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Integer.valueOf(...).equals compares by value and quietly skips children whose tag
            // is null or not an Integer; a type with no button clicks nothing, and the result then
            // stays null.
            if (Integer.valueOf(loginType).equals(buttons.getChildAt(i).getTag())) {
                buttons.getChildAt(i).performClick();
            }
        }
        return result;
    }

    @Test
    public void pickerLogsInAGuestAndItsBackKeyCancels() {
        AtomicReference<NXToyResult> guest = pick(NXToyLoginType.LoginTypeGuest.getValue());
        // The condition given to agreeToTermsUntil ends its wait once the guest callback has
        // fired.
        agreeToTermsUntil(activity, () -> guest.get() != null);

        // An errorCode of 0 marks success throughout these tests.
        assertEquals(0, guest.get().errorCode);
        assertEquals("Logged in.", guest.get().errorText);
        assertEquals(NXToyLoginType.LoginTypeGuest.getValue(), NXToySessionManager.getInstance().getSession().getType());

        // A second login while signed in still shows the picker, which lets the back key be
        // tested.
        AtomicReference<NXToyResult> cancelled = new AtomicReference<>();
        account.login(activity, cancelled::set);
        // Called so that the picker is showing before getLatestDialog is read.
        dialogView(activity, "NXPLoginSelectDialog");
        ShadowDialog.getLatestDialog().onBackPressed();
        // Read without idling the looper, so the cancel result is delivered from onBackPressed
        // itself, with LOGIN_USER_CANCELED and the Login request tag.
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), cancelled.get().errorCode);
        assertEquals(NXToyRequestTag.Login.getValue(), cancelled.get().requestTag);
    }

    @Test
    public void pickerOfAServiceWithTheNxIdOnItsFirstScreen() {
        // as enterToy keeps the service's login UI type
        NXToyCommonPreferenceController.getInstance().setLoginUIType("1");
        // With login UI type "1" the picker itself carries the ID and password fields and a login
        // button, so no separate NX ID dialog opens.
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        account.login(activity, result::set);
        View picker = dialogView(activity, "NXPLoginSelectDialog");
        ((NXInputEditView) picker.findViewById(R.id.etIdInput)).setText("gamer@example.com");
        ((NXInputEditView) picker.findViewById(R.id.etPasswordInput)).setText("pass1234");
        picker.findViewById(R.id.nplogin_login_btn).performClick();
        agreeToTermsUntil(activity, () -> result.get() != null);

        assertEquals(0, result.get().errorCode);
        // The session's account id is the ID typed into the picker.
        assertEquals("gamer@example.com", NXToySessionManager.getInstance().getSession().getAccountId());
    }

    @Test
    public void pickerRecoversAWithdrawnNxId() {
        AtomicReference<NXToyResult> result = pick(NXToyLoginType.LoginTypeNXCom.getValue());
        // Pressing the NX ID button opens NPNXComLoginDialog, where the credentials are typed.
        View login = dialogView(activity, "NPNXComLoginDialog");
        ((NXInputEditView) login.findViewById(R.id.etIdInput)).setText("leaver@example.com");
        ((NXInputEditView) login.findViewById(R.id.etPasswordInput)).setText("bye12345");
        login.findViewById(R.id.nplogin_login_btn).performClick();
        agreeToTermsUntil(activity, () -> result.get() != null);

        // Only success and the session's type and npsn are checked; the recovery itself shows in
        // no other assertion.
        assertEquals(0, result.get().errorCode);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        assertEquals(NXToyLoginType.LoginTypeNXCom.getValue(), session.getType());
        // The cast holds because an NX ID login delivers an NXToyLoginResult; its npSN must match
        // the npsn of the new session.
        assertEquals(((NXToyLoginResult) result.get()).result.npSN, session.getNpsn());
    }

    /** Continues with the stand-in provider's account, as the user would. */
    private static void continueWithProvider() {
        // The provider dialog appears only after the picker click has been processed, so this
        // polls until the newest dialog is showing and has a positiveBtn.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
    }

    @Test
    public void pickerSignsInWithAProvider() {
        // Google is chosen, so the provider dialog follows the picker before the terms.
        AtomicReference<NXToyResult> result = pick(NXToyLoginType.LoginTypeGoogle.getValue());
        continueWithProvider();
        agreeToTermsUntil(activity, () -> result.get() != null);

        assertEquals(0, result.get().errorCode);
        assertEquals(NXToyLoginType.LoginTypeGoogle.getValue(), NXToySessionManager.getInstance().getSession().getType());
    }

    @Test
    public void channelUserAgreesOnTheChannelingPageBeforeLoggingIn() throws Exception {
        // Only the Naver channel type is offered, so it becomes the picker's single button, the
        // one pressed again later.
        account.setOptions(new NPOptions(Arrays.asList(NXToyLoginType.LoginTypeNaverChannel.getValue())));
        AtomicReference<NXToyResult> result = pick(NXToyLoginType.LoginTypeNaverChannel.getValue());
        continueWithProvider();
        // After the provider step, a dialog whose positive button reads Agree comes up; pressing
        // it opens the browser rather than finishing the login.
        idleUntil(() -> "Agree".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();

        // the browser opens the channeling page, where the user agrees
        Intent browser = shadowOf(activity).getNextStartedActivity();
        // The test plays the browser's part: it POSTs the page's encoded query back to the page's
        // URL and expects HTTP 200.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri page = browser.getData();
        HttpURLConnection agree = (HttpURLConnection) new URL(page.toString()).openConnection();
        agree.setRequestMethod("POST");
        agree.setDoOutput(true);
        agree.getOutputStream().write(page.getEncodedQuery().getBytes(StandardCharsets.UTF_8));
        assertEquals(200, agree.getResponseCode());
        // The agreement alone completes no login: the callback is still empty.
        assertEquals(null, result.get());

        // After one second of main-looper time the picker is showing again; pressing its only
        // button retries the channel login, which now goes on through the terms to success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup buttons = (ViewGroup) dialogView(activity, "NXPLoginSelectDialog").findViewById(R.id.midContainer);
        buttons.getChildAt(0).performClick();
        continueWithProvider();
        agreeToTermsUntil(activity, () -> result.get() != null);

        assertEquals(0, result.get().errorCode);
        assertEquals(NXToyLoginType.LoginTypeNaverChannel.getValue(), NXToySessionManager.getInstance().getSession().getType());
    }

    @Test
    public void guestBindingAnAccountInUseIsResolvedToThatAccount() {
        // The NX ID logs in first so that its own npSN is known; removing the session then lets a
        // guest log in with a different npSN.
        NXToyLoginResult own = awaitLogin(activity, l -> account.NXLogin(activity, "nxplayer", "secret99", l));
        NXToySessionManager.getInstance().removeSession();
        NXToyLoginResult guest = awaitLogin(activity, l -> account.login(activity, NXToyLoginType.LoginTypeGuest.getValue(), l));
        assertNotEquals(own.result.npSN, guest.result.npSN);

        // Logging in to that NX ID while the guest session is current does not switch accounts; it
        // returns USING_NPSN_USER_NEED_RESOLVE.
        NXToyLoginResult inUse = awaitLogin(activity, l -> account.NXLogin(activity, "nxplayer", "secret99", l));
        assertEquals(NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode(), inUse.errorCode);
        // resolveAlreadyLoginedUser settles the conflict in favour of the NX ID, so the session
        // ends with the NX ID's own npSN.
        NXToyLoginResult resolved = awaitLogin(activity, l -> account.resolveAlreadyLoginedUser(activity, l));

        assertEquals(0, resolved.errorCode);
        assertEquals(own.result.npSN, NXToySessionManager.getInstance().getSession().getNpsn());
    }
}
