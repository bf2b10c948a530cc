/*
 * A single shared NPAccount, made by the first getInstance, starts the SDK when the host has not
 * done so and registers the login provider plugins under their login types. Logins run from a
 * provider plugin to a Bolt sign-in request and end in completeLogin, which sets the shared
 * session, shows pending terms and answers the game. A failed sign-in leaves its account and
 * password in the session's temporary login info for recoverUser and resolveAlreadyLoginedUser.
 * Most other methods hand on to a manager singleton. Results reach the game through answer(),
 * which drops them when the listener is null.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Constants;
import com.google.gson.JsonArray;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.daum.NPDaum;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.naver.NPNaverChannel;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.android.sns.nxcom.ui.NPGetNexonSNDialog;
import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.push.local.NPLocalPushManager;
import kr.co.callalin.mdev.android.push.local.NPNotificationData;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetFriendsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByMembershipIdRequest;
import kr.co.callalin.npaccount.auth.request.NXToyRecoverUserRequest;
import kr.co.callalin.npaccount.auth.request.NXToyRecoverUserWithGcidRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetServiceInfoRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetUserInfoRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLoadLocatedCountryRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLogoutRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.NXToySnsConnectRequest;
import kr.co.callalin.npaccount.auth.request.NXToySnsDisconnectRequest;
import kr.co.callalin.npaccount.auth.request.NXToyUnregisterServiceRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyDeferredAppLinkResult;
import kr.co.callalin.npaccount.auth.result.NXToyFacebookPermissionResult;
import kr.co.callalin.npaccount.auth.result.NXToyFriendsResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByMembershipIdResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.npaccount.auth.result.NXToyServiceInfoResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.gcm.NPFcmUtil;
import kr.co.callalin.npaccount.listener.NPGCMListener;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.auth.result.NXToySnsConnectionStatusResult;
import kr.co.callalin.npaccount.auth.result.NXToySnsTokenListResult;
import kr.co.callalin.npaccount.auth.result.NXToySnsUserInfoResult;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.billing.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.npaccount.promotion.result.NXToyBannerListResult;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.npaccount.sns.NXPGameCenterManager;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.auth.NXPLoginSelectDialog;
import kr.co.callalin.toy.android.ui.auth.NXPSecondPasswordDialog;
import kr.co.callalin.npaccount.auth.request.NXToyGetMGTokenRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.npaccount.auth.result.NXToyMGTokenResult;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.plate.NXToyPlateManager;
import kr.co.callalin.toy.android.ui.backup.NPDataBackupDialog;
import kr.co.callalin.toy.android.ui.backup.NPDataRestoreDialog;
import kr.co.callalin.toy.android.ui.etc.NPShareDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The game's entry to the SDK. One instance per process; each member hands on to the part of the
 * SDK that does the work.
 */
public class NPAccount {

    /** loginUIType of the service whose picker takes the NX ID on its first screen. */
    private static final String LOGIN_UI_TYPE_TPA = "1";
    /**
     * The error code this class gives when no provider is registered for a login type, or when a
     * guest may not connect an SNS account.
     */
    private static final int LOGIN_TYPE_NOT_SUPPORTED = 90200;
    /**
     * HMAC key recoverUser hashes the password of an NX ID email login with before sending it.
     */
    private static final String NXCOM_CRYPTO_KEY = "NexonUser";

    /**
     * Set once by getInstance under the class lock and never cleared.
     */
    private static NPAccount instance;

    /**
     * The singleton keeps the application context rather than an Activity, and hands it to the
     * managers and plugins that outlive screens.
     */
    private final Context applicationContext;
    /** The Activity of the game's last getInstance, for the calls that take none. */
    private WeakReference<Activity> lastActivity = new WeakReference<>(null);

    /**
     * The first call makes the SDK ready: when the host application did not start it
     * (NXPToyApplication or NXPApplicationManager), it starts it the same way here.
     */
    public static synchronized NPAccount getInstance(Activity activity) {
        // Only the first call builds the instance; the Activity of a later call does not run the
        // setup again.
        if (instance == null) {
            instance = new NPAccount(activity);
        }
        // Every call, the first included, records its Activity. The reference is weak, so a
        // finished Activity can be collected and logoutGamePlatform may then get null.
        instance.lastActivity = new WeakReference<>(activity);
        return instance;
    }

    /**
     * Setup runs in a fixed order: start the application manager if needed, then the locale
     * manager, the providers and the store.
     */
    private NPAccount(Activity activity) {
        Application application = activity.getApplication();
        NXPApplicationManager applicationManager = NXPApplicationManager.getInstance();
        // No application on the manager is taken to mean the host did not start the SDK; the two
        // calls below repeat the host's attach and create steps in that order.
        if (applicationManager.getApplication() == null) {
            ToyLog.d("The host application did not start the SDK; starting it now.");
            applicationManager.onAttachBaseContext(application);
            applicationManager.onCreate(application);
        }
        applicationContext = application.getApplicationContext();
        // Made here with the application context, so later calls that pass no context get this
        // instance.
        NXToyLocaleManager.getInstance(applicationContext);
        registerProviders(activity);
        // A store start error is only logged; the constructor does not wait for the store.
        NexonStore.initialize(NXPApplicationConfigManager.getInstance().getStoreClientId(), applicationContext, error -> ToyLog.d("Store start: " + error));
    }

    /**
     * Google sign-in gets the Activity; the other plugins get the application context. Naver and
     * Naver Channel share one plugin instance, which getSnsTokenList counts once.
     */
    private void registerProviders(Activity activity) {
        NXPProviderManager providerManager = NXPProviderManager.getInstance();
        providerManager.registerProvider(NXToyLoginType.LoginTypeNXCom.getValue(), new NPNexonCom(applicationContext));
        providerManager.registerProvider(NXToyLoginType.LoginTypeGoogle.getValue(), new NPGoogleSignIn(activity));
        providerManager.registerProvider(NXToyLoginType.LoginTypeFaceBook.getValue(), new NPFacebook(applicationContext));
        providerManager.setGoogleGameProvider(new NPGoogleGame(applicationContext));
        NPNaverChannel naverChannel = new NPNaverChannel(applicationContext);
        providerManager.registerProvider(NXToyLoginType.LoginTypeNaver.getValue(), naverChannel);
        providerManager.registerProvider(NXToyLoginType.LoginTypeNaverChannel.getValue(), naverChannel);
        // When the Daum plugin can't be built, its login type stays unregistered and login with it
        // answers LOGIN_TYPE_NOT_SUPPORTED.
        try {
            providerManager.registerProvider(NXToyLoginType.LoginTypeDaumChannel.getValue(), new NPDaum(applicationContext));
        } catch (Exception e) {
            ToyLog.d("Daum channel login is off: " + e.getMessage());
        }
    }

