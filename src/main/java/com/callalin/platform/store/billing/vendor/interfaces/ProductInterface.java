package com.callalin.platform.store.billing.vendor.interfaces;

/**
 * A product as the vendor describes it.
 */
public interface ProductInterface {
    String getProductId();

    String getTitle();

    String getDescription();

    String getPrice();

    /**
     * Millionths of the currency unit, so a price of 1.99 is 1990000.
     */
    long getPriceAmountMicros();

    String getPriceCurrencyCode();
}
