package kr.co.callalin.npaccount.auth.request;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;

/**
 * The V2 policy list, with each policy's status, for the device's operator.
 */
public class NXToyGetPolicyListRequest extends NXToyPolicyBoltRequest {
	public NXToyGetPolicyListRequest(int mcc, int mnc) {
		super("/sdk/getPolicyList.nx", body(mcc, mnc), NXToyGetPolicyListResult.class);
	}

	/**
	 * mcc and mnc go as ints, so a network code written "05" reaches the server as 5.
	 */
	private static Map<String, Object> body(int mcc, int mnc) {
		Map<String, Object> body = new HashMap<>();
		body.put("mcc", mcc);
		body.put("mnc", mnc);
		return body;
	}
}
