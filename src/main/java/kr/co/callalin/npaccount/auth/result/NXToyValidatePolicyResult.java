package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The code that a V1 policy check gives (NXPPolicyManager.CODE_POLICY_*).
 */
public class NXToyValidatePolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyValidatePolicyResult() {
    }

    public static class ResultSet {
        /**
         * code reads 0 when unset; compare it only with the CODE_POLICY_* values.
         */
        public int code;
    }
}
