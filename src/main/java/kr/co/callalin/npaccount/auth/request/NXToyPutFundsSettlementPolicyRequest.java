package kr.co.callalin.npaccount.auth.request;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;

/**
 * Stores the user's birth month ("yyyyMM") under the funds-settlement policy; the server answers
 * whether the user may pay. Its caller gives the network code first.
 */
public class NXToyPutFundsSettlementPolicyRequest extends NXToyPolicyBoltRequest {
	/**
	 * Parameters run mnc, mcc, unlike the other policy requests; swapping them sends each code
	 * under the other's key.
	 */
	public NXToyPutFundsSettlementPolicyRequest(int mnc, int mcc, String birthDate) {
		super("/sdk/putFundsSettlementPolicy.nx", body(mnc, mcc, birthDate), NXToyFundsSettlementPolicyResult.class);
	}

	private static Map<String, Object> body(int mnc, int mcc, String birthDate) {
		Map<String, Object> body = new HashMap<>();
		body.put("mcc", mcc);
		body.put("mnc", mnc);
		// birth is "yyyyMM", e.g. "200103" for March 2001.
		body.put("birth", birthDate);
		return body;
	}
}
