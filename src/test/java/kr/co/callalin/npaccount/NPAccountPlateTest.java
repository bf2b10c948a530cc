/*
 * Robolectric tests of the NPAccount plate menus. showPlate, showCustomerService, showHelpCenter
 * and showAccountMenu open NXPBasePlateDialog or a detail dialog; the tests press plate items by
 * their shown title, read texts by view id and close each dialog with its back key. Each test
 * starts signed out and with the current locale's kept plate overwritten, so a plate comes from
 * the server unless a test writes a kept entry itself. The listeners given to showPlate are told
 * apart by which one fires: on close, backup, restore, or the hand-off of an item with no screen
 * of its own.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.await;
import static com.callalin.test.TestSupport.awaitLogin;
import static com.callalin.test.TestSupport.dialogView;
import static com.callalin.test.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyMGTokenResult;
import kr.co.callalin.npaccount.plate.result.NXToyPlateActionResult;
import kr.co.callalin.toy.android.ui.backup.NPDataBackupDialog;
import kr.co.callalin.toy.android.ui.backup.NPDataRestoreDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPGameInfoDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPTermsListDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPUserInfoDialog;
import kr.co.callalin.toy.android.ui.baseplate.NXPBasePlateDialog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NPAccountPlateTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(activity);
    /**
     * The kept plates are stored per locale code, so the reset and the kept entry below both use
     * the current locale's code.
     */
    private final String localeCode = NXToyLocaleManager.getInstance().getLocale().getLocaleCode();

    @Before
    public void noPlateCachedAndNoOneSignedIn() {
        // Runs before each test, so every test begins with no session and with this locale's kept
        // plate replaced.
        NXToyCommonPreferenceController.getInstance().setBasePlate(localeCode, "");
        NXToySessionManager.getInstance().removeSession();
    }

    private void signInAsGuest() {
        // awaitLogin waits for the guest login's result; an errorCode of 0 means screens that need
        // a session have one.
        assertEquals(0, awaitLogin(activity, l -> account.login(activity, NXToyLoginType.LoginTypeGuest.getValue(), l)).errorCode);
    }

    /** The shown dialog fragment's content, once it is shown. */
    private View shown(String tag) {
        return dialogView(activity, tag);
    }

    /** Presses the plate's item of this title. */
    private void pressItem(String title) {
        // Items are matched by their shown text; the first match is clicked and the search stops,
        // and a missing title fails the test with an AssertionError instead of silently doing
        // nothing.
        ViewGroup items = (ViewGroup) shown(NXPBasePlateDialog.TAG).findViewById(R.id.plateItemContainer);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(title)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    private static String text(View view, int id) {
        // The cast assumes the view with this id is a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Closes the dialog fragment of the tag with its back key and waits until it is gone. */
    private void back(String tag) {
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().onBackPressed();
        // Waiting until the fragment is removed keeps the next shown or pressItem call from
        // finding the closing dialog.
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) == null);
    }

    @Test
    public void customerServiceComesFromTheServerThenFromTheCache() {
        // Nothing is kept yet, so this plate comes from the server: titled Customer service, with
        // six items.
        account.showCustomerService(activity, Collections.<String, Object>singletonMap("from", "test"));
        View plate = shown(NXPBasePlateDialog.TAG);
        assertEquals("Customer service", text(plate, R.id.title));
        assertEquals(6, ((ViewGroup) plate.findViewById(R.id.plateItemContainer)).getChildCount());
        back(NXPBasePlateDialog.TAG);

        // enterToy keeps the service's plates of each locale; a kept group's plate comes from there
        NXToyCommonPreferenceController.getInstance().setBasePlate(localeCode,
                "[{\"group\":0,\"title\":\"Kept menu\",\"items\":[{\"title\":\"Game information\",\"action\":\"gameInfo\"}]}]");
        // The overload that takes nulls still reads the kept group 0 entry, so the title and the
        // single item come from the JSON just stored.
        account.showCustomerService(activity, null, null);
        plate = shown(NXPBasePlateDialog.TAG);
        assertEquals("Kept menu", text(plate, R.id.title));
        assertEquals(1, ((ViewGroup) plate.findViewById(R.id.plateItemContainer)).getChildCount());
    }

    @Test
    public void serverErrorIsShownInAnAlert() {
        // Group 7 makes the server answer with an error; the listener stays empty because only the
        // alert is checked.
        account.showPlate(activity, 7, null, result -> { });

        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NXPAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("This menu is not available.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        // On that error no plate fragment is added, only the NXPAlertDialog.
        assertNull(activity.getFragmentManager().findFragmentByTag(NXPBasePlateDialog.TAG));
    }

    @Test
    public void anItemWithoutAScreenIsHandedToTheGame() {
        AtomicReference<NXToyResult> handed = new AtomicReference<>();
        // The map given here comes back with the item when the item is handed to the game.
        account.showPlate(activity, 1, Collections.<String, Object>singletonMap("server", "east"), handed::set);
        assertEquals("Game menu", text(shown(NXPBasePlateDialog.TAG), R.id.title));

        // Enter a coupon has no screen, so pressing it hands an NXToyPlateActionResult to the
        // listener straight away.
        pressItem("Enter a coupon");

        NXToyPlateActionResult.ResultSet item = ((NXToyPlateActionResult) handed.get()).result;
        assertEquals("coupon", item.action);
        assertEquals("coupon", item.value);
        // The params map comes back serialised as JSON, for example server=east becomes
        // {"server":"east"}.
        assertEquals("{\"server\":\"east\"}", item.params);
    }

    @Test
    public void itemsRunTheirScreensAndTheListenersHearBackupRestoreAndClose() {
        // The guest session gives the terms and account screens something to show.
        signInAsGuest();
        AtomicReference<NXToyResult> closed = new AtomicReference<>();
        AtomicReference<NXToyResult> backup = new AtomicReference<>();
        AtomicReference<NXToyResult> restore = new AtomicReference<>();
        AtomicReference<NXToyResult> handed = new AtomicReference<>();
        // This overload's four listeners are, in order, close, backup, restore and item hand-off,
        // as the assertions below tell them apart.
        account.showPlate(activity, 0, null, closed::set, backup::set, restore::set, handed::set);

        pressItem("Terms");
        ViewGroup terms = (ViewGroup) shown(NPTermsListDialog.TAG).findViewById(R.id.termsListContainer);
        // The guest login agreed to the terms, so the first entry reads as agreed.
        assertEquals("Terms of Service - Agreed", ((TextView) terms.getChildAt(0)).getText().toString());
        back(NPTermsListDialog.TAG);

        pressItem("My account");
        assertEquals("Account: Play as guest", text(shown(NPUserInfoDialog.TAG), R.id.userInfoLoginType));
        back(NPUserInfoDialog.TAG);

        pressItem("Game information");
        // The game information screen shows the game's name in gameInfoName.
        assertEquals("Stand-in Quest", text(shown(NPGameInfoDialog.TAG), R.id.gameInfoName));
        back(NPGameInfoDialog.TAG);

        pressItem("Data backup");
        // The backup dialog shows the token with spaces for reading; closing it reports the same
        // token to the backup listener without the spaces.
        String shownToken = text(shown(NPDataBackupDialog.TAG), R.id.mgToken);
        back(NPDataBackupDialog.TAG);
        assertEquals(shownToken.replace(" ", ""), ((NXToyMGTokenResult) backup.get()).result.mgToken);

        pressItem("Data restore");
        shown(NPDataRestoreDialog.TAG);
        back(NPDataRestoreDialog.TAG);
        // Closing the restore dialog without restoring reports RESTORE_CANCEL with the DataRestore
        // request tag.
        assertEquals(NXToyErrorCode.RESTORE_CANCEL.getCode(), restore.get().errorCode);
        assertEquals(NXToyRequestTag.DataRestore.getValue(), restore.get().requestTag);

        // The close listener stays silent through all the detail dialogs and fires with 0 only
        // when the plate itself is closed; no item was handed to the game.
        assertNull(closed.get());
        back(NXPBasePlateDialog.TAG);
        assertEquals(0, closed.get().errorCode);
        assertNull(handed.get());
    }

    @Test
    public void helpCenterShowsTheCustomerServicePlate() {
        // The help center opens the same customer service plate as showCustomerService.
        account.showHelpCenter(activity, null);

        assertEquals("Customer service", text(shown(NXPBasePlateDialog.TAG), R.id.title));
    }

    @Test
    public void accountMenuShowsTheSignedInAccountOnly() {
        // Without a session the account menu answers TOYSERVER_AUTH_NOT_VALID and adds no
        // NPUserInfoDialog.
        NXToyResult nobody = await(l -> account.showAccountMenu(activity, l));
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), nobody.errorCode);
        assertNull(activity.getFragmentManager().findFragmentByTag(NPUserInfoDialog.TAG));

        signInAsGuest();
        // Once a guest is signed in, the same call succeeds and shows the account with its login
        // type.
        assertEquals(0, await(l -> account.showAccountMenu(activity, l)).errorCode);
        View menu = shown(NPUserInfoDialog.TAG);
        assertEquals("My account", text(menu, R.id.title));
        assertEquals("Account: Play as guest", text(menu, R.id.userInfoLoginType));
    }
}
