/*
 * Builds the POST that reads the signed-in account as the server keeps it. It sends an empty body
 * under COMMON crypto, and the reply is parsed as a user-info result.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;

/**
 * The signed-in account as the server keeps it.
 */
public class NXToyGetUserInfoRequest extends NXToyBoltRequest {
	public NXToyGetUserInfoRequest() {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/getUserInfo.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		// No fields are needed; an empty map is still set so that the body is not left unset.
		super.setMessageBody(new HashMap<String, Object>());

		super.setResultClass(NXToyUserInfoResult.class);
	}
}
