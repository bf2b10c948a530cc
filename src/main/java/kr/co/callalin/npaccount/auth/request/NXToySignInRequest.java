/*
 * Builds the POST request to /sdk/signIn.nx, with the npsn in the message header and the ids,
 * member type, terms API version, optional device map and password in the body. A private
 * constructor fills the shared body map, and each public constructor calls it, then adds the
 * password and sets the body. The byte[] path writes a placeholder, which the overridden
 * setMessageBody swaps for the raw bytes before encrypting and zeroing its buffers.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

public class NXToySignInRequest extends NXToyBoltRequest {
	/**
	 * The private and public constructors share this body map. The byte[] constructor sets it to
	 * null once the body is built.
	 */
	private HashMap<String, Object> bodyArguments;

	/**
	 * Set only by the byte[] constructor and spliced into the serialized body by setMessageBody.
	 */
	private byte[] passwd;

	private static final String PASSWD_BODY_ARGS_FIELD_NAME = "passwd";

	private static final String DEFAULT_PASSWD_BODY_ARGS_VALUE = "PASSWORD";

	private static final String NXCOM_CRYPTO_KEY = "NexonUser";

	private NXToySignInRequest(String npsn, String userId, String uuid, String uuid2, int memType, NXToySignInRequestOptionalBody optionalMessageBody) {
		super();

		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/signIn.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		Map<String, String> headerArguments = new HashMap<>();

		headerArguments.put("npsn", npsn);

		super.putMessageHeader(headerArguments);

		bodyArguments = new HashMap<>();

		// Guest logins send no userID key at all.
		if (memType != NXToyLoginType.LoginTypeGuest.getValue()) {
			bodyArguments.put("userID", userId);
		}

		NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();

		bodyArguments.put("uuid", uuid);

		bodyArguments.put("uuid2", uuid2);

		bodyArguments.put("memType", memType);

		bodyArguments.put("termsApiVer", commonPreferenceController.getTermsApiVer());

		Map<String, String> optionalParams = new HashMap<>();

		optionalParams.put("device", optionalMessageBody.getDeviceModelName());

		optionalParams.put("name", optionalMessageBody.getDeviceName());

		optionalParams.put("email", optionalMessageBody.getEmailId());

		optionalParams.put("fbBizToken", optionalMessageBody.getFbBizToken());

		optionalParams.put("carrierName", optionalMessageBody.getCarrierName());

		bodyArguments.put("optional", optionalParams);

		super.setResultClass(NXToyLoginResult.class);
	}

	/**
	 * Hashes the password to an HMAC-SHA256 hex string only for NXCom logins with an email-shaped
	 * userId. If hashing throws, the plain password is sent.
	 */
	public NXToySignInRequest(String npsn, String userId, String password, String uuid, String uuid2, int memType,
							  NXToySignInRequestOptionalBody optionalMessageBody) {
		this(npsn, userId, uuid, uuid2, memType, optionalMessageBody);

		String tmpPasswd = password;

		if (memType == NXToyLoginType.LoginTypeNXCom.getValue() && NXStringUtil.isValidEmail(userId)) {
			try {
				tmpPasswd = NXCrypto.encodeHmacSha256ToHexString(NXCOM_CRYPTO_KEY, tmpPasswd);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		this.bodyArguments.put("passwd", tmpPasswd);

		super.setMessageBody(bodyArguments);
	}

	public NXToySignInRequest(String npsn, String userId, byte[] password, String uuid, String uuid2, int memType,
							  NXToySignInRequestOptionalBody optionalMessageBody) {
		this(npsn, userId, uuid, uuid2, memType, optionalMessageBody);

		// Must be assigned before setMessageBody runs, because the override reads it for the
		// splice.
		this.passwd = password;

		// Stays empty unless the NXCom email hash succeeds; while empty, the raw bytes are spliced
		// in below.
		String tmpPasswd = "";
		if (memType == NXToyLoginType.LoginTypeNXCom.getValue() && NXStringUtil.isValidEmail(userId)) {
			try {
				tmpPasswd = NXCrypto.encodeHmacSha256ToHexString(NXCOM_CRYPTO_KEY, password);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		// A hash is sent through the base class's setMessageBody as it is; otherwise the override
		// below does the splice.
		if (NXStringUtil.isNotNull(tmpPasswd)) {
			bodyArguments.put(PASSWD_BODY_ARGS_FIELD_NAME, tmpPasswd);

			super.setMessageBody(bodyArguments);
		} else {
			// placeholder value is swapped for the raw password bytes in setMessageBody
			bodyArguments.put(PASSWD_BODY_ARGS_FIELD_NAME, DEFAULT_PASSWD_BODY_ARGS_VALUE);

			setMessageBody(bodyArguments);
		}

		bodyArguments = null;
	}

	@Override
	protected void setMessageBody(Map<String, Object> messageBody) {
		// Any cryptoKey below 1, such as 0, falls back to the current session's npsn as the
		// encryption key.
		long key = super.cryptoKey;

		if (key < 1) {
			key = NXToySessionManager.getInstance().getSession().getNpsn();
		}

		// getBytes uses the platform default charset. It must encode the same way as the JSON
		// bytes for the placeholder to be found.
		final byte[] defaultPasswdByteArray = DEFAULT_PASSWD_BODY_ARGS_VALUE.getBytes();

		byte[] bodyJsonBytes = new NXJsonUtil().toJsonString(messageBody).getBytes();

		// The "PASSWORD" placeholder bytes inside the passwd value are replaced with the raw
		// password bytes, so in this path the password never becomes a Java String.
		byte[] bodyBytes = NXByteUtil.replace(bodyJsonBytes, defaultPasswdByteArray, passwd);

		byte[] messageBodyByteArray = new NXCrypto().encrypt(bodyBytes, super.encryptType, key);

		// Once encryption is done, the intermediate copies holding the placeholder or the password
		// are overwritten with zeros.
		Arrays.fill(defaultPasswdByteArray, (byte)0);
		Arrays.fill(bodyJsonBytes, (byte)0);
		Arrays.fill(bodyBytes, (byte)0);

		// Passes the encrypted bytes to the base class's byte[] overload, not the Map overload
		// overridden here.
		super.setMessageBody(messageBodyByteArray);
	}
}
