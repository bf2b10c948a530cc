/*
 * Answer of a phone-number policy query: the subscription state and the policy details. The
 * three-argument constructor builds an error with both left at their defaults.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

/**
 * The phone-number policy: isSubscription 0 none, 1 subscribed, 2 not.
 */
public class NXToyPhoneNumberPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyPhoneNumberPolicyResult() {
    }

    public NXToyPhoneNumberPolicyResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        /**
         * Starts at 0, the none state, until the answer sets it.
         */
        public int isSubscription;
        public NXPPolicy policy;
    }
}
