/*
 * Answer of a token request; result.mgToken holds the token, null until set.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyMGTokenResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String mgToken;
    }
}
