/*
 * Builds a POST to /sdk/getPlate.nx that uses COMMON encryption in both directions. It asks for
 * one group's plate in the locale that is current when the request is built, and the answer is
 * parsed as NXToyPlateInfoResult.
 */
package kr.co.callalin.npaccount.plate.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.plate.result.NXToyPlateInfoResult;

/**
 * The plate of a group in the locale the SDK shows, the one its cache is kept under.
 */
public class NXToyGetPlateRequest extends NXToyBoltRequest {
	public NXToyGetPlateRequest(int group) {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/getPlate.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		Map<String, Object> bodyArguments = new HashMap<>();

		bodyArguments.put("group", group);
		// Read from the locale manager when the request is constructed, so a locale change after
		// that does not alter this request.
		bodyArguments.put("locale", NXToyLocaleManager.getInstance().getLocale().getLocaleCode());

		super.setMessageBody(bodyArguments);

		super.setResultClass(NXToyPlateInfoResult.class);
	}
}
