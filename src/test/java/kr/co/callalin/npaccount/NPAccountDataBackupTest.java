/*
 * Robolectric tests of account backup and restore through a migration token: showing a token,
 * restoring by a typed or given code, a wrong or used code, cancelling with back, and backup with
 * no one signed in. Before each test the session is removed; guestOnANewDevice() then gives the
 * device a fresh uuid and signs in as a new guest, so one test can act as two devices. Listener
 * results go into one shared reference, and answer() waits for a result and clears it, so each
 * call waits for a fresh one.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.await;
import static com.callalin.test.TestSupport.awaitLogin;
import static com.callalin.test.TestSupport.dialogView;
import static com.callalin.test.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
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

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyMGTokenResult;
import kr.co.callalin.toy.android.ui.backup.NPDataBackupDialog;
import kr.co.callalin.toy.android.ui.backup.NPDataRestoreDialog;
import kr.co.callalin.toy.android.ui.common.NXPFullAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NPAccountDataBackupTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(activity);
    /**
     * Holds the last listener result; answer() empties it again.
     */
    private final AtomicReference<NXToyResult> result = new AtomicReference<>();

    @Before
    public void noOneSignedIn() {
        // No account carries over between tests; the no-one-signed-in backup test depends on this.
        NXToySessionManager.getInstance().removeSession();
    }

    /** This device becomes another one (its own uuid) and signs in there as its guest. */
    private NXToyLoginResult guestOnANewDevice() {
        // With the session removed and a new uuid, the guest login creates a different guest
        // account from any before it.
        NXToySessionManager.getInstance().removeSession();
        NXToyCommonPreferenceController.getInstance().setUUID(UUID.randomUUID().toString());
        NXToyLoginResult guest = awaitLogin(activity, l -> account.login(activity, NXToyLoginType.LoginTypeGuest.getValue(), l));
        // 0 is the success code.
        assertEquals(0, guest.errorCode);
        return guest;
    }

    /** Shows the backup of the signed-in account, reads its token and closes it. */
    private String backUp() {
        account.showDataBackup(activity, result::set);
        // Read before close, while the backup dialog is still showing.
        String shown = text(dialogView(activity, NPDataBackupDialog.TAG), R.id.mgToken);
        dialogView(activity, NPDataBackupDialog.TAG).findViewById(R.id.closeBtn).performClick();
        String token = ((NXToyMGTokenResult) answer()).result.mgToken;
        // The dialog shows the token in groups of four, so "ABCD1234EFGH5678" is shown as "ABCD
        // 1234 EFGH 5678"; substring(12) takes all that is left.
        assertEquals(token.substring(0, 4) + " " + token.substring(4, 8) + " " + token.substring(8, 12) + " " + token.substring(12), shown);
        return token;
    }

    /** Types the code in the restore screen's four fields, as a user does, and presses restore. */
    private View typeAndRestore(String code) {
        View restore = dialogView(activity, NPDataRestoreDialog.TAG);
        // Field i gets characters i*4 to i*4+3, so the second gets 4 to 7; a code shorter than 16
        // characters makes substring throw.
        int[] fields = {R.id.migrationCodeEditText1, R.id.migrationCodeEditText2, R.id.migrationCodeEditText3, R.id.migrationCodeEditText4};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) restore.findViewById(fields[i])).setText(code.substring(i * 4, i * 4 + 4));
        }
        // The restore button is expected to be enabled once all four fields are filled.
        assertTrue(restore.findViewById(R.id.dataRestoreCodeLoginBtn).isEnabled());
        restore.findViewById(R.id.dataRestoreCodeLoginBtn).performClick();
        return restore;
    }

    /** Presses the positive button of the next full-screen alert after the given one. */
    private Dialog confirmAlertAfter(Dialog previous) {
        // Waits for a showing full-screen alert other than the given one; null accepts the first
        // alert, and passing that alert waits for the one after it.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NXPFullAlertDialog
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        alert.findViewById(R.id.positiveBtn).performClick();
        return alert;
    }

    private NXToyResult answer() {
        idleUntil(() -> result.get() != null);
        // Clearing the result makes the next answer() wait for a new one.
        return result.getAndSet(null);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void backupOnOneDeviceIsRestoredOnAnotherByTheTypedCodeAndItsGuestIsLoggedOut() {
        long backedUp = guestOnANewDevice().result.npSN;
        String token = backUp();

        guestOnANewDevice();
        NXToySession guest = NXToySessionManager.getInstance().getSession();
        long guestNpsn = guest.getNpsn();
        String guestToken = guest.getNptoken();
        account.showDataRestore(activity, result::set);
        // Typed in lower case, yet the restore is expected to succeed.
        typeAndRestore(token.toLowerCase());
        // The first alert asks to confirm the restore; the second reports it done.
        Dialog confirm = confirmAlertAfter(null);
        Dialog done = confirmAlertAfter(confirm);

        assertEquals("Your account has been restored.", text(done.getWindow().getDecorView(), R.id.message));
        NXToyResult restored = answer();
        assertEquals(0, restored.errorCode);
        assertEquals(NXToyRequestTag.DataRestore.getValue(), restored.requestTag);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        assertEquals(backedUp, session.getNpsn());
        assertEquals(NXToyLoginType.LoginTypeGuest.getValue(), session.getType());
        // The restored session works with the server.
        assertEquals(0, await(account::getUserInfo).errorCode);

        // the guest played here before was logged out on the server
        session.setNpsn(guestNpsn);
        session.setNPToken(guestToken);
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), await(account::getUserInfo).errorCode);
    }

    @Test
    public void aWrongCodeIsShownInTheRestoreScreen() {
        account.showDataRestore(activity, result::set);
        // A made-up code: the error shows in the restore screen and the listener is not called.
        View restore = typeAndRestore("ABCD1234EFGH5678");

        TextView error = (TextView) restore.findViewById(R.id.dataRestoreErrorDescription);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("The code is not right, or it has been used.", error.getText().toString());
        assertNull(result.get());
    }

    @Test
    public void backCancelsTheRestore() {
        account.showDataRestore(activity, result::set);
        dialogView(activity, NPDataRestoreDialog.TAG);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(NPDataRestoreDialog.TAG)).getDialog().onBackPressed();

        NXToyResult canceled = answer();
        assertEquals(NXToyErrorCode.RESTORE_CANCEL.getCode(), canceled.errorCode);
        assertEquals(NXToyRequestTag.DataRestore.getValue(), canceled.requestTag);
    }

    @Test
    public void aGivenCodeRestoresOnce() {
        assertEquals(0, awaitLogin(activity, l -> account.loginForKakao(activity, "kakao-backup-1", "kakao-token", l)).errorCode);
        long backedUp = NXToySessionManager.getInstance().getSession().getNpsn();
        String token = backUp();

        guestOnANewDevice();
        // Passing the token skips the restore screen's typing.
        NXToyResult restored = await(l -> account.showDataRestore(activity, token, l));
        assertEquals(0, restored.errorCode);
        assertEquals(NXToyRequestTag.DataRestore.getValue(), restored.requestTag);
        assertEquals(backedUp, NXToySessionManager.getInstance().getSession().getNpsn());

        // a used code is refused before anyone is logged out
        NXToyResult used = await(l -> account.showDataRestore(activity, token, l));
        assertEquals("The code is not right, or it has been used.", used.errorText);
        // The session still belongs to the restored account, so the refused second use changed
        // nothing.
        assertEquals(backedUp, NXToySessionManager.getInstance().getSession().getNpsn());
    }

    @Test
    public void aGivenTokenIsShown() {
        account.showDataBackup(activity, "ABCD1234EFGH5678", result::set);
        View backup = dialogView(activity, NPDataBackupDialog.TAG);

        // A given token is shown in groups of four, as a fetched one is.
        assertEquals("ABCD 1234 EFGH 5678", text(backup, R.id.mgToken));
        backup.findViewById(R.id.closeBtn).performClick();
        assertEquals("ABCD1234EFGH5678", ((NXToyMGTokenResult) answer()).result.mgToken);
    }

    @Test
    public void backupWithoutASignedInAccountShowsTheServersError() {
        account.showDataBackup(activity, result::set);
        View backup = dialogView(activity, NPDataBackupDialog.TAG);

        // Without a session no token is shown, and the server's error text takes its place.
        assertEquals(View.GONE, backup.findViewById(R.id.mgToken).getVisibility());
        assertEquals("No one is signed in.", text(backup, R.id.descCode));
        backup.findViewById(R.id.closeBtn).performClick();
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), answer().errorCode);
    }
}
