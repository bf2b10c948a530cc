/*
 * Holds the request code for the purchase screen and the store's error codes. Each error code
 * pairs a number from 70001 to 70008 with a fixed message, and Error.createError copies both into
 * a billing error.
 */
package com.callalin.platform.store.billing;

public class Constants {

    /**
     * The request code of the vendor's purchase screen; its result comes back through
     * NexonStore.handleActivityResult.
     */
    public static final int REQUEST_CODE_PURCHASE = 10001;

    /**
     * The numbers run one apart in declaration order; a new code needs an unused number, since the
     * number is what becomes an Error's code.
     */
    public enum ErrorCode {
        StoreLibraryNotFound(70001, "No store library is present."),
        BillingIabNotInitializedError(70002, "The store is not initialized."),
        ServerResponseInvalidError(70003, "The store server's answer is not valid."),
        NetworkError(70004, "The store server can not be reached."),
        UserCanceled(70005, "The user canceled the purchase."),
        PurchaseUnpaid(70006, "The user did not pay."),
        ItemUnavailable(70007, "The product is not for sale."),
        ItemNotOwned(70008, "The purchase is not owned.");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }
}
