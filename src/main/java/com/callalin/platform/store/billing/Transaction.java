/*
 * Holds the data of one payment as an order's states fill it in. The request fields are set by
 * chained setters, the payload, stamp id and encrypted user id by plain setters, and the vendor's
 * order id, token and original JSON by setPurchase. The states read these back to build the vendor
 * purchase and the server delivery, and they set the state and error as they go.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;

import org.json.JSONObject;

/**
 * One payment as it goes through the order: what was asked, what the server issued, what the
 * vendor bought, and its state.
 */
public class Transaction {

    /**
     * As used by the shown states, a restore starts at Purchased, the vendor step sets Purchased,
     * and the delivery sets Delivered; setState checks no order of moves.
     */
    public enum State {
        Initialized, Issued, Purchased, Delivered, Failed
    }

    private State state;
    private String productId;
    private String userId;
    private JSONObject meta;
    private JSONObject servicePayload;
    private JSONObject stampParameters;
    /**
     * Given to the vendor as the developer payload; a restore reads it back and takes the stamp id
     * from it as base64 JSON.
     */
    private String payload;
    /**
     * Sent to the server on delivery; it is null when a restored payload held none.
     */
    private String stampId;
    private String encryptedUserId;
    private String orderId;
    private String purchaseToken;
    private String purchaseData;
    /**
     * Null until a state records a failure; both setError forms replace any earlier error.
     */
    private Error error;

    public Transaction(State state) {
        this.state = state;
    }

    /**
     * The chained setters return this, so a transaction can be built in one expression, as a
     * restore does.
     */
    public Transaction setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public Transaction setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Transaction setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    public Transaction setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    public Transaction setStampParameters(JSONObject stampParameters) {
        this.stampParameters = stampParameters;
        return this;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setStampId(String stampId) {
        this.stampId = stampId;
    }

    public void setEncryptedUserId(String encryptedUserId) {
        this.encryptedUserId = encryptedUserId;
    }

    /**
     * Keeps what the vendor's purchase gives for the server's delivery and the consume.
     */
    void setPurchase(PurchaseInterface purchase) {
        orderId = purchase.getOrderId();
        purchaseToken = purchase.getPurchaseToken();
        purchaseData = purchase.getOriginalJson();
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setError(Constants.ErrorCode code) {
        this.error = Error.createError(code);
    }

    public State getState() {
        return state;
    }

    public String getProductId() {
        return productId;
    }

    public String getUserId() {
        return userId;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }

    public JSONObject getStampParameters() {
        return stampParameters;
    }

    public String getPayload() {
        return payload;
    }

    public String getStampId() {
        return stampId;
    }

    public String getEncryptedUserId() {
        return encryptedUserId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public Error getError() {
        return error;
    }
}
