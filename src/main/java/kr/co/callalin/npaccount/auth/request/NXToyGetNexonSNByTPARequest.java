/*
 * Builds the POST that turns the token and state from a third-party web login into the NX SN of
 * that account. Both strings are sent unchanged under COMMON crypto, and the reply is parsed as an
 * NX SN result.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

/**
 * The NX SN of the account that signed in on the NX web login through a third party.
 */
public class NXToyGetNexonSNByTPARequest extends NXToyBoltRequest {
	public NXToyGetNexonSNByTPARequest(String token, String state) {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/getNexonSNByTPA.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		Map<String, Object> bodyArguments = new HashMap<>();

		// Neither value is checked here; a null token or state goes into the map as a null value.
		bodyArguments.put("token", token);

		bodyArguments.put("state", state);

		super.setMessageBody(bodyArguments);

		super.setResultClass(NXToyNexonSNResult.class);
	}
}
