package kr.co.callalin.npaccount.push;

import static com.callalin.test.TestSupport.await;
import static com.callalin.test.TestSupport.awaitLogin;
import static com.callalin.test.TestSupport.dialogView;
import static com.callalin.test.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.push.result.v1.NXToyOffPushResult;
import kr.co.callalin.npaccount.push.result.v1.NXToyOnPushResult;
import kr.co.callalin.toy.android.ui.push.NXPPushSettingDialog;

@RunWith(RobolectricTestRunner.class)
public class NXPPushTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(activity);
    private final AtomicReference<NXToyResult> dialogResult = new AtomicReference<>();

    private void signIn(String kakaoUserID) {
        NXToyLoginResult login = awaitLogin(activity, l -> account.loginForKakao(activity, kakaoUserID, "kakao-token", l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), login.errorCode);
    }

    /** The game's manifest names push service version 2. */
    private void usePushVersion2() {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("com.callalin.platform.push.version", "2");
    }

    private static NXPPushPolicies policies(Boolean ad, Boolean night) {
        NXPPushPolicies policies = new NXPPushPolicies();
        if (ad != null) {
            policies.setEnableAdPolicy(ad);
        }
        if (night != null) {
            policies.setEnableNightPolicy(night);
        }
        return policies;
    }

    private View showDialog() {
        NXPPush.showPushSettingDialog(activity, new NXPPushMenuOption("Alerts", null, null), dialogResult::set);
        return dialogView(activity, NXPPushSettingDialog.TAG);
    }

    private NXToyResult click(View view, int id) {
        dialogResult.set(null);
        view.findViewById(id).performClick();
        idleUntil(() -> dialogResult.get() != null);
        return dialogResult.get();
    }

    @Test
    public void version1TurnsPushOnAndOffByTheAdFlag() {
        signIn("kakao-push-v1");

        NXToyOnPushResult on = await(l -> NXPPush.setPolicy(activity, policies(true, null), l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), on.errorCode);
        assertEquals(NXToyRequestTag.OnPush.getValue(), on.requestTag);
        assertEquals(1, on.result.status);
        assertEquals(1, NXToyCommonPreferenceController.getInstance().getPushAgree());

        NXToyOffPushResult off = await(l -> NXPPush.setPolicy(activity, policies(false, null), l));
        assertEquals(NXToyRequestTag.OffPush.getValue(), off.requestTag);
        assertEquals(0, off.result.status);
        assertEquals(0, NXToyCommonPreferenceController.getInstance().getPushAgree());
    }

    @Test
    public void version2PoliciesAreNotRegisteredUntilSetAndASetKeepsTheFlagsItLeavesOut() {
        // push becomes version 2 after the login, which would give a new user the defaults
        signIn("kakao-push-v2");
        usePushVersion2();

        NXToyGetPushPolicyResult none = await(l -> NXPPush.getPolicy(activity, l));
        assertEquals(NXPPushErrorCode.NotRegisteredNpsn.getValue(), none.errorCode);
        assertEquals(NXToyRequestTag.GetPushPolicy.getValue(), none.requestTag);

        NXToyGetPushPolicyResult both = await(l -> NXPPush.setPolicy(activity, policies(true, true), l));
        assertEquals(NXToyRequestTag.SetPushPolicy.getValue(), both.requestTag);
        NXToyGetPushPolicyResult nightOff = await(l -> NXPPush.setPolicy(activity, policies(null, false), l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), nightOff.errorCode);

        NXToyGetPushPolicyResult kept = await(l -> NXPPush.getPolicy(activity, l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), kept.errorCode);
        assertTrue(kept.result.policies.getEnableAdPolicy());
        assertFalse(kept.result.policies.getEnableNightPolicy());
    }

    @Test
    public void version1DialogSendsItsPushSwitchAndPutsARefusedChangeBack() {
        signIn("kakao-push-dialog-v1");
        View view = showDialog();
        Switch push = view.findViewById(R.id.nppush_first_switch);
        assertEquals("Alerts", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertFalse(((Switch) view.findViewById(R.id.nppush_second_switch)).isChecked());
        assertFalse(push.isChecked());

        NXToyResult on = click(view, R.id.nppush_first_switch);
        assertTrue(on instanceof NXToyOnPushResult);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), on.errorCode);
        assertTrue(push.isChecked());

        await(account::logout);
        NXToyResult refused = click(view, R.id.nppush_first_switch);
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), refused.errorCode);
        assertTrue(push.isChecked());
        assertEquals(1, NXToyCommonPreferenceController.getInstance().getPushAgree());
    }

    @Test
    public void version2DialogTurnsNightPushesOffWithAdPushes() {
        usePushVersion2();
        signIn("kakao-push-dialog-v2");
        await(l -> NXPPush.setPolicy(activity, policies(true, true), l));
        View view = showDialog();
        Switch ad = view.findViewById(R.id.nppush_first_switch);
        Switch night = view.findViewById(R.id.nppush_second_switch);
        idleUntil(ad::isEnabled);
        assertTrue(ad.isChecked());
        assertTrue(night.isChecked());

        NXToyResult adOff = click(view, R.id.nppush_first_switch);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), adOff.errorCode);
        assertFalse(night.isChecked());
        assertFalse(night.isEnabled());

        NXToyGetPushPolicyResult kept = await(l -> NXPPush.getPolicy(activity, l));
        assertFalse(kept.result.policies.getEnableAdPolicy());
        assertFalse(kept.result.policies.getEnableNightPolicy());
    }
}
