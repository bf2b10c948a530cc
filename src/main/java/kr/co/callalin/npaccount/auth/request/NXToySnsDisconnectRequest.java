/*
 * Builds the POST that unlinks the signed-in account's provider account of the given login type.
 * The body holds only memType, and the reply is parsed as a plain NXToyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlinks the signed-in npsn's provider account of memType.
 */
public class NXToySnsDisconnectRequest extends NXToyBoltRequest {

	public NXToySnsDisconnectRequest(int memType) {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/snsDisconnect.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		Map<String, Object> bodyArguments = new HashMap<>();
		// Only the login type is sent, so each call unlinks a single provider account.
		bodyArguments.put("memType", memType);

		super.setMessageBody(bodyArguments);

		super.setResultClass(NXToyResult.class);
	}
}
