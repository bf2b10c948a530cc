/*
 * Wraps the vendor's product details for the game, copying the title, description, price text,
 * price in micros and currency code. The id-only constructor makes a placeholder whose other
 * fields stay null or zero.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;

/**
 * A product as the vendor sells it; one the vendor did not return holds only its id and is not
 * valid.
 */
public class Product {

    private final String productId;
    private final boolean valid;
    private String title;
    private String description;
    private String price;
    /**
     * The price in millionths of the currency unit; for example, 1990000 stands for 1.99.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;

    Product(ProductInterface details) {
        productId = details.getProductId();
        valid = true;
        title = details.getTitle();
        description = details.getDescription();
        price = details.getPrice();
        priceAmountMicros = details.getPriceAmountMicros();
        priceCurrencyCode = details.getPriceCurrencyCode();
    }

    /**
     * Used for an id the vendor did not return. getTitle and getPrice give null here and
     * priceAmountMicros stays 0, so check isValid before reading them.
     */
    Product(String productId) {
        this.productId = productId;
        valid = false;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isValid() {
        return valid;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
