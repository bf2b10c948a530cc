/*
 * Builds the POST to the store server's stamp deliver path, reusing NXToyIssueRequest's static
 * helpers so both requests carry the same ticket header and build their form the same way.
 */
package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the vendor's purchase to the store server, which checks it against its stamp and delivers
 * the product to the user.
 */
public class NXToyDeliverRequest extends NXToyStoreRequest {

    public NXToyDeliverRequest(String userId, String clientId, String stampId, String marketType, String purchaseData) {
        super();
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/stamp/deliver");
        NXToyIssueRequest.putTicketHeader(this);
        Map<String, Object> body = new HashMap<>();
        // Each null argument is left out of the body rather than sent empty; purchaseData goes
        // under the key purchase.
        NXToyIssueRequest.putIfPresent(body, "user_id", userId);
        NXToyIssueRequest.putIfPresent(body, "client_id", clientId);
        NXToyIssueRequest.putIfPresent(body, "stamp_id", stampId);
        NXToyIssueRequest.putIfPresent(body, "market_type", marketType);
        NXToyIssueRequest.putIfPresent(body, "purchase", purchaseData);
        setMessageBody(body);
        // The answer is read as a plain NXToyResult.
        setResultClass(NXToyResult.class);
    }
}
