/*
 * Builds the POST that links a provider account, given by its login type, its id at the provider
 * and its access token, to the signed-in account. The reply is parsed as a plain NXToyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Links the provider account that the user signed in to (memType, memID, its access token) to the
 * signed-in npsn.
 */
public class NXToySnsConnectRequest extends NXToyBoltRequest {

	public NXToySnsConnectRequest(int memType, String memID, String accessToken) {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/snsConnect.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		Map<String, Object> bodyArguments = new HashMap<>();
		// memType is boxed to an Integer and sent as a number, as the other requests in this
		// package send it.
		bodyArguments.put("memType", memType);
		bodyArguments.put("memID", memID);
		// The access token goes in as passed; nothing checks here whether it is still valid.
		bodyArguments.put("accessToken", accessToken);

		super.setMessageBody(bodyArguments);

		super.setResultClass(NXToyResult.class);
	}
}
