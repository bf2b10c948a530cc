/*
 * Robolectric tests of the NPAccount SMS-enabled check and of the phone-number consent given at
 * the terms notice. Before each test the country is set to Korea and the app's package info
 * declares READ_PHONE_STATE. givePhone then grants that permission and gives the shadow
 * TelephonyManager a SIM operator and a line number. signInAgreeingToAll logs in a new Kakao user,
 * agrees to the terms and confirms the number-collection dialog that the consent brings.
 * getSmsEnabled then reports whether SMS is on.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.agreeToTermsUntil;
import static com.callalin.test.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyGetSmsEnabledResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

@RunWith(RobolectricTestRunner.class)
public class NPAccountPolicyTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(activity);

    @Before
    public void inKoreaWithTheAppsPhonePermission() {
        account.setCountry(NXLocale.COUNTRY.Korea);
        // The permission is declared here for every test but granted only by givePhone or by the
        // test itself, so a test without a grant sees it denied.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions =
                new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    private void givePhone(String operator, String number) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setSimOperator(operator);
        shadowOf(telephonyManager).setLine1Number(number);
    }

    /**
     * A new account's login: the terms notice is agreed to (the phone-number consent with it), and
     * the phone-number collection that the consent starts is confirmed.
     */
    private NXToyLoginResult signInAgreeingToAll(String kakaoUserID) {
        // The await only waits for the Kakao login call to be made: its listener is answered at
        // once with an empty result, while the real login result goes to login and is waited for
        // below through the terms.
        AtomicReference<NXToyResult> login = new AtomicReference<>();
        await(l -> {
            account.loginForKakao(activity, kakaoUserID, "kakao-token", login::set);
            l.onResult(new NXToyResult());
        });
        // The condition runs on each poll. Whenever the number-collection dialog is showing, it
        // checks the message and confirms the dialog; the wait ends once the login callback has
        // fired.
        agreeToTermsUntil(activity, () -> {
            Dialog collection = ShadowDialog.getLatestDialog();
            if (collection != null && collection.isShowing() && collection.findViewById(R.id.permissionConfirmButton) != null) {
                assertEquals("the phone number of this device is collected.",
                        ((TextView) collection.findViewById(R.id.permissionConfirmMessage)).getText().toString());
                collection.findViewById(R.id.permissionConfirmButton).performClick();
            }
            return login.get() != null;
        });
        // The cast holds because the Kakao login delivers an NXToyLoginResult.
        return (NXToyLoginResult) login.get();
    }

    @Test
    public void consentAtTheTermsNoticeCollectsThePhoneNumberAndEnablesSms() {
        // With a SIM operator and a line number present, the consent at the notice collects the
        // number and SMS reads as enabled.
        givePhone("45005", "01055512345");
        assertEquals(0, signInAgreeingToAll("kakao-policy-sms").errorCode);

        NXToyGetSmsEnabledResult sms = await(l -> account.getSmsEnabled(activity, l));

        assertEquals(0, sms.errorCode);
        assertEquals(NXToyRequestTag.GetSmsEnabled.getValue(), sms.requestTag);
        assertTrue(sms.result.isEnable);

        // policy API v2 asks the phone-number policy's subscription
        NXToyCommonPreferenceController.getInstance().setPolicyApiVer(2);
        // The same enabled answer comes back after the switch to policy API version 2.
        sms = await(l -> account.getSmsEnabled(activity, l));
        assertEquals(0, sms.errorCode);
        assertTrue(sms.result.isEnable);
    }

    @Test
    public void withoutASimTheConsentIsOnlyStoredAndSmsStaysOff() {
        // The permission is granted but no operator or number is set, so there is no number to
        // collect.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(0, signInAgreeingToAll("kakao-policy-nosim").errorCode);

        NXToyGetSmsEnabledResult sms = await(l -> account.getSmsEnabled(activity, l));

        assertEquals(0, sms.errorCode);
        assertFalse(sms.result.isEnable);
    }

    @Test
    public void smsIsOffOutsideKoreaAndDeniedWithoutThePhonePermission() {
        // Nothing is granted yet, so getSmsEnabled fails with PERMISSION_DENIED and this error
        // text.
        NXToyGetSmsEnabledResult denied = await(l -> account.getSmsEnabled(activity, l));
        assertEquals(NXToyErrorCode.PERMISSION_DENIED.getCode(), denied.errorCode);
        assertEquals("A permission this needs is not allowed.", denied.errorText);

        givePhone("44010", "09012345678");
        // With the permission and a phone in place, a country other than Korea still gives
        // success, only with isEnable false.
        account.setCountry(NXLocale.COUNTRY.Japan);
        NXToyGetSmsEnabledResult abroad = await(l -> account.getSmsEnabled(activity, l));
        assertEquals(0, abroad.errorCode);
        assertFalse(abroad.result.isEnable);
    }
}
