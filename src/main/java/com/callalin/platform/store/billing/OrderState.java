package com.callalin.platform.store.billing;

/**
 * One step of an order.
 */
abstract class OrderState {

    /**
     * Each state moves the order on through setOrderState; only the completion state ends it.
     */
    abstract void process(Order order);
}
