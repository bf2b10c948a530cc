package com.callalin.platform.store.billing;

import org.json.JSONObject;

/**
 * What the game pays for: the product, the user, its meta and service payload, and the item and
 * character the stamp is for.
 */
public class PaymentInfo {

    private String productId;
    private String userId;
    private JSONObject meta;
    private JSONObject servicePayload;
    private String itemId;
    private String characterId;

    public String getProductId() {
        return productId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The only setter here; the other fields have none and read null on a new instance.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }

    public String getItemId() {
        return itemId;
    }

    public String getCharacterId() {
        return characterId;
    }
}
