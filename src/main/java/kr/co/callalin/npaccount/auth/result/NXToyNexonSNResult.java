/*
 * Answer carrying a serial number both as a long and as a string, plus a memSNUuid. The
 * no-argument constructor leaves the error fields at their defaults.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyNexonSNResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyNexonSNResult() {
    }

    /**
     * Error form that also records the request tag the failure belongs to.
     */
    public NXToyNexonSNResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        super(errorCode, errorText, errorDetail, requestTag);
    }

    public static class ResultSet {
        public long nexonSN;
        public String nexonSNString;
        public String memSNUuid;
    }
}
