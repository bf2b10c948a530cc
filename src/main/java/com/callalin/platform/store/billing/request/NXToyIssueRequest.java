package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyIssueResult;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the store server for a stamp and the payload that the vendor's purchase carries.
 */
public class NXToyIssueRequest extends NXToyStoreRequest {

    /**
     * Null arguments are left out of the body; user_type and market_type come from NexonStore, not
     * from the caller.
     */
    public NXToyIssueRequest(String userId, String productId, String clientId, JSONObject meta, JSONObject servicePayload, JSONObject stampParameters, String issueType) {
        super();
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/stamp/issue");
        putTicketHeader(this);
        Map<String, Object> body = new HashMap<>();
        putIfPresent(body, "user_id", userId);
        putIfPresent(body, "user_type", NexonStore.USER_TYPE);
        putIfPresent(body, "product_id", productId);
        putIfPresent(body, "client_id", clientId);
        // Read while the request is built, so a market type set afterwards does not reach this
        // request.
        putIfPresent(body, "market_type", NexonStore.getMarketType());
        putIfPresent(body, "meta", meta);
        putIfPresent(body, "service_payload", servicePayload);
        putIfPresent(body, "stamp_parameters", stampParameters);
        putIfPresent(body, "issue_type", issueType);
        setMessageBody(body);
        // The answer parses into NXToyIssueResult, whose stamp_id, payload and enc_user_id the
        // caller reads.
        setResultClass(NXToyIssueResult.class);
    }

    /**
     * Every store request carries the ticket of the store's start.
     */
    static void putTicketHeader(NXToyStoreRequest request) {
        // The ticket is read once, when the request is built, not when it is sent.
        Map<String, String> header = new HashMap<>();
        header.put(X_TOY_TICKET_HEADER_FIELD_NAME, NexonStore.getTicket());
        request.putMessageHeader(header);
    }

    /**
     * The form takes text only, so JSON goes as its text and a missing value is left out.
     */
    static void putIfPresent(Map<String, Object> body, String key, Object value) {
        if (value != null) {
            // A JSONObject goes as its compact text, e.g. {"a":1}; a String goes as it is.
            body.put(key, value.toString());
        }
    }
}
