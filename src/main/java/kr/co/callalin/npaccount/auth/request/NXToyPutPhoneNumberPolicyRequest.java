/*
 * Builds the policy POST that stores a phone number under the user's phone-number policy, and
 * parses the reply as a phone-number policy result.
 */
package kr.co.callalin.npaccount.auth.request;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;

/**
 * Stores the phone number under the user's phone-number policy.
 */
public class NXToyPutPhoneNumberPolicyRequest extends NXToyPolicyBoltRequest {
	public NXToyPutPhoneNumberPolicyRequest(String phoneNumber) {
		super("/sdk/putPhoneNumberPolicy.nx", body(phoneNumber), NXToyPhoneNumberPolicyResult.class);
	}

	private static Map<String, Object> body(String phoneNumber) {
		Map<String, Object> body = new HashMap<>();
		// The key is "phone", matching the delete request; the number goes in unformatted and
		// unchecked.
		body.put("phone", phoneNumber);
		return body;
	}
}
