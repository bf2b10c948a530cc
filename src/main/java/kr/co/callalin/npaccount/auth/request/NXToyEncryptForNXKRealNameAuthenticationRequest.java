package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.model.NXToySession;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;

/**
 * The sealed code that opens the real-name authentication page for the account of the given
 * (not yet saved) session, which signs and keys the request.
 */
public class NXToyEncryptForNXKRealNameAuthenticationRequest extends NXToyBoltRequest {
	public NXToyEncryptForNXKRealNameAuthenticationRequest(NXToySession session) {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/encryptForNXKRealNameAuthentication.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		// The crypto key and header come from the passed session, not the saved one, so this works
		// before that session is stored.
		super.setCryptoKey(session.getNpsn());

		super.setRequestHeader(session);

		Map<String, Object> bodyArguments = new HashMap<>();

		// umKey is the only body field; the account itself is named by the session's header.
		bodyArguments.put("umKey", session.getUMKey());

		super.setMessageBody(bodyArguments);

		super.setResultClass(NXToyNXKEncryptResult.class);
	}
}
