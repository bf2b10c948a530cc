/*
 * Builds the POST that asks the server which country it places the device in. It sends an empty
 * body under COMMON crypto, and the reply is parsed as a located-country result.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyLocatedCountryResult;

/**
 * The country the server locates the device in.
 */
public class NXToyLoadLocatedCountryRequest extends NXToyBoltRequest {
	public NXToyLoadLocatedCountryRequest() {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/loadLocatedCountry.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		// The device sends no location of its own; the answer is worked out on the server side.
		super.setMessageBody(new HashMap<String, Object>());

		super.setResultClass(NXToyLocatedCountryResult.class);
	}
}
