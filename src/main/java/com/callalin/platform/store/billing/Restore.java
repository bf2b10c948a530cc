/*
 * Restores purchases for one user. After checking that the store is initialized, it asks the
 * vendor for the purchases it holds and builds a Purchased transaction for each one. Each
 * transaction runs through the delivery step, and the next starts only when the previous order
 * completes. The callback gets the list of transactions whose orders completed, in their final
 * state.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Finishes the purchases the vendor still holds unconsumed (paid, but not delivered): each goes
 * through the delivery of the order, one after another.
 */
class Restore {

    private final static String TAG = Restore.class.getName();

    interface RestoreCallback {
        void onRestored(List<Transaction> transactions);
    }

    static void restore(final String userId, final RestoreCallback callback) {
        final List<Transaction> restored = new ArrayList<>();
        // Without an initialized store, the vendor holder is never touched and the callback gets
        // the empty list at once, on the caller's thread.
        if (!NexonStore.isInitialized()) {
            callback.onRestored(restored);
            return;
        }
        VendorHolder.getInstance().getVendorInterface().queryPurchases(new VendorInterface.IABQueryPurchasesCallback() {
            @Override
            public void onResult(List<PurchaseInterface> purchases, Constants.ErrorCode error) {
                if (error != null) {
                    Logger.e(TAG, "query purchases failed: " + error.getMessage());
                    callback.onRestored(restored);
                    return;
                }
                // When the query fails, the same empty list is reported instead.
                deliverNext(purchases.iterator(), userId, restored, callback);
            }
        });
    }

    /**
     * Works as recursion through callbacks: each call takes one purchase, and the next call comes
     * from that order's completion. Deliveries therefore never overlap, and an exhausted iterator
     * reports straight away.
     */
    private static void deliverNext(final Iterator<PurchaseInterface> purchases, final String userId, final List<Transaction> restored, final RestoreCallback callback) {
        if (!purchases.hasNext()) {
            callback.onRestored(restored);
            return;
        }
        PurchaseInterface purchase = purchases.next();
        Transaction transaction = new Transaction(Transaction.State.Purchased)
                .setProductId(purchase.getProductId())
                .setUserId(userId);
        transaction.setPayload(purchase.getDeveloperPayload());
        // A payload that does not decode to JSON holding stamp_id leaves the stamp id null, and
        // the delivery is still attempted.
        transaction.setStampId(stampIdOf(purchase.getDeveloperPayload()));
        transaction.setPurchase(purchase);

        // The order skips the issue and vendor steps, because the purchase already exists at the
        // vendor.
        new Order(transaction).process(new OrderDeliverState(), new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                restored.add(transaction);
                deliverNext(purchases, userId, restored, callback);
            }
        });
    }

    /**
     * The stamp id in the issued payload, base64 JSON; null when it is not one.
     */
    private static String stampIdOf(String payload) {
        try {
            return new JSONObject(Utility.base64DecodeStr(payload)).getString("stamp_id");
        } catch (Exception e) {
            Logger.e(TAG, "no stamp in the purchase's payload: " + e);
            return null;
        }
    }
}
