/*
 * Exercises NPAccount's session-level calls: user info, logout, withdrawal through
 * unregisterService, entering the service, service info and located country. Most tests sign in
 * through loginForKakao first and compare later answers with that login's result. Logout and
 * withdrawal both set getLoginType back to not-logged-in. After that, later calls fail with codes
 * the tests classify through isAuthCrashError. enterToy is judged by what it writes into
 * NXToyCommonPreferenceController, which other code reads later.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.await;
import static com.callalin.test.TestSupport.awaitLogin;
import static com.callalin.test.TestSupport.giveDeviceAnId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import kr.co.callalin.npaccount.auth.result.NXToyLocatedCountryResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyServiceInfoResult;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;

@RunWith(RobolectricTestRunner.class)
public class NPAccountSessionTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(activity);

    /**
     * Returns the login result so callers can compare its npSN with later answers.
     */
    private NXToyLoginResult signIn(String kakaoUserID) {
        NXToyLoginResult login = awaitLogin(activity, l -> account.loginForKakao(activity, kakaoUserID, "kakao-token", l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), login.errorCode);
        return login;
    }

    @Test
    public void getUserInfoGivesTheSignedInAccount() {
        NXToyLoginResult login = signIn("kakao-session-info");

        NXToyUserInfoResult info = await(account::getUserInfo);

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), info.errorCode);
        // The user info must name the same account, by npSN, that the login returned.
        assertEquals(login.result.npSN, info.result.npSN);
        assertEquals(NXToyLoginType.LoginTypeKakao.getValue(), info.result.memType);
        assertEquals("kakao-session-info", info.result.userID);
    }

    @Test
    public void logoutEndsTheSessionSoItsLaterCallsFailAsAuthCrash() {
        giveDeviceAnId();
        // This test signs in with NXLogin using an id and password, not Kakao, and calls
        // giveDeviceAnId first.
        NXToyLoginResult login = awaitLogin(activity, l -> account.NXLogin(activity, "nxplayer", "secret99", l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), login.errorCode);

        NXToyResult logout = await(account::logout);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), logout.errorCode);
        assertEquals(NXToyLoginType.LoginTypeNotLogined.getValue(), account.getLoginType());
        // After logout the session object is still there, but its npsn reads 0.
        assertEquals(0, NXToySessionManager.getInstance().getSession().getNpsn());

        NXToyUserInfoResult info = await(account::getUserInfo);
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), info.errorCode);
        // The same auth code that a missing sign-in gives is counted as an auth crash.
        assertTrue(account.isAuthCrashError(info.errorCode));
    }

    @Test
    public void unregisterServiceWithdrawsTheAccountSoItsNextSignInIsWithdrawal() {
        signIn("kakao-session-leaver");

        NXToyResult unregister = await(account::unregisterService);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), unregister.errorCode);
        assertEquals(NXToyLoginType.LoginTypeNotLogined.getValue(), account.getLoginType());

        // Calls await directly rather than signIn, because this login is expected to fail and
        // signIn would assert success.
        NXToyLoginResult again = await(l -> account.loginForKakao(activity, "kakao-session-leaver", "kakao-token", l));
        assertEquals(NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode(), again.errorCode);
        // A withdrawn account's sign-in fails with the withdrawal code, and isAuthCrashError does
        // not count that code.
        assertFalse(account.isAuthCrashError(again.errorCode));
    }

    @Test
    public void enterToyKeepsTheServiceSettingsThatLaterCodeReads() {
        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        // This is the value before enterToy; it changing to 2 below proves that enterToy wrote it.
        assertEquals(1, preferences.getTermsApiVer());

        NXToyServiceInfoResult entered = await(l -> account.enterToy(activity, l));

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), entered.errorCode);
        assertEquals("NDg1MaY5dDUz", preferences.getServiceClientId());
        assertEquals(2, preferences.getTermsApiVer());
        assertEquals("Stand-in Quest", preferences.getServiceTitle());
        // Compared as an ordered list, so the stored login types must keep the server's order.
        assertEquals(Arrays.asList(1, 2, 4, 3, 6, 13), preferences.getDefaultLoginTypeList());
        // The banner and the base plate are kept as raw text, so only one key and one phrase are
        // checked.
        assertTrue(preferences.getEndingBanner().contains("\"imgURL\""));
        assertTrue(preferences.getBasePlate(NXLocale.LOCALE.English.getLocaleCode()).contains("Customer service"));
    }

    @Test
    public void getServiceInfoAnswersASignedInSession() {
        signIn("kakao-session-service");

        NXToyServiceInfoResult info = await(account::getServiceInfo);

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), info.errorCode);
        assertEquals("Stand-in Quest", info.result.serviceTitle);
        assertEquals("Free gems", info.result.offerwall.get("title").getAsString());
    }

    @Test
    public void loadLocatedCountryLocatesTheDeviceWhereItsRequestSays() {
        // The country set here decides the answer: Japan is located as JP.
        account.setCountry(NXLocale.COUNTRY.Japan);

        NXToyLocatedCountryResult located = await(account::loadLocatedCountry);

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), located.errorCode);
        assertEquals("JP", located.result.country);
    }
}
