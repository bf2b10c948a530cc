/*
 * Static billing facade over the vendor interface. requestProducts asks the vendor for product
 * details and returns one Product per requested id. The requestPayment forms build an Initialized
 * Transaction, wrap it in an Order and keep a loading bar up until the order's completion callback
 * returns the transaction. restore delegates to Restore, and handleActivityResult passes activity
 * results to the vendor when one exists.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;
import android.content.Intent;

import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.LoadingProgressBar;
import com.callalin.platform.store.internal.Utility;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Billing {
    private final static String TAG = Billing.class.getName();

    public interface RequestProductsCallback {
        void onRequestProductsCompleted(List<Product> products, Error error);
    }

    public interface RestoreCallback {
        void onRestored(List<Transaction> transactions);
    }

    public interface RequestPaymentCallback {
        void onRequestPaymentCompleted(Transaction transaction);
    }

    public static void requestProducts(final List<String> productIds, final RequestProductsCallback callback) {

        // Without a vendor the callback runs synchronously with an empty list and a
        // StoreLibraryNotFound error.
        VendorInterface vendor = VendorHolder.getInstance().getVendorInterface();
        if (vendor == null) {
            if (callback != null) {
                callback.onRequestProductsCompleted(new ArrayList<Product>(), Error.createError(Constants.ErrorCode.StoreLibraryNotFound));
            }
            return;
        }

        vendor.requestProductDetails(productIds, new VendorInterface.IABProductDetailsCallback() {
            @Override
            public void onResult(List<ProductInterface> detailList, Constants.ErrorCode error) {
                List<Product> resultList = new ArrayList<Product>();
                Error resultError = null;

                // On a vendor error the list stays empty; no placeholder products are made for the
                // requested ids.
                if (error != null) {
                    resultError = Error.createError(error);
                } else {
                    // The vendor returns only ids it could resolve, so each detail removes the
                    // first matching id from this copy and the leftovers become invalid products.
                    // For example, a request for [a, b, c] with details for a and c yields
                    // Product(a), Product(c) and then invalid Product(b). A request for [a, a]
                    // with one detail yields Product(a) and invalid Product(a).
                    LinkedList<String /* productId */> totalPIdList = new LinkedList<>();
                    totalPIdList.addAll(productIds);

                    /*
                         * detail dataList 에는 요청된 아이템 중에서 정상 조회 이후 결과들만 포함되어있다.
                         * 따라서 detail data 로 구성된 아이템 리스트와 요청된 아이템 리스트가 다를 수 있다.
                         */
                    for (ProductInterface productDetails : detailList) {
                        resultList.add(new Product(productDetails));
                        totalPIdList.remove(productDetails.getProductId());
                    }

                    /*
                         * 앞에서 detail 있는 Product 를 완성했으니, valid 하지 않은 Product 를 생성하자.
                         */
                    for (String invalidPId : /* detailError 와 missing 된 것들을 모두 모은 productId list */ totalPIdList) {
                        resultList.add(new Product(invalidPId));
                    }
                }

                if (callback != null) {
                    callback.onRequestProductsCompleted(resultList, resultError);
                }
            }
        });
    }

    /**
     * Older form with no service payload and no stamp parameters.
     */
    @Deprecated
    public static void requestPayment(final String productId, final String userId, final JSONObject meta, final Activity activity, final RequestPaymentCallback callback) {
        Billing.requestPayment(productId, userId, meta, null, activity, callback);
    }

    @Deprecated
    public static void requestPayment(final String productId, final String userId, final JSONObject meta, final JSONObject servicePayload, final Activity activity, final RequestPaymentCallback callback) {
        // The bar is dismissed only in the order's completion callback.
        LoadingProgressBar.show(activity);

        Transaction transaction = new Transaction(Transaction.State.Initialized)
                .setProductId(productId)
                .setUserId(userId)
                .setMeta(meta)
                .setServicePayload(servicePayload);

        Order order = new Order(transaction);                         // Order tracker
        order.setActivity(activity);                                  // order - activity (for vendor interactions)
        // The completion callback gets the transaction as the Order hands it back, whatever its
        // final state.
        order.process(new Order.ProcessCallback() {                   // order - process with callback
            @Override
            public void onCompleted(Transaction transaction) {

                LoadingProgressBar.dismiss();

                if (callback != null) {
                    callback.onRequestPaymentCompleted(transaction);
                }
            }
        });
    }

    /**
     * Unlike the deprecated forms, this one attaches stamp parameters built from the payment info.
     */
    public static void requestPayment(final PaymentInfo paymentInfo, final Activity activity, final RequestPaymentCallback callback) {
        LoadingProgressBar.show(activity);

        String itemId = paymentInfo.getItemId();
        String characterId = paymentInfo.getCharacterId();

        JSONObject stampParameters = new JSONObject();
        try {
            // Each key is added only when its value is non-empty. For example, item "x" with an
            // empty character id gives {"item_id":"x"}.
            if (Utility.isNotEmpty(itemId)) {
                stampParameters.put("item_id", itemId);
            }

            if (Utility.isNotEmpty(characterId)) {
                stampParameters.put("character_id", characterId);
            }
        } catch (JSONException exception) {

        }

        Transaction transaction = new Transaction(Transaction.State.Initialized)
                .setProductId(paymentInfo.getProductId())
                .setUserId(paymentInfo.getUserId())
                .setMeta(paymentInfo.getMeta())
                .setServicePayload(paymentInfo.getServicePayload())
                .setStampParameters(stampParameters);

        Order order = new Order(transaction);                         // Order tracker
        order.setActivity(activity);                                  // order - activity (for vendor interactions)
        order.process(new Order.ProcessCallback() {                   // order - process with callback
            @Override
            public void onCompleted(Transaction transaction) {

                LoadingProgressBar.dismiss();

                if (callback != null) {
                    callback.onRequestPaymentCompleted(transaction);
                }
            }
        });
    }

    public static void restore(Activity activity, boolean isShowLoadingProgressBar, final String userId, final RestoreCallback listener) {
        // Showing the bar is optional, but dismiss is still called in the callback.
        if (isShowLoadingProgressBar)
            LoadingProgressBar.show(activity);

        Restore.restore(userId, new Restore.RestoreCallback() {
            @Override
            public void onRestored(List<Transaction> transactions) {

                LoadingProgressBar.dismiss();

                if (listener != null) {
                    listener.onRestored(transactions);
                }
            }
        });
    }


    /**
     * onActvityResult 핸들링
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Without a vendor the result is dropped and no error is reported.
        VendorInterface vendorManager = VendorHolder.getInstance().getVendorInterface();
        if (vendorManager != null) {
            vendorManager.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
