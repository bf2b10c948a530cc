/*
 * Answer listing V1 policies; result.policy is null until the answer fills it, so check for null
 * before iterating.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;

/**
 * The V1 policies of a type.
 */
public class NXToyPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyPolicyResult() {
    }

    public static class ResultSet {
        public List<NXToyPolicy> policy;
    }
}
