/*
 * Builds the policy POST that asks the server to delete the user's email policy for one address,
 * using the shared policy set-up and reading the reply as an email-policy result.
 */
package kr.co.callalin.npaccount.auth.request;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;

/**
 * Deletes the user's email policy.
 */
public class NXToyDeleteEmailPolicyRequest extends NXToyPolicyBoltRequest {
	public NXToyDeleteEmailPolicyRequest(String email) {
		super("/sdk/deleteEmailPolicy.nx", body(email), NXToyEmailPolicyResult.class);
	}

	private static Map<String, Object> body(String email) {
		Map<String, Object> body = new HashMap<>();
		// The server reads the address under the key "email"; a null email is stored as a null
		// value.
		body.put("email", email);
		return body;
	}
}
