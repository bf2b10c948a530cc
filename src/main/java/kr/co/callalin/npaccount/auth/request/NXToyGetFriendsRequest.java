package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyFriendsResult;

/**
 * One page of the signed-in npsn's friends who play the game, through its linked provider
 * accounts: of one memType, or of all of them when memType is null. token is the nextToken of the
 * page before, or empty for the first page.
 */
public class NXToyGetFriendsRequest extends NXToyBoltRequest {

	public NXToyGetFriendsRequest(Integer memType, int size, String token) {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/getFriends.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		Map<String, Object> bodyArguments = new HashMap<>();
		// A null memType leaves the key out, which asks for every linked provider.
		if (memType != null) {
			bodyArguments.put("memType", memType);
		}
		// size is sent as given, with no range check.
		bodyArguments.put("size", size);
		// A null token goes as "", the same as asking for the first page.
		bodyArguments.put("token", token == null ? "" : token);

		super.setMessageBody(bodyArguments);

		super.setResultClass(NXToyFriendsResult.class);
	}
}
