/*
 * Builds the POST that asks the server for the signed-in account's migration token. It sends no
 * body fields, uses COMMON crypto both ways, and parses the reply as a migration-token result.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyMGTokenResult;

/**
 * The migration token of the signed-in account, by which another device restores it.
 */
public class NXToyGetMGTokenRequest extends NXToyBoltRequest {
	public NXToyGetMGTokenRequest() {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/getMGToken.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		// An empty map, not null, is set as the body, so which account is meant rests wholly on
		// what setRequestHeader adds.
		super.setMessageBody(new HashMap<String, Object>());

		super.setResultClass(NXToyMGTokenResult.class);
	}
}
