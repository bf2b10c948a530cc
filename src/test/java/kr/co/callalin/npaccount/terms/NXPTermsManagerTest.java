/*
 * Tests NXPTermsManager's agreement dialog against the server that the test's post helper talks
 * to. A device guest signs in and its session is stored. The terms returned by the login are
 * shown, then ticks and buttons are pressed in the dialog. The answers the server keeps are read
 * back through getTermsList. The cases covered are agreeing to all, agreeing with chosen ticks,
 * refusing to start without required terms, cancelling with the back key behind a confirmation,
 * and saving a pre-agreement in device preferences.
 */
package kr.co.callalin.npaccount.terms;

import static com.callalin.test.TestSupport.idleUntil;
import static com.callalin.test.TestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.toy.android.ui.auth.NXPAgreeTermsDialog;

@RunWith(RobolectricTestRunner.class)
public class NXPTermsManagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NXPTermsManager manager = NXPTermsManager.getInstance();
    /**
     * Receives the manager's single answer. The tests read it after idling, or check it stays null
     * when no answer should come.
     */
    private final AtomicReference<NXToyResult> answer = new AtomicReference<>();

    /** Signs this device's guest in and keeps the session, as the login does before the terms. */
    private NXToyLoginResult signInGuest() {
        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        // Signs in as guest with the device's two UUIDs from the common preferences, empty login
        // fields and an optional body made from the activity.
        NXToyLoginResult login = post(new NXToySignInRequest("0", null, "", preferences.getUUID(), preferences.getUUID2(),
                NXToyLoginType.LoginTypeGuest.getValue(), new NXToySignInRequestOptionalBody(activity, null, null)));
        // Copies npSN, the token and umKey from the sign-in into a guest session and sets it on
        // the session manager, so the terms calls that follow run under this sign-in.
        NXToySession session = new NXToySession();
        session.setNpsn(login.result.npSN);
        session.setNPToken(login.result.npToken);
        session.setUMKey(login.result.umKey);
        session.setType(NXToyLoginType.LoginTypeGuest.getValue());
        NXToySessionManager.getInstance().setSession(session);
        return login;
    }

    /** The agreement dialog, once it lists its terms. */
    private Dialog shownDialog() {
        // Waits for the fragment and its dialog, and also for the terms container to hold at least
        // one item, since tick looks for items there.
        idleUntil(() -> {
            DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(NXPAgreeTermsDialog.TAG);
            return fragment != null && fragment.getDialog() != null
                    && ((ViewGroup) fragment.getDialog().findViewById(R.id.npterms_terms)).getChildCount() > 0;
        });
        // Looks the fragment up again after the wait and returns its dialog.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(NXPAgreeTermsDialog.TAG)).getDialog();
    }

    private static void tick(Dialog dialog, int termID) {
        ViewGroup items = (ViewGroup) dialog.findViewById(R.id.npterms_terms);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // Each term row carries its NXToyTerm as its view tag. Only the row with the matching
            // termID has its checkbox clicked, and an unknown id clicks nothing.
            if (((NXToyTerm) item.getTag()).termID == termID) {
                item.findViewById(R.id.terms_item_checkbox).performClick();
            }
        }
    }

    /**
     * Keeps the terms' order, so equality against a list checks order as well as ids.
     */
    private static List<Integer> ids(List<NXToyTerm> terms) {
        List<Integer> ids = new ArrayList<>();
        for (NXToyTerm term : terms) {
            ids.add(term.termID);
        }
        return ids;
    }

    /** isAgree by termID, as the server lists them now. */
    private Map<Integer, Integer> listedAnswers() {
        AtomicReference<NXToyResult> listed = new AtomicReference<>();
        // Asks for the current list through the manager itself and fails the test unless the
        // answer has error code 0. Terms are then keyed by termID with their isAgree value.
        manager.getTermsList(listed::set);
        idleUntil(() -> listed.get() != null);
        assertEquals(0, listed.get().errorCode);
        Map<Integer, Integer> answers = new HashMap<>();
        for (NXToyTerm term : ((NXToyTermsListResult) listed.get()).result.terms) {
            answers.put(term.termID, term.isAgree);
        }
        return answers;
    }

    @Test
    public void agreeToAllAtLoginReachesTheServer() {
        NXToyLoginResult login = signInGuest();
        // A fresh guest sign-in is expected to return exactly these four terms in this order.
        assertEquals(List.of(101, 102, 103, 104), ids(login.result.terms));

        manager.show(activity, login.result.terms, false, answer::set);
        Dialog dialog = shownDialog();
        dialog.findViewById(R.id.npterms_agree_all).performClick();
        // agree_all answers without any tick having been made.
        idleUntil(() -> answer.get() != null);

        assertEquals(0, answer.get().errorCode);
        assertFalse(dialog.isShowing());
        // After agreement the session's token differs from the one the login gave.
        assertNotEquals(login.result.npToken, NXToySessionManager.getInstance().getSession().getNptoken());
        // listed with the new token; the phone consent (104) is not an agreeTerms answer
        assertEquals(Map.of(101, 1, 102, 1, 103, 1, 104, 2), listedAnswers());
        // After agreeing, a new sign-in returns no terms to agree to.
        assertNull(signInGuest().result.terms);
    }

    @Test
    public void agreeAndStartSendsTheTicks() {
        NXToyLoginResult login = signInGuest();
        manager.show(activity, login.result.terms, false, answer::set);
        Dialog dialog = shownDialog();

        // Only 101 and 102 are ticked. In the listing that follows, 103, left unticked, reads 2,
        // the same value as 104.
        tick(dialog, 101);
        tick(dialog, 102);
        dialog.findViewById(R.id.npterms_agree_and_start).performClick();
        idleUntil(() -> answer.get() != null);

        assertEquals(0, answer.get().errorCode);
        assertEquals(Map.of(101, 1, 102, 1, 103, 2, 104, 2), listedAnswers());
    }

    @Test
    public void requiredTermsLeftUntickedCantStart() {
        NXToyLoginResult login = signInGuest();
        manager.show(activity, login.result.terms, false, answer::set);
        Dialog dialog = shownDialog();

        // This leaves 102 unticked. The last test passed with 101 and 102, so it is 102's absence
        // that keeps the start from going through.
        tick(dialog, 101);
        tick(dialog, 103);
        dialog.findViewById(R.id.npterms_agree_and_start).performClick();
        // The toast is checked only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(NXToyLocaleManager.getInstance().getString(R.string.need_terms_agree), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A refused start sends no answer at all, so the reference stays null.
        assertNull(answer.get());
    }

    @Test
    public void backKeyAsksThenCancels() {
        NXToyLoginResult login = signInGuest();
        manager.show(activity, login.result.terms, true, answer::set);
        Dialog dialog = shownDialog();

        // The back key opens a confirmation dialog. Its negative button leaves the terms dialog
        // open, and on the second back its positive button cancels it.
        dialog.onBackPressed();
        // ShadowDialog.getLatestDialog gives the most recently shown dialog, which is the
        // confirmation rather than the terms dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeBtn).performClick();
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A cancel is answered as LOGIN_USER_CANCELED and tagged with the AgreeTerms request.
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), answer.get().errorCode);
        assertEquals(NXToyRequestTag.AgreeTerms.getValue(), answer.get().requestTag);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void preAgreementIsSavedOnTheDevice() {
        // The terms list is fetched directly to get the expected ids. No guest signs in for a
        // pre-agreement.
        NXToyTermsListResult listed = post(new NXToyGetTermsListRequest("app"));
        manager.showPreAgreement(activity, answer::set);
        Dialog dialog = shownDialog();

        dialog.findViewById(R.id.npterms_agree_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, answer.get().errorCode);
        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        assertTrue(preferences.getIsTermsOfAgree());
        // The saved terms are a JSON string; a TypeToken supplies the generic list type for the
        // parse.
        List<NXToyTerm> saved = NXJsonUtil.fromObject(preferences.getSaveTerms(), new TypeToken<List<NXToyTerm>>() {}.getType());
        // The saved ids must match the listed ones in the same order, and every saved term must
        // have isAgree 1.
        assertEquals(ids(listed.result.terms), ids(saved));
        for (NXToyTerm term : saved) {
            assertEquals(1, term.isAgree);
        }
        // the phone consent carries its answer for the policy manager
        assertEquals(1, saved.get(3).isOptional);
    }
}
