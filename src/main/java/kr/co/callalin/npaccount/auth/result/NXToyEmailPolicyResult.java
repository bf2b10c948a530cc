/*
 * Holds the email policy that the get, put and delete email-policy requests all return.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

/**
 * The email policy.
 */
public class NXToyEmailPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyEmailPolicyResult() {
    }

    public static class ResultSet {
        /**
         * The field stays null until a reply fills it.
         */
        public NXPPolicy policy;
    }
}
