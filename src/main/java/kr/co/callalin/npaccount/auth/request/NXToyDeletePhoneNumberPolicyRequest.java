/*
 * Builds the policy POST that deletes the user's phone-number policy for one number, through the
 * shared policy set-up, with the reply parsed as a phone-number policy result.
 */
package kr.co.callalin.npaccount.auth.request;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;

/**
 * Deletes the user's phone-number policy.
 */
public class NXToyDeletePhoneNumberPolicyRequest extends NXToyPolicyBoltRequest {
	public NXToyDeletePhoneNumberPolicyRequest(String phoneNumber) {
		super("/sdk/deletePhoneNumberPolicy.nx", body(phoneNumber), NXToyPhoneNumberPolicyResult.class);
	}

	private static Map<String, Object> body(String phoneNumber) {
		Map<String, Object> body = new HashMap<>();
		// The key is "phone", not "phoneNumber"; the number goes in exactly as passed, with no
		// formatting or check.
		body.put("phone", phoneNumber);
		return body;
	}
}
