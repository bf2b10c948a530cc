package kr.co.callalin.npaccount.auth.request;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;

/**
 * The user's phone-number policy (V2), with whether the user subscribed to SMS.
 */
public class NXToyGetPhoneNumberPolicyRequest extends NXToyPolicyBoltRequest {
	public NXToyGetPhoneNumberPolicyRequest() {
		// Empty body; the SMS subscription flag comes back inside NXToyPhoneNumberPolicyResult.
		super("/sdk/getPhoneNumberPolicy.nx", new HashMap<String, Object>(), NXToyPhoneNumberPolicyResult.class);
	}
}