    /**
     * The NX ID plugin, given the current session.
     */
    private NPNexonCom getNexonCom() {
        // The cast holds because registerProviders puts an NPNexonCom under this login type.
        NPNexonCom nexonCom = (NPNexonCom) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue());
        // The current session goes to the plugin as JSON on every use, so the plugin works with
        // the session as it is now.
        nexonCom.setExtraData(NXJsonUtil.toJsonString(NXToySessionManager.getInstance().getSession()));
        return nexonCom;
    }

    public void NXLogin(Activity activity, String id, String password, NPListener listener) {
        // The String password becomes UTF-8 bytes for the byte-array overload.
        NXLogin(activity, id, password.getBytes(StandardCharsets.UTF_8), listener);
    }

    public void NXLogin(Activity activity, String id, byte[] password, final NPListener listener) {
        getNexonCom().nexonComLogin(activity, id, password, NXToySessionManager.getInstance().getSession().copy(), new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String message, Bundle data) {
                // No Bundle: the plugin failed before a server answer, so only its code and
                // message reach completeLogin, with no session.
                if (data == null) {
                    completeLogin(activity, loginResult(errorCode, message), null, listener);
                    return;
                }
                // The plugin returns the Bolt result and the new session as JSON strings under two
                // keys; both are parsed back here.
                NXToyLoginResult result = NXJsonUtil.fromObject(data.getString(NPNexonCom.KEY_TOY_RESULT), NXToyLoginResult.class);
                completeLogin(activity, result, NXJsonUtil.fromObject(data.getString(NPNexonCom.KEY_TOY_SESSION), NXToySession.class), listener);
            }
        });
    }

    /**
     * Signs in with an account and an access token that the game got from its own Kakao SDK.
     */
    public void loginForKakao(Activity activity, String kakaoUserID, String kakaoAccessToken, NPListener listener) {
        // The Kakao user id and access token go into the sign-in as its user id and password.
        signIn(activity, NXToyLoginType.LoginTypeKakao.getValue(), kakaoUserID, kakaoAccessToken, null, listener);
    }

    /**
     * Shows the login picker with the login types of the options, else of the service.
     */
    public void login(Activity activity, NPListener listener) {
        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        // A null list becomes empty, so the picker always gets a list.
        List<Integer> loginTypes = preferences.getDefaultLoginTypeList();
        NXPLoginSelectDialog dialog = NXPLoginSelectDialog.newInstance(activity,
                loginTypes == null ? new ArrayList<Integer>() : loginTypes, LOGIN_UI_TYPE_TPA.equals(preferences.getLoginUIType()));
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NXPLoginSelectDialog.TAG);
    }

    /**
     * Logs in with one login type: a guest, the NX ID dialog, or the provider's sign-in, then the
     * Bolt server's.
     */
    public void login(final Activity activity, final int loginType, final NPListener listener) {
        // A guest needs no provider: the sign-in goes with no user id and an empty password.
        if (loginType == NXToyLoginType.LoginTypeGuest.getValue()) {
            signIn(activity, loginType, null, "", null, listener);
            return;
        }
        NPAuthPlugin plugin = NXPProviderManager.getInstance().getProvider(loginType);
        // An unregistered type goes through completeLogin with an error code, so the session is
        // left as it was.
        if (plugin == null) {
            completeLogin(activity, loginResult(LOGIN_TYPE_NOT_SUPPORTED, "Login type not supported."), null, listener);
        } else if (plugin instanceof NPNexonCom) {
            // The NX ID plugin runs its own dialog and Bolt sign-in and returns the result and
            // session, so the Bundle is read directly, as in NXLogin.
            getNexonCom().login(activity, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String message, Bundle data) {
                    NXToyLoginResult result = NXJsonUtil.fromObject(data.getString(NPNexonCom.KEY_TOY_RESULT), NXToyLoginResult.class);
                    completeLogin(activity, result, NXJsonUtil.fromObject(data.getString(NPNexonCom.KEY_TOY_SESSION), NXToySession.class), listener);
                }
            });
        } else {
            // Other providers give only their account; the Bolt sign-in below turns it into a game
            // session.
            plugin.login(activity, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String message, Bundle data) {
                    // A provider failure skips the server and reaches the game as a login result
                    // with the provider's code.
                    if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        completeLogin(activity, loginResult(errorCode, message), null, listener);
                        return;
                    }
                    String token = data.getString("KEY_ACCESSTOKEN");
                    // For Facebook the same access token is also sent as fbBizToken; for other
                    // types that field stays null.
                    String fbBizToken = loginType == NXToyLoginType.LoginTypeFaceBook.getValue() ? token : null;
                    signIn(activity, loginType, data.getString("KEY_ID"), token, fbBizToken, listener);
                }
            });
        }
    }

    /**
     * Signs in to the Bolt server with an account of the login type; a guest session binds it.
     */
    private void signIn(Activity activity, int loginType, String userId, String password, String fbBizToken, NPListener listener) {
        NXToySession current = NXToySessionManager.getInstance().getSession();
        // A guest session binds the new account to itself by sending its own npsn; any other
        // session sends "0" for a fresh sign-in. For example, a guest with npsn 12345 sends
        // "12345", and a Google session sends "0".
        String npsn = current.getType() == NXToyLoginType.LoginTypeGuest.getValue() ? String.valueOf(current.getNpsn()) : "0";
        signIn(activity, npsn, loginType, userId, password, fbBizToken, listener);
    }

    private void signIn(Activity activity, String npsn, final int loginType, final String userId, final String password, String fbBizToken, final NPListener listener) {
        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        final NXToySession current = NXToySessionManager.getInstance().getSession();
        // The two device UUIDs from preferences go with every sign-in.
        NXToySignInRequest request = new NXToySignInRequest(npsn, userId, password, preferences.getUUID(), preferences.getUUID2(),
                loginType, new NXToySignInRequestOptionalBody(activity, null, fbBizToken));
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The cast relies on the sign-in request answering with a NXToyLoginResult.
                NXToyLoginResult loginResult = (NXToyLoginResult) result;
                // The session is built for success and failure alike; completeLogin keeps all of
                // it on success and only its temporary login info on failure.
                NXToySession session = signedInSession(current, loginResult, loginType, userId);
                // what recoverUser and resolveAlreadyLoginedUser sign in with again
                HashMap<String, Object> tempUserLoginInfo = new HashMap<String, Object>();
                // The password is kept as the caller gave it; recoverUser hashes it again for an
                // NX ID email login.
                tempUserLoginInfo.put("id", userId);
                tempUserLoginInfo.put("pw", password);
                tempUserLoginInfo.put("loginType", loginType);
                session.setTempUserLoginInfo(tempUserLoginInfo);
                completeLogin(activity, loginResult, session, listener);
            }
        });
    }

    /**
     * The session of the account that a sign-in answered.
     */
    private static NXToySession signedInSession(NXToySession current, NXToyLoginResult loginResult, int loginType, String userId) {
        // A new session: the service id carries over from the current one; npsn, token and umKey
        // come from the server's answer.
        NXToySession session = new NXToySession();
        session.setServiceId(current.getServiceId());
        session.setNpsn(loginResult.result.npSN);
        session.setNPToken(loginResult.result.npToken);
        session.setUMKey(loginResult.result.umKey);
        session.setType(loginType);
        // The account id is the user id of the sign-in, null for a guest.
        session.setAccountId(userId);
        return session;
    }

    /**
     * Signs in again the account whose sign-in answered WITHDRAWAL_PROCESSING_BY_THE_USER, and
     * cancels its withdrawal.
     */
    public void recoverUser(Activity activity, final NPListener listener) {
        // Two sources, in order: the temporary login info a failed sign-in left, else the
        // session's game center id.
        final NXToySession current = NXToySessionManager.getInstance().getSession();
        Map<String, Object> loginInfo = current.getTempUserLoginInfo();
        NXToyBoltRequest request;
        final int loginType;
        final String userId;
        if (loginInfo != null) {
            // The login type went into the map as an Integer; reading it as a Number takes
            // whatever numeric type the saved session gives back.
            loginType = ((Number) loginInfo.get("loginType")).intValue();
            userId = (String) loginInfo.get("id");
            String password = (String) loginInfo.get("pw");
            // Only an NX ID login whose id is an email gets its password hashed here; other login
            // types send it as stored.
            if (loginType == NXToyLoginType.LoginTypeNXCom.getValue() && NXStringUtil.isValidEmail(userId)) {
                // as the sign-in sends it
                try {
                    // The hex HMAC-SHA256 of the password; if hashing throws, the password is sent
                    // unhashed.
                    password = NXCrypto.encodeHmacSha256ToHexString(NXCOM_CRYPTO_KEY, password);
                } catch (Exception e) {
                    ToyLog.e("Catch exception. message is " + e.getMessage());
                }
            }
            request = new NXToyRecoverUserRequest(userId, password, loginType, new NXToySignInRequestOptionalBody(activity, (String) loginInfo.get("email"), null));
        } else if (NXStringUtil.isNotNull(current.getGcId())) {
            loginType = NXToyLoginType.LoginTypeGameCenter.getValue();
            userId = current.getGcId();
            // Game center recovery sends only the game center id and its login type, no password.
            request = new NXToyRecoverUserWithGcidRequest(userId, loginType, new NXToySignInRequestOptionalBody(activity, null, null));
        } else {
            // Neither source: the game gets INVALID_ARGS and no request is sent.
            completeLogin(activity, loginResult(NXToyErrorCode.INVALID_ARGS.getCode(), "No withdrawn account to recover."), null, listener);
            return;
        }
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                NXToyLoginResult loginResult = (NXToyLoginResult) result;
                // As in signIn, the recovered account's session keeps the current service id and
                // takes the server's npsn and token.
                NXToySession session = signedInSession(current, loginResult, loginType, userId);
                completeLogin(activity, loginResult, session, listener);
            }
        });
    }

    /**
     * The account that a guest tried to bind plays with its own game account: signs it in without
     * binding, leaving the guest.
     */
    public void resolveAlreadyLoginedUser(Activity activity, NPListener listener) {
        // The account that a guest's binding sign-in tried to use, saved by completeLogin when
        // that sign-in failed.
        Map<String, Object> loginInfo = NXToySessionManager.getInstance().getSession().getTempUserLoginInfo();
        if (loginInfo == null) {
            completeLogin(activity, loginResult(NXToyErrorCode.INVALID_ARGS.getCode(), "No account to resolve."), null, listener);
            return;
        }
        // npsn "0" signs the account in on its own instead of binding it to the guest; no
        // fbBizToken is sent.
        signIn(activity, "0", ((Number) loginInfo.get("loginType")).intValue(), (String) loginInfo.get("id"), (String) loginInfo.get("pw"), null, listener);
    }

    /**
     * Saves the session of a successful sign-in; terms the account has not agreed to yet must be
     * agreed before the login completes. On failure only its temporary login info is kept, for
     * recoverUser and resolveAlreadyLoginedUser.
     */
    private void completeLogin(Activity activity, final NXToyLoginResult result, NXToySession session, final NPListener listener) {
        final NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        // Every login result is tagged Login, whichever call made it.
        result.requestTag = NXToyRequestTag.Login.getValue();
        if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
            // the SNS connections are another account's
            if (sessionManager.getSession().getNpsn() != session.getNpsn()) {
                sessionManager.snsAllDisable();
            }
            // The session is set before the terms notice, so the agreement runs under the new
            // account.
            sessionManager.setSession(session);
            if (result.result.terms != null) {
                // With terms pending, the login answer waits for the notice; the true flag is
                // passed to the terms manager as it stands.
                NXPTermsManager.getInstance().show(activity, result.result.terms, true, new NPListener() {
                    @Override
                    public void onResult(NXToyResult termsResult) {
                        // A refused or failed agreement removes the new session, and the game gets
                        // the terms result instead of the login result.
                        if (termsResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            sessionManager.removeSession();
                            answer(listener, termsResult);
                            return;
                        }
                        // the agreement renewed the token in memory
                        sessionManager.saveSession();
                        // The game sees the renewed token in the login result it receives.
                        result.result.npToken = sessionManager.getSession().getNptoken();
                        setPoliciesOfAgreedTerms(activity, result, listener);
                    }
                });
                return;
            }
            // With no terms, the default push policy is requested without a listener, so the login
            // answer does not wait for it.
            NXPPolicyManager.getInstance().setDefaultPushPolicyIfNotRegistered(applicationContext, null);
        } else if (session != null && session.getTempUserLoginInfo() != null) {
            sessionManager.getSession().setTempUserLoginInfo(session.getTempUserLoginInfo());
            sessionManager.saveSession();
        }
        answer(listener, result);
    }

    public void showTermsOfAgree(Activity activity, NPListener listener) {
        NXPTermsManager.getInstance().showPreAgreement(activity, listener);
    }

    private static NXToyLoginResult loginResult(int errorCode, String errorText) {
        // errorText and errorDetail both carry the same message.
        return result(new NXToyLoginResult(), errorCode, errorText);
    }

    public void getNexonSN(Activity activity, NPListener listener) {
        getNexonCom().getNexonSN(activity, listener);
    }

    /**
     * @param status true signs in to an outside provider with its own SDK, false on the NX web login
     */
    public void getNexonSN(Activity activity, boolean status, NPListener listener) {
        // true goes through the provider's own SDK; false opens the NX web login.
        if (status) {
            getNexonCom().getNexonSN(activity, listener);
        } else {
            getNexonCom().getNexonSNFromWeb(activity, listener);
        }
    }

    public void getNexonSNByNaverChannel(Activity activity, final NPListener listener) {
        // The cast holds because the Naver plugin is registered under this type.
        NPNaverChannel naverChannel = (NPNaverChannel) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNaverChannel.getValue());
        naverChannel.signIn(activity, new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(@NonNull NXPProviderAuthenticationInfo info) {
                requestNexonSN(info, listener);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // A Naver failure is turned into a NXToyNexonSNResult tagged GetNexonSN, with the
                // message as both text and detail.
                answer(listener, new NXToyNexonSNResult(errorCode, errorMessage, errorMessage, NXToyRequestTag.GetNexonSN.getValue()));
            }
        });
    }

    /**
     * The NX SN of the provider account that the last getNexonSN signed in with, with no screen.
     */
    public void loginByLastNexonSN(Activity activity, NPListener listener) {
        // Kept by the NX ID plugin from its last getNexonSN sign-in; null when there was none.
        NXPProviderAuthenticationInfo info = getNexonCom().getLastAuthenticationInfo();
        if (info == null) {
            String message = "No NX SN sign-in to repeat.";
            answer(listener, new NXToyNexonSNResult(NXToyErrorCode.INVALID_ARGS.getCode(), message, message, NXToyRequestTag.GetNexonSN.getValue()));
            return;
        }
        requestNexonSN(info, listener);
    }

    private void requestNexonSN(NXPProviderAuthenticationInfo info, final NPListener listener) {
        // The provider's login type and id, plus the Facebook biz token and Naver token when the
        // provider gave them.
        NXToyGetNexonSNByMembershipIdRequest request = new NXToyGetNexonSNByMembershipIdRequest(info.getLoginType(),
                info.getId(), info.getFbBizToken(), info.getNaverAccessToken());
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Success is converted with the dialog's converter; a failure keeps the server's
                // error fields.
                NXToyResult nexonSNResult = result.errorCode == NXToyErrorCode.SUCCESS.getCode()
                        ? NPGetNexonSNDialog.convertToNexonSNResult((NXToyGetNexonSNByMembershipIdResult) result)
                        : new NXToyNexonSNResult(result.errorCode, result.errorText, result.errorDetail, 0);
                // Set after the choice, so both branches answer tagged GetNexonSN, overwriting the
                // 0 the failure branch built.
                nexonSNResult.requestTag = NXToyRequestTag.GetNexonSN.getValue();
                answer(listener, nexonSNResult);
            }
        });
    }

    public void setCountry(NXLocale.COUNTRY country) {
        // A null country is only logged; nothing changes and the caller is not told.
        if (country == null) {
            ToyLog.d("setCountry param is null");
            return;
        }
        NXToyLocaleManager.getInstance(applicationContext).setCountry(country);
    }

    public NXLocale.COUNTRY getCountry() {
        return NXToyLocaleManager.getInstance(applicationContext).getCountry();
    }

    public String getCountryLetterCode() {
        // Read from the common preferences rather than the locale manager.
        return NXToyCommonPreferenceController.getInstance().getCountry();
    }

    public void setLocale(NXLocale.LOCALE locale) {
        // As with setCountry, a null locale is only logged.
        if (locale == null) {
            ToyLog.d("setLocale param is null");
            return;
        }
        NXToyLocaleManager.getInstance(applicationContext).setLocale(locale);
    }

    public NXLocale.LOCALE getLocale() {
        return NXToyLocaleManager.getInstance(applicationContext).getLocale();
    }

    public void setOptions(NPOptions options) {
        NPOptionManager.getInstance().setOptions(options);
    }

    public NPOptions getOptions() {
        return NPOptionManager.getInstance().getOptions();
    }

    public void getAdvertisingId(NPListener listener) {
        NXAdsUtil.getAdvertisingId(applicationContext, listener);
    }

    public String getUUID() {
        return NXToyCommonPreferenceController.getInstance().getUUID();
    }

    public boolean sendFunnel(String stateCode) {
        // The no-params overload sends null params.
        return NXLog.getInstance().sendFunnel(stateCode, null);
    }

    public boolean sendFunnel(String stateCode, String params) {
        return NXLog.getInstance().sendFunnel(stateCode, params);
    }

    public boolean sendNXLog(String packet, String referer) {
        return NXLog.getInstance().sendNXLog(packet, referer);
    }

    public boolean sendLog(String packet, String referer) {
        // The enqueue methods queue the log in NXLog; the boolean is NXLog's answer, returned as
        // it is.
        return NXLog.getInstance().enqueueLog(packet, referer);
    }

    public boolean sendOnlyOnceLog(String packet, String referer) {
        return NXLog.getInstance().enqueueLogOnlyOnce(packet, referer);
    }

    public boolean sendStageLog(int stageCode, String referer) {
        return NXLog.getInstance().enqueueStageLog(stageCode, referer);
    }

    public boolean sendErrorLog(int errorCode, String errorState) {
        return NXLog.getInstance().enqueueErrorLog(errorCode, errorState);
    }

    public void setNexonAnalyticsUserInfo(String uuid, String sessionKey) {
        NXLog.getInstance().setUserInfo(uuid, sessionKey);
    }

    /**
     * Ends the session's token on the server; the session here ends whatever the server answers.
     */
    public void logout(final NPListener listener) {
        // The session is removed whatever the server answers, so a failed logout still logs out
        // here; the listener gets the server's result.
        NXToyRequestPostman.getInstance().postRequest(new NXToyLogoutRequest(), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                endSession();
                answer(listener, result);
            }
        });
    }

    /**
     * The session's provider plugin logs out and the local session is removed. The session's
     * answers are decrypted with its npsn, so this runs after the server answered.
     */
    private void endSession() {
        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        // The plugin of the session's login type; a guest or no one signed in has none, so no
        // provider logout happens.
        NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(sessionManager.getSession().getType());
        if (provider != null) {
            // The provider logout takes no listener and is not awaited before the session is
            // removed.
            provider.logout(applicationContext, null);
        }
        sessionManager.removeSession();
    }

    /**
     * -1 (LoginTypeNotLogined) when no one is signed in.
     */
    public int getLoginType() {
        // Read from the shared session, so it changes as soon as a login or logout sets it.
        return NXToySessionManager.getInstance().getSession().getType();
    }

    /**
     * Gives an NXToyUserInfoResult.
     */
    public void getUserInfo(NPListener listener) {
        post(new NXToyGetUserInfoRequest(), listener);
    }

    /**
     * Withdraws the signed-in account; on success the session ends as on logout.
     */
    public void unregisterService(final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyUnregisterServiceRequest(), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Only a successful withdrawal ends the session; on failure the user stays signed
                // in.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    endSession();
                }
                answer(listener, result);
            }
        });
    }

    /**
     * True for the codes that mean the session's sign-in is no longer good, so the game must sign
     * in again.
     */
    public boolean isAuthCrashError(int errorCode) {
        // Any other code, success included, gives false.
        return errorCode == NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode()
                || errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode();
    }

    /**
     * The game's first call: fetches the service's settings and keeps them for the parts that read
     * them. Gives an NXToyServiceInfoResult.
     */
    public void enterToy(Activity activity, NPListener listener) {
        // enterToy only runs getServiceInfo; the Activity is not passed on.
        getServiceInfo(listener);
    }

    /**
     * Gives an NXToyServiceInfoResult; the settings are kept as enterToy keeps them.
     */
    public void getServiceInfo(final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyGetServiceInfoRequest(), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Settings are saved before the listener runs, so code in the callback already
                // reads the new values.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    saveServiceInfo(((NXToyServiceInfoResult) result).result);
                }
                answer(listener, result);
            }
        });
    }

    private static void saveServiceInfo(NXToyServiceInfoResult.ResultSet info) {
        // Each setting gets its own preference entry; structured ones are stored as JSON strings.
        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        preferences.setServiceClientId(info.serviceClientId);
        preferences.setServiceTitle(info.serviceTitle);
        preferences.setTermsApiVer(info.termsApiVer);
        preferences.setPolicyApiVer(info.policyApiVer);
        preferences.setUseMemberships(NXJsonUtil.toJsonString(info.useMemberships));
        preferences.setUseTPA(info.useTPA);
        preferences.setLoginUIType(info.loginUIType);
        // A missing ending banner or offerwall is stored as an empty string.
        preferences.setEndingBanner(info.endingBanner == null ? "" : NXJsonUtil.toJsonString(info.endingBanner));
        preferences.setOfferwall(info.offerwall == null ? "" : NXJsonUtil.toJsonString(info.offerwall));
        // Each base plate's array is stored under its own key.
        for (Map.Entry<String, JsonArray> basePlate : info.basePlates.entrySet()) {
            preferences.setBasePlate(basePlate.getKey(), NXJsonUtil.toJsonString(basePlate.getValue()));
        }
    }

    /**
     * Gives an NXToyLocatedCountryResult.
     */
    public void loadLocatedCountry(NPListener listener) {
        post(new NXToyLoadLocatedCountryRequest(), listener);
    }

    /**
     * Posts a request whose result goes to the listener as it is.
     */
    private static void post(NXToyBoltRequest request, final NPListener listener) {
        // The shortest path for requests whose result needs no handling: the postman's result goes
        // to answer as it is.
        NXToyRequestPostman.getInstance().postRequest(request, result -> answer(listener, result));
    }

    private static void answer(NPListener listener, NXToyResult result) {
        // Every answer in this class goes through here, so any listener may be null and the result
        // is then dropped.
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public void verifySecondPassword(Activity activity, NPListener listener) {
        showSecondPasswordDialog(activity, NXPSecondPasswordDialog.MODE_VERIFY, listener);
    }

    public void setupSecondPassword(Activity activity, NPListener listener) {
        showSecondPasswordDialog(activity, NXPSecondPasswordDialog.MODE_SETUP, listener);
    }

    private void showSecondPasswordDialog(Activity activity, int mode, NPListener listener) {
        // Setup and verify share the dialog; only the mode differs.
        NXPSecondPasswordDialog dialog = NXPSecondPasswordDialog.newInstance(activity, mode);
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NXPSecondPasswordDialog.TAG);
    }

    /**
     * Shows the rationale first when the system says a permission needs one, then the system's
     * prompt; the listener gets the answer once.
     */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode, String rationaleMessage, NPRuntimePermissionListener listener) {
        // A null array answers at once with empty arrays and never reaches the permission manager.
        if (permissions == null) {
            if (listener != null) {
                listener.onResult(requestCode, new String[0], new int[0]);
            }
            return;
        }
        NXRuntimePermissionManager.getInstance().requestPermissions(activity, permissions, requestCode, rationaleMessage, listener);
    }

    /**
     * Explains the permissions in the permission dialog, then shows the system's prompt; the
     * listener gets every permission of the info with its grant result.
     */
    public void requestPermissions(Activity activity, NXPRequestPermissionInfo permissionInfo, int requestCode, NPRuntimePermissionListener listener) {
        // The same early answer when there is no info or it has no permission map.
        if (permissionInfo == null || permissionInfo.getRequestPermissionsHashMap() == null) {
            if (listener != null) {
                listener.onResult(requestCode, new String[0], new int[0]);
            }
            return;
        }
        NXRuntimePermissionManager.getInstance().requestPermissions(activity, permissionInfo, requestCode, listener);
    }

    /**
     * Push service v1: turns the push agreement on (1) or off.
     */
    public void setPushAgreement(int status, NPListener listener) {
        // The int is handed as it is to the policy manager's v1 setter.
        NXPPolicyManager.getInstance().setPushPolicy(applicationContext, status, listener);
    }

    /**
     * Push service v2: the user's ad and night push policies, as an NXToyGetPushPolicyResult.
     */
    public void getPushPolicy(NPListener listener) {
        NXPPolicyManager.getInstance().getPushPolicy(applicationContext, listener);
    }

    public void setPushPolicy(NXPPushPolicies pushPolicies, NPListener listener) {
        // The v2 policies object picks the other setPushPolicy overload of the policy manager.
        NXPPolicyManager.getInstance().setPushPolicy(applicationContext, pushPolicies, listener);
    }

    /**
     * Push service v2: the ad and night push switches.
     */
    public void showPushMenu(Activity activity, NPListener listener) {
        NXPPolicyManager.getInstance().showPolicySettings(activity, listener);
    }

    /**
     * Push service v1: the push and SMS switches.
     */
    public void showPushNSmsSetting(Activity activity, NPListener listener) {
        NXPPolicyManager.getInstance().showPushNSmsSetting(activity, listener);
    }

    /**
     * Whether the user gets SMS, as an NXToyGetSmsEnabledResult.
     */
    public void getSmsEnabled(Activity activity, NPListener listener) {
        NXPPolicyManager.getInstance().getSmsEnabled(activity, listener);
    }

    /**
     * The funds-settlement policy before a purchase of the item: asks the birth month when the
     * policy needs it, then the item's confirmation. Gives an NXToyFundsSettlementPolicyResult.
     */
    public void showSettlementFund(Activity activity, String itemName, String itemPrice, NPListener listener) {
        // The overload with no product id passes null for it.
        NXPPolicyManager.getInstance().showFundsSettlement(activity, itemName, itemPrice, null, listener);
    }

    public void showSettlementFund(Activity activity, String itemName, String itemPrice, String productId, NPListener listener) {
        NXPPolicyManager.getInstance().showFundsSettlement(activity, itemName, itemPrice, productId, listener);
    }

    /**
     * Lets the user pick an app to send the title, the message and the URL to.
     */
    public void commonShare(Activity activity, String title, String message, String url) {
        // The dialog is added under NPShareDialog.TAG.
        NPShareDialog.newInstance(activity, title, message, url).showDialog(activity, NPShareDialog.TAG);
    }

    /**
     * After a login's terms notice, with policy API v2, the policies linked to the terms follow
     * the user's answers (the account's terms with its answers are the sign-up terms, those the
     * notice showed the displayed ones) before the login's result goes on. With v1 the agreement
     * itself handed the optional consent to the policies, and a user new to the Push server gets
     * its default push policies.
     */
    private void setPoliciesOfAgreedTerms(final Activity activity, final NXToyLoginResult loginResult, final NPListener listener) {
        // Whatever the policy calls answer, the game gets the login result; the policy result is
        // not passed on.
        final NPListener resultListener = new NPListener() {
            @Override
            public void onResult(NXToyResult policyResult) {
                answer(listener, loginResult);
            }
        };
        // Any policy API version other than 2 takes the v1 path: the default push policy, then the
        // login result.
        if (NXToyCommonPreferenceController.getInstance().getPolicyApiVer() != 2) {
            NXPPolicyManager.getInstance().setDefaultPushPolicyIfNotRegistered(applicationContext, resultListener);
            return;
        }
        NXPTermsManager.getInstance().getTermsList(new NPListener() {
            @Override
            public void onResult(NXToyResult termsListResult) {
                // If the terms list fails, the terms the notice showed stand in as the sign-up
                // terms, so the policy call still runs.
                List<NXToyTerm> signUpTerms = termsListResult.errorCode == NXToyErrorCode.SUCCESS.getCode()
                        ? ((NXToyTermsListResult) termsListResult).result.terms : loginResult.result.terms;
                // For example, an account with terms A and B whose notice showed only B sends A
                // and B as sign-up terms and B as displayed.
                NXPPolicyManager.getInstance().setAllEnabledPolicy(activity, signUpTerms, loginResult.result.terms, resultListener);
            }
        });
    }

    /**
     * Starts push: gives the listener 0 once this device's FCM token is kept or being made (the
     * bridge calls this pushInit). cycleRetry is NPFcmUtil's isSkipErrorDialog.
     */
    public void gcmInit(Activity activity, NPGCMListener listener, boolean cycleRetry, String senderID) {
        // A new NPFcmUtil is made for each call; the arguments go to initializeFCM in the same
        // order.
        new NPFcmUtil().initializeFCM(activity, listener, cycleRetry, senderID);
    }

    /**
     * Registers this device's FCM token for the signed-in user on the Push server.
     */
    public void registerPush(NPListener listener) {
        // The application context is used, so the registration does not depend on any screen.
        NXPPush.register(applicationContext, listener);
    }

    public void unregisterPush(NPListener listener) {
        NXPPush.unregister(applicationContext, listener);
    }

    public void dispatchLocalPush(Activity activity, NPNotificationData notificationData) {
        // The Activity serves only as a Context; the manager stores its ids through the
        // application context.
        NPLocalPushManager.dispatch(activity, notificationData);
    }

    public void cancelLocalPush(Activity activity, int notificationID) {
        // Cancels the alarm of this id and removes it from the waiting set.
        NPLocalPushManager.cancel(activity, notificationID);
    }

    public void cancelAllLocalPush(Activity activity) {
        // Cancels each id still in the waiting set.
        NPLocalPushManager.cancelAll(activity);
    }

    // ---- SNS connections and friends, Facebook, the game platform

    /**
     * Signs in to the provider of the login type and links its account to the signed-in game
     * account. A guest may connect one only where the game's settings allow it.
     */
    public void snsConnect(Activity activity, final int socialType, final NPListener listener) {
        final NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(socialType);
        // The guest check comes first, so a guest asking for an unsupported type gets the guest
        // message.
        if (getLoginType() == NXToyLoginType.LoginTypeGuest.getValue()
                && !NXPApplicationConfigManager.getInstance().isSupportSnsConnectWithGuest()) {
            answer(listener, new NXToyResult(LOGIN_TYPE_NOT_SUPPORTED, "A guest can't connect an SNS account.", ""));
        } else if (provider == null) {
            answer(listener, new NXToyResult(LOGIN_TYPE_NOT_SUPPORTED, "Login type not supported.", ""));
        } else {
            // The provider signs in first; its failure reaches the game with the provider's code
            // and message, and no server request is sent.
            provider.login(activity, (errorCode, message, data) -> {
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    answer(listener, new NXToyResult(errorCode, message, message));
                    return;
                }
                // The provider's id and access token, from the Bundle keys the plugins use, link
                // the account on the server.
                NXToyRequestPostman.getInstance().postRequest(new NXToySnsConnectRequest(socialType,
                        data.getString("KEY_ID"), data.getString("KEY_ACCESSTOKEN")), result -> {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        // The session flag is set only when the server accepted the link.
                        NXToySessionManager.getInstance().setSnsEnable(socialType, true);
                    }
                    answer(listener, result);
                });
            });
        }
    }

    /**
     * Unlinks the provider's account from the game account, then signs out of the provider.
     */
    public void snsDisconnect(Activity activity, final int socialType, final NPListener listener) {
        final NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(socialType);
        if (provider == null) {
            answer(listener, new NXToyResult(LOGIN_TYPE_NOT_SUPPORTED, "Login type not supported.", ""));
            return;
        }
        // The server unlink comes first; provider logout and the flag change only follow its
        // success, so on failure the provider stays signed in.
        NXToyRequestPostman.getInstance().postRequest(new NXToySnsDisconnectRequest(socialType), result -> {
            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                provider.logout(applicationContext, null);
                NXToySessionManager.getInstance().setSnsEnable(socialType, false);
            }
            answer(listener, result);
        });
    }

    /**
     * Gives an NXToySnsConnectionStatusResult: the session's flag of each provider's login type.
     */
    public void getSnsConnectionStatus(Activity activity, NPListener listener) {
        NXToySnsConnectionStatusResult result = new NXToySnsConnectionStatusResult();
        // Built locally with no request: one entry per registered login type. Naver's shared
        // plugin gives the same flag under both of its types.
        for (int type : NXPProviderManager.getInstance().getLoginTypes()) {
            result.result.snsStatus.put(type, NXToySessionManager.getInstance().getSnsEnable(type));
        }
        answer(listener, result);
    }

    /**
     * Gives an NXToySnsUserInfoResult of the account signed in to the provider.
     */
    public void getSnsUserInfo(final int socialType, Activity activity, final NPListener listener) {
        NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(socialType);
        if (provider == null) {
            answer(listener, new NXToyResult(LOGIN_TYPE_NOT_SUPPORTED, "Login type not supported.", ""));
            return;
        }
        // The user info request goes through the provider with the application context.
        provider.getUserInfo(applicationContext, (errorCode, message, data) -> {
            NXToySnsUserInfoResult result = new NXToySnsUserInfoResult();
            // snsType is set before the callback data is read, so even a failed result names its
            // provider.
            result.result.snsType = socialType;
            if (data != null) {
                result.result.id = data.getString("KEY_ID");
                result.result.email = data.getString("KEY_EMAIL");
            }
            // The provider's code and message are applied whether or not data came back.
            answer(listener, result(result, errorCode, message));
        });
    }

    /**
     * Gives an NXToySnsTokenListResult with the token of each provider signed in now.
     */
    public void getSnsTokenList(Activity activity, final NPListener listener) {
        final NXToySnsTokenListResult result = new NXToySnsTokenListResult();
        NXPProviderManager providerManager = NXPProviderManager.getInstance();
        final List<Integer> types = new ArrayList<>();
        List<NPAuthPlugin> providers = new ArrayList<>();
        for (int type : providerManager.getLoginTypes()) {
            NPAuthPlugin provider = providerManager.getProvider(type);
            // a plugin registered under two login types answers once
            if (provider.isConnected() && !providers.contains(provider)) {
                providers.add(provider);
                types.add(type);
            }
        }
        // A one-element array so the callbacks can count down a shared value.
        final int[] pending = {providers.size()};
        // With no connected provider the answer goes at once, and the loop below does not run.
        if (pending[0] == 0) {
            answer(listener, result);
        }
        for (int i = 0; i < providers.size(); i++) {
            final int type = types.get(i);
            providers.get(i).getAccessToken(applicationContext, (errorCode, message, data) -> {
                // Callbacks may come back on other threads, so adding a token and counting down
                // happen under the result's lock. The answer is sent once, by the last callback.
                synchronized (result) {
                    // A failed or empty token is left out, but it still counts down. For example,
                    // with Google and Naver connected and Google failing, the answer goes after
                    // both, with only Naver's token.
                    if (errorCode == NXToyErrorCode.SUCCESS.getCode() && data != null) {
                        NXToySnsTokenListResult.SnsToken token = new NXToySnsTokenListResult.SnsToken();
                        token.snsType = type;
                        token.accessToken = data.getString("KEY_ACCESSTOKEN");
                        token.secretToken = data.getString("KEY_SECRETTOKEN");
                        result.result.tokens.add(token);
                    }
                    if (--pending[0] == 0) {
                        answer(listener, result);
                    }
                }
            });
        }
    }

    /**
     * Gives an NXToyFriendsResult: a page of the friends, through every provider account linked to
     * the game account, who play the game. token is the nextToken of the page before.
     */
    public void getFriends(int size, String token, NPListener listener) {
        // A null snsType asks for friends through every linked provider.
        post(new NXToyGetFriendsRequest(null, size, token), listener);
    }

    /**
     * As getFriends(size, token, listener), through the linked account of one login type.
     */
    public void getFriends(int snsType, int size, String token, NPListener listener) {
        post(new NXToyGetFriendsRequest(snsType, size, token), listener);
    }

    private NPFacebook getFacebook() {
        // The cast holds because registerProviders puts an NPFacebook under this type.
        return (NPFacebook) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeFaceBook.getValue());
    }

    private static <T extends NXToyResult> T result(T result, int errorCode, String message) {
        // Sets the error fields on any result type and returns it, so a typed result can be built
        // and answered in one expression.
        result.errorCode = errorCode;
        result.errorText = message;
        result.errorDetail = message;
        return result;
    }

    public void fbLogPurchase(double purchaseAmount, String currency, String parametersJson) {
        getFacebook().logPurchase(purchaseAmount, currency, parametersJson);
    }

    public void fbLogEvent(String eventName) {
        // The Facebook logging overloads fill the arguments they lack with null.
        getFacebook().logEvent(eventName, null, null);
    }

    public void fbLogEvent(String eventName, String parametersJson) {
        getFacebook().logEvent(eventName, null, parametersJson);
    }

    public void fbLogEvent(String eventName, double valueToSum) {
        getFacebook().logEvent(eventName, valueToSum, null);
    }

    public void fbLogEvent(String eventName, double valueToSum, String parametersJson) {
        getFacebook().logEvent(eventName, valueToSum, parametersJson);
    }

    public void fbActivateApp() {
        // activateApp and deactivateApp are passed straight to the plugin.
        getFacebook().activateApp();
    }

    public void fbDeactivateApp() {
        getFacebook().deactivateApp();
    }

    public void fbSetIsDebugEnabled(boolean isEnabled) {
        getFacebook().setIsDebugEnabled(isEnabled);
    }

    /**
     * Gives an NXToyDeferredAppLinkResult; its targetUrl is null when no link brought the user.
     */
    public void fbFetchDeferredAppLink(Activity activity, final NPListener listener) {
        getFacebook().fetchDeferredAppLink(applicationContext, (errorCode, message, data) -> {
            NXToyDeferredAppLinkResult result = new NXToyDeferredAppLinkResult();
            // No Bundle leaves targetUrl null; the code and message still come from the callback.
            result.result.targetUrl = data == null ? null : data.getString("KEY_TARGET_URL");
            answer(listener, result(result, errorCode, message));
        });
    }

    /**
     * Shows Facebook's share dialog; the bridge calls this off the UI thread.
     */
    public void fbShare(final Activity activity, final String title, final String description, final String url, final String imageUrl, final NPListener listener) {
        // The share dialog is posted to the UI thread, and its outcome is answered as a plain
        // NXToyResult.
        activity.runOnUiThread(() -> getFacebook().share(activity, title, description, url, imageUrl,
                (errorCode, message, data) -> answer(listener, new NXToyResult(errorCode, message, message))));
    }

    /**
     * Gives an NXToyFriendsResult: the first page of the Facebook friends who play the game, or
     * the next page when next is not 0.
     */
    public void fbGetFriends(int next, final NPListener listener) {
        // Any non-zero next asks the plugin for the following page; 0 asks for the first.
        getFacebook().getFriends(applicationContext, next != 0, (errorCode, message, hasNext, data) -> {
            NXToyFriendsResult result = new NXToyFriendsResult();
            if (data != null) {
                // The friends come as one JSON array string, parsed into Friend objects and
                // appended.
                result.result.friends.addAll(Arrays.asList(NXJsonUtil.fromObject(data.getString("KEY_FRIENDS"), NXToyFriendsResult.Friend[].class)));
            }
            // hasNext is set whether or not data came back.
            result.result.hasNext = hasNext;
            answer(listener, result(result, errorCode, message));
        });
    }

    /**
     * Asks the user for more Facebook permissions; gives an NXToyFacebookPermissionResult.
     */
    public void fbAddPermission(Activity activity, List<String> permissions, int audience, final NPListener listener) {
        getFacebook().addPermissions(activity, permissions, audience, (errorCode, message, data) -> {
            NXToyFacebookPermissionResult result = new NXToyFacebookPermissionResult();
            if (data != null) {
                // The granted permissions are read from the Bundle as a string list.
                result.result.grantedPermissions = data.getStringArrayList("KEY_PERMISSIONS");
            }
            answer(listener, result(result, errorCode, message));
        });
    }

    public void connectGamePlatform(Activity activity, NPListener listener) {
        NXPGameCenterManager.getInstance().connect(activity, listener);
    }

    public void disconnectGamePlatform(Activity activity, NPListener listener) {
        // The Activity is not passed; disconnect takes only the listener.
        NXPGameCenterManager.getInstance().disconnect(listener);
    }

    /**
     * Logs out of the game platform with the game's last Activity.
     */
    public void logoutGamePlatform(NPListener listener) {
        // There is no Activity parameter, so the last one seen by getInstance is used, or null if
        // it has been collected.
        NXPGameCenterManager.getInstance().logout(lastActivity.get(), listener);
    }

    public boolean isEnableGamePlatform() {
        // Asks the game center manager whether it is connected.
        return NXPGameCenterManager.getInstance().isConnected();
    }

    public void showAchievement(Activity activity, NPListener listener) {
        NXPGameCenterManager.getInstance().showAchievement(activity, listener);
    }

    public void setStepsAchievement(Activity activity, String achievementID, int steps) {
        // The calls without Immediate take no listener; the Immediate ones answer through one.
        NXPGameCenterManager.getInstance().setStepsAchievement(activity, achievementID, steps);
    }

    public void setStepsAchievementImmediate(Activity activity, String achievementID, int steps, NPListener listener) {
        NXPGameCenterManager.getInstance().setStepsAchievementImmediate(activity, achievementID, steps, listener);
    }

    public void unlockAchievement(Activity activity, String achievementID) {
        NXPGameCenterManager.getInstance().unlockAchievement(activity, achievementID);
    }

    public void unlockAchievementImmediate(Activity activity, String achievementID, NPListener listener) {
        NXPGameCenterManager.getInstance().unlockAchievementImmediate(activity, achievementID, listener);
    }

    public void incrementAchievement(Activity activity, String achievementID, int numSteps) {
        NXPGameCenterManager.getInstance().incrementAchievement(activity, achievementID, numSteps);
    }

    public void incrementAchievementImmediate(Activity activity, String achievementID, int numSteps, NPListener listener) {
        NXPGameCenterManager.getInstance().incrementAchievementImmediate(activity, achievementID, numSteps, listener);
    }

    public void loadAchievementData(Activity activity, boolean forceReload, NPListener listener) {
        NXPGameCenterManager.getInstance().loadAchievementData(activity, forceReload, listener);
    }

    public void showAllLeaderBoard(Activity activity, NPListener listener) {
        NXPGameCenterManager.getInstance().showAllLeaderBoard(activity, listener);
    }

    public void showLeaderBoard(Activity activity, String leaderBoardID, NPListener listener) {
        NXPGameCenterManager.getInstance().showLeaderBoard(activity, leaderBoardID, listener);
    }

    public void submitScore(Activity activity, String leaderboardID, long score) {
        NXPGameCenterManager.getInstance().submitScore(activity, leaderboardID, score);
    }

    public void submitScoreImmediate(Activity activity, String leaderboardID, long score, NPListener listener) {
        NXPGameCenterManager.getInstance().submitScoreImmediate(activity, leaderboardID, score, listener);
    }

    public void loadCurrentPlayerLeaderboardScore(Activity activity, String leaderBoardID, int timeSpan, int leaderboardCollection, NPListener listener) {
        NXPGameCenterManager.getInstance().loadCurrentPlayerLeaderboardScore(activity, leaderBoardID, timeSpan, leaderboardCollection, listener);
    }

    public void screenCapture(Activity activity, NPListener listener) {
        // Screen capture also goes through the game center manager.
        NXPGameCenterManager.getInstance().screenCapture(activity, listener);
    }

    public void getPlayerStats(boolean forceReload, NPListener listener) {
        NXPGameCenterManager.getInstance().getPlayerStats(forceReload, listener);
    }

    /**
     * The host activity's onActivityResult hands on here, for the SDK's screens that answer
     * through it (the store's purchase screen).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Callbacks are registered by request code in this manager; billingPayment registers the
        // store's purchase handler before it starts a payment.
        NPActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gives an NXToyBillingResult with one product per id: valid for those the store sells.
     */
    public void billingRequestProducts(List<String> productIds, final NPListener listener) {
        // Products are set even when the store gave an error; the error fills the result's error
        // fields.
        Billing.requestProducts(productIds, (products, error) -> {
            NXToyBillingResult result = billingResult(error);
            result.result.products = products;
            answer(listener, result);
        });
    }

    /**
     * Pays through the order: issue, the store's purchase screen, delivery. Gives an
     * NXToyBillingResult with the transaction; its error when it failed. The payment is the
     * signed-in user's unless the game names one.
     */
    public void billingPayment(NXPPaymentInfo paymentInfo, Activity activity, final NPListener listener) {
        // A payment with no user id is charged to the signed-in npsn.
        if (NXStringUtil.isNull(paymentInfo.getUserId())) {
            paymentInfo.setUserId(billingUserId());
        }
        // Registered before the purchase screen opens, so the screen's onActivityResult for
        // REQUEST_CODE_PURCHASE reaches the store's handler.
        NPActivityResultManager.getInstance().registerActivityResultCallback(Constants.REQUEST_CODE_PURCHASE, NexonStore::handleActivityResult);
        Billing.requestPayment(paymentInfo, activity, transaction -> {
            // The transaction's error decides the result's code; with no error the result keeps a
            // new result's defaults.
            NXToyBillingResult result = billingResult(transaction.getError());
            result.result.transaction = transaction;
            answer(listener, result);
        });
    }

    /**
     * Delivers the signed-in user's purchases that were paid but not delivered, with no screen.
     */
    public void billingRestore(NPListener listener) {
        // No Activity and no forced restore; the user is the signed-in npsn.
        Billing.restore(null, false, billingUserId(), transactions -> onRestored(transactions, listener));
    }

    /**
     * As billingRestore(listener); a forced restore holds the activity under the loading bar
     * until it is done.
     */
    public void billingRestore(Activity activity, boolean restoreForce, NPListener listener) {
        Billing.restore(activity, restoreForce, billingUserId(), transactions -> onRestored(transactions, listener));
    }

    private static void onRestored(List<com.callalin.platform.store.billing.Transaction> transactions, NPListener listener) {
        // A restore answer carries only its transactions; no error fields are set.
        NXToyBillingResult result = new NXToyBillingResult();
        result.result.transactions = transactions;
        answer(listener, result);
    }

    private static String billingUserId() {
        // The npsn as a decimal string is the billing user id.
        return String.valueOf(NXToySessionManager.getInstance().getSession().getNpsn());
    }

    private static NXToyBillingResult billingResult(com.callalin.platform.store.billing.Error error) {
        NXToyBillingResult result = new NXToyBillingResult();
        // A null error leaves the fields as a new result has them.
        if (error != null) {
            result.errorCode = error.getCode();
            result.errorText = error.getMessage();
            result.errorDetail = error.getDescription();
        }
        return result;
    }

    public void showCustomerService(Activity activity, Map<String, Object> params) {
        NXToyPlateManager.getInstance().showCustomerService(activity, params);
    }

    public void showCustomerService(Activity activity, Map<String, Object> params, NPPlateListener listener) {
        NXToyPlateManager.getInstance().showCustomerService(activity, params, listener);
    }

    /**
     * The help center is the customer-service plate.
     */
    public void showHelpCenter(Activity activity, Map<String, Object> params) {
        // Same call as the two-argument showCustomerService.
        NXToyPlateManager.getInstance().showCustomerService(activity, params);
    }

    public void showPlate(Activity activity, int plateType, Map<String, Object> params, NPPlateListener listener) {
        NXToyPlateManager.getInstance().showPlate(activity, plateType, params, listener);
    }

    public void showPlate(Activity activity, int plateType, Map<String, Object> params, NPCloseListener closeListener,
                          NPListener dataBackupListener, NPListener dataRestoreListener, NPPlateListener plateListener) {
        NXToyPlateManager.getInstance().showPlate(activity, plateType, params, closeListener, dataBackupListener, dataRestoreListener, plateListener);
    }

    /**
     * The signed-in account's screen, once the server has given its user info; the listener gets
     * that NXToyUserInfoResult, or the server's error when no one is signed in.
     */
    public void showAccountMenu(final Activity activity, final NPListener listener) {
        // The user info request comes first; only success opens the screen, with a title from the
        // locale manager's strings.
        getUserInfo(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyPlateManager.getInstance().showMyAccount(activity, NXToyLocaleManager.getInstance().getString(R.string.npres_account_menu_title));
                }
                // The listener gets the user info result in both cases; it does not wait for the
                // screen.
                answer(listener, result);
            }
        });
    }

    /**
     * Shows the signed-in account's migration token, or the server's error; the listener gets the
     * NXToyMGTokenResult when the screen closes.
     */
    public void showDataBackup(final Activity activity, final NPListener listener) {
        // The token is fetched first; success shows it, and a failure shows the error text in the
        // same dialog.
        NXToyRequestPostman.getInstance().postRequest(new NXToyGetMGTokenRequest(), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                NPDataBackupDialog dialog = result.errorCode == NXToyErrorCode.SUCCESS.getCode()
                        ? NPDataBackupDialog.newInstance(activity, null, ((NXToyMGTokenResult) result).result.mgToken)
                        : NPDataBackupDialog.newInstanceForDescription(activity, null, result.errorText);
                // The dialog holds the listener and the result and answers when it closes.
                dialog.setResultInfo(listener, result);
                dialog.showDialog(activity, NPDataBackupDialog.TAG);
            }
        });
    }

    /**
     * Shows the given migration token.
     */
    public void showDataBackup(Activity activity, String token, NPListener listener) {
        // No request: the result is built locally around the given token.
        NXToyMGTokenResult result = new NXToyMGTokenResult();
        result.result.mgToken = token;
        NPDataBackupDialog dialog = NPDataBackupDialog.newInstance(activity, null, token);
        dialog.setResultInfo(listener, result);
        dialog.showDialog(activity, NPDataBackupDialog.TAG);
    }

    public void showDataRestore(Activity activity, NPListener listener) {
        // The restore dialog takes the code from the user and answers the listener itself.
        NPDataRestoreDialog dialog = NPDataRestoreDialog.newInstance(activity, null);
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NPDataRestoreDialog.TAG);
    }

    /**
     * Restores the account of the given code, without a screen, once the server has found the code
     * good: as the restore screen does, a guest is logged out first.
     */
    public void showDataRestore(final Activity activity, final String token, final NPListener listener) {
        // Both paths answer through this wrapper, so every result, failures included, is tagged
        // DataRestore.
        final NPListener taggedListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                result.requestTag = NXToyRequestTag.DataRestore.getValue();
                answer(listener, result);
            }
        };
        // The code is checked on the server first; only a good code starts the restore.
        NXToyRequestPostman.getInstance().postRequest(new NXToyValidateMGTokenRequest(token), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NPDataRestoreDialog.dataRestoreByCode(activity, token, taggedListener);
                } else {
                    taggedListener.onResult(result);
                }
            }
        });
    }

    // Banners, promotions and web boards

    public void showBanner(Activity activity, int group, NPBannerListener listener) {
        // The banner manager is made with the application context; the Activity is only for
        // showing.
        NXBannerManager.getInstance(applicationContext).showBanner(activity, group, listener);
    }

    /**
     * Gives the group's NXToyBannerListResult as the server sends it.
     */
    public void getBanners(int group, NPListener listener) {
        NXBannerManager.getInstance(applicationContext).getBanners(group, listener);
    }

    public void showEndingBanner(Activity activity, NPEndingBannerListener listener) {
        NXBannerManager.getInstance(applicationContext).showEndingBanner(activity, listener);
    }

    /**
     * Promotions are built on the banners. A placement is the banner group whose number its id is;
     * its promotions are the group's banners (an NXToyBannerListResult), one of them picked at
     * random when asked.
     */
    public void getPromotion(Activity activity, String placementId, NPListener listener) {
        getPromotion(activity, placementId, false, listener);
    }

    public void getPromotion(Activity activity, String placementId, final boolean isRandom, final NPListener listener) {
        // A null group means the placement id was not a number and the listener was already
        // answered.
        Integer group = promotionGroup(placementId, listener);
        if (group == null) {
            return;
        }
        NXBannerManager.getInstance(applicationContext).getBanners(group, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // Only a successful random request is trimmed; otherwise the list passes as it
                // came.
                if (isRandom && result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    ArrayList<NXToyBanner> banners = ((NXToyBannerListResult) result).result.bannerList;
                    if (banners.size() > 1) {
                        // For example, with three banners nextInt(3) picks index 0, 1 or 2, and
                        // the result's list is cut down in place to that one banner.
                        NXToyBanner picked = banners.get(new Random().nextInt(banners.size()));
                        banners.clear();
                        banners.add(picked);
                    }
                }
                answer(listener, result);
            }
        });
    }

    /**
     * Shows the placement's promotions in the banner dialog. The listener gets the failure of the
     * banner list, or an NXToyCloseResult (screen "promotion") when the dialog is closed or left
     * through a banner.
     */
    public void showPromotion(Activity activity, String placementId, final NPListener listener) {
        // Same placement parsing as getPromotion; a bad id answers and stops here.
        Integer group = promotionGroup(placementId, listener);
        if (group == null) {
            return;
        }
        NXBannerManager.getInstance(applicationContext).showBanner(activity, group, new NPBannerListener() {
            @Override
            public void onFailed(NXToyResult result) {
                answer(listener, result);
            }

            @Override
            public void onDismissBanner() {
                // A dismissal is routed to the click handler, so both give the game the same close
                // result.
                onBannerClick(null, null);
            }

            @Override
            public void onBannerClick(Activity activity, String landInfo) {
                // The result says only that the screen closed; the banner's land info is not
                // passed on.
                NXToyCloseResult result = new NXToyCloseResult();
                result.screenName = "promotion";
                answer(listener, result);
            }
        });
    }

    private static Integer promotionGroup(String placementId, NPListener listener) {
        try {
            // Integer.valueOf rejects null and non-numeric ids with NumberFormatException; "3"
            // becomes group 3.
            return Integer.valueOf(placementId);
        } catch (NumberFormatException e) {
            // The bad id goes in the error detail, for example "placementId:abc".
            answer(listener, new NXToyResult(NXToyErrorCode.INVALID_ARGS.getCode(), "No such placement.", "placementId:" + placementId));
            return null;
        }
    }

    public void showNotice(Activity activity) {
        // No close listener.
        showNotice(activity, null);
    }

    public void showNotice(Activity activity, NPCloseListener listener) {
        NXBoardManager.getInstance(applicationContext).showNotice(activity, listener);
    }

    public void showFAQ(Activity activity) {
        NXBoardManager.getInstance(applicationContext).showFAQ(activity);
    }

    public void showForum(Activity activity, int forumId) {
        NXBoardManager.getInstance(applicationContext).showForum(activity, forumId);
    }

    public void showWeb(Activity activity, String title, String url) {
        // No post data, so the web view gets a null body.
        showWeb(activity, title, url, null);
    }

    public void showWeb(Activity activity, String title, String url, String postData) {
        NXBoardManager.getInstance(applicationContext).showWeb(activity, title, url, postData);
    }

    public void showEventWeb(Activity activity, String url) {
        // Shown without a title bar, through the board manager's no-title view.
        NXBoardManager.getInstance(applicationContext).showWebNoTitle(activity, url);
    }

    /**
     * With the "don't show today" row and no listener.
     */
    public void showToday(Activity activity, int todayCode) {
        // The "don't show today" row is on, and no listener.
        showToday(activity, todayCode, true, null);
    }

    public void showToday(Activity activity, int todayCode, boolean useDontShowToday, NPListener listener) {
        NXBoardManager.getInstance(applicationContext).showToday(activity, todayCode, useDontShowToday, listener);
    }

    public void webShop(Activity activity, int shopId, NPListener listener) {
        NXBoardManager.getInstance(applicationContext).webShop(activity, shopId, listener);
    }

    public boolean isAvailableOfferwall() {
        // Asks the board manager whether an offerwall is available.
        return NXBoardManager.getInstance(applicationContext).isAvailableOfferwall();
    }

    public void showOfferwall(Activity activity, NPCloseListener listener) {
        NXBoardManager.getInstance(applicationContext).showOfferwall(activity, listener);
    }
}
