/*
 * Builds the POST that checks whether a migration token can still restore an account, without
 * moving the account. The reply is a plain NXToyResult, so the answer lies in its error fields.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether a migration token can restore an account.
 */
public class NXToyValidateMGTokenRequest extends NXToyBoltRequest {
	public NXToyValidateMGTokenRequest(String mgToken) {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/validateMGToken.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		Map<String, Object> bodyArguments = new HashMap<>();

		// Unlike the migration request, no device UUID is sent, since this call only checks the
		// token.
		bodyArguments.put("mgToken", mgToken);

		super.setMessageBody(bodyArguments);

		super.setResultClass(NXToyResult.class);
	}
}
