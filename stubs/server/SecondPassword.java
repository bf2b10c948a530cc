/*
 * The stand-in's second password on the Bolt API host (/sdk/setupSecondPassword.nx,
 * /sdk/verifySecondPassword.nx), worked on Bolt's state: each signed-in npsn's second password, as
 * the HMAC the client sends, is kept in memory. Setting one up is refused while the npsn has one, so
 * that a session alone can't replace what verify checks; verify compares what it is sent with it.
 */
package server;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class SecondPassword {

    /** The stand-in's own codes, shown by the client as text. */
    static final int WRONG_SECOND_PASSWORD = 2120;
    static final int SECOND_PASSWORD_EXISTS = 2121;
    static final int NO_SECOND_PASSWORD = 2122;

    private final Bolt bolt;
    /** The second password of each npsn. */
    private final Map<Long, String> passwords = new HashMap<>();

    SecondPassword(Bolt bolt) {
        this.bolt = bolt;
    }

    JsonObject setup(JsonObject request, long npsn) {
        if (bolt.grants.get(npsn) == null) {
            return notSignedIn();
        }
        if (passwords.containsKey(npsn)) {
            return Bolt.failure(SECOND_PASSWORD_EXISTS, "A second password is already set.");
        }
        passwords.put(npsn, Bolt.text(request, "passwd"));
        return Bolt.success(new JsonObject());
    }

    JsonObject verify(JsonObject request, long npsn) {
        if (bolt.grants.get(npsn) == null) {
            return notSignedIn();
        }
        String password = passwords.get(npsn);
        if (password == null) {
            return Bolt.failure(NO_SECOND_PASSWORD, "No second password is set.");
        }
        if (!password.equals(Bolt.text(request, "passwd"))) {
            return Bolt.failure(WRONG_SECOND_PASSWORD, "The second password is not right.");
        }
        return Bolt.success(new JsonObject());
    }

    private static JsonObject notSignedIn() {
        return Bolt.failure(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "Sign in before using a second password.");
    }
}
