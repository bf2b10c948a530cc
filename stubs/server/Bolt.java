/*
 * The stand-in's Bolt API host (https://m-api.platform.example, paths /sdk/<name>.nx): accounts,
 * npsn and tokens kept in memory. Bodies are read and answered with the SDK's own NXCrypto, keyed by
 * the npsn that the client encrypted with; application errors come back inside a 200 answer, as
 * the client expects, and a request that can't be read gets a plain 4xx error body.
 */
package server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class Bolt {

    /** The stand-in's own codes for what the client shows as text only. */
    static final int BAD_REQUEST = 2100;
    static final int INVALID_ID_OR_PASSWORD = 2101;
    static final int NO_SUCH_API = 2102;

    private final NXCrypto crypto = new NXCrypto();
    private final SecureRandom random = new SecureRandom();
    final long tokenLifetimeMillis;
    private long nextNpsn;
    private long nextNexonSN;

    /** Accounts by memType + ":" + user id (a guest's user id is its uuid). */
    final Map<String, Account> accounts = new HashMap<>();
    /** The sign-in of each npsn. */
    final Map<Long, Grant> grants = new HashMap<>();
    /** NX SN of each identity, by memType + ":" + id. */
    private final Map<String, Long> nexonSNs = new HashMap<>();
    /** Channel users (memType + ":" + id) who agreed to play here. */
    private final java.util.Set<String> channelingAgreed = new java.util.HashSet<>();
    /** Identities signed in on the web login, by token + ":" + state. */
    private final Map<String, String> tpaLogins = new HashMap<>();
    /** Key of the codes sealed for the page host. */
    private final long pageKey = new SecureRandom().nextLong();
    private final Terms terms;
    private final SecondPassword secondPassword = new SecondPassword(this);
    private final Service service;
    private final Sns sns;
    private final Plates plates;
    private final Migration migration = new Migration(this);
    private final Banners banners;
    private final Policy policy;

    static final class Account {
        String userID;
        String password;
        int memType;
        long npsn;
        boolean withdrawn;
        boolean needAuth;
    }

    static final class Grant {
        String npToken;
        String umKey;
        long expiresAt;
        boolean alwaysExpired;
    }

    Bolt(JsonObject seed) {
        tokenLifetimeMillis = seed.get("tokenLifetimeSeconds").getAsLong() * 1000;
        nextNpsn = seed.get("firstNpsn").getAsLong();
        nextNexonSN = seed.get("firstNexonSN").getAsLong();
        for (JsonElement element : seed.getAsJsonArray("accounts")) {
            JsonObject seeded = element.getAsJsonObject();
            Account account = new Account();
            account.userID = seeded.get("userID").getAsString();
            account.password = seeded.get("password").getAsString();
            account.memType = seeded.get("memType").getAsInt();
            account.withdrawn = seeded.has("withdrawn") && seeded.get("withdrawn").getAsBoolean();
            account.needAuth = seeded.has("needAuth") && seeded.get("needAuth").getAsBoolean();
            accounts.put(account.memType + ":" + account.userID, account);
        }
        terms = new Terms(this, seed);
        service = new Service(this, seed);
        sns = new Sns(this, seed);
        plates = new Plates(seed);
        banners = new Banners(seed);
        policy = new Policy(this, seed);
    }

    synchronized StandInServer.Reply handle(String path, Headers headers, byte[] body) throws Exception {
        if (path.equals("/stand-in/expireToken")) {
            // the stand-in's own control: makes a signed-in npsn's token expire now, or with
            // "always" every token that it is given from now on
            JsonObject control = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            Grant grant = grants.get(control.get("npsn").getAsLong());
            if (grant != null) {
                grant.expiresAt = 0;
                grant.alwaysExpired = control.has("always");
            }
            return StandInServer.Reply.json(grant == null ? 404 : 200, "{}");
        }

        long headerNpsn = parseLong(headers.getFirst("npsn"));
        // The client encrypts with its session's npsn, which the header names except on a
        // sign-in: try the header's, then none, then every npsn given out.
        Set<Long> keys = new LinkedHashSet<>();
        keys.add(headerNpsn);
        keys.add(0L);
        keys.addAll(grants.keySet());
        NXToyCryptoType cryptoType = NXToyCryptoType.COMMON;
        Long key = null;
        byte[] plain = null;
        for (Long candidate : keys) {
            try {
                plain = crypto.decrypt(body, NXToyCryptoType.COMMON, candidate);
                key = candidate;
                break;
            } catch (Exception ignore) {
            }
        }
        if (key == null) {
            // a body sent without crypto is answered without crypto
            cryptoType = NXToyCryptoType.NONE;
            key = headerNpsn;
            plain = body;
        }
        JsonObject request;
        JsonObject params;
        try {
            request = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
            String npparams = headers.getFirst("npparams");
            params = npparams == null ? new JsonObject() : JsonParser.parseString(new String(
                    crypto.decrypt(NXByteUtil.hexStringToBytes(npparams), cryptoType, key), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return error(400, BAD_REQUEST, "The request can't be read.", String.valueOf(e));
        }

        JsonObject answer;
        String npToken = text(params, "npToken");
        NXToyErrorCode tokenError = path.equals("/sdk/createNPToken.nx") || headerNpsn < 1 || npToken.isEmpty()
                ? NXToyErrorCode.SUCCESS : checkToken(headerNpsn, npToken);
        if (tokenError != NXToyErrorCode.SUCCESS) {
            answer = failure(tokenError.getCode(), tokenError == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED
                    ? "The token has expired." : "The token is not valid.");
        } else {
            switch (path) {
                case "/sdk/signIn.nx":
                    answer = terms.withUnagreedTerms(signIn(request, headerNpsn));
                    break;
                case "/sdk/recoverUser.nx":
                    answer = recoverUser(request);
                    break;
                case "/sdk/recoverUserWithGcid.nx":
                    answer = recoverUserWithGcid(request);
                    break;
                case "/sdk/getNPSN.nx":
                    answer = getNPSN(request);
                    break;
                case "/sdk/getNexonSNByMembershipId.nx":
                    answer = getNexonSNByMembershipId(request);
                    break;
                case "/sdk/getNexonSNByNXKLogin.nx":
                    answer = getNexonSNByNXKLogin(request);
                    break;
                case "/sdk/getNexonSNByTPA.nx":
                    answer = getNexonSNByTPA(request);
                    break;
                case "/sdk/encryptForNXKRealNameAuthentication.nx":
                    answer = encryptForRealNameAuthentication(request, headerNpsn);
                    break;
                case "/sdk/getTermsList.nx":
                    answer = terms.getTermsList(request, headerNpsn);
                    break;
                case "/sdk/agreeTerms.nx":
                    answer = terms.agreeTerms(request, headerNpsn);
                    break;
                case "/sdk/setupSecondPassword.nx":
                    answer = secondPassword.setup(request, headerNpsn);
                    break;
                case "/sdk/verifySecondPassword.nx":
                    answer = secondPassword.verify(request, headerNpsn);
                    break;
                case "/sdk/logout.nx":
                    answer = service.logout(headerNpsn);
                    break;
                case "/sdk/getUserInfo.nx":
                    answer = service.getUserInfo(headerNpsn);
                    break;
                case "/sdk/unregisterService.nx":
                    answer = service.unregisterService(headerNpsn);
                    break;
                case "/sdk/getServiceInfo.nx":
                    answer = plates.withBasePlates(service.getServiceInfo(params));
                    break;
                case "/sdk/loadLocatedCountry.nx":
                    answer = service.loadLocatedCountry(headers);
                    break;
                case "/sdk/snsConnect.nx":
                    answer = sns.connect(request, headerNpsn);
                    break;
                case "/sdk/snsDisconnect.nx":
                    answer = sns.disconnect(request, headerNpsn);
                    break;
                case "/sdk/getFriends.nx":
                    answer = sns.getFriends(request, headerNpsn);
                    break;
                case "/sdk/getPlate.nx":
                    answer = plates.getPlate(request);
                    break;
                case "/sdk/getGameInfo.nx":
                    answer = plates.getGameInfo();
                    break;
                case "/sdk/getMGToken.nx":
                    answer = migration.getMGToken(headerNpsn);
                    break;
                case "/sdk/validateMGToken.nx":
                    answer = migration.validateMGToken(request);
                    break;
                case "/sdk/migration.nx":
                    answer = migration.migration(request);
                    break;
                case "/sdk/getBannerList.nx":
                    answer = banners.getBannerList(request);
                    break;
                case "/sdk/incrBannerClickCount.nx":
                    answer = banners.incrBannerClickCount(request);
                    break;
                case "/sdk/getPolicy.nx":
                    answer = policy.getPolicy(request, headerNpsn);
                    break;
                case "/sdk/getPolicyList.nx":
                    answer = policy.getPolicyList(headerNpsn);
                    break;
                case "/sdk/validatePolicy.nx":
                    answer = policy.validatePolicy(request, headerNpsn);
                    break;
                case "/sdk/getPhoneNumberPolicy.nx":
                    answer = policy.getPhoneNumberPolicy(headerNpsn);
                    break;
                case "/sdk/putPhoneNumberPolicy.nx":
                    answer = policy.putPhoneNumberPolicy(request, headerNpsn);
                    break;
                case "/sdk/deletePhoneNumberPolicy.nx":
                    answer = policy.deletePhoneNumberPolicy(headerNpsn);
                    break;
                case "/sdk/getEmailPolicy.nx":
                    answer = policy.getEmailPolicy(headerNpsn);
                    break;
                case "/sdk/putEmailPolicy.nx":
                    answer = policy.putEmailPolicy(request, headerNpsn);
                    break;
                case "/sdk/deleteEmailPolicy.nx":
                    answer = policy.deleteEmailPolicy(headerNpsn);
                    break;
                case "/sdk/putFundsSettlementPolicy.nx":
                    answer = policy.putFundsSettlementPolicy(request, headerNpsn);
                    break;
                case "/sdk/createNPToken.nx":
                    answer = createNPToken(request, headerNpsn);
                    break;
                default:
                    return error(404, NO_SUCH_API, "No such API.", path);
            }
        }
        return new StandInServer.Reply(200, "application/octet-stream",
                crypto.encrypt(answer.toString().getBytes(StandardCharsets.UTF_8), cryptoType, key));
    }

    synchronized NXToyErrorCode checkToken(long npsn, String npToken) {
        Grant grant = grants.get(npsn);
        if (grant == null || !grant.npToken.equals(npToken)) {
            return NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID;
        }
        return grant.alwaysExpired || System.currentTimeMillis() >= grant.expiresAt ? NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED : NXToyErrorCode.SUCCESS;
    }

    private JsonObject signIn(JsonObject request, long headerNpsn) throws Exception {
        int memType = request.get("memType").getAsInt();
        if (memType == NXToyLoginType.LoginTypeGuest.getValue()) {
            String uuid = text(request, "uuid");
            if (uuid.isEmpty()) {
                return failure(BAD_REQUEST, "uuid is missing.");
            }
            Account guest = accounts.get(memType + ":" + uuid);
            if (guest == null) {
                guest = new Account();
                guest.userID = uuid;
                guest.memType = memType;
                guest.npsn = nextNpsn++;
                accounts.put(memType + ":" + uuid, guest);
            }
            return guest.withdrawn ? withdrawn() : grant(guest);
        }

        Account account = memType == NXToyLoginType.LoginTypeNXCom.getValue() ? authenticate(request) : providerAccount(request);
        if (account == null) {
            return failure(INVALID_ID_OR_PASSWORD, "The ID or the password is not right.");
        }
        if (account.withdrawn) {
            return withdrawn();
        }
        if (memType == NXToyLoginType.LoginTypeNaverChannel.getValue() && !channelingAgreed.contains(memType + ":" + account.userID)) {
            // a channel's user plays once he agrees, on the page host, to bring his account here
            JsonObject detail = new JsonObject();
            detail.addProperty("channelingErrorMessage", "Agree to use your channel account in this game.");
            detail.addProperty("channelingUrl", "https://m-page.platform.example/channeling/agree?memType=" + memType
                    + "&userID=" + java.net.URLEncoder.encode(account.userID, "UTF-8"));
            JsonObject answer = failure(NXToyErrorCode.NEED_CHANNELING_AGREE.getCode(), "Channeling agreement is needed.");
            answer.addProperty("errorDetail", detail.toString());
            return answer;
        }
        Account guest = guestOf(headerNpsn);
        if (guest != null) {
            // a guest binds this account: the account takes the guest's npsn
            if (account.npsn != 0 && account.npsn != guest.npsn) {
                return failure(NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode(), "This account is in use by another game account.");
            }
            account.npsn = guest.npsn;
            accounts.remove(guest.memType + ":" + guest.userID);
        } else if (account.npsn == 0) {
            account.npsn = nextNpsn++;
        }
        JsonObject answer = grant(account);
        if (account.needAuth) {
            // signed in, but the account must pass real-name authentication before it plays
            answer.addProperty("errorCode", NXToyErrorCode.NEED_AUTH.getCode());
            answer.addProperty("errorText", "Real-name authentication is needed.");
        }
        return answer;
    }

    /**
     * The account of an outside provider's user (the provider's token comes as the password; the
     * provider can't be asked here, so any token is taken), made on its first sign-in.
     */
    private Account providerAccount(JsonObject request) {
        int memType = request.get("memType").getAsInt();
        String userID = text(request, "userID");
        if (userID.isEmpty() || text(request, "passwd").isEmpty()) {
            return null;
        }
        Account account = accounts.get(memType + ":" + userID);
        if (account == null) {
            account = new Account();
            account.userID = userID;
            account.memType = memType;
            accounts.put(memType + ":" + userID, account);
        }
        return account;
    }

    private JsonObject recoverUser(JsonObject request) {
        Account account = request.get("memType").getAsInt() == NXToyLoginType.LoginTypeNXCom.getValue() ? authenticate(request) : providerAccount(request);
        if (account == null) {
            return failure(INVALID_ID_OR_PASSWORD, "The ID or the password is not right.");
        }
        return recover(account);
    }

    private JsonObject recoverUserWithGcid(JsonObject request) {
        Account account = accounts.get(request.get("memType").getAsInt() + ":" + text(request, "gcId"));
        if (account == null) {
            return failure(INVALID_ID_OR_PASSWORD, "No account has this game center id.");
        }
        return recover(account);
    }

    private JsonObject recover(Account account) {
        account.withdrawn = false;
        if (account.npsn == 0) {
            account.npsn = nextNpsn++;
        }
        return grant(account);
    }

    private JsonObject getNPSN(JsonObject request) {
        Account account = authenticate(request);
        if (account == null) {
            return failure(INVALID_ID_OR_PASSWORD, "The ID or the password is not right.");
        }
        if (account.npsn == 0) {
            return failure(NXToyErrorCode.NPSN_NOT_FOUND.getCode(), "This account has not played the game yet.");
        }
        JsonObject result = new JsonObject();
        result.addProperty("npsn", account.npsn);
        return success(result);
    }

    private JsonObject getNexonSNByMembershipId(JsonObject request) {
        String identity = text(request, "memID");
        if (identity.isEmpty()) {
            identity = text(request, "bizToken");
        }
        if (identity.isEmpty()) {
            identity = text(request, "accessToken");
        }
        if (identity.isEmpty()) {
            return failure(BAD_REQUEST, "No membership id is given.");
        }
        JsonObject result = nexonSN(request.get("memType").getAsInt() + ":" + identity);
        // this API gives the NX SN as a string
        result.addProperty("nexonSN", result.get("nexonSN").getAsString());
        return success(result);
    }

    private JsonObject getNexonSNByNXKLogin(JsonObject request) {
        request.addProperty("memType", NXToyLoginType.LoginTypeNXCom.getValue());
        Account account = authenticate(request);
        if (account == null) {
            return failure(INVALID_ID_OR_PASSWORD, "The ID or the password is not right.");
        }
        return success(nexonSN(account.memType + ":" + account.userID));
    }

    private JsonObject getNexonSNByTPA(JsonObject request) {
        String identity = tpaLogins.remove(text(request, "token") + ":" + text(request, "state"));
        if (identity == null) {
            return failure(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "The web login is not valid.");
        }
        return success(nexonSN(identity));
    }

    /** The NX SN of an identity (memType:id), given on its first use. */
    private JsonObject nexonSN(String identity) {
        Long nexonSN = nexonSNs.get(identity);
        if (nexonSN == null) {
            nexonSN = nextNexonSN++;
            nexonSNs.put(identity, nexonSN);
        }
        JsonObject result = new JsonObject();
        result.addProperty("nexonSN", nexonSN);
        result.addProperty("memSNUuid", java.util.UUID.nameUUIDFromBytes(identity.getBytes(StandardCharsets.UTF_8)).toString());
        return result;
    }

    /**
     * The web login of the page host signed in an outside account: a one-time token and state
     * for getNexonSNByTPA.
     */
    synchronized String[] issueTpaLogin(int memType, String accountId) {
        String[] tokenAndState = {newSecret(), newSecret()};
        tpaLogins.put(tokenAndState[0] + ":" + tokenAndState[1], memType + ":" + accountId);
        return tokenAndState;
    }

    /** A channel user agreed on the page host. */
    synchronized void agreeChanneling(int memType, String userID) {
        channelingAgreed.add(memType + ":" + userID);
    }

    private JsonObject encryptForRealNameAuthentication(JsonObject request, long npsn) {
        Grant grant = grants.get(npsn);
        if (grant == null || !grant.umKey.equals(text(request, "umKey"))) {
            return failure(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "The session is not valid.");
        }
        // sealed for the page host, which alone holds its key
        JsonObject sealed = new JsonObject();
        sealed.addProperty("npsn", npsn);
        sealed.addProperty("issuedAt", System.currentTimeMillis());
        JsonObject result = new JsonObject();
        result.addProperty("encrypt", NXByteUtil.bytesToHexString(
                crypto.encrypt(sealed.toString().getBytes(StandardCharsets.UTF_8), NXToyCryptoType.COMMON, pageKey)));
        return success(result);
    }

    /**
     * The page host opens a code sealed by encryptForRealNameAuthentication and, when confirmed,
     * marks that npsn's account as authenticated. Gives false for a code it did not seal.
     */
    synchronized boolean realNameAuthentication(String sealedCode, boolean confirmed) {
        long npsn;
        try {
            JsonObject sealed = JsonParser.parseString(new String(crypto.decrypt(NXByteUtil.hexStringToBytes(sealedCode),
                    NXToyCryptoType.COMMON, pageKey), StandardCharsets.UTF_8)).getAsJsonObject();
            npsn = sealed.get("npsn").getAsLong();
        } catch (Exception e) {
            return false;
        }
        for (Account account : accounts.values()) {
            if (account.npsn == npsn && confirmed) {
                account.needAuth = false;
            }
        }
        return true;
    }

    private JsonObject createNPToken(JsonObject request, long npsn) {
        Grant grant = grants.get(npsn);
        if (grant == null || !grant.umKey.equals(text(request, "umKey"))) {
            return failure(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "The session is not valid.");
        }
        grant.npToken = newSecret();
        grant.expiresAt = System.currentTimeMillis() + tokenLifetimeMillis;
        JsonObject result = new JsonObject();
        result.addProperty("npToken", grant.npToken);
        return success(result);
    }

    /** The account whose id and password the request carries, or null. */
    private Account authenticate(JsonObject request) {
        int memType = request.get("memType").getAsInt();
        Account account = accounts.get(memType + ":" + text(request, "userID"));
        if (account == null) {
            return null;
        }
        String expected = account.password;
        if (memType == NXToyLoginType.LoginTypeNXCom.getValue() && account.userID.contains("@")) {
            // the client sends an e-mail ID's password as its HMAC
            try {
                expected = NXCrypto.encodeHmacSha256ToHexString("NexonUser", account.password);
            } catch (Exception e) {
                return null;
            }
        }
        return expected.equals(text(request, "passwd")) ? account : null;
    }

    synchronized Account guestOf(long npsn) {
        if (npsn < 1) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (account.npsn == npsn && account.memType == NXToyLoginType.LoginTypeGuest.getValue()) {
                return account;
            }
        }
        return null;
    }

    JsonObject grant(Account account) {
        Grant grant = new Grant();
        grant.npToken = newSecret();
        grant.umKey = newSecret();
        grant.expiresAt = System.currentTimeMillis() + tokenLifetimeMillis;
        grants.put(account.npsn, grant);
        JsonObject result = new JsonObject();
        result.addProperty("npSN", account.npsn);
        result.addProperty("npToken", grant.npToken);
        result.addProperty("umKey", grant.umKey);
        return success(result);
    }

    private JsonObject withdrawn() {
        return failure(NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode(), "This account is being withdrawn.");
    }

    String newSecret() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return NXByteUtil.bytesToHexString(bytes);
    }

    static JsonObject success(JsonObject result) {
        JsonObject answer = failure(NXToyErrorCode.SUCCESS.getCode(), "");
        answer.add("result", result);
        return answer;
    }

    /** The answer to a call that needs a signed-in npsn. */
    static JsonObject notSignedIn() {
        return failure(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "No one is signed in.");
    }

    static JsonObject failure(int errorCode, String errorText) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", errorCode);
        answer.addProperty("errorText", errorText);
        answer.addProperty("errorDetail", "");
        return answer;
    }

    private static StandInServer.Reply error(int status, int errorCode, String errorText, String errorDetail) {
        JsonObject answer = failure(errorCode, errorText);
        answer.addProperty("errorDetail", errorDetail);
        return StandInServer.Reply.json(status, answer.toString());
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
