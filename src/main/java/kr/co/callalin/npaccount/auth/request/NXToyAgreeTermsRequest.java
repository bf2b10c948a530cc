/*
 * Builds a POST to the agree-terms path, with common encryption both ways. The body is a map whose
 * only key, "terms", holds the given list, and the response is read into NXToyAgreeTermResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.model.NXToyTerm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;

/**
 * Records the signed-in user's answer (isAgree) to each given term; the answer carries the
 * session's new npToken.
 */
public class NXToyAgreeTermsRequest extends NXToyBoltRequest {
	public NXToyAgreeTermsRequest(List<NXToyTerm> termsList) {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/agreeTerms.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		Map<String, Object> bodyArguments = new HashMap<>();

		// The caller's list object itself goes into the body map, so changing it before the
		// request is sent changes what is sent.
		bodyArguments.put("terms", termsList);

		super.setMessageBody(bodyArguments);

		super.setResultClass(NXToyAgreeTermResult.class);
	}
}
