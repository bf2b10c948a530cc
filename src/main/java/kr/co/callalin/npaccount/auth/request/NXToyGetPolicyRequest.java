package kr.co.callalin.npaccount.auth.request;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;

/**
 * The V1 policies of a type ("terms" or "purchase") for the device's operator.
 */
public class NXToyGetPolicyRequest extends NXToyPolicyBoltRequest {
	public NXToyGetPolicyRequest(int mcc, int mnc, String policyType) {
		super("/sdk/getPolicy.nx", body(mcc, mnc, policyType), NXToyPolicyResult.class);
	}

	private static Map<String, Object> body(int mcc, int mnc, String policyType) {
		Map<String, Object> body = new HashMap<>();
		body.put("mcc", mcc);
		body.put("mnc", mnc);
		// policyType is passed unchecked; the class names "terms" and "purchase" as the values it
		// takes.
		body.put("policyType", policyType);
		return body;
	}
}
