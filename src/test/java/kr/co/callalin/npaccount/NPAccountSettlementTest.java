/*
 * Walks the funds-settlement flow that showSettlementFund drives. While the user's policy is not
 * agreed, NPFundsSettlementDialog asks for a birth month, and then
 * NPFundsSettlementItemConfirmDialog shows the item. Once an adult has agreed, later calls go
 * straight to the item dialog. Each result reaches the shared AtomicReference as an
 * NXToyFundsSettlementPolicyResult carrying the subscription flag, the policy status and the
 * product id. The tests cover an adult agreeing and then repeating, a minor who is asked again, a
 * refusal without a session, and NXPPolicyManager rejecting an empty or future birth month.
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
import android.widget.NumberPicker;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.YearMonth;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.toy.android.ui.etc.NPFundsSettlementDialog;
import kr.co.callalin.toy.android.ui.etc.NPFundsSettlementItemConfirmDialog;

@RunWith(RobolectricTestRunner.class)
public class NPAccountSettlementTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(activity);
    /**
     * Filled by showSettlementFund's callback and cleared by answer(), so each step waits for its
     * own result and a null means nothing was sent.
     */
    private final AtomicReference<NXToyResult> result = new AtomicReference<>();

    private void signIn(String kakaoUserID) {
        assertEquals(0, awaitLogin(activity, l -> account.loginForKakao(activity, kakaoUserID, "kakao-token", l)).errorCode);
    }

    private NXToyFundsSettlementPolicyResult answer() {
        idleUntil(() -> result.get() != null);
        // The cast assumes every settlement callback carries the policy result type; any other
        // type would throw ClassCastException here.
        return (NXToyFundsSettlementPolicyResult) result.getAndSet(null);
    }

    /** The user picks the birth month the given years back and confirms it. */
    private View enterBirth(int yearsBack) {
        View dialog = dialogView(activity, NPFundsSettlementDialog.TAG);
        ((NumberPicker) dialog.findViewById(R.id.number_pciker_year)).setValue(YearMonth.now().getYear() - yearsBack - 1);
        ((NumberPicker) dialog.findViewById(R.id.number_pciker_month)).setValue(1);
        dialog.findViewById(R.id.number_picker_ok_btn).performClick();
        return dialog;
    }

    private View itemConfirm() {
        return dialogView(activity, NPFundsSettlementItemConfirmDialog.TAG);
    }

    @Test
    public void birthMonthThenItemConfirmThenNextTimeOnlyTheItem() {
        signIn("kakao-settlement-adult");

        // This overload takes a product id, which comes back in the result as productId.
        account.showSettlementFund(activity, "Gem pack", "480 yen", "gem.480", result::set);
        enterBirth(30);
        View item = itemConfirm();
        assertEquals("Gem pack", ((TextView) item.findViewById(R.id.npsettlement_item_name)).getText().toString());
        assertEquals("480 yen", ((TextView) item.findViewById(R.id.npsettlement_item_price)).getText().toString());
        // When the birth-month step came first, the item dialog shows a back button that leads to
        // it.
        assertEquals(View.VISIBLE, item.findViewById(R.id.backBtn).getVisibility());
        item.findViewById(R.id.npsettlement_confirm_btn).performClick();

        NXToyFundsSettlementPolicyResult confirmed = answer();
        assertEquals(0, confirmed.errorCode);
        // isSubscription is 1 for this adult; the minor below gets 2.
        assertEquals(1, confirmed.result.isSubscription);
        assertEquals(NXPPolicyManager.POLICY_AGREE, confirmed.result.policy.getStatus());
        assertEquals("gem.480", confirmed.result.productId);
        // Confirming the item also dismisses the birth-month dialog.
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag(NPFundsSettlementDialog.TAG) == null);

        // the adult's policy is agreed: only the item, without a back button; back closes it
        account.showSettlementFund(activity, "Gem pack", "480 yen", result::set);
        View again = itemConfirm();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.backBtn).getVisibility());
        // With the policy agreed, the birth-month dialog is skipped entirely.
        assertNull(activity.getFragmentManager().findFragmentByTag(NPFundsSettlementDialog.TAG));
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(NPFundsSettlementItemConfirmDialog.TAG)).getDialog().onBackPressed();

        NXToyFundsSettlementPolicyResult closed = answer();
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), closed.errorCode);
        assertEquals("Gem pack", closed.result.itemName);
        // On cancel the item name still comes back, but the product id is empty because this call
        // gave none.
        assertEquals("", closed.result.productId);
    }

    @Test
    public void aMinorIsToldSoAndAskedAgainNextTime() {
        signIn("kakao-settlement-minor");

        account.showSettlementFund(activity, "Gem pack", "480 yen", result::set);
        enterBirth(12);
        itemConfirm().findViewById(R.id.npsettlement_confirm_btn).performClick();
        NXToyFundsSettlementPolicyResult minor = answer();
        assertEquals(0, minor.errorCode);
        assertEquals(2, minor.result.isSubscription);
        // A minor's confirmation still answers code 0, but it carries isSubscription 2 and the
        // ValidatePolicy tag instead of an agreed policy.
        assertEquals(NXToyRequestTag.ValidatePolicy.getValue(), minor.requestTag);

        // not agreed: the birth month is asked again; the item's back button returns to it, close cancels
        account.showSettlementFund(activity, "Gem pack", "480 yen", result::set);
        // The policy was not agreed, so the birth month is asked for again.
        enterBirth(12);
        itemConfirm().findViewById(R.id.backBtn).performClick();
        // Back on the item dialog closes only that dialog and leaves the birth-month dialog open,
        // without calling back.
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag(NPFundsSettlementItemConfirmDialog.TAG) == null);
        assertNull(result.get());
        // a user's next click comes later than the double-click guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialogView(activity, NPFundsSettlementDialog.TAG).findViewById(R.id.closeBtn).performClick();
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), answer().errorCode);
    }

    @Test
    public void withoutASessionTheErrorComesBackWithTheItem() {
        NXToySessionManager.getInstance().removeSession();

        // No dialog opens; the auth error comes straight back with the product id filled in.
        NXToyFundsSettlementPolicyResult refused = await(l -> account.showSettlementFund(activity, "Gem pack", "480 yen", "gem.480", l));

        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), refused.errorCode);
        assertEquals("gem.480", refused.result.productId);
        assertNull(activity.getFragmentManager().findFragmentByTag(NPFundsSettlementDialog.TAG));
    }

    @Test
    public void anEmptyOrFutureBirthMonthIsRefused() {
        signIn("kakao-settlement-empty");

        NXToyFundsSettlementPolicyResult empty = await(l -> NXPPolicyManager.getInstance().putFundsSettlementPolicy(activity, "", l));
        // yyyyMM for January of next year: a four-digit year followed by 01.
        String nextYear = String.format("%04d01", YearMonth.now().getYear() + 1);
        NXToyFundsSettlementPolicyResult future = await(l -> NXPPolicyManager.getInstance().putFundsSettlementPolicy(activity, nextYear, l));

        assertEquals("The birth month is not a past yyyyMM.", empty.errorText);
        assertEquals(NXToyRequestTag.ValidatePolicy.getValue(), empty.requestTag);
        // Empty and future months fail with the same code, and the error text names the
        // past-yyyyMM rule.
        assertEquals(empty.errorCode, future.errorCode);
    }
}
