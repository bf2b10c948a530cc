/*
 * Robolectric tests that drive the account's billing calls against the store and its servers,
 * covering product lookup, payment through the store's purchase screen, and restore of purchases
 * left undelivered. pay() plays the whole payment as a user would: it starts the payment, waits
 * for either a result or a started purchase screen, taps Buy, and hands the screen's result back
 * to the account unless told not to. restartStore() disposes the store and starts it again, and
 * every test that changes the client id puts the configured one back in a finally block so later
 * tests find the store as the SDK started it. Purchases are kept per signed-in user, so each test
 * signs in with its own Kakao user id.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.await;
import static com.callalin.test.TestSupport.awaitLogin;
import static com.callalin.test.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.billing.vendor.google.GoogleStoreVendor;
import com.callalin.platform.store.billing.vendor.google.PurchaseScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.billing.result.NXToyBillingResult;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class NPAccountBillingTest {

    /**
     * The client id the SDK's configuration is expected to carry; restartStore(STORE_CLIENT_ID)
     * returns the store to it after tests that swap it.
     */
    private static final String STORE_CLIENT_ID = "NDg1MaY5dDUz";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(activity);

    /**
     * Fails the test at once if the login does not succeed, so later billing asserts never run
     * signed out by accident.
     */
    private void signIn(String kakaoUserID) {
        NXToyLoginResult login = awaitLogin(activity, l -> account.loginForKakao(activity, kakaoUserID, "kakao-token", l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), login.errorCode);
    }

    /**
     * Pays for the product as the game does; when the store's purchase screen opens, the user
     * taps Buy, and the host activity hands its result on unless the app was closed first.
     */
    private NXToyBillingResult pay(String productId, boolean handResultOn) {
        // Set from the billing listener and read from the wait conditions below; a non-null value
        // means the payment has finished.
        AtomicReference<NXToyBillingResult> result = new AtomicReference<>();
        // The item id and meta given here come back on a delivered transaction, as the paid test
        // checks with item_id "sword" and meta level 3.
        NXPPaymentInfo info = NXJsonUtil.fromObject("{\"productId\":\"" + productId + "\",\"itemId\":\"sword\",\"meta\":{\"level\":3}}", NXPPaymentInfo.class);
        account.billingPayment(info, activity, r -> result.set((NXToyBillingResult) r));
        ShadowActivity host = shadowOf(activity);
        idleUntil(() -> result.get() != null || host.peekNextStartedActivityForResult() != null);
        if (result.get() != null) {
            return result.get();
        }
        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        // Built from the intent the SDK started, so the screen sees the same extras it was given.
        PurchaseScreen screen = Robolectric.buildActivity(PurchaseScreen.class, started.intent).setup().get();
        // button1 is the Buy button; its click sets the screen's result code and result intent.
        screen.findViewById(android.R.id.button1).performClick();
        // Without handing the result on, a paid purchase stays with the store undelivered, which
        // is what the restore tests then pick up.
        if (!handResultOn) {
            return null;
        }
        // Passes the screen's result to the account as the host activity's onActivityResult would.
        account.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    /**
     * Passing null leaves the store disposed and not started, which
     * aPaymentBeforeTheStoreStartedFails depends on.
     */
    private void restartStore(String clientId) {
        NexonStore.dispose();
        if (clientId != null) {
            AtomicBoolean started = new AtomicBoolean();
            // The callback sets the flag whatever error it gets, so the wait ends even when the
            // client id is refused, as with "unknown-client".
            NexonStore.initialize(clientId, activity.getApplicationContext(), error -> started.set(true));
            idleUntil(started::get);
        }
    }

    @Test
    public void theSdkStartsTheStoreWithTheServicesStoreClientId() {
        // No initialize call is made here: the store is expected to be already running with the
        // configured client id once the account exists.
        assertEquals(STORE_CLIENT_ID, NXPApplicationConfigManager.getInstance().getStoreClientId());
        assertTrue(NexonStore.isInitialized());
        assertEquals(STORE_CLIENT_ID, NexonStore.getClientId());
        assertEquals(NexonStore.MARKET_TYPE_GOOGLE_STORE, NexonStore.getMarketType());
        assertTrue(NexonStore.getTicket().startsWith("ttc.ne1."));
    }

    @Test
    public void requestProductsGivesTheStoresDetailsAndAnIdOnlyProductForAnUnknownId() {
        // The unknown id is asked for first, yet the result lists gem_100 first with the store's
        // title and price, and the unknown id last as an invalid product holding only its id.
        NXToyBillingResult result = await(l -> account.billingRequestProducts(Arrays.asList("no_such_item", "gem_100"), l));

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.errorCode);
        assertEquals(2, result.result.products.size());
        assertEquals("gem_100", result.result.products.get(0).getProductId());
        assertTrue(result.result.products.get(0).isValid());
        assertEquals("100 Gems", result.result.products.get(0).getTitle());
        assertEquals("$0.99", result.result.products.get(0).getPrice());
        assertEquals("no_such_item", result.result.products.get(1).getProductId());
        assertFalse(result.result.products.get(1).isValid());
    }

    @Test
    public void aPaymentIsUnpaidUnlessTheStoreIsPaid() {
        signIn("kakao-billing-unpaid");

        // gem_100 is not marked paid, so the purchase screen's Buy does not complete the purchase.
        NXToyBillingResult result = pay("gem_100", true);

        assertEquals(Constants.ErrorCode.PurchaseUnpaid.getValue(), result.errorCode);
        assertEquals(Transaction.State.Failed, result.result.transaction.getState());
        // A stamp id was issued before the screen opened, but with no completed purchase there is
        // no order id.
        assertNotNull(result.result.transaction.getStampId());
        assertNull(result.result.transaction.getOrderId());
    }

    @Test
    public void aPaidPaymentIsIssuedPurchasedDeliveredAndConsumed() {
        signIn("kakao-billing-paid");
        // Marks gem_550 as paid in the vendor, so Buy completes the purchase.
        GoogleStoreVendor.setPaid("gem_550");

        NXToyBillingResult result = pay("gem_550", true);

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.errorCode);
        Transaction transaction = result.result.transaction;
        assertEquals(Transaction.State.Delivered, transaction.getState());
        assertEquals("gem_550", transaction.getProductId());
        assertEquals(3, transaction.getMeta().optInt("level"));
        assertEquals("sword", transaction.getStampParameters().optString("item_id"));
        assertNotNull(transaction.getOrderId());
        // An empty restore afterwards shows the delivered purchase was also consumed.
        NXToyBillingResult restore = await(account::billingRestore);
        assertTrue(restore.result.transactions.isEmpty());
    }

    @Test
    public void aPaymentTheStoreServerRefusesToIssueFailsBeforeThePurchaseScreen() {
        signIn("kakao-billing-refused");
        // The store server refuses this client id, so the payment fails before any purchase screen
        // opens and no stamp id is issued.
        restartStore("unknown-client");
        try {
            NXToyBillingResult result = pay("gem_100", true);

            assertEquals(Store.UNKNOWN_CLIENT, result.errorCode);
            assertEquals(Transaction.State.Failed, result.result.transaction.getState());
            assertNull(result.result.transaction.getStampId());
        } finally {
            restartStore(STORE_CLIENT_ID);
        }
    }

    @Test
    public void aPaymentBeforeTheStoreStartedFails() {
        // With the store disposed and not restarted, the payment fails at once with the
        // not-initialized error.
        restartStore(null);
        try {
            NXToyBillingResult result = pay("gem_100", true);

            assertEquals(Constants.ErrorCode.BillingIabNotInitializedError.getValue(), result.errorCode);
            assertEquals(Transaction.State.Failed, result.result.transaction.getState());
        } finally {
            restartStore(STORE_CLIENT_ID);
        }
    }

    @Test
    public void restoreDeliversAPurchasePaidWhileTheAppWasClosedOnce() {
        signIn("kakao-billing-restore");
        GoogleStoreVendor.setPaid("starter_pack");
        // Pays without handing the result on; null shows pay() stopped after Buy.
        assertNull(pay("starter_pack", false));

        NXToyBillingResult restored = await(l -> account.billingRestore(activity, true, l));

        assertEquals(1, restored.result.transactions.size());
        assertEquals(Transaction.State.Delivered, restored.result.transactions.get(0).getState());
        assertEquals("starter_pack", restored.result.transactions.get(0).getProductId());
        // A second restore is empty, so the purchase is delivered only once.
        NXToyBillingResult again = await(account::billingRestore);
        assertTrue(again.result.transactions.isEmpty());
    }

    @Test
    public void restoreOfAnotherUsersPurchaseIsRefusedAndKeptForItsUser() {
        signIn("kakao-billing-owner");
        GoogleStoreVendor.setPaid("gem_100");
        assertNull(pay("gem_100", false));
        // Switches user while the owner's paid purchase is still undelivered.
        signIn("kakao-billing-other");

        NXToyBillingResult refused = await(account::billingRestore);

        // The other user sees the purchase as failed with USER_MISMATCH, yet it is not consumed:
        // the owner's later restore still delivers it.
        assertEquals(1, refused.result.transactions.size());
        assertEquals(Transaction.State.Failed, refused.result.transactions.get(0).getState());
        assertEquals(Store.USER_MISMATCH, refused.result.transactions.get(0).getError().getCode());
        signIn("kakao-billing-owner");
        NXToyBillingResult restored = await(account::billingRestore);
        assertEquals(Transaction.State.Delivered, restored.result.transactions.get(0).getState());
    }
}
