package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;

/**
 * Withdraws the signed-in account from the service and ends its token; a later sign-in answers
 * WITHDRAWAL_PROCESSING_BY_THE_USER until the account is recovered.
 */
public class NXToyUnregisterServiceRequest extends NXToyBoltRequest {
	public NXToyUnregisterServiceRequest() {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/unregisterService.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		// Empty body; the account withdrawn is the one the common header names, so no argument
		// picks it.
		super.setMessageBody(new HashMap<String, Object>());

		// The reply holds only the common fields; the withdrawal state shows on the next sign-in.
		super.setResultClass(NXToyResult.class);
	}
}
