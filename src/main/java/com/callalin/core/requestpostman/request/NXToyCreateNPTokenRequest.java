/*
 * Builds the POST to /sdk/createNPToken.nx. The request sends the session's umKey and asks for the
 * answer to be parsed into NXToyCreateTokenResult.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the Bolt server for a new npToken of the session, proven by its umKey.
 */
public class NXToyCreateNPTokenRequest extends NXToyBoltRequest {
    public NXToyCreateNPTokenRequest() {
        super();
        super.setMethod(NXToyRequestMethod.POST);

        super.addPathToHttpURL("/sdk/createNPToken.nx");

        // COMMON is set for both the outgoing body and the incoming answer, so both ends use the
        // shared scheme.
        super.encryptType = NXToyCryptoType.COMMON;
        super.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();

        Map<String, Object> bodyArguments = new HashMap<>();

        // The umKey is read when the request is built, not when it is sent.
        bodyArguments.put("umKey", NXToySessionManager.getInstance().getSession().getUMKey());

        super.setMessageBody(bodyArguments);

        // The new token arrives in result.npToken of that class.
        super.setResultClass(NXToyCreateTokenResult.class);
    }
}
