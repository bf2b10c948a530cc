/*
 * The delivery step of an order, which a restore also enters directly. It posts the transaction's
 * user, the store's client id and market type, the stamp id and the vendor's purchase data to the
 * server. On success it marks the transaction delivered and asks the vendor to consume the
 * purchase token. Both answers come in callbacks, so the next state is set from inside them, not
 * when process returns.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToyDeliverRequest;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.Utility;

/**
 * Has the server check the purchase against its stamp and deliver it, then consumes the purchase
 * at the vendor. A refused purchase stays unconsumed, for a later restore.
 */
class OrderDeliverState extends OrderState {

    private final static String TAG = OrderDeliverState.class.getName();

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();
        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to deliver " + transaction.getStampId());

        // The purchase data is the vendor's original JSON kept by Transaction.setPurchase; it is
        // null if no purchase was set.
        NXToyDeliverRequest request = new NXToyDeliverRequest(transaction.getUserId(), NexonStore.getClientId(),
                transaction.getStampId(), NexonStore.getMarketType(), transaction.getPurchaseData());
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // The server's error number is mapped to a store error code, while the
                    // server's own text and detail become the message and description.
                    transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode), result.errorText, result.errorDetail));
                    order.setOrderState(new OrderFailState());
                    return;
                }
                // The state becomes Delivered before the consume, so the transaction stays
                // Delivered even when the consume then fails.
                transaction.setState(Transaction.State.Delivered);
                VendorHolder.getInstance().getVendorInterface().consume(transaction.getPurchaseToken(), new VendorInterface.IABConsumeCallback() {
                    @Override
                    public void onResult(Constants.ErrorCode error) {
                        if (error != null) {
                            Logger.e(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] consume failed: " + error.getMessage());
                        }
                        // A failed consume is only logged; the order still completes.
                        order.setOrderState(new OrderCompleteState());
                    }
                });
            }
        });
    }
}
