/*
 * Robolectric tests of NPAccount push consent under its two push service versions. Version 1, used
 * when the manifest names no version, works through setPushAgreement and the push-and-SMS setting
 * dialog. Version 2, named by an application metadata entry, works through getPushPolicy,
 * setPushPolicy and the push menu, and each version refuses the other's calls with
 * UnSupportedVersionError. The dialog steps share dialogResult: tapFirstSwitch waits for the first
 * switch to be enabled, clicks it and waits until the dialog's listener has set a result. A test
 * must therefore clear dialogResult before waiting for the next result.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.await;
import static com.callalin.test.TestSupport.awaitLogin;
import static com.callalin.test.TestSupport.dialogView;
import static com.callalin.test.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Switch;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetSmsEnabledResult;
import kr.co.callalin.npaccount.push.NXPPushErrorCode;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.result.v1.NXToyOnPushResult;
import kr.co.callalin.toy.android.ui.push.NXPPushSettingDialog;

@RunWith(RobolectricTestRunner.class)
public class NPAccountPushPolicyTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(activity);
    /**
     * Set by the listener of the dialog currently open, and cleared by the tests between taps.
     */
    private final AtomicReference<NXToyResult> dialogResult = new AtomicReference<>();

    private void signIn(String kakaoUserID) {
        assertEquals(0, awaitLogin(activity, l -> account.loginForKakao(activity, kakaoUserID, "kakao-token", l)).errorCode);
    }

    /** The game's manifest names push service version 2. */
    private void usePushVersion2() {
        // putString is called on the existing metaData directly, so this relies on applicationInfo
        // already carrying a metaData bundle.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("com.callalin.platform.push.version", "2");
    }

    private static NXPPushPolicies policies(boolean ad, boolean night) {
        NXPPushPolicies policies = new NXPPushPolicies();
        policies.setEnableAdPolicy(ad);
        policies.setEnableNightPolicy(night);
        return policies;
    }

    /** The shown push setting dialog; a tap on its first switch gives the dialog's result. */
    private NXToyResult tapFirstSwitch() {
        View view = dialogView(activity, NXPPushSettingDialog.TAG);
        Switch first = view.findViewById(R.id.nppush_first_switch);
        idleUntil(first::isEnabled);
        first.performClick();
        idleUntil(() -> dialogResult.get() != null);
        return dialogResult.get();
    }

    @Test
    public void version1AgreementAndPushAndSmsSetting() {
        signIn("kakao-pushpolicy-v1");

        // Under version 1, agreement value 1 answers with the OnPush tag and is stored as the push
        // agreement in the common preferences.
        NXToyOnPushResult agreed = await(l -> account.setPushAgreement(1, l));
        assertEquals(0, agreed.errorCode);
        assertEquals(NXToyRequestTag.OnPush.getValue(), agreed.requestTag);
        assertEquals(1, NXToyCommonPreferenceController.getInstance().getPushAgree());

        // a phone in Korea, whose number the SMS switch subscribes
        account.setCountry(NXLocale.COUNTRY.Korea);
        // The same Korea, permission and phone set-up as the policy tests, done inline so that the
        // SMS switch has a number to subscribe.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions =
                new String[]{Manifest.permission.READ_PHONE_STATE};
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("45005");
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01055500001");
        account.showPushNSmsSetting(activity, dialogResult::set);
        // With push agreed, the first switch turns push off: the result has the OffPush tag and
        // the stored agreement drops to 0.
        NXToyResult off = tapFirstSwitch();
        assertEquals(0, off.errorCode);
        assertEquals(NXToyRequestTag.OffPush.getValue(), off.requestTag);
        assertEquals(0, NXToyCommonPreferenceController.getInstance().getPushAgree());
        // Cleared so that the wait below sees the SMS switch's result, not the push switch's.
        dialogResult.set(null);
        Switch sms = dialogView(activity, NXPPushSettingDialog.TAG).findViewById(R.id.nppush_second_switch);
        idleUntil(sms::isEnabled);
        sms.performClick();
        // the notice of the number's collection
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.permissionConfirmButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.permissionConfirmButton).performClick();
        idleUntil(() -> dialogResult.get() != null);
        assertEquals(0, dialogResult.get().errorCode);
        // After that, getSmsEnabled reads SMS as enabled.
        assertTrue(((NXToyGetSmsEnabledResult) await(l -> account.getSmsEnabled(activity, l))).result.isEnable);

        // the v2 calls are refused
        NXToyResult menu = await(l -> account.showPushMenu(activity, l));
        assertEquals(NXPPushErrorCode.UnSupportedVersionError.getValue(), menu.errorCode);
        assertEquals(NXToyRequestTag.ShowPushMenu.getValue(), menu.requestTag);

        // signed out, a change is refused and the switch put back
        await(account::logout);
        dialogResult.set(null);
        // The signed-out tap fails with TOYSERVER_AUTH_NOT_VALID; the switch it would have checked
        // is unchecked again and the stored agreement stays 0.
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), tapFirstSwitch().errorCode);
        assertFalse(((Switch) dialogView(activity, NXPPushSettingDialog.TAG).findViewById(R.id.nppush_first_switch)).isChecked());
        assertEquals(0, NXToyCommonPreferenceController.getInstance().getPushAgree());
    }

    @Test
    public void version2PolicyGetSetAndMenu() {
        usePushVersion2();
        signIn("kakao-pushpolicy-v2");

        // the login gave the new user the default policies
        NXToyGetPushPolicyResult defaults = await(l -> account.getPushPolicy(l));
        // A new user's login leaves both the ad and the night policy on.
        assertEquals(0, defaults.errorCode);
        assertTrue(defaults.result.policies.getEnableAdPolicy());
        assertTrue(defaults.result.policies.getEnableNightPolicy());

        // the menu: ad pushes off turn night pushes off
        account.showPushMenu(activity, dialogResult::set);
        // In the menu the second switch is the night switch, and tapFirstSwitch taps the ad
        // switch.
        Switch night = dialogView(activity, NXPPushSettingDialog.TAG).findViewById(R.id.nppush_second_switch);
        assertEquals(0, tapFirstSwitch().errorCode);
        // Turning ads off also unchecks and disables the night switch, and the server then reports
        // both policies off.
        assertFalse(night.isChecked());
        assertFalse(night.isEnabled());
        NXToyGetPushPolicyResult off = await(l -> account.getPushPolicy(l));
        assertFalse(off.result.policies.getEnableAdPolicy());
        assertFalse(off.result.policies.getEnableNightPolicy());

        // setPushPolicy stores the pair as given: ads on with night off stays that way, as the
        // read-back shows.
        assertEquals(0, ((NXToyResult) await(l -> account.setPushPolicy(policies(true, false), l))).errorCode);
        NXToyGetPushPolicyResult set = await(l -> account.getPushPolicy(l));
        assertTrue(set.result.policies.getEnableAdPolicy());
        assertFalse(set.result.policies.getEnableNightPolicy());

        // the v1 calls and a missing policy are refused
        NXToyResult setting = await(l -> account.showPushNSmsSetting(activity, l));
        NXToyResult noPolicies = await(l -> account.setPushPolicy(null, l));
        // Under version 2 the version 1 setting dialog is refused with the ShowPushNSMSSetting
        // tag, and null policies give ParameterInvalid.
        assertEquals(NXPPushErrorCode.UnSupportedVersionError.getValue(), setting.errorCode);
        assertEquals(NXToyRequestTag.ShowPushNSMSSetting.getValue(), setting.requestTag);
        assertEquals(NXPPushErrorCode.ParameterInvalid.getValue(), noPolicies.errorCode);

        // signed out, the menu answers 2001 once and leaves no dialog
        dialogView(activity, NXPPushSettingDialog.TAG).findViewById(R.id.closeBtn).performClick();
        await(account::logout);
        // The counter wraps the listener to count its answers; after the main looper is idled, any
        // later second call would have run, yet the count must still be 1.
        AtomicInteger answers = new AtomicInteger();
        NXToyResult signedOut = await(l -> account.showPushMenu(activity, r -> {
            answers.incrementAndGet();
            l.onResult(r);
        }));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), signedOut.errorCode);
        assertEquals(1, answers.get());
        assertNull(activity.getFragmentManager().findFragmentByTag(NXPPushSettingDialog.TAG));
    }

    @Test
    public void withPolicyApi2TheTermsNoticeSetsThePushPolicies() {
        usePushVersion2();
        // Both the push service and the policy API are at version 2, so the terms notice carries
        // the linked push term.
        NXToyCommonPreferenceController.getInstance().setPolicyApiVer(2);
        signIn("kakao-pushpolicy-terms");

        // the linked push term was agreed at the notice; the policies are set after the login's result
        idleUntil(() -> ((NXToyGetPushPolicyResult) await(l -> account.getPushPolicy(l))).result.policies.getEnableAdPolicy());
        assertTrue(((NXToyGetPushPolicyResult) await(l -> account.getPushPolicy(l))).result.policies.getEnableNightPolicy());
    }
}
