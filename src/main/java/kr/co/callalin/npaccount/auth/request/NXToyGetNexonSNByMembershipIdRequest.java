/*
 * Builds a POST request that looks up an account by login type plus whichever of a member id, a
 * business token and an access token are given. The reply is decoded as
 * NXToyGetNexonSNByMembershipIdResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByMembershipIdResult;

public class NXToyGetNexonSNByMembershipIdRequest extends NXToyBoltRequest {

	public NXToyGetNexonSNByMembershipIdRequest(final int loginType, String userId, String fbBizToken, String naverAccessToken) {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/getNexonSNByMembershipId.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		Map<String, Object> bodyArguments = new HashMap<>();

		bodyArguments.put("memType", loginType);

		// Each of the three optional values is added only when isNotNull passes, so absent values
		// are left out of the body rather than sent as null. memType is always sent.
		if (NXStringUtil.isNotNull(userId)) {
			bodyArguments.put("memID", userId);
		}

		if (NXStringUtil.isNotNull(fbBizToken)) {
			bodyArguments.put("bizToken", fbBizToken);
		}

		if (NXStringUtil.isNotNull(naverAccessToken)) {
			bodyArguments.put("accessToken", naverAccessToken);
		}

		super.setMessageBody(bodyArguments);

		super.setResultClass(NXToyGetNexonSNByMembershipIdResult.class);
	}
}
