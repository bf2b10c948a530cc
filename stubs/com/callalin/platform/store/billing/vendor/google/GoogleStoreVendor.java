/*
 * Stand-in for the app store's billing library (Google Play billing), which can't be had here,
 * behind the store's VendorInterface. It sells the few products of its list, opens its purchase
 * screen (PurchaseScreen) for a purchase, keeps the purchases in memory until they are consumed,
 * and answers through the main thread as the library does. No one can pay here: a purchase is
 * unpaid (the user did not pay) unless a test's own call to setPaid says the next one is paid.
 */
package com.callalin.platform.store.billing.vendor.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Imitates Google Play billing behind the store's vendor interface, with a fixed product list,
 * purchases made through the PurchaseScreen activity, and most answers posted to the main looper.
 * Unlike Play billing, no payment is ever taken: a Buy succeeds only after setPaid has marked that
 * product. Owned purchases sit in a static map for this process only, so they are gone after a
 * restart instead of being kept by the store.
 */
public class GoogleStoreVendor implements VendorInterface {

    static final String EXTRA_PRODUCT_ID = "productId";
    static final String EXTRA_PURCHASE_TOKEN = "purchaseToken";

    /** What the store sells to this app. */
    static final List<Product> PRODUCTS = Arrays.asList(
            new Product("gem_100", "100 Gems", "A pouch of 100 gems.", 990000L),
            new Product("gem_550", "550 Gems", "A chest of 550 gems.", 4990000L),
            new Product("starter_pack", "Starter Pack", "Gems and a sword to start with.", 2990000L));

    /** The user's purchases not yet consumed, by token; the store keeps them across app starts. */
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    /** Products whose next purchase a test has said is paid. */
    private static final Set<String> PAID = new HashSet<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private int purchaseRequestCode;
    private IABPurchaseCallback purchaseCallback;

    /** For a test only: the next purchase of the product is paid. */
    public static synchronized void setPaid(String productId) {
        PAID.add(productId);
    }

    /** The purchase screen's Buy: the store charges the user, when a test said it may. */
    static synchronized String buy(String productId, String developerPayload, String encryptedUserId) {
        if (!PAID.remove(productId)) {
            return null;
        }
        Purchase purchase = new Purchase(productId, developerPayload, encryptedUserId);
        OWNED.put(purchase.token, purchase);
        return purchase.token;
    }

    static Product product(String productId) {
        for (Product product : PRODUCTS) {
            if (product.id.equals(productId)) {
                return product;
            }
        }
        return null;
    }

    @Override
    public String getStoreType() {
        return NexonStore.MARKET_TYPE_GOOGLE_STORE;
    }

    @Override
    public void initializeIAB(Context context, String clientId, final IABInitCallback callback) {
        // Initialization always succeeds and clientId is ignored, whereas Play billing can fail to
        // reach its store service.
        main.post(callback::onSuccess);
    }

    @Override
    public void dispose() {
        purchaseCallback = null;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        IABPurchaseCallback callback = purchaseCallback;
        if (requestCode != purchaseRequestCode || callback == null) {
            return;
        }
        purchaseCallback = null;
        if (resultCode != Activity.RESULT_OK) {
            callback.onResult(null, Constants.ErrorCode.UserCanceled);
            return;
        }
        Purchase purchase;
        synchronized (GoogleStoreVendor.class) {
            purchase = OWNED.get(data.getStringExtra(EXTRA_PURCHASE_TOKEN));
        }
        if (purchase == null) {
            callback.onResult(null, Constants.ErrorCode.PurchaseUnpaid);
        } else {
            callback.onResult(purchase, null);
        }
    }

    @Override
    public void requestProductDetails(List<String> productIds, final IABProductDetailsCallback callback) {
        final List<ProductInterface> details = new ArrayList<>();
        for (String productId : productIds) {
            Product product = product(productId);
            if (product != null && !details.contains(product)) {
                details.add(product);
            }
        }
        main.post(() -> callback.onResult(details, null));
    }

    @Override
    public void purchase(Activity activity, int requestCode, String productId, String developerPayload, String encryptedUserId, final IABPurchaseCallback callback) {
        if (product(productId) == null) {
            main.post(() -> callback.onResult(null, Constants.ErrorCode.ItemUnavailable));
            return;
        }
        purchaseRequestCode = requestCode;
        purchaseCallback = callback;
        activity.startActivityForResult(new Intent(activity, PurchaseScreen.class)
                .putExtra(EXTRA_PRODUCT_ID, productId)
                .putExtra(PurchaseScreen.EXTRA_PAYLOAD, developerPayload)
                .putExtra(PurchaseScreen.EXTRA_ACCOUNT, encryptedUserId), requestCode);
    }

    @Override
    public void queryPurchases(final IABQueryPurchasesCallback callback) {
        final List<PurchaseInterface> purchases;
        synchronized (GoogleStoreVendor.class) {
            purchases = new ArrayList<PurchaseInterface>(OWNED.values());
        }
        main.post(() -> callback.onResult(purchases, null));
    }

    @Override
    public void consume(String purchaseToken, final IABConsumeCallback callback) {
        final Purchase consumed;
        synchronized (GoogleStoreVendor.class) {
            consumed = OWNED.remove(purchaseToken);
        }
        main.post(() -> callback.onResult(consumed == null ? Constants.ErrorCode.ItemNotOwned : null));
    }

    static final class Product implements ProductInterface {
        final String id;
        final String title;
        final String description;
        final long priceMicros;

        Product(String id, String title, String description, long priceMicros) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.priceMicros = priceMicros;
        }

        @Override
        public String getProductId() {
            return id;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String getPrice() {
            // The price is always in US dollars with US formatting, and the currency code is fixed
            // as well, whereas Play billing gives each product's price in the user's own store
            // currency.
            return String.format(java.util.Locale.US, "$%.2f", priceMicros / 1000000.0);
        }

        @Override
        public long getPriceAmountMicros() {
            return priceMicros;
        }

        @Override
        public String getPriceCurrencyCode() {
            return "USD";
        }
    }

    static final class Purchase implements PurchaseInterface {
        final String orderId = "GPA." + UUID.randomUUID();
        final String token = UUID.randomUUID().toString();
        final String productId;
        final String developerPayload;
        final String originalJson;

        Purchase(String productId, String developerPayload, String encryptedUserId) {
            this.productId = productId;
            this.developerPayload = developerPayload;
            try {
                originalJson = new JSONObject()
                        .put("orderId", orderId)
                        .put("productId", productId)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseToken", token)
                        .put("developerPayload", developerPayload)
                        .put("obfuscatedAccountId", encryptedUserId)
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String getProductId() {
            return productId;
        }

        @Override
        public String getOrderId() {
            return orderId;
        }

        @Override
        public String getPurchaseToken() {
            return token;
        }

        @Override
        public String getDeveloperPayload() {
            return developerPayload;
        }

        @Override
        public String getOriginalJson() {
            return originalJson;
        }
    }
}
