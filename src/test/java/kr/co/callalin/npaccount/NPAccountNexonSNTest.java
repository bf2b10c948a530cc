/*
 * Checks how NPAccount's getNexonSN and getNexonSNByNaverChannel obtain an account serial through
 * dialogs, with Robolectric's main looper run by hand. The getNexonSN helper starts the request,
 * hands the dialog's view to a callback that plays the user's part, and idles until the listener
 * has stored a result. Success gives a positive nexonSN whose string form matches it. Closing or
 * declining gives each flow's own cancel code. A serial obtained through a provider is kept, so
 * loginByLastNexonSN returns it again without a dialog.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.await;
import static com.callalin.test.TestSupport.dialogView;
import static com.callalin.test.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

@RunWith(RobolectricTestRunner.class)
public class NPAccountNexonSNTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Answers the stand-in provider's account question, as the user would. */
    private static void answerProvider(boolean proceed) {
        // The provider's question appears only after looper work, so this idles until the latest
        // dialog both has a positive button and is showing; the button check skips dialogs built
        // without one.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // true presses the positive button, false the negative one.
        dialog.findViewById(proceed ? R.id.positiveBtn : R.id.negativeBtn).performClick();
    }

    private NXToyNexonSNResult getNexonSN(java.util.function.Consumer<View> user) {
        // Holds the result written by the listener; it stays null until the callback runs, which
        // is what idleUntil waits for.
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        NPAccount.getInstance(activity).getNexonSN(activity, result::set);
        // The dialog is found by the tag "NPGetNexonSNDialog", and the caller's clicks run before
        // the wait begins.
        user.accept(dialogView(activity, "NPGetNexonSNDialog"));
        idleUntil(() -> result.get() != null);
        return (NXToyNexonSNResult) result.get();
    }

    @Test
    public void nexonSNThroughTheNxIdDialog() {
        NXToyNexonSNResult result = getNexonSN(view -> {
            ((NXInputEditView) view.findViewById(R.id.etIdInput)).setText("nxplayer");
            ((NXInputEditView) view.findViewById(R.id.etPasswordInput)).setText("secret99");
            view.findViewById(R.id.nplogin_login_btn).performClick();
        });

        assertEquals(0, result.errorCode);
        assertTrue(result.result.nexonSN > 0);
        // nexonSNString is the decimal text of nexonSN, for example 1042 and "1042".
        assertEquals(Long.toString(result.result.nexonSN), result.result.nexonSNString);
        // Pressing closeBtn ends the request with LOGIN_USER_CANCELED, still tagged GetNexonSN.
        NXToyNexonSNResult cancelled = getNexonSN(view -> view.findViewById(R.id.closeBtn).performClick());
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), cancelled.errorCode);
        assertEquals(NXToyRequestTag.GetNexonSN.getValue(), cancelled.requestTag);
    }

    @Test
    public void nexonSNThroughAProviderIsCachedForTheNextLogin() {
        NXToyNexonSNResult result = getNexonSN(view -> {
            // The first child of slot1 is pressed as the provider login, and its question is then
            // answered with proceed.
            View google = ((ViewGroup) view.findViewById(R.id.slot1)).getChildAt(0);
            google.performClick();
            answerProvider(true);
        });
        assertEquals(0, result.errorCode);
        assertTrue(result.result.nexonSN > 0);

        // The cached login returns the same nexonSN and memSNUuid as the provider login without
        // showing any dialog.
        NXToyNexonSNResult again = await(l -> NPAccount.getInstance(activity).loginByLastNexonSN(activity, l));
        assertEquals(result.result.nexonSN, again.result.nexonSN);
        assertEquals(result.result.memSNUuid, again.result.memSNUuid);
    }

    @Test
    public void nexonSNByNaverChannelOrItsCancel() {
        NPAccount account = NPAccount.getInstance(activity);

        AtomicReference<NXToyResult> first = new AtomicReference<>();
        account.getNexonSNByNaverChannel(activity, first::set);
        answerProvider(true);
        idleUntil(() -> first.get() != null);
        AtomicReference<NXToyResult> cancelled = new AtomicReference<>();
        account.getNexonSNByNaverChannel(activity, cancelled::set);
        // Runs pending main-thread work so the second request's dialog is up before it is
        // declined.
        shadowOf(Looper.getMainLooper()).idle();
        answerProvider(false);

        assertEquals(0, first.get().errorCode);
        assertTrue(((NXToyNexonSNResult) first.get()).result.nexonSN > 0);
        // Declining this flow gives NAVERCHN_LOGIN_USER_CANCELED, not the general login cancel.
        assertEquals(NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.getCode(), cancelled.get().errorCode);
    }
}
