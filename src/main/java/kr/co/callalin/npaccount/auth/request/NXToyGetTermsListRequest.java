package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;

/**
 * The service's terms of the given list type ("app", "baseplate"), each with whether the signed-in
 * user agreed to it.
 */
public class NXToyGetTermsListRequest extends NXToyBoltRequest {
	public NXToyGetTermsListRequest(String type) {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/getTermsList.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		Map<String, Object> bodyArguments = new HashMap<>();

		// type is sent unchecked; "app" and "baseplate" pick different lists, and agreement flags
		// are for the signed-in user.
		bodyArguments.put("type", type);

		super.setMessageBody(bodyArguments);

		// One request covers one list type; both lists take two requests.
		super.setResultClass(NXToyTermsListResult.class);
	}
}
