/*
 * Order state for a failed payment: it logs the transaction's error if one is set, marks the
 * transaction Failed, and then hands the order to OrderCompleteState.
 */
package com.callalin.platform.store.billing;

class OrderFailState extends OrderState {

    private final static String TAG = OrderFailState.class.getName();

    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        Error error = transaction.getError();
        if (error != null) {
            Logger.e(TAG, "code: " + error.getCode() + ", message :" + error.getMessage());
        }

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "]");

        /**
         * 즉, 결제 실패 취급.
         */
        transaction.setState(Transaction.State.Failed);
        // Moving to the complete state is what finishes the order once the failure is recorded.
        order.setOrderState(new OrderCompleteState());
    }
}
