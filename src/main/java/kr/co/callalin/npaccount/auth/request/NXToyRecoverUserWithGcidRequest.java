/*
 * Builds a POST request to /sdk/recoverUserWithGcid.nx that identifies the account by a gcId
 * instead of a user id and password. It adds the member type, the stored UUID, the terms API
 * version and the same nested optional device map, and the reply is decoded as NXToyLoginResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

public class NXToyRecoverUserWithGcidRequest extends NXToyBoltRequest {
	public NXToyRecoverUserWithGcidRequest(String gcId, int memType, NXToySignInRequestOptionalBody optionalMessageBody) {
		super();
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/recoverUserWithGcid.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		Map<String, Object> bodyParams = new HashMap<>();

		bodyParams.put("gcId", gcId);

		// Read once, so the UUID and the terms API version both come from the same shared
		// preference instance.
		NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();

		bodyParams.put("uuid", commonPreferenceController.getUUID());

		bodyParams.put("memType", memType);

		bodyParams.put("termsApiVer", commonPreferenceController.getTermsApiVer());

		// The five optional fields are taken from optionalMessageBody, which must be non-null.
		// Null getter results are stored as they are in the HashMap.
		Map<String, String> optionalParams = new HashMap<>();

		optionalParams.put("device", optionalMessageBody.getDeviceModelName());

		optionalParams.put("name", optionalMessageBody.getDeviceName());

		optionalParams.put("email", optionalMessageBody.getEmailId());

		optionalParams.put("fbBizToken", optionalMessageBody.getFbBizToken());

		optionalParams.put("carrierName", optionalMessageBody.getCarrierName());

		bodyParams.put("optional", optionalParams);

		super.setMessageBody(bodyParams);

		super.setResultClass(NXToyLoginResult.class);
	}
}
