/*
 * Builds a POST request to /sdk/getNPSN.nx that sends a user's credentials with the device's two
 * stored UUIDs and expects an NXToyNpsnResult back. The constructor sets the method, the path and
 * COMMON crypto on the base request, then fills a body map and hands it to setMessageBody.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyNpsnResult;

public class NXToyGetNPSNRequest extends NXToyBoltRequest {
	public NXToyGetNPSNRequest(final String userId, final String password, final int memType) {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/getNPSN.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		Map<String, Object> bodyArguments = new HashMap<>();

		bodyArguments.put("userID", userId);

		String tmpPasswd = password;

		// The password is replaced by its HMAC-SHA256 hex string only for the NXCom login type
		// with an email-shaped user id. Any other type or id sends it unchanged.
		if (memType == NXToyLoginType.LoginTypeNXCom.getValue() && NXStringUtil.isValidEmail(userId)) {
			try {
				tmpPasswd = NXCrypto.encodeHmacSha256ToHexString("NexonUser", password);
			} catch (Exception e) {

				// If hashing throws, the trace is printed and tmpPasswd keeps the plain password,
				// which is then sent.
				e.printStackTrace();
			}
		}

		bodyArguments.put("passwd", tmpPasswd);

		bodyArguments.put("memType", memType);

		NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();

		bodyArguments.put("uuid", commonPreferenceController.getUUID());

		bodyArguments.put("uuid2", commonPreferenceController.getUUID2());

		super.setMessageBody(bodyArguments);

		super.setResultClass(NXToyNpsnResult.class);
	}
}
