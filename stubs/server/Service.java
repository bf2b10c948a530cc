/*
 * The stand-in's session and service answers on the Bolt API host (/sdk/logout.nx,
 * /sdk/getUserInfo.nx, /sdk/unregisterService.nx, /sdk/getServiceInfo.nx, /sdk/loadLocatedCountry.nx),
 * worked on Bolt's state: logout ends the npsn's grant; a withdrawal ends it too and marks the
 * account withdrawn, so its next sign-in answers WITHDRAWAL_PROCESSING_BY_THE_USER until it is
 * recovered; the settings of the service that the request names come from seed.json ("service");
 * the device is located in the country its request says it is in.
 */
package server;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.Locale;

class Service {

    private final Bolt bolt;
    /** The seeded service: its serviceId and the settings it answers. */
    private final JsonObject service;

    Service(Bolt bolt, JsonObject seed) {
        this.bolt = bolt;
        this.service = seed.getAsJsonObject("service");
    }

    JsonObject logout(long npsn) {
        if (bolt.grants.remove(npsn) == null) {
            return Bolt.notSignedIn();
        }
        return Bolt.success(new JsonObject());
    }

    JsonObject getUserInfo(long npsn) {
        Bolt.Account account = signedIn(npsn);
        if (account == null) {
            return Bolt.notSignedIn();
        }
        JsonObject result = new JsonObject();
        result.addProperty("npSN", account.npsn);
        result.addProperty("memType", account.memType);
        result.addProperty("userID", account.userID);
        return Bolt.success(result);
    }

    JsonObject unregisterService(long npsn) {
        Bolt.Account account = signedIn(npsn);
        if (account == null) {
            return Bolt.notSignedIn();
        }
        account.withdrawn = true;
        bolt.grants.remove(npsn);
        return Bolt.success(new JsonObject());
    }

    /** The settings of the service named by the request's svcID. */
    JsonObject getServiceInfo(JsonObject params) {
        if (!Bolt.text(service, "serviceId").equals(Bolt.text(params, "svcID"))) {
            return Bolt.failure(Bolt.BAD_REQUEST, "No such service.");
        }
        JsonObject result = service.deepCopy();
        result.remove("serviceId");
        return Bolt.success(result);
    }

    /** No address can be located here, so the device is taken to be where its request says. */
    JsonObject loadLocatedCountry(Headers headers) {
        String country = headers.getFirst("acceptCountry");
        if (country == null || country.isEmpty()) {
            return Bolt.failure(Bolt.BAD_REQUEST, "The request names no country.");
        }
        JsonObject result = new JsonObject();
        result.addProperty("country", country.toUpperCase(Locale.ROOT));
        return Bolt.success(result);
    }

    /** The account signed in with the npsn, or null. */
    private Bolt.Account signedIn(long npsn) {
        if (!bolt.grants.containsKey(npsn)) {
            return null;
        }
        for (Bolt.Account account : bolt.accounts.values()) {
            if (account.npsn == npsn) {
                return account;
            }
        }
        return null;
    }
}
