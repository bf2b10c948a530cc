/*
 * Sends Bolt requests through the request postman under Robolectric and checks two things. First,
 * an expired token makes the postman renew the session's token and replay the request. Second,
 * each kind of failure ends in its own result code: an unknown API, a server fault, a host with no
 * server, an error body of another shape, and a body sent with no crypto. The signIn and
 * guestSignIn helpers build sign-ins from the stored UUIDs. The post and controlBolt helpers come
 * from the shared test support.
 */
package com.callalin.core.requestpostman;

import static com.callalin.test.TestSupport.controlBolt;
import static com.callalin.test.TestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

@RunWith(RobolectricTestRunner.class)
public class NXToyRequestPostmanTest {

    /**
     * Builds a sign-in for an existing npsn; id is both the login id and the optional body's id,
     * and both UUIDs come from the stored preferences, the same ones the guest sign-in used.
     */
    private static NXToySignInRequest signIn(String npsn, String id, byte[] password, int memType) {
        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        return new NXToySignInRequest(npsn, id, password, preferences.getUUID(), preferences.getUUID2(), memType,
                new NXToySignInRequestOptionalBody(RuntimeEnvironment.getApplication(), id, null));
    }

    /**
     * Signs in as a guest (LoginTypeGuest, npsn "0", no id, empty password); the answer's npSN,
     * npToken and umKey seed the session below.
     */
    private static NXToyLoginResult guestSignIn() {
        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        return post(new NXToySignInRequest("0", null, "", preferences.getUUID(), preferences.getUUID2(),
                NXToyLoginType.LoginTypeGuest.getValue(), new NXToySignInRequestOptionalBody(RuntimeEnvironment.getApplication(), null, null)));
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestReplayed() throws Exception {
        NXToyLoginResult guest = guestSignIn();
        // The session is filled in by hand so that the next request carries the guest's token; the
        // renewed token is later read back from the same session manager.
        NXToySession session = new NXToySession();
        session.setNpsn(guest.result.npSN);
        session.setNPToken(guest.result.npToken);
        session.setUMKey(guest.result.umKey);
        session.setType(NXToyLoginType.LoginTypeGuest.getValue());
        NXToySessionManager.getInstance().setSession(session);
        // controlBolt answers with an HTTP status, and 200 means the server took the order to
        // treat this npsn's token as expired.
        assertEquals(200, controlBolt("/stand-in/expireToken", "{\"npsn\":" + guest.result.npSN + "}"));

        // the guest binds an NX ID: its token is refused as expired, renewed, and the sign-in sent again
        NXToyLoginResult bound = post(signIn(String.valueOf(guest.result.npSN), "nxplayer2",
                "binding1".getBytes(StandardCharsets.UTF_8), NXToyLoginType.LoginTypeNXCom.getValue()));

        // Success and an unchanged npSN show that the replayed sign-in bound the same account; the
        // renewed token is checked on the session manager's session, where the renewal left it.
        assertEquals(0, bound.errorCode);
        assertEquals(guest.result.npSN, bound.result.npSN);
        assertNotEquals(guest.result.npToken, NXToySessionManager.getInstance().getSession().getNptoken());

        // a token that the server goes on refusing is renewed once, and the replay's refusal is the answer
        session.setNPToken(bound.result.npToken);
        session.setUMKey(bound.result.umKey);
        // With always set, the server refuses every token for this npsn, including the renewed
        // one, so renewing cannot make the replay succeed.
        assertEquals(200, controlBolt("/stand-in/expireToken", "{\"npsn\":" + guest.result.npSN + ",\"always\":true}"));
        NXToyLoginResult refused = post(signIn(String.valueOf(guest.result.npSN), "nxplayer2",
                "binding1".getBytes(StandardCharsets.UTF_8), NXToyLoginType.LoginTypeNXCom.getValue()));
        // The answer is the expiry code itself, not a generic failure.
        assertEquals(NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode(), refused.errorCode);
    }

    /** A Bolt request to any path, with a chosen body crypto. */
    private static class RawBoltRequest extends NXToyBoltRequest {
        /**
         * With a null host the request keeps whatever host NXToyBoltRequest gives it; any other
         * host is set before the path is added, because addPathToHttpURL appends to it.
         */
        RawBoltRequest(String host, String path, NXToyCryptoType bodyCrypto, Map<String, Object> body) {
            if (host != null) {
                setHttpURLWithoutPath(host);
            }
            setMethod(NXToyRequestMethod.POST);
            addPathToHttpURL(path);
            // Only the outgoing body's crypto varies between requests; every answer is read as
            // COMMON.
            encryptType = bodyCrypto;
            decryptType = NXToyCryptoType.COMMON;
            setRequestHeader();
            setMessageBody(body);
            // Every answer, error or not, is parsed as NXToyLoginResult so that errorCode and
            // errorText can be read the same way.
            setResultClass(NXToyLoginResult.class);
        }
    }

    @Test
    public void failuresMapToTheirResultCodes() {
        Map<String, Object> body = new HashMap<>();
        // A non-numeric memType is what the real sign-in path fails on, which gives serverFault
        // its code below.
        body.put("memType", "not a number");

        NXToyLoginResult notFound = post(new RawBoltRequest(null, "/sdk/noSuchApi.nx", NXToyCryptoType.COMMON, body));
        NXToyLoginResult serverFault = post(new RawBoltRequest(null, "/sdk/signIn.nx", NXToyCryptoType.COMMON, body));
        NXToyLoginResult noHost = post(new RawBoltRequest("https://nowhere.platform.example", "/sdk/signIn.nx", NXToyCryptoType.COMMON, body));
        NXToyLoginResult otherSchema = post(new RawBoltRequest("https://sdk-push.platform.example", "/sdk/signIn.nx", NXToyCryptoType.COMMON, body));
        // The same body sent with NONE crypto ends in PARSE_ERR5 below.
        NXToyLoginResult plainAnswer = post(new RawBoltRequest(null, "/sdk/getNexonSNByMembershipId.nx", NXToyCryptoType.NONE, body));

        // a 4xx carries the server's own code and text
        assertEquals(2102, notFound.errorCode);
        assertEquals("No such API.", notFound.errorText);
        // a 4xx without the Bolt error's fields can't be read
        assertEquals(NXToyErrorCode.PARSE_ERR1.getCode(), otherSchema.errorCode);
        // The failing sign-in maps to the postman's own TOYSERVER_INTERNAL_SERVER_ERROR rather
        // than to a code read from the body.
        assertEquals(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(), serverFault.errorCode);
        // No HTTP answer arrives at all, so the code and the text are the postman's
        // network-failure pair.
        assertEquals(NXToyErrorCode.NETWORK_UNAVAILABLE.getCode(), noHost.errorCode);
        assertEquals("Please check your network connection.", noHost.errorText);
        assertEquals(NXToyErrorCode.PARSE_ERR5.getCode(), plainAnswer.errorCode);
    }
}
