package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.push.NXPPushPolicies;

/**
 * The user's push policies (push service v2) as the Push server keeps them.
 */
public class NXToyGetPushPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyGetPushPolicyResult() {
    }

    /**
     * Carries an error code and texts, with policies left null.
     */
    public NXToyGetPushPolicyResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        /**
         * null unless the reply holds policies.
         */
        public NXPPushPolicies policies;
    }
}
