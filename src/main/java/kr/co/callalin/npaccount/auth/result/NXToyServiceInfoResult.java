package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * The service's settings, which enterToy keeps in the common preferences.
 */
public class NXToyServiceInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * The service's client id at the page server.
         */
        public String serviceClientId;
        public String serviceTitle;
        /**
         * Primitive fields default to 0 or false; the String, JsonObject, List and Map fields
         * default to null, so check those before use.
         */
        public int termsApiVer;
        public int policyApiVer;
        /**
         * The login types the login picker offers.
         */
        public List<Integer> useMemberships;
        public boolean useTPA;
        public String loginUIType;
        /**
         * The banner shown when the game ends, or null.
         */
        public JsonObject endingBanner;
        /**
         * The offerwall (id, title), or null.
         */
        public JsonObject offerwall;
        /**
         * The base plates (group, title, items) of each locale code.
         */
        public Map<String, JsonArray> basePlates;
    }
}
