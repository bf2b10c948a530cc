/*
 * Builds the POST that moves the account behind a migration token onto this device. The body holds
 * the token and this device's UUID, and the reply is parsed as a migration result.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyMigrationResult;

/**
 * Moves the account of a migration token to this device; the token is then used up.
 */
public class NXToyMigrationRequest extends NXToyBoltRequest {
	public NXToyMigrationRequest(String mgToken) {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/migration.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		Map<String, Object> bodyArguments = new HashMap<>();

		bodyArguments.put("mgToken", mgToken);
		// The UUID is read from the common preference store when the request is built, and it
		// names the device that receives the account.
		bodyArguments.put("uuid", NXToyCommonPreferenceController.getInstance().getUUID());

		super.setMessageBody(bodyArguments);

		super.setResultClass(NXToyMigrationResult.class);
	}
}
