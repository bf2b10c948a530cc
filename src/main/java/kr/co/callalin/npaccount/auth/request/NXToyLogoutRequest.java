/*
 * Builds the POST that ends the signed-in session's token on the server. It sends an empty body,
 * and the reply is parsed as a plain NXToyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;

/**
 * Ends the signed-in session's token on the server.
 */
public class NXToyLogoutRequest extends NXToyBoltRequest {
	public NXToyLogoutRequest() {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/logout.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		super.setMessageBody(new HashMap<String, Object>());

		// The base result type alone is enough, since the caller needs only success or the error
		// fields.
		super.setResultClass(NXToyResult.class);
	}
}
