/*
 * The stand-in's data backup and restore on the Bolt API host (/sdk/getMGToken.nx,
 * /sdk/validateMGToken.nx, /sdk/migration.nx), worked on Bolt's state: a signed-in npsn gets one
 * migration token (16 letters and digits) until it is used; the migration uses the token up, binds
 * the token's npsn to the restoring device's guest identity (its uuid) and signs that npsn in anew,
 * so the old device's token is no longer good.
 */
package server;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class Migration {

    static final int WRONG_MG_TOKEN = 2161;
    private static final String TOKEN_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final Bolt bolt;
    private final SecureRandom random = new SecureRandom();
    /** The npsn of each unused token. */
    private final Map<String, Long> npsnByToken = new HashMap<>();

    Migration(Bolt bolt) {
        this.bolt = bolt;
    }

    JsonObject getMGToken(long npsn) {
        if (!bolt.grants.containsKey(npsn)) {
            return Bolt.notSignedIn();
        }
        String token = null;
        for (Map.Entry<String, Long> entry : npsnByToken.entrySet()) {
            if (entry.getValue() == npsn) {
                token = entry.getKey();
                break;
            }
        }
        if (token == null) {
            StringBuilder letters = new StringBuilder();
            while (letters.length() < 16) {
                letters.append(TOKEN_LETTERS.charAt(random.nextInt(TOKEN_LETTERS.length())));
            }
            token = letters.toString();
            npsnByToken.put(token, npsn);
        }
        JsonObject result = new JsonObject();
        result.addProperty("mgToken", token);
        return Bolt.success(result);
    }

    JsonObject validateMGToken(JsonObject request) {
        if (!npsnByToken.containsKey(token(request))) {
            return wrongToken();
        }
        return Bolt.success(new JsonObject());
    }

    JsonObject migration(JsonObject request) {
        String uuid = Bolt.text(request, "uuid");
        if (uuid.isEmpty()) {
            return Bolt.failure(Bolt.BAD_REQUEST, "uuid is missing.");
        }
        Long npsn = npsnByToken.remove(token(request));
        if (npsn == null) {
            return wrongToken();
        }
        int guestType = NXToyLoginType.LoginTypeGuest.getValue();
        Bolt.Account moved = bolt.guestOf(npsn);
        if (moved == null) {
            // an account of another login type is reached from the new device as its guest
            moved = new Bolt.Account();
            moved.memType = guestType;
            moved.npsn = npsn;
        } else {
            bolt.accounts.remove(guestType + ":" + moved.userID);
        }
        moved.userID = uuid;
        bolt.accounts.put(guestType + ":" + uuid, moved);

        JsonObject granted = bolt.grant(moved).getAsJsonObject("result");
        JsonObject result = new JsonObject();
        result.addProperty("npsn", npsn);
        result.add("npToken", granted.get("npToken"));
        return Bolt.success(result);
    }

    private static String token(JsonObject request) {
        return Bolt.text(request, "mgToken").toUpperCase(Locale.ROOT);
    }

    private static JsonObject wrongToken() {
        return Bolt.failure(WRONG_MG_TOKEN, "The code is not right, or it has been used.");
    }
}
