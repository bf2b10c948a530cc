/*
 * Checks push registration through NPAccount under Robolectric. pushInit must see gcmInit report
 * code 0 before any test relies on the FCM registration token. After that, registerPush and
 * unregisterPush answer according to the session's sign-in state. The first test runs init, a
 * Kakao sign-in, register and unregister, then a second unregister whose error shows that the
 * registration is already gone. The second test registers without signing in and expects the auth
 * error.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.await;
import static com.callalin.test.TestSupport.awaitLogin;
import static com.callalin.test.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.gcm.NPFcmUtil;
import kr.co.callalin.npaccount.push.NXPPushErrorCode;

@RunWith(RobolectricTestRunner.class)
public class NPAccountPushTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(activity);

    private void pushInit() {
        // Holds the init result code; null means gcmInit has not called back yet, and idleUntil
        // polls on exactly that.
        AtomicReference<Integer> code = new AtomicReference<>();
        // The callback stores the result code; the false flag and the sender id are passed to
        // gcmInit as they stand.
        account.gcmInit(activity, code::set, false, "sender-77");
        idleUntil(() -> code.get() != null);
        // The unboxing cast would throw on null, so it only works after the wait above has seen a
        // code.
        assertEquals(0, (int) code.get());
    }

    private void signIn(String kakaoUserID) {
        NXToyLoginResult login = awaitLogin(activity, l -> account.loginForKakao(activity, kakaoUserID, "kakao-token", l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), login.errorCode);
    }

    @Test
    public void pushInitMakesTheTokenThatRegisterAndUnregisterSendForTheUser() {
        pushInit();
        assertFalse(new NPFcmUtil().getRegistrationToken(activity).isEmpty());
        signIn("kakao-push-register");

        NXToyResult registered = await(account::registerPush);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), registered.errorCode);

        NXToyResult unregistered = await(account::unregisterPush);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), unregistered.errorCode);
        // A second unregister in a row answers NotRegisteredNpsn instead of success, which shows
        // the first call really removed the registration.
        NXToyResult again = await(account::unregisterPush);
        assertEquals(NXPPushErrorCode.NotRegisteredNpsn.getValue(), again.errorCode);
    }

    @Test
    public void registerPushNeedsASignedInUser() {
        pushInit();

        // The test signs no one in before this call, and the auth error below is the expected
        // answer.
        NXToyResult registered = await(account::registerPush);

        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), registered.errorCode);
    }
}
