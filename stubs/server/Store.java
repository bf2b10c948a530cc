/*
 * The stand-in's Store host (stamp.platform.example): before a vendor purchase, /stamp/issue
 * gives a stamp for the user and product, with the payload the purchase must carry and the user's
 * encrypted id; after it, /stamp/deliver checks the purchase against its stamp and delivers it
 * once. Requests are forms with the store's ticket header; the client is the seeded one
 * (seed.json "store"). Refusals are 4xx {"error_code","error","error_description"}, never 401 or 403,
 * which the client's Volley reads as an authentication failure with no body.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

    public static final String HOST = "stamp.platform.example";

    public static final int INVALID_REQUEST = 4000;
    public static final int UNKNOWN_CLIENT = 4001;
    public static final int INVALID_TICKET = 4010;
    public static final int USER_MISMATCH = 4030;
    public static final int PURCHASE_MISMATCH = 4031;
    public static final int UNKNOWN_STAMP = 4040;
    public static final int ALREADY_DELIVERED = 4090;

    private static final String TICKET_PREFIX = "ttc.ne1.";

    private final String clientId;
    private final Map<String, Stamp> stamps = new ConcurrentHashMap<>();

    Store(JsonObject seed) {
        clientId = seed.getAsJsonObject("store").get("clientId").getAsString();
    }

    private static final class Stamp {
        final String userId;
        final String productId;
        final String payload;
        boolean delivered;

        Stamp(String userId, String productId, String payload) {
            this.userId = userId;
            this.productId = productId;
            this.payload = payload;
        }
    }

    StandInServer.Reply handle(String path, Headers headers, byte[] body) throws Exception {
        String ticket = headers.getFirst("X-Toy-Ticket");
        if (ticket == null || !ticket.startsWith(TICKET_PREFIX)) {
            return refuse(400, INVALID_TICKET, "invalid_ticket", "The request has no store ticket.");
        }
        Map<String, String> form = Page.form(new String(body, StandardCharsets.UTF_8));
        if (!clientId.equals(form.get("client_id"))) {
            return refuse(400, UNKNOWN_CLIENT, "unknown_client", "No such store client.");
        }
        switch (path) {
            case "/stamp/issue":
                return issue(form);
            case "/stamp/deliver":
                return deliver(form);
            default:
                return refuse(404, INVALID_REQUEST, "not_found", "No such path: " + path);
        }
    }

    private StandInServer.Reply issue(Map<String, String> form) throws Exception {
        String userId = form.get("user_id");
        String productId = form.get("product_id");
        if (isEmpty(userId) || isEmpty(productId)) {
            return refuse(400, INVALID_REQUEST, "invalid_request", "user_id and product_id are needed.");
        }
        String stampId = UUID.randomUUID().toString();
        JsonObject payloadJson = new JsonObject();
        payloadJson.addProperty("stamp_id", stampId);
        payloadJson.addProperty("user_id", userId);
        payloadJson.addProperty("product_id", productId);
        String payload = Base64.getEncoder().encodeToString(payloadJson.toString().getBytes(StandardCharsets.UTF_8));
        stamps.put(stampId, new Stamp(userId, productId, payload));

        JsonObject answer = new JsonObject();
        answer.addProperty("stamp_id", stampId);
        answer.addProperty("payload", payload);
        answer.addProperty("enc_user_id", encryptedUserId(userId));
        return StandInServer.Reply.json(200, answer.toString());
    }

    /** The purchase must be the stamp's product, carry its payload, and be delivered once. */
    private StandInServer.Reply deliver(Map<String, String> form) {
        Stamp stamp = form.get("stamp_id") == null ? null : stamps.get(form.get("stamp_id"));
        if (stamp == null) {
            return refuse(404, UNKNOWN_STAMP, "unknown_stamp", "No such stamp.");
        }
        if (!stamp.userId.equals(form.get("user_id"))) {
            return refuse(400, USER_MISMATCH, "user_mismatch", "The stamp was issued to another user.");
        }
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(form.get("purchase")).getAsJsonObject();
        } catch (RuntimeException e) {
            return refuse(400, INVALID_REQUEST, "invalid_request", "The purchase is not readable.");
        }
        String orderId = Bolt.text(purchase, "orderId");
        if (!stamp.productId.equals(Bolt.text(purchase, "productId")) || !stamp.payload.equals(Bolt.text(purchase, "developerPayload")) || isEmpty(orderId)) {
            return refuse(400, PURCHASE_MISMATCH, "purchase_mismatch", "The purchase is not the stamp's.");
        }
        synchronized (stamp) {
            if (stamp.delivered) {
                return refuse(409, ALREADY_DELIVERED, "already_delivered", "The purchase was delivered before.");
            }
            stamp.delivered = true;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("stamp_id", form.get("stamp_id"));
        answer.addProperty("order_id", orderId);
        return StandInServer.Reply.json(200, answer.toString());
    }

    private String encryptedUserId(String userId) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((clientId + ":" + userId).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            hex.append(String.format("%02x", digest[i]));
        }
        return hex.toString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static StandInServer.Reply refuse(int status, int code, String error, String description) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", code);
        answer.addProperty("error", error);
        answer.addProperty("error_description", description);
        return StandInServer.Reply.json(status, answer.toString());
    }
}
