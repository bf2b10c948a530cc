/*
 * The stand-in's policies on the Bolt API host (/sdk/getPolicy.nx, /sdk/getPolicyList.nx,
 * /sdk/validatePolicy.nx, /sdk/getPhoneNumberPolicy.nx, /sdk/putPhoneNumberPolicy.nx,
 * /sdk/deletePhoneNumberPolicy.nx, /sdk/getEmailPolicy.nx, /sdk/putEmailPolicy.nx,
 * /sdk/deleteEmailPolicy.nx, /sdk/putFundsSettlementPolicy.nx), worked on what each signed-in npsn
 * gave: its phone number (the SMS subscription), its email, its consent to the phone-number
 * collection and its birth month, of which the funds-settlement policy tells an adult from a
 * minor. The policies and their linked terms come from seed.json ("policy").
 *
 * V1 codes (validatePolicy and getPolicy): the phone-number policy (2505) answers 2501 while the
 * npsn's number is stored and 2505 while it is not; the funds-settlement policy answers 2502 while
 * no birth month is stored, then 2503 for a minor and 2504 for an adult.
 * V2 statuses (getPolicyList): 0 never answered, 1 agreed (number or email stored, adult), 2 refused
 * (number or email deleted, minor).
 */
package server;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;

class Policy {

    private static final int NONE = 0;
    private static final int AGREED = 1;
    private static final int REFUSED = 2;

    private static final int TYPE_PHONE_NUMBER = 1;
    private static final int TYPE_EMAIL = 2;
    private static final int TYPE_FUNDS_SETTLEMENT = 3;

    private static final int CODE_NONE_TARGET_USER = 2501;
    private static final int CODE_SETTLEMENT_YEARS = 2502;
    private static final int CODE_SETTLEMENT_UNDER_AGE = 2503;
    private static final int CODE_SETTLEMENT_OVER_AGE = 2504;
    private static final int CODE_COLLECTION_PHONE_NUMBER = 2505;

    private final Bolt bolt;
    /** The seeded policies: type and linked terms. */
    private final JsonArray policies;
    private final int adultAge;

    /** What one npsn gave. */
    private static final class Answers {
        String phone;
        boolean phoneDeleted;
        String email;
        boolean emailDeleted;
        int phoneConsent;
        YearMonth birth;
    }

    private final Map<Long, Answers> answers = new HashMap<>();

    Policy(Bolt bolt, JsonObject seed) {
        this.bolt = bolt;
        JsonObject policy = seed.getAsJsonObject("policy");
        policies = policy.getAsJsonArray("policies");
        adultAge = policy.get("adultAge").getAsInt();
    }

    /** V1: the policies of the request's type ("terms": phone number, "purchase": funds settlement). */
    JsonObject getPolicy(JsonObject request, long npsn) {
        Answers given = answersOf(npsn);
        if (given == null) {
            return Bolt.notSignedIn();
        }
        String policyType = Bolt.text(request, "policyType");
        JsonObject entry = new JsonObject();
        if (policyType.equals("terms")) {
            entry.addProperty("code", CODE_COLLECTION_PHONE_NUMBER);
            entry.addProperty("isTermsAgree", given.phoneConsent);
            entry.add("terms", termsOf(TYPE_PHONE_NUMBER));
        } else if (policyType.equals("purchase")) {
            entry.addProperty("code", settlementCode(given));
            entry.add("terms", termsOf(TYPE_FUNDS_SETTLEMENT));
        } else {
            return Bolt.failure(Bolt.BAD_REQUEST, "No policies of this type.");
        }
        JsonArray list = new JsonArray();
        list.add(entry);
        JsonObject result = new JsonObject();
        result.add("policy", list);
        return Bolt.success(result);
    }

    /** V2: every seeded policy with the npsn's status. */
    JsonObject getPolicyList(long npsn) {
        Answers given = answersOf(npsn);
        if (given == null) {
            return Bolt.notSignedIn();
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : policies) {
            JsonObject policy = element.getAsJsonObject().deepCopy();
            policy.addProperty("status", status(policy.get("type").getAsInt(), given));
            list.add(policy);
        }
        JsonObject result = new JsonObject();
        result.add("policyList", list);
        return Bolt.success(result);
    }

    /** V1: the phone-number policy (get, put, delete) and the funds-settlement birth month. */
    JsonObject validatePolicy(JsonObject request, long npsn) {
        Answers given = answersOf(npsn);
        if (given == null) {
            return Bolt.notSignedIn();
        }
        JsonObject data = request.has("data") && request.get("data").isJsonObject() ? request.getAsJsonObject("data") : new JsonObject();
        int code = request.has("code") ? request.get("code").getAsInt() : 0;
        if (code == CODE_COLLECTION_PHONE_NUMBER) {
            String phone = Bolt.text(data, "phone");
            switch (Bolt.text(data, "method")) {
                case "get":
                    return validated(given.phone != null && (phone.isEmpty() || phone.equals(given.phone))
                            ? CODE_NONE_TARGET_USER : CODE_COLLECTION_PHONE_NUMBER);
                case "put":
                    if (data.has("isTermsAgree")) {
                        given.phoneConsent = data.get("isTermsAgree").getAsInt();
                    }
                    if (!phone.isEmpty()) {
                        putPhone(given, phone);
                    }
                    break;
                case "delete":
                    deletePhone(given);
                    break;
                default:
                    return Bolt.failure(Bolt.BAD_REQUEST, "No such method.");
            }
            return validated(given.phone != null ? CODE_NONE_TARGET_USER : CODE_COLLECTION_PHONE_NUMBER);
        }
        if (code == CODE_SETTLEMENT_YEARS) {
            YearMonth birth = birthOf(Bolt.text(data, "yyyyMM"));
            if (birth == null) {
                return Bolt.failure(Bolt.BAD_REQUEST, "The birth month is not a past yyyyMM.");
            }
            given.birth = birth;
            return validated(settlementCode(given));
        }
        return Bolt.failure(Bolt.BAD_REQUEST, "No such policy code.");
    }

