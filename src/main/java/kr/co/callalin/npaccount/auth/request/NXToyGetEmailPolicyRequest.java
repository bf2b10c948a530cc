/*
 * Builds the policy POST that reads the user's email policy; it sends no fields and parses the
 * reply as an email-policy result.
 */
package kr.co.callalin.npaccount.auth.request;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;

/**
 * The user's email policy.
 */
public class NXToyGetEmailPolicyRequest extends NXToyPolicyBoltRequest {
	public NXToyGetEmailPolicyRequest() {
		super("/sdk/getEmailPolicy.nx", new HashMap<String, Object>(), NXToyEmailPolicyResult.class);
	}
}
