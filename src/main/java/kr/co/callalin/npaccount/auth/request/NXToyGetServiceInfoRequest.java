/*
 * Builds the POST that fetches the service's settings. It sends an empty body under COMMON crypto,
 * and the reply is parsed as a service-info result.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyServiceInfoResult;

/**
 * The settings of the service named by the request's svcID.
 */
public class NXToyGetServiceInfoRequest extends NXToyBoltRequest {
	public NXToyGetServiceInfoRequest() {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/getServiceInfo.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		// The body names no service, so the service is identified only by what the request carries
		// beyond this body.
		super.setMessageBody(new HashMap<String, Object>());

		super.setResultClass(NXToyServiceInfoResult.class);
	}
}
