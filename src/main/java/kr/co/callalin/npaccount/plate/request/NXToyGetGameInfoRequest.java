/*
 * Builds a POST to /sdk/getGameInfo.nx with an empty body, using the COMMON crypto type for both
 * encryption and decryption. The answer is parsed as NXToyGameInfoResult.
 */
package kr.co.callalin.npaccount.plate.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;

/**
 * The game's information that the plate's game-info screen shows.
 */
public class NXToyGetGameInfoRequest extends NXToyBoltRequest {
	public NXToyGetGameInfoRequest() {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/getGameInfo.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		// The body map is empty because the call takes no arguments of its own.
		super.setMessageBody(new HashMap<String, Object>());

		super.setResultClass(NXToyGameInfoResult.class);
	}
}
