package com.callalin.platform.store.billing;

/**
 * Ends the order: its callback gets the transaction in the state the order left it.
 */
class OrderCompleteState extends OrderState {

    private final static String TAG = OrderCompleteState.class.getName();

    @Override
    void process(Order order) {
        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] completed: " + order.getTransaction().getState());
        // Logged before the callback runs, with whatever state the order left, Delivered or not.
        order.complete();
    }
}
