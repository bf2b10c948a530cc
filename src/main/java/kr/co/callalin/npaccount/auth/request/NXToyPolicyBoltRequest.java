package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.Map;

/**
 * The common set-up of the policy requests: a Bolt POST to the path, COMMON crypto both ways.
 */
abstract class NXToyPolicyBoltRequest extends NXToyBoltRequest {
	/**
	 * Every policy request goes through here, so changing the method, crypto or header changes all
	 * of them.
	 */
	NXToyPolicyBoltRequest(String path, Map<String, Object> body, Class<? extends NXToyResult> resultClass) {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL(path);

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		// The map is passed on as given; each subclass builds a fresh one per request.
		super.setMessageBody(body);

		super.setResultClass(resultClass);
	}
}
