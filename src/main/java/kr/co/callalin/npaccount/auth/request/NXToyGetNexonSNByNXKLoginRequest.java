/*
 * Builds the POST that looks up an NX SN from an NX ID and its password. Both values go into the
 * body unchanged under COMMON crypto, and the reply is parsed as an NX SN result.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

/**
 * The NX SN of an NX ID, proven by its password (an e-mail ID's password comes hashed).
 */
public class NXToyGetNexonSNByNXKLoginRequest extends NXToyBoltRequest {
	public NXToyGetNexonSNByNXKLoginRequest(String userId, String password) {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/getNexonSNByNXKLogin.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		Map<String, Object> bodyArguments = new HashMap<>();

		// The key is spelled "userID", with both capitals, as the server reads it.
		bodyArguments.put("userID", userId);

		// Put as passed: this constructor does no hashing, so an e-mail ID's password must already
		// be hashed by the caller.
		bodyArguments.put("passwd", password);

		super.setMessageBody(bodyArguments);

		super.setResultClass(NXToyNexonSNResult.class);
	}
}
