/*
 * The vendor step of an order. It needs the order's activity, because the purchase screen's result
 * comes back under the purchase request code. It passes the product id, the issued payload and the
 * encrypted user id to the vendor.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;

/**
 * Opens the vendor's purchase screen with the issued payload; a paid purchase goes on to the
 * delivery.
 */
class OrderVendorPurchaseState extends OrderState {

    private final static String TAG = OrderVendorPurchaseState.class.getName();

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();
        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to purchase " + transaction.getProductId());

        VendorInterface vendor = VendorHolder.getInstance().getVendorInterface();
        vendor.purchase(order.getActivity(), Constants.REQUEST_CODE_PURCHASE, transaction.getProductId(),
                transaction.getPayload(), transaction.getEncryptedUserId(), new VendorInterface.IABPurchaseCallback() {
                    @Override
                    public void onResult(PurchaseInterface purchase, Constants.ErrorCode error) {
                        // Any error code, a canceled or unpaid purchase included, fails the order,
                        // and no purchase data is kept.
                        if (error != null) {
                            transaction.setError(error);
                            order.setOrderState(new OrderFailState());
                        } else {
                            // The order id, token and original JSON are kept before moving on,
                            // since the delivery posts the JSON and consumes by the token.
                            transaction.setPurchase(purchase);
                            transaction.setState(Transaction.State.Purchased);
                            order.setOrderState(new OrderDeliverState());
                        }
                    }
                });
    }
}
