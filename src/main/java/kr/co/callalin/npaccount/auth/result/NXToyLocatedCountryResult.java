/*
 * Answer of the country lookup; result.country holds the two-letter code and is null until the
 * answer sets it.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyLocatedCountryResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * Two-letter country code, e.g. "KR".
         */
        public String country;
    }
}
