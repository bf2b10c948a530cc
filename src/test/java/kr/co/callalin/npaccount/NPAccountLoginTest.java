/*
 * Checks NPAccount logins end to end against NXToySessionManager's session. NXLogin with a wrong
 * password must fail and leave the session not logged in; with the right password it must store
 * the result's npSN and npToken, the NXCom type and the e-mail account id. loginForKakao must give
 * a positive npSN and return the same npSN for one Kakao id even when the token changes.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.awaitLogin;
import static com.callalin.test.TestSupport.giveDeviceAnId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

@RunWith(RobolectricTestRunner.class)
public class NPAccountLoginTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void nxLoginSavesTheSessionOnlyWithTheRightPassword() {
        giveDeviceAnId();
        NPAccount account = NPAccount.getInstance(activity);

        NXToyLoginResult wrong = awaitLogin(activity, l -> account.NXLogin(activity, "gamer@example.com", "pass4321", l));
        assertEquals(2101, wrong.errorCode);
        // After the failed attempt the session type is still LoginTypeNotLogined, so a wrong
        // password saves nothing.
        assertEquals(NXToyLoginType.LoginTypeNotLogined.getValue(), NXToySessionManager.getInstance().getSession().getType());

        // an e-mail ID's password travels hashed
        NXToyLoginResult right = awaitLogin(activity, l -> account.NXLogin(activity, "gamer@example.com", "pass1234", l));
        assertEquals(0, right.errorCode);
        assertEquals(NXToyRequestTag.Login.getValue(), right.requestTag);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        // The session's npsn and nptoken equal the login result's, so the successful login writes
        // the session from its own result.
        assertEquals(right.result.npSN, session.getNpsn());
        assertEquals(right.result.npToken, session.getNptoken());
        assertEquals(NXToyLoginType.LoginTypeNXCom.getValue(), session.getType());
        assertEquals("gamer@example.com", session.getAccountId());
    }

    @Test
    public void kakaoLoginSignsInTheGamesKakaoAccount() {
        NPAccount account = NPAccount.getInstance(activity);

        NXToyLoginResult first = awaitLogin(activity, l -> account.loginForKakao(activity, "kakao-7731", "kakao-token-1", l));
        // Same Kakao id with a new token: the account must be found again, not created, as the
        // npSN comparison below requires.
        NXToyLoginResult again = awaitLogin(activity, l -> account.loginForKakao(activity, "kakao-7731", "kakao-token-2", l));

        assertEquals(0, first.errorCode);
        assertTrue(first.result.npSN > 0);
        assertEquals(first.result.npSN, again.result.npSN);
        // The session ends up with the Kakao login type after the second login.
        assertEquals(NXToyLoginType.LoginTypeKakao.getValue(), NXToySessionManager.getInstance().getSession().getType());
    }
}