    JsonObject getPhoneNumberPolicy(long npsn) {
        Answers given = answersOf(npsn);
        return given == null ? Bolt.notSignedIn() : subscription(status(TYPE_PHONE_NUMBER, given));
    }

    JsonObject putPhoneNumberPolicy(JsonObject request, long npsn) {
        Answers given = answersOf(npsn);
        if (given == null) {
            return Bolt.notSignedIn();
        }
        String phone = Bolt.text(request, "phone");
        if (phone.isEmpty()) {
            return Bolt.failure(Bolt.BAD_REQUEST, "No phone number is given.");
        }
        putPhone(given, phone);
        return subscription(AGREED);
    }

    JsonObject deletePhoneNumberPolicy(long npsn) {
        Answers given = answersOf(npsn);
        if (given == null) {
            return Bolt.notSignedIn();
        }
        deletePhone(given);
        return subscription(REFUSED);
    }

    JsonObject getEmailPolicy(long npsn) {
        Answers given = answersOf(npsn);
        return given == null ? Bolt.notSignedIn() : subscription(status(TYPE_EMAIL, given));
    }

    JsonObject putEmailPolicy(JsonObject request, long npsn) {
        Answers given = answersOf(npsn);
        if (given == null) {
            return Bolt.notSignedIn();
        }
        String email = Bolt.text(request, "email");
        if (!email.contains("@")) {
            return Bolt.failure(Bolt.BAD_REQUEST, "The email is not valid.");
        }
        given.email = email;
        given.emailDeleted = false;
        return subscription(AGREED);
    }

    JsonObject deleteEmailPolicy(long npsn) {
        Answers given = answersOf(npsn);
        if (given == null) {
            return Bolt.notSignedIn();
        }
        given.email = null;
        given.emailDeleted = true;
        return subscription(REFUSED);
    }

    JsonObject putFundsSettlementPolicy(JsonObject request, long npsn) {
        Answers given = answersOf(npsn);
        if (given == null) {
            return Bolt.notSignedIn();
        }
        YearMonth birth = birthOf(Bolt.text(request, "birth"));
        if (birth == null) {
            return Bolt.failure(Bolt.BAD_REQUEST, "The birth month is not a past yyyyMM.");
        }
        given.birth = birth;
        return subscription(status(TYPE_FUNDS_SETTLEMENT, given));
    }

    private int status(int type, Answers given) {
        switch (type) {
            case TYPE_PHONE_NUMBER:
                return given.phone != null ? AGREED : given.phoneDeleted ? REFUSED : NONE;
            case TYPE_EMAIL:
                return given.email != null ? AGREED : given.emailDeleted ? REFUSED : NONE;
            case TYPE_FUNDS_SETTLEMENT:
                return given.birth == null ? NONE : isAdult(given.birth) ? AGREED : REFUSED;
            default:
                return NONE;
        }
    }

    private int settlementCode(Answers given) {
        return given.birth == null ? CODE_SETTLEMENT_YEARS : isAdult(given.birth) ? CODE_SETTLEMENT_OVER_AGE : CODE_SETTLEMENT_UNDER_AGE;
    }

    /** Of age once the birth month is adultAge full years back. */
    private boolean isAdult(YearMonth birth) {
        return !birth.plusYears(adultAge).isAfter(YearMonth.now());
    }

    private static YearMonth birthOf(String yyyyMM) {
        try {
            YearMonth birth = YearMonth.parse(yyyyMM, DateTimeFormatter.ofPattern("uuuuMM"));
            return birth.isAfter(YearMonth.now()) ? null : birth;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static void putPhone(Answers given, String phone) {
        given.phone = phone;
        given.phoneDeleted = false;
    }

    private static void deletePhone(Answers given) {
        given.phone = null;
        given.phoneDeleted = true;
    }

    private JsonArray termsOf(int type) {
        for (JsonElement element : policies) {
            if (element.getAsJsonObject().get("type").getAsInt() == type) {
                return element.getAsJsonObject().getAsJsonArray("terms").deepCopy();
            }
        }
        return new JsonArray();
    }

    /** What the signed-in npsn gave, or null when no one is signed in with it. */
    private Answers answersOf(long npsn) {
        if (!bolt.grants.containsKey(npsn)) {
            return null;
        }
        return answers.computeIfAbsent(npsn, key -> new Answers());
    }

    private static JsonObject validated(int code) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        return Bolt.success(result);
    }

    private static JsonObject subscription(int isSubscription) {
        JsonObject result = new JsonObject();
        result.addProperty("isSubscription", isSubscription);
        return Bolt.success(result);
    }
}
