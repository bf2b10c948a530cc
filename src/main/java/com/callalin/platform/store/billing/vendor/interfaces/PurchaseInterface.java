package com.callalin.platform.store.billing.vendor.interfaces;

/**
 * A purchase the vendor holds until it is consumed.
 */
public interface PurchaseInterface {
    String getProductId();

    String getOrderId();

    /**
     * The token that consume takes to clear this purchase.
     */
    String getPurchaseToken();

    String getDeveloperPayload();

    /**
     * The purchase as the vendor wrote it, JSON, for the store server.
     */
    String getOriginalJson();
}
