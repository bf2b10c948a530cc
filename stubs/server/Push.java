/*
 * The stand-in's Push host (https://sdk-push.platform.example): plain JSON bodies that name the
 * signed-in user (npsn and npToken, checked against Bolt's sign-ins) and the device. It keeps, per
 * npsn, the FCM tokens registered for it, the v1 push on/off choice and the v2 ad and night
 * policies. An npsn that none of those calls has reached is not registered here (NotRegisteredNpsn).
 * Errors are 4xx answers with errorCode, error and errorDescription.
 *
 * POST /push/register {token}, /push/unregister {token}, /push/v1/on, /push/v1/off,
 * /push/v2/getPolicy, /push/v2/setPolicy {policies: {enableAdPolicy?, enableNightPolicy?}}
 */
package server;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kr.co.callalin.npaccount.push.NXPPushErrorCode;

class Push {

    static final String HOST = "sdk-push.platform.example";

    /** The stand-in's own code for what the client shows as text only. */
    static final int BAD_REQUEST = 3000;

    private final Bolt bolt;
    /** The registration of each npsn. */
    private final Map<Long, Registration> registrations = new HashMap<>();

    static final class Registration {
        final Set<String> tokens = new LinkedHashSet<>();
        int pushStatus;
        boolean enableAdPolicy;
        boolean enableNightPolicy;
    }

    Push(Bolt bolt) {
        this.bolt = bolt;
    }

    synchronized StandInServer.Reply handle(String method, String path, byte[] body) {
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return error(400, BAD_REQUEST, "The request can't be read.");
        }
        if (!method.equals("POST")) {
            return error(405, BAD_REQUEST, "Use POST.");
        }
        long npsn = request.has("npsn") ? request.get("npsn").getAsLong() : 0;
        NXToyErrorCode signIn = bolt.checkToken(npsn, Bolt.text(request, "npToken"));
        if (signIn != NXToyErrorCode.SUCCESS) {
            // 400, as Volley takes 401 and 403 for its own authentication failures
            return error(400, signIn.getCode(), "The user is not signed in.");
        }

        Registration registration = registrations.get(npsn);
        JsonObject result = new JsonObject();
        switch (path) {
            case "/push/register": {
                String token = Bolt.text(request, "token");
                if (token.isEmpty()) {
                    return error(400, BAD_REQUEST, "The device has no push token.");
                }
                // a device's token belongs to the user signed in on it last
                for (Registration other : registrations.values()) {
                    other.tokens.remove(token);
                }
                registrationOf(npsn).tokens.add(token);
                break;
            }
            case "/push/unregister":
                if (registration == null || !registration.tokens.remove(Bolt.text(request, "token"))) {
                    return notRegistered();
                }
                break;
            case "/push/v1/on":
            case "/push/v1/off":
                registration = registrationOf(npsn);
                registration.pushStatus = path.endsWith("/on") ? 1 : 0;
                result.addProperty("createdAt", OffsetDateTime.now().toString());
                result.addProperty("status", registration.pushStatus);
                break;
            case "/push/v2/getPolicy":
                if (registration == null) {
                    return notRegistered();
                }
                result.add("policies", policies(registration));
                break;
            case "/push/v2/setPolicy": {
                JsonObject policies = request.has("policies") && request.get("policies").isJsonObject()
                        ? request.getAsJsonObject("policies") : null;
                if (policies == null) {
                    return error(400, BAD_REQUEST, "policies is missing.");
                }
                registration = registrationOf(npsn);
                if (policies.has("enableAdPolicy")) {
                    registration.enableAdPolicy = policies.get("enableAdPolicy").getAsBoolean();
                }
                if (policies.has("enableNightPolicy")) {
                    registration.enableNightPolicy = policies.get("enableNightPolicy").getAsBoolean();
                }
                result.add("policies", policies(registration));
                break;
            }
            default:
                return error(404, BAD_REQUEST, "No such API: " + path);
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return StandInServer.Reply.json(200, answer.toString());
    }

    private Registration registrationOf(long npsn) {
        return registrations.computeIfAbsent(npsn, ignored -> new Registration());
    }

    private static JsonObject policies(Registration registration) {
        JsonObject policies = new JsonObject();
        policies.addProperty("enableAdPolicy", registration.enableAdPolicy);
        policies.addProperty("enableNightPolicy", registration.enableNightPolicy);
        return policies;
    }

    private static StandInServer.Reply notRegistered() {
        return error(400, NXPPushErrorCode.NotRegisteredNpsn.getValue(), NXPPushErrorCode.NotRegisteredNpsn.getMessage());
    }

    private static StandInServer.Reply error(int status, int errorCode, String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", errorCode);
        answer.addProperty("error", error);
        answer.addProperty("errorDescription", error);
        return StandInServer.Reply.json(status, answer.toString());
    }
}
