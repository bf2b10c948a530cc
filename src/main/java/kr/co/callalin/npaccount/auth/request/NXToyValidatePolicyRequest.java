package kr.co.callalin.npaccount.auth.request;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;

/**
 * Checks, and for a put or delete stores, the data of a V1 policy code.
 */
public class NXToyValidatePolicyRequest extends NXToyPolicyBoltRequest {
	public NXToyValidatePolicyRequest(int policyCode, Map<String, Object> data) {
		super("/sdk/validatePolicy.nx", body(policyCode, data), NXToyValidatePolicyResult.class);
	}

	private static Map<String, Object> body(int policyCode, Map<String, Object> data) {
		Map<String, Object> body = new HashMap<>();
		body.put("code", policyCode);
		// data is nested as is under "data"; its keys depend on the policy code and are not
		// checked here.
		body.put("data", data);
		return body;
	}
}
