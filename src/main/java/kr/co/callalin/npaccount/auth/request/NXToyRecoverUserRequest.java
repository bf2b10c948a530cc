/*
 * Builds a POST request to /sdk/recoverUser.nx carrying a user id, a password, the member type,
 * the stored UUID and the terms API version, plus a nested "optional" map of device details. The
 * reply is decoded as NXToyLoginResult. Unlike the sign-in request, the password is sent as
 * passed, with no hashing for any member type.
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

public class NXToyRecoverUserRequest extends NXToyBoltRequest {
	public NXToyRecoverUserRequest(String userId, String password, int memType, NXToySignInRequestOptionalBody optionalMessageBody) {
		super();
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/recoverUser.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		Map<String, Object> bodyParams = new HashMap<>();

		bodyParams.put("userID", userId);

		bodyParams.put("passwd", password);

		// The shared preference singleton supplies the device UUID and the terms API version. Only
		// the first UUID is sent here, not uuid2.
		NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();

		bodyParams.put("uuid", commonPreferenceController.getUUID());

		bodyParams.put("memType", memType);

		bodyParams.put("termsApiVer", commonPreferenceController.getTermsApiVer());

		// optionalMessageBody is dereferenced five times, so it must not be null. Its values are
		// copied into a nested map sent under the key "optional".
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
