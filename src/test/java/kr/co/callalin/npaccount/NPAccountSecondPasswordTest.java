/*
 * Drives the second-password dialog the way a user would. setupSecondPassword and
 * verifySecondPassword each show NXPSecondPasswordDialog, and the helpers type into its fields and
 * press OK. The callback result lands in one shared AtomicReference, which answer() waits on and
 * clears. Inline errors are read from the second child of an input view, and a null result proves
 * the dialog held back its callback. The tests cover setup with right and wrong verification,
 * mismatched entries, a refused second setup, cancelling by close button and by back key, and a
 * verify without a session that the server refuses.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.await;
import static com.callalin.test.TestSupport.awaitLogin;
import static com.callalin.test.TestSupport.dialogView;
import static com.callalin.test.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.toy.android.ui.auth.NXPSecondPasswordDialog;

@RunWith(RobolectricTestRunner.class)
public class NPAccountSecondPasswordTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(activity);
    /**
     * Written by the dialog's callback. answer() resets it to null so each step waits for a fresh
     * result, and the assertNull checks depend on that reset.
     */
    private final AtomicReference<NXToyResult> result = new AtomicReference<>();

    private void signInWithKakao(String kakaoUserID) {
        NXToyResult login = awaitLogin(activity, l -> account.loginForKakao(activity, kakaoUserID, "kakao-token", l));
        assertEquals(0, login.errorCode);
    }

    /** Signs in and sets the account's second password up through the dialog. */
    private void signInAndSetUp(String kakaoUserID, String password) {
        signInWithKakao(kakaoUserID);
        // Setup asks for the password twice, so signInAndSetUp passes the same value for both
        // fields.
        account.setupSecondPassword(activity, result::set);
        enter(password, password);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), answer().errorCode);
    }

    /** Types into the shown dialog, as a user does, and presses its OK button; again is for the second field. */
    private View enter(String password, String again) {
        View dialog = dialogView(activity, NXPSecondPasswordDialog.TAG);
        ((NXInputEditView) dialog.findViewById(R.id.npsecondpw_input)).setText(password);
        // Verify dialogs pass null here, which leaves the confirm field untouched.
        if (again != null) {
            ((NXInputEditView) dialog.findViewById(R.id.npsecondpw_confirm_input)).setText(again);
        }
        dialog.findViewById(R.id.npsecondpw_ok_btn).performClick();
        return dialog;
    }

    /** The result that the dialog hands the game, once it has one. */
    private NXToyResult answer() {
        idleUntil(() -> result.get() != null);
        // getAndSet clears the slot, so a later answer() can't return this same result a second
        // time.
        return result.getAndSet(null);
    }

    /** The error line under an input field, once it shows one. */
    private static String errorUnder(View dialog, int inputId) {
        // Child index 1 of the input view is taken as its error line; a different NXInputEditView
        // layout would make this read the wrong view.
        TextView error = (TextView) ((ViewGroup) dialog.findViewById(inputId)).getChildAt(1);
        // The error line turns visible only after the click has been handled, so it is polled
        // instead of read at once.
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        return error.getText().toString();
    }

    @Test
    public void setUpThenVerifyRightAndWrong() {
        signInAndSetUp("kakao-2pw-1", "7391");

        // Verify shows a single field. 7390 differs by one digit from the 7391 set above, so this
        // entry is wrong.
        account.verifySecondPassword(activity, result::set);
        View dialog = enter("7390", null);
        assertEquals("The second password is not right.", errorUnder(dialog, R.id.npsecondpw_input));
        // A wrong entry keeps the dialog open and sends nothing to the callback.
        assertNull(result.get());

        // a user's next click comes later than the double-click guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        enter("7391", null);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), answer().errorCode);
    }

    @Test
    public void setupEntriesThatDoNotMatchAreShownInline() {
        signInWithKakao("kakao-2pw-2");

        account.setupSecondPassword(activity, result::set);
        // 5520 and 5502 differ, so the error goes under the confirm field and no result is sent.
        View dialog = enter("5520", "5502");

        assertEquals("The two entries do not match.", errorUnder(dialog, R.id.npsecondpw_confirm_input));
        assertNull(result.get());
    }

    @Test
    public void secondSetupIsRefusedWhileOneIsSet() {
        signInAndSetUp("kakao-2pw-3", "1357");

        account.setupSecondPassword(activity, result::set);
        // These two entries match, but they are refused because the account already holds 1357;
        // the error shows under the first field.
        View dialog = enter("2468", "2468");

        assertEquals("A second password is already set.", errorUnder(dialog, R.id.npsecondpw_input));
    }

    @Test
    public void closeButtonAndBackKeyCancel() {
        // No sign-in is needed to open the dialog and cancel it.
        account.setupSecondPassword(activity, result::set);
        dialogView(activity, NXPSecondPasswordDialog.TAG).findViewById(R.id.closeBtn).performClick();
        NXToyResult closed = answer();
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), closed.errorCode);
        assertEquals("Second password canceled.", closed.errorText);

        account.verifySecondPassword(activity, result::set);
        // The return value is ignored; the call is here so the fragment exists before it is looked
        // up by tag.
        dialogView(activity, NXPSecondPasswordDialog.TAG);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(NXPSecondPasswordDialog.TAG)).getDialog().onBackPressed();
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), answer().errorCode);
    }

    @Test
    public void withoutASignedInSessionTheServerRefusesAndTheDialogCloses() {
        // Drops the session so the verify request goes out without a signed-in user.
        NXToySessionManager.getInstance().removeSession();

        account.verifySecondPassword(activity, result::set);
        enter("7391", null);

        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), answer().errorCode);
        // A server refusal ends with the dialog dismissed, unlike the inline errors above, where
        // the dialog stays open.
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag(NXPSecondPasswordDialog.TAG) == null);
    }
}
