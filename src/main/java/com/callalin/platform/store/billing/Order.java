package com.callalin.platform.store.billing;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs one transaction through its states; each state hands on with setOrderState, and the
 * completion state ends the order.
 */
class Order {

    public interface ProcessCallback {
        void onCompleted(Transaction transaction);
    }

    /**
     * Shared by every order, so serial numbers rise from 1 across all orders and tell their log
     * lines apart.
     */
    private static final AtomicInteger SERIAL = new AtomicInteger();

    private final Transaction transaction;
    private final int loggerSerialNumber = SERIAL.incrementAndGet();
    private Activity activity;
    private ProcessCallback callback;

    Order(Transaction transaction) {
        this.transaction = transaction;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    Activity getActivity() {
        return activity;
    }

    Transaction getTransaction() {
        return transaction;
    }

    int getLoggerSerialNumber() {
        return loggerSerialNumber;
    }

    /**
     * A new order starts with the issue.
     */
    void process(ProcessCallback callback) {
        process(new OrderIssueState(), callback);
    }

    void process(OrderState firstState, ProcessCallback callback) {
        this.callback = callback;
        // Each state calls setOrderState in turn, so states that finish at once nest on the stack.
        setOrderState(firstState);
    }

    void setOrderState(OrderState state) {
        state.process(this);
    }

    /**
     * Called once by the completion state.
     */
    void complete() {
        ProcessCallback done = callback;
        // Cleared before the call, so a second complete never reaches the callback again.
        callback = null;
        if (done != null) {
            done.onCompleted(transaction);
        }
    }
}
