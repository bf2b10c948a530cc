/*
 * Order state that asks the server to issue a purchase before the store purchase starts. It
 * requires NexonStore to be initialized, then sends an NXToyIssueRequest built from the
 * transaction, the client id and the issue type. On success it stores the payload, stamp id and
 * encrypted user id, sets the completion state and moves the order to the next state. Any failure
 * stores an Error on the transaction and moves to OrderFailState. getNextOrderState,
 * getCompletionState and getIssueType are protected hooks whose values here are
 * OrderVendorPurchaseState, Issued and "normal".
 */
package com.callalin.platform.store.billing;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToyIssueRequest;
import com.callalin.platform.store.billing.result.NXToyIssueResult;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONObject;

class OrderIssueState extends OrderState {

    /**
     * Values for the issue type sent with the request; this class sends the normal one.
     */
    public static final String ISSUE_TYPE_NORMAL = "normal";
    public static final String ISSUE_TYPE_PROMOTION = "promotion";

    private final static String TAG = OrderIssueState.class.getName();

    protected OrderState getNextOrderState() {
        return new OrderVendorPurchaseState();
    }

    protected Transaction.State getCompletionState() {
        return Transaction.State.Issued;
    }

    protected String getIssueType() {
        return ISSUE_TYPE_NORMAL;
    }

    @Override
    void process(final Order order) {

        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to issue request");

        // Checked first because the request below needs NexonStore.getClientId, which requires
        // initialization; without it no request is sent.
        if (!NexonStore.isInitialized()) {

            Error error = Error.createError(Constants.ErrorCode.BillingIabNotInitializedError);
            transaction.setError(error);
            order.setOrderState(new OrderFailState());

            return;
        }

        NXToyIssueRequest issueRequest =
                new NXToyIssueRequest(transaction.getUserId(), transaction.getProductId(),
                        NexonStore.getClientId(), transaction.getMeta(), transaction.getServicePayload(),
                        transaction.getStampParameters(), getIssueType());

        NXToyRequestPostman postman = NXToyRequestPostman.getInstance();
        postman.postRequest(issueRequest, new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult result) {

                // A non-success code is mapped to a store error code, and the server's error text
                // and detail are kept.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

                    /**
                     * Result found fail. proceed to fail state.
                     */
                    Transaction transaction = order.getTransaction();
                    transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode), result.errorText, result.errorDetail));
                    order.setOrderState(new OrderFailState());
                } else {
                    /**
                     * Result found success. proceed to issued state.
                     */
                    Transaction transaction = order.getTransaction();
                    // A successful issue response is expected to be an NXToyIssueResult.
                    NXToyIssueResult issueResult = (NXToyIssueResult) result;

                    String stampId = issueResult.stamp_id;
                    // The store type decides the payload: Google store uses the server payload as
                    // is, One store uses a reprocessed form, and any other type leaves it null,
                    // which fails the check below.
                    String storeType = VendorHolder.getInstance().getVendorInterface().getStoreType();
                    String encryptedUserId = issueResult.enc_user_id;

                    ToyLog.d("storeType:" + storeType);

                    String developerPayload = null;
                    if (NexonStore.MARKET_TYPE_GOOGLE_STORE.equals(storeType)) {
                        developerPayload = issueResult.payload;
                    } else if (NexonStore.MARKET_TYPE_ONE_STORE.equals(storeType)) {
                        developerPayload = getReprocessedPayloadForOneStore(issueResult.payload);
                    }

                    // Both values are needed by the purchase step, so missing either one ends the
                    // order with ServerResponseInvalidError.
                    if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(developerPayload)) {

                        Logger.e(TAG, "stampId or developerPayload shouldn't be null " + " stampId:" + stampId + ", developerPayload:" + developerPayload);

                        /**
                         * Result found fail. proceed to fail state.
                         */
                        transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);
                        order.setOrderState(new OrderFailState());
                    } else {
                        ToyLog.d("transaction.servicePayload:" + transaction.getServicePayload() + " ,  issueResult.payload:" + developerPayload);
                        transaction.setPayload(developerPayload);
                        transaction.setStampId(stampId);
                        // The state is set on the transaction before the order moves on, so the
                        // next state already sees it.
                        transaction.setState(getCompletionState());
                        transaction.setEncryptedUserId(encryptedUserId);
                        order.setOrderState(getNextOrderState());
                    }
                }
            }
        });
    }

    /**
     * Base64-decodes the payload, parses it as JSON and joins stamp_id and user_id with a comma.
     * For example, a decoded {"stamp_id":"s1","user_id":"u9"} becomes "s1,u9". A null payload, bad
     * encoding or missing key gives null, which the caller treats as failure.
     */
    private String getReprocessedPayloadForOneStore(String payload) {
        String ret = null;
        if (payload != null) {
            try {
                String payloadJsonStr = Utility.base64DecodeStr(payload);
                JSONObject payloadJson = new JSONObject(payloadJsonStr);
                StringBuilder reprocessPayload = new StringBuilder();
                reprocessPayload.append(payloadJson.getString("stamp_id"))
                        .append(",")
                        .append(payloadJson.getString("user_id"));

                ret = reprocessPayload.toString();
            } catch (Exception e) {
                Logger.e(TAG, "In getReprocessedPayloadForOneStore, exception:" + e.toString());
            }
        }

        return ret;
    }
}
