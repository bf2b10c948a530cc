package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXCrypto.NXCrypto;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets up (SETUP_PATH) or checks (VERIFY_PATH) the signed-in user's second password. The password
 * travels only as an HMAC-SHA256 hex digest.
 */
public class NXToySecondPasswordRequest extends NXToyBoltRequest {
	public static final String SETUP_PATH = "/sdk/setupSecondPassword.nx";
	public static final String VERIFY_PATH = "/sdk/verifySecondPassword.nx";

	/**
	 * The HMAC key for both paths; changing it makes every stored second password fail to verify.
	 */
	private static final String SECOND_PASSWORD_CRYPTO_KEY = "SecondPassword";

	/**
	 * path should be SETUP_PATH or VERIFY_PATH; it is not checked, and both send the same digest
	 * for the same password.
	 */
	public NXToySecondPasswordRequest(String path, byte[] password) {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL(path);

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		Map<String, Object> bodyArguments = new HashMap<>();

		// If hashing fails an empty value is sent, never the password itself.
		String passwd = "";
		try {
			passwd = NXCrypto.encodeHmacSha256ToHexString(SECOND_PASSWORD_CRYPTO_KEY, password);
		} catch (Exception e) {
			// Only the message is logged, never the password bytes.
			ToyLog.e("Catch exception. message is " + e.getMessage());
		}

		bodyArguments.put("passwd", passwd);

		super.setMessageBody(bodyArguments);

		super.setResultClass(NXToyResult.class);
	}
}
