/*
 * Holds whether SMS is enabled for the user. Its second constructor builds a result that carries
 * only an error.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Whether the user gets SMS.
 */
public class NXToyGetSmsEnabledResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyGetSmsEnabledResult() {
    }

    /**
     * Passes the code, text and detail to the base result and leaves isEnable false.
     */
    public NXToyGetSmsEnabledResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public boolean isEnable;
    }
}
