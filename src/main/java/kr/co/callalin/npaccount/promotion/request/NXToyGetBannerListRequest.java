/*
 * Builds a POST to /sdk/getBannerList.nx, COMMON-encrypted in both directions, with the group
 * number as its only body argument. The answer is parsed as NXToyBannerListResult.
 */
package kr.co.callalin.npaccount.promotion.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.promotion.result.NXToyBannerListResult;

/**
 * The banners of a group.
 */
public class NXToyGetBannerListRequest extends NXToyBoltRequest {
	public NXToyGetBannerListRequest(int group) {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/getBannerList.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		HashMap<String, Object> body = new HashMap<String, Object>();
		// Example: group 1 sends a body whose group key holds the Integer 1.
		body.put("group", group);
		super.setMessageBody(body);

		super.setResultClass(NXToyBannerListResult.class);
	}
}
