/*
 * Builds a POST to /sdk/incrBannerClickCount.nx, COMMON-encrypted in both directions, that reports
 * one banner click. The answer is read as a plain NXToyResult, so only its error fields carry
 * meaning.
 */
package kr.co.callalin.npaccount.promotion.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;

/**
 * Counts a click on a banner: groupCode "0" ending banner, "1" starting banner; type 0 image,
 * 1 button.
 */
public class NXToyIncrBannerClickCountRequest extends NXToyBoltRequest {
	public NXToyIncrBannerClickCountRequest(String groupCode, int sn, int type) {
		super.setMethod(NXToyRequestMethod.POST);

		super.addPathToHttpURL("/sdk/incrBannerClickCount.nx");

		super.encryptType = NXToyCryptoType.COMMON;
		super.decryptType = NXToyCryptoType.COMMON;

		super.setRequestHeader();

		HashMap<String, Object> body = new HashMap<String, Object>();
		// groupCode goes as a string, and sn and type as numbers. For example, a button click on
		// ending banner 12 sends groupCode "0", sn 12 and type 1.
		body.put("groupCode", groupCode);
		body.put("sn", sn);
		body.put("type", type);
		super.setMessageBody(body);

		super.setResultClass(NXToyResult.class);
	}
}
