/*
 * Calls NPAccountJNISupport's static bridge methods with the argument shapes an engine passes:
 * JSON strings, locale and country code numbers, and a result listener. It checks the conversions
 * each bridge performs. Options cross as JSON, and locale and country cross as numbers. Push and
 * SMS setting answers arrive as NXToyPushStatusResult, a permission request is answered with one
 * NXToyRuntimePermissionResultExt, and plate actions reach the given listener. Each test builds
 * its own activity and fetches the account for it through NPAccount.getInstance.
 */
package kr.co.callalin.npaccount.jnisupport;

import static com.callalin.test.TestSupport.awaitLogin;
import static com.callalin.test.TestSupport.dialogView;
import static com.callalin.test.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.core.locale.NXLocale;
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
import kr.co.callalin.npaccount.push.NXPPushErrorCode;
import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResultExt;
import kr.co.callalin.npaccount.plate.result.NXToyPlateActionResult;
import kr.co.callalin.npaccount.push.result.v1.NXToyPushStatusResult;
import kr.co.callalin.toy.android.ui.baseplate.NXPBasePlateDialog;
import kr.co.callalin.toy.android.ui.push.NXPPushSettingDialog;

/** The bridges that do more than forward, called as an engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class NPAccountJNISupportTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(activity);

    @Test
    public void optionsCrossAsJsonAndLocaleAndCountryAsCodeNumbers() {
        NPAccountJNISupport.setOptions(account, "{\"loginTypeList\":[4],\"ngsmEnabled\":1}");
        // The JSON written back lists all three keys in a fixed order.
        // googleSignInInsteadOfGcidLogin was not in the input and reads 0.
        assertEquals("{\"loginTypeList\":[4],\"googleSignInInsteadOfGcidLogin\":0,\"ngsmEnabled\":1}", NPAccountJNISupport.getOptions(account));

        // JSON that doesn't parse leaves the options as they were
        NPAccountJNISupport.setOptions(account, "{\"loginTypeList\":[");
        assertEquals("{\"loginTypeList\":[4],\"googleSignInInsteadOfGcidLogin\":0,\"ngsmEnabled\":1}", NPAccountJNISupport.getOptions(account));

        NPAccountJNISupport.setLocale(account, NXLocale.LOCALE.Korean.getLocaleCodeNumber());
        assertEquals(NXLocale.LOCALE.Korean.getLocaleCodeNumber(), NPAccountJNISupport.getLocale(account));
        NPAccountJNISupport.setCountry(account, NXLocale.COUNTRY.Japan.getCountryCodeNumber());
        assertEquals(NXLocale.COUNTRY.Japan.getCountryCodeNumber(), NPAccountJNISupport.getCountry(account));
        // Besides the code number, the bridge can give the country as its two-letter code, "JP"
        // for Japan.
        assertEquals("JP", NPAccountJNISupport.getCountryLetterCode(account));
        // Puts English back; plateActionsReachTheGamesListener finds its item by an English label.
        NPAccountJNISupport.setLocale(account, NXLocale.LOCALE.English.getLocaleCodeNumber());
    }

    @Test
    public void pushAndSmsSettingAnswersComeAsPushStatus() {
        // The settings dialog is opened only after a login through the Kakao bridge has answered
        // with error code 0.
        assertEquals(0, awaitLogin(activity, l -> NPAccountJNISupport.loginForKakao(account, activity, "kakao-bridge-push", "kakao-token", l)).errorCode);
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        NPAccountJNISupport.showPushNSmsSetting(account, activity, answer::set);
        // dialogView finds the shown push-setting dialog by its fragment tag, and the clicks below
        // act on its views.
        View view = dialogView(activity, NXPPushSettingDialog.TAG);

        // The first click on the first switch answers on, with pushStatus and status both 1. The
        // second click answers off, with both 0.
        NXToyPushStatusResult on = click(view, answer);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), on.errorCode);
        assertEquals(1, on.result.pushStatus);
        assertEquals(1, on.result.status);

        NXToyPushStatusResult off = click(view, answer);
        assertEquals(0, off.result.pushStatus);
        assertEquals(0, off.result.status);

        // a refusal that is neither an on nor an off answer keeps its code and tag
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("com.callalin.platform.push.version", "2");
        // The answer is cleared and then read with no idling. The refusal must therefore arrive
        // during the showPushNSmsSetting call, once the push version meta-data is set to "2".
        answer.set(null);
        NPAccountJNISupport.showPushNSmsSetting(account, activity, answer::set);
        NXToyPushStatusResult refused = (NXToyPushStatusResult) answer.get();
        assertEquals(NXPPushErrorCode.UnSupportedVersionError.getValue(), refused.errorCode);
        assertEquals(NXToyRequestTag.ShowPushNSMSSetting.getValue(), refused.requestTag);
        // A refusal carries no switch state, so pushStatus reads -1.
        assertEquals(-1, refused.result.pushStatus);
    }

    /**
     * Clears the answer before clicking, so that waiting for a non-null value waits for this
     * click's answer and not a former one.
     */
    private static NXToyPushStatusResult click(View view, AtomicReference<NXToyResult> answer) {
        answer.set(null);
        view.findViewById(R.id.nppush_first_switch).performClick();
        idleUntil(() -> answer.get() != null);
        return (NXToyPushStatusResult) answer.get();
    }

    @Test
    public void permissionAnswerComesAsOneResult() {
        // The permission is granted in Robolectric before the request, so the answer is granted
        // without a system prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AtomicReference<NXToyResult> answer = new AtomicReference<>();

        // Permissions go in as a JSON array string with request code 7. The answer echoes the
        // request code and pairs each permission with its grant result.
        NPAccountJNISupport.requestPermissions(account, activity, "[\"" + Manifest.permission.CAMERA + "\"]", 7, null, answer::set);
        idleUntil(() -> answer.get() != null);
        NXToyRuntimePermissionResultExt granted = (NXToyRuntimePermissionResultExt) answer.get();
        assertEquals(7, granted.result.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, granted.result.permissions);
        assertArrayEquals(new int[] {PackageManager.PERMISSION_GRANTED}, granted.result.grantResults);

        // a list that doesn't parse asks for nothing
        answer.set(null);
        // "[\"camera" is not valid JSON. An answer still comes back with the request code, here 8,
        // and an empty permission array.
        NPAccountJNISupport.requestPermissions(account, activity, "[\"camera", 8, null, answer::set);
        idleUntil(() -> answer.get() != null);
        NXToyRuntimePermissionResultExt none = (NXToyRuntimePermissionResultExt) answer.get();
        assertEquals(8, none.result.requestCode);
        assertEquals(0, none.result.permissions.length);
    }

    @Test
    public void plateActionsReachTheGamesListener() {
        AtomicReference<NXToyResult> handed = new AtomicReference<>();
        // The params JSON is passed through as a string and comes back unchanged in the action
        // result.
        NPAccountJNISupport.showPlate(account, activity, 1, "{\"server\":\"east\"}", handed::set);

        ViewGroup items = dialogView(activity, NXPBasePlateDialog.TAG).findViewById(R.id.plateItemContainer);
        // The plate items are TextViews; the one whose text is "Enter a coupon" is clicked.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals("Enter a coupon")) {
                items.getChildAt(i).performClick();
            }
        }

        // handed is read with no idling, so the listener must be called during the click itself.
        NXToyPlateActionResult.ResultSet item = ((NXToyPlateActionResult) handed.get()).result;
        assertEquals("coupon", item.action);
        assertEquals("{\"server\":\"east\"}", item.params);
    }
}
