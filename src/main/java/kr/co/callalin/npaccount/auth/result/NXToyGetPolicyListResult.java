/*
 * Holds the V2 policy list that the policy-list request returns.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

/**
 * The V2 policy list.
 */
public class NXToyGetPolicyListResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyGetPolicyListResult() {
    }

    public static class ResultSet {
        /**
         * Starts empty, so a reply that lists no policies still leaves a list that can be
         * iterated.
         */
        public List<NXPPolicy> policyList = new ArrayList<>();
    }
}
