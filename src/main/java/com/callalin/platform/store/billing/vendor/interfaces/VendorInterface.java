package com.callalin.platform.store.billing.vendor.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.callalin.platform.store.billing.Constants;

import java.util.List;

/**
 * The app store's billing library, as the store uses it. A null error means success.
 */
public interface VendorInterface {

    interface IABInitCallback {
        void onSuccess();

        /**
         * Unlike the other callbacks, a failure here is an int code with a message, not an
         * ErrorCode.
         */
        void onFailedToRequest(int errCode, String msg);
    }

    interface IABProductDetailsCallback {
        /**
         * detailList may hold fewer entries than were asked for, since ids the vendor does not
         * sell are left out.
         */
        void onResult(List<ProductInterface> detailList, Constants.ErrorCode error);
    }

    interface IABPurchaseCallback {
        void onResult(PurchaseInterface purchase, Constants.ErrorCode error);
    }

    interface IABQueryPurchasesCallback {
        void onResult(List<PurchaseInterface> purchases, Constants.ErrorCode error);
    }

    interface IABConsumeCallback {
        void onResult(Constants.ErrorCode error);
    }

    /**
     * NexonStore.MARKET_TYPE_GOOGLE_STORE or MARKET_TYPE_ONE_STORE.
     */
    String getStoreType();

    void initializeIAB(Context context, String clientId, IABInitCallback callback);

    void dispose();

    /**
     * Must be forwarded from the activity, or a purchase's callback never runs.
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Answers the details of the ids it sells only.
     */
    void requestProductDetails(List<String> productIds, IABProductDetailsCallback callback);

    /**
     * Opens the purchase screen for the request code; its result comes back through
     * handleActivityResult.
     */
    void purchase(Activity activity, int requestCode, String productId, String developerPayload, String encryptedUserId, IABPurchaseCallback callback);

    /**
     * The purchases held and not yet consumed.
     */
    void queryPurchases(IABQueryPurchasesCallback callback);

    /**
     * A consumed purchase no longer appears in queryPurchases.
     */
    void consume(String purchaseToken, IABConsumeCallback callback);
}
