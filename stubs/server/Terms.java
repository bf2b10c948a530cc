/*
 * The stand-in's terms of agreement on the Bolt API host (/sdk/getTermsList.nx, /sdk/agreeTerms.nx),
 * worked on Bolt's state: the service's terms by list type come from seed.json ("terms"), what each
 * npsn agreed is kept in memory, an agreement gives the session a new npToken, and a sign-in
 * answer lists the terms its account has not agreed while a required one is among them.
 */
package server;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class Terms {

    /** isAgree of a term: agreed, not agreed. */
    private static final int AGREED = 1;
    private static final int NOT_AGREED = 2;

    private final Bolt bolt;
    /** The seeded terms of each list type ("app", …). */
    private final Map<String, JsonArray> termsByType = new HashMap<>();
    /** Every seeded term by termID. */
    private final Map<Integer, JsonObject> termsById = new HashMap<>();
    /** The termIDs each npsn agreed to. */
    private final Map<Long, Set<Integer>> agreed = new HashMap<>();

    Terms(Bolt bolt, JsonObject seed) {
        this.bolt = bolt;
        for (Map.Entry<String, JsonElement> type : seed.getAsJsonObject("terms").entrySet()) {
            JsonArray terms = type.getValue().getAsJsonArray();
            termsByType.put(type.getKey(), terms);
            for (JsonElement term : terms) {
                termsById.put(term.getAsJsonObject().get("termID").getAsInt(), term.getAsJsonObject());
            }
        }
    }

    JsonObject getTermsList(JsonObject request, long npsn) {
        JsonArray terms = termsByType.get(Bolt.text(request, "type"));
        if (terms == null) {
            return Bolt.failure(Bolt.BAD_REQUEST, "No terms of this type.");
        }
        JsonObject result = new JsonObject();
        result.add("terms", withAnswers(terms, npsn, false));
        return Bolt.success(result);
    }

    JsonObject agreeTerms(JsonObject request, long npsn) {
        Bolt.Grant grant = bolt.grants.get(npsn);
        if (grant == null) {
            return Bolt.failure(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "Sign in before agreeing to terms.");
        }
        Set<Integer> answers = new HashSet<>(agreedBy(npsn));
        for (JsonElement element : request.getAsJsonArray("terms")) {
            JsonObject term = element.getAsJsonObject();
            JsonObject seeded = termsById.get(term.get("termID").getAsInt());
            boolean isAgree = term.get("isAgree").getAsInt() == AGREED;
            if (seeded == null || (!isAgree && !isOptional(seeded))) {
                return Bolt.failure(Bolt.BAD_REQUEST, "An unknown term, or a required term not agreed.");
            }
            if (isAgree) {
                answers.add(term.get("termID").getAsInt());
            } else {
                answers.remove(term.get("termID").getAsInt());
            }
        }
        agreed.put(npsn, answers);
        grant.npToken = bolt.newSecret();
        grant.expiresAt = System.currentTimeMillis() + bolt.tokenLifetimeMillis;
        JsonObject result = new JsonObject();
        result.addProperty("npToken", grant.npToken);
        return Bolt.success(result);
    }

    /** A successful sign-in answer gets result.terms: the "app" terms not agreed, when a required one is among them. */
    JsonObject withUnagreedTerms(JsonObject signInAnswer) {
        if (signInAnswer.get("errorCode").getAsInt() != NXToyErrorCode.SUCCESS.getCode()) {
            return signInAnswer;
        }
        JsonObject result = signInAnswer.getAsJsonObject("result");
        JsonArray unagreed = withAnswers(termsByType.get("app"), result.get("npSN").getAsLong(), true);
        for (JsonElement term : unagreed) {
            if (!isOptional(term.getAsJsonObject())) {
                result.add("terms", unagreed);
                break;
            }
        }
        return signInAnswer;
    }

    /** Copies of the terms with the npsn's isAgree, only the not agreed ones if asked. */
    private JsonArray withAnswers(JsonArray terms, long npsn, boolean onlyNotAgreed) {
        JsonArray answered = new JsonArray();
        for (JsonElement element : terms) {
            JsonObject term = element.getAsJsonObject().deepCopy();
            boolean isAgree = agreedBy(npsn).contains(term.get("termID").getAsInt());
            term.addProperty("isAgree", isAgree ? AGREED : NOT_AGREED);
            if (!(onlyNotAgreed && isAgree)) {
                answered.add(term);
            }
        }
        return answered;
    }

    private Set<Integer> agreedBy(long npsn) {
        Set<Integer> answers = agreed.get(npsn);
        return answers == null ? new HashSet<>() : answers;
    }

    private static boolean isOptional(JsonObject term) {
        return term.has("optional") && term.get("optional").getAsInt() == 1;
    }
}
