package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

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
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.google.gson.JsonArray;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.daum.NPDaum;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.naver.NPNaverChannel;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.android.sns.nxcom.ui.NPGetNexonSNDialog;
import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.push.local.NPLocalPushManager;
import kr.co.callalin.mdev.android.push.local.NPNotificationData;
import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByMembershipIdRequest;
import kr.co.callalin.npaccount.auth.request.NXToyRecoverUserRequest;
import kr.co.callalin.npaccount.auth.request.NXToyRecoverUserWithGcidRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetServiceInfoRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetUserInfoRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLoadLocatedCountryRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLogoutRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.NXToyUnregisterServiceRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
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
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.auth.NXPLoginSelectDialog;
import kr.co.callalin.toy.android.ui.auth.NXPSecondPasswordDialog;
import kr.co.callalin.toy.android.ui.etc.NPShareDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The game's entry to the SDK. One instance per process; each member hands on to the part of the
 * SDK that does the work.
 */
public class NPAccount {

    /** loginUIType of the service whose picker takes the NX ID on its first screen. */
    private static final String LOGIN_UI_TYPE_TPA = "1";
    private static final int LOGIN_TYPE_NOT_SUPPORTED = 90200;
    private static final String NXCOM_CRYPTO_KEY = "NexonUser";

    private static NPAccount instance;

    private final Context applicationContext;

    /**
     * The first call makes the SDK ready: when the host application did not start it
     * (NXPToyApplication or NXPApplicationManager), it starts it the same way here.
     */
    public static synchronized NPAccount getInstance(Activity activity) {
        if (instance == null) {
            instance = new NPAccount(activity);
        }
        return instance;
    }

    private NPAccount(Activity activity) {
        Application application = activity.getApplication();
        NXPApplicationManager applicationManager = NXPApplicationManager.getInstance();
        if (applicationManager.getApplication() == null) {
            ToyLog.d("The host application did not start the SDK; starting it now.");
            applicationManager.onAttachBaseContext(application);
            applicationManager.onCreate(application);
        }
        applicationContext = application.getApplicationContext();
        NXToyLocaleManager.getInstance(applicationContext);
        registerProviders(activity);
    }

    private void registerProviders(Activity activity) {
        NXPProviderManager providerManager = NXPProviderManager.getInstance();
        providerManager.registerProvider(NXToyLoginType.LoginTypeNXCom.getValue(), new NPNexonCom(applicationContext));
        providerManager.registerProvider(NXToyLoginType.LoginTypeGoogle.getValue(), new NPGoogleSignIn(activity));
        providerManager.registerProvider(NXToyLoginType.LoginTypeFaceBook.getValue(), new NPFacebook(applicationContext));
        NPNaverChannel naverChannel = new NPNaverChannel(applicationContext);
        providerManager.registerProvider(NXToyLoginType.LoginTypeNaver.getValue(), naverChannel);
        providerManager.registerProvider(NXToyLoginType.LoginTypeNaverChannel.getValue(), naverChannel);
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
        NPNexonCom nexonCom = (NPNexonCom) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue());
        nexonCom.setExtraData(NXJsonUtil.toJsonString(NXToySessionManager.getInstance().getSession()));
        return nexonCom;
    }

    public void NXLogin(Activity activity, String id, String password, NPListener listener) {
        NXLogin(activity, id, password.getBytes(StandardCharsets.UTF_8), listener);
    }

    public void NXLogin(Activity activity, String id, byte[] password, final NPListener listener) {
        getNexonCom().nexonComLogin(activity, id, password, NXToySessionManager.getInstance().getSession().copy(), new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String message, Bundle data) {
                if (data == null) {
                    completeLogin(activity, loginResult(errorCode, message), null, listener);
                    return;
                }
                NXToyLoginResult result = NXJsonUtil.fromObject(data.getString(NPNexonCom.KEY_TOY_RESULT), NXToyLoginResult.class);
                completeLogin(activity, result, NXJsonUtil.fromObject(data.getString(NPNexonCom.KEY_TOY_SESSION), NXToySession.class), listener);
            }
        });
    }

    /**
     * Signs in with an account and an access token that the game got from its own Kakao SDK.
     */
    public void loginForKakao(Activity activity, String kakaoUserID, String kakaoAccessToken, NPListener listener) {
        signIn(activity, NXToyLoginType.LoginTypeKakao.getValue(), kakaoUserID, kakaoAccessToken, null, listener);
    }

    /**
     * Shows the login picker with the login types of the options, else of the service.
     */
    public void login(Activity activity, NPListener listener) {
        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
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
        if (loginType == NXToyLoginType.LoginTypeGuest.getValue()) {
            signIn(activity, loginType, null, "", null, listener);
            return;
        }
        NPAuthPlugin plugin = NXPProviderManager.getInstance().getProvider(loginType);
        if (plugin == null) {
            completeLogin(activity, loginResult(LOGIN_TYPE_NOT_SUPPORTED, "Login type not supported."), null, listener);
        } else if (plugin instanceof NPNexonCom) {
            getNexonCom().login(activity, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String message, Bundle data) {
                    NXToyLoginResult result = NXJsonUtil.fromObject(data.getString(NPNexonCom.KEY_TOY_RESULT), NXToyLoginResult.class);
                    completeLogin(activity, result, NXJsonUtil.fromObject(data.getString(NPNexonCom.KEY_TOY_SESSION), NXToySession.class), listener);
                }
            });
        } else {
            plugin.login(activity, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String message, Bundle data) {
                    if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        completeLogin(activity, loginResult(errorCode, message), null, listener);
                        return;
                    }
                    String token = data.getString("KEY_ACCESSTOKEN");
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
        String npsn = current.getType() == NXToyLoginType.LoginTypeGuest.getValue() ? String.valueOf(current.getNpsn()) : "0";
        signIn(activity, npsn, loginType, userId, password, fbBizToken, listener);
    }

    private void signIn(Activity activity, String npsn, final int loginType, final String userId, final String password, String fbBizToken, final NPListener listener) {
        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        final NXToySession current = NXToySessionManager.getInstance().getSession();
        NXToySignInRequest request = new NXToySignInRequest(npsn, userId, password, preferences.getUUID(), preferences.getUUID2(),
                loginType, new NXToySignInRequestOptionalBody(activity, null, fbBizToken));
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                NXToyLoginResult loginResult = (NXToyLoginResult) result;
                NXToySession session = signedInSession(current, loginResult, loginType, userId);
                // what recoverUser and resolveAlreadyLoginedUser sign in with again
                HashMap<String, Object> tempUserLoginInfo = new HashMap<String, Object>();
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
        NXToySession session = new NXToySession();
        session.setServiceId(current.getServiceId());
        session.setNpsn(loginResult.result.npSN);
        session.setNPToken(loginResult.result.npToken);
        session.setUMKey(loginResult.result.umKey);
        session.setType(loginType);
        session.setAccountId(userId);
        return session;
    }

    /**
     * Signs in again the account whose sign-in answered WITHDRAWAL_PROCESSING_BY_THE_USER, and
     * cancels its withdrawal.
     */
    public void recoverUser(Activity activity, final NPListener listener) {
        final NXToySession current = NXToySessionManager.getInstance().getSession();
        Map<String, Object> loginInfo = current.getTempUserLoginInfo();
        NXToyBoltRequest request;
        final int loginType;
        final String userId;
        if (loginInfo != null) {
            loginType = ((Number) loginInfo.get("loginType")).intValue();
            userId = (String) loginInfo.get("id");
            String password = (String) loginInfo.get("pw");
            if (loginType == NXToyLoginType.LoginTypeNXCom.getValue() && NXStringUtil.isValidEmail(userId)) {
                // as the sign-in sends it
                try {
                    password = NXCrypto.encodeHmacSha256ToHexString(NXCOM_CRYPTO_KEY, password);
                } catch (Exception e) {
                    ToyLog.e("Catch exception. message is " + e.getMessage());
                }
            }
            request = new NXToyRecoverUserRequest(userId, password, loginType, new NXToySignInRequestOptionalBody(activity, (String) loginInfo.get("email"), null));
        } else if (NXStringUtil.isNotNull(current.getGcId())) {
            loginType = NXToyLoginType.LoginTypeGameCenter.getValue();
            userId = current.getGcId();
            request = new NXToyRecoverUserWithGcidRequest(userId, loginType, new NXToySignInRequestOptionalBody(activity, null, null));
        } else {
            completeLogin(activity, loginResult(NXToyErrorCode.INVALID_ARGS.getCode(), "No withdrawn account to recover."), null, listener);
            return;
        }
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                NXToyLoginResult loginResult = (NXToyLoginResult) result;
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
        Map<String, Object> loginInfo = NXToySessionManager.getInstance().getSession().getTempUserLoginInfo();
        if (loginInfo == null) {
            completeLogin(activity, loginResult(NXToyErrorCode.INVALID_ARGS.getCode(), "No account to resolve."), null, listener);
            return;
        }
        signIn(activity, "0", ((Number) loginInfo.get("loginType")).intValue(), (String) loginInfo.get("id"), (String) loginInfo.get("pw"), null, listener);
    }

    /**
     * Saves the session of a successful sign-in; terms the account has not agreed to yet must be
     * agreed before the login completes. On failure only its temporary login info is kept, for
     * recoverUser and resolveAlreadyLoginedUser.
     */
    private void completeLogin(Activity activity, final NXToyLoginResult result, NXToySession session, final NPListener listener) {
        final NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        result.requestTag = NXToyRequestTag.Login.getValue();
        if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
            sessionManager.setSession(session);
            if (result.result.terms != null) {
                NXPTermsManager.getInstance().show(activity, result.result.terms, true, new NPListener() {
                    @Override
                    public void onResult(NXToyResult termsResult) {
                        if (termsResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            sessionManager.removeSession();
                        } else {
                            // the agreement renewed the token in memory
                            sessionManager.saveSession();
                            result.result.npToken = sessionManager.getSession().getNptoken();
                            setPoliciesOfAgreedTerms(activity, result, listener);
                            return;
                        }
                        if (listener != null) {
                            listener.onResult(termsResult.errorCode == NXToyErrorCode.SUCCESS.getCode() ? result : termsResult);
                        }
                    }
                });
                return;
            }
            NXPPolicyManager.getInstance().setDefaultPushPolicyIfNotRegistered(applicationContext, null);
        } else if (session != null && session.getTempUserLoginInfo() != null) {
            sessionManager.getSession().setTempUserLoginInfo(session.getTempUserLoginInfo());
            sessionManager.saveSession();
        }
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public void showTermsOfAgree(Activity activity, NPListener listener) {
        NXPTermsManager.getInstance().showPreAgreement(activity, listener);
    }

    private static NXToyLoginResult loginResult(int errorCode, String errorText) {
        NXToyLoginResult result = new NXToyLoginResult();
        result.errorCode = errorCode;
        result.errorText = errorText;
        result.errorDetail = errorText;
        return result;
    }

    public void getNexonSN(Activity activity, NPListener listener) {
        getNexonCom().getNexonSN(activity, listener);
    }

    /**
     * @param status true signs in to an outside provider with its own SDK, false on the NX web login
     */
    public void getNexonSN(Activity activity, boolean status, NPListener listener) {
        if (status) {
            getNexonCom().getNexonSN(activity, listener);
        } else {
            getNexonCom().getNexonSNFromWeb(activity, listener);
        }
    }

    public void getNexonSNByNaverChannel(Activity activity, final NPListener listener) {
        NPNaverChannel naverChannel = (NPNaverChannel) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNaverChannel.getValue());
        naverChannel.signIn(activity, new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(@NonNull NXPProviderAuthenticationInfo info) {
                requestNexonSN(info, listener);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                listener.onResult(new NXToyNexonSNResult(errorCode, errorMessage, errorMessage, NXToyRequestTag.GetNexonSN.getValue()));
            }
        });
    }

    /**
     * The NX SN of the provider account that the last getNexonSN signed in with, with no screen.
     */
    public void loginByLastNexonSN(Activity activity, NPListener listener) {
        NXPProviderAuthenticationInfo info = getNexonCom().getLastAuthenticationInfo();
        if (info == null) {
            String message = "No NX SN sign-in to repeat.";
            listener.onResult(new NXToyNexonSNResult(NXToyErrorCode.INVALID_ARGS.getCode(), message, message, NXToyRequestTag.GetNexonSN.getValue()));
            return;
        }
        requestNexonSN(info, listener);
    }

    private void requestNexonSN(NXPProviderAuthenticationInfo info, final NPListener listener) {
        NXToyGetNexonSNByMembershipIdRequest request = new NXToyGetNexonSNByMembershipIdRequest(info.getLoginType(),
                info.getId(), info.getFbBizToken(), info.getNaverAccessToken());
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                NXToyResult nexonSNResult = result.errorCode == NXToyErrorCode.SUCCESS.getCode()
                        ? NPGetNexonSNDialog.convertToNexonSNResult((NXToyGetNexonSNByMembershipIdResult) result)
                        : new NXToyNexonSNResult(result.errorCode, result.errorText, result.errorDetail, 0);
                nexonSNResult.requestTag = NXToyRequestTag.GetNexonSN.getValue();
                listener.onResult(nexonSNResult);
            }
        });
    }

    public void setCountry(NXLocale.COUNTRY country) {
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
        return NXToyCommonPreferenceController.getInstance().getCountry();
    }

    public void setLocale(NXLocale.LOCALE locale) {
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
        return NXLog.getInstance().sendFunnel(stateCode, null);
    }

    public boolean sendFunnel(String stateCode, String params) {
        return NXLog.getInstance().sendFunnel(stateCode, params);
    }

    public boolean sendNXLog(String packet, String referer) {
        return NXLog.getInstance().sendNXLog(packet, referer);
    }

    public boolean sendLog(String packet, String referer) {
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
        NXToyRequestPostman.getInstance().postRequest(new NXToyLogoutRequest(), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                endSession();
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * The session's provider plugin logs out and the local session is removed. The session's
     * answers are decrypted with its npsn, so this runs after the server answered.
     */
    private void endSession() {
        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(sessionManager.getSession().getType());
        if (provider != null) {
            provider.logout(applicationContext, null);
        }
        sessionManager.removeSession();
    }

    /**
     * -1 (LoginTypeNotLogined) when no one is signed in.
     */
    public int getLoginType() {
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
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    endSession();
                }
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * True for the codes that mean the session's sign-in is no longer good, so the game must sign
     * in again.
     */
    public boolean isAuthCrashError(int errorCode) {
        return errorCode == NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode()
                || errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode();
    }

    /**
     * The game's first call: fetches the service's settings and keeps them for the parts that read
     * them. Gives an NXToyServiceInfoResult.
     */
    public void enterToy(Activity activity, NPListener listener) {
        getServiceInfo(listener);
    }

    /**
     * Gives an NXToyServiceInfoResult; the settings are kept as enterToy keeps them.
     */
    public void getServiceInfo(final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyGetServiceInfoRequest(), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    saveServiceInfo(((NXToyServiceInfoResult) result).result);
                }
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    private static void saveServiceInfo(NXToyServiceInfoResult.ResultSet info) {
        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        preferences.setServiceClientId(info.serviceClientId);
        preferences.setServiceTitle(info.serviceTitle);
        preferences.setTermsApiVer(info.termsApiVer);
        preferences.setPolicyApiVer(info.policyApiVer);
        preferences.setUseMemberships(NXJsonUtil.toJsonString(info.useMemberships));
        preferences.setUseTPA(info.useTPA);
        preferences.setLoginUIType(info.loginUIType);
        preferences.setEndingBanner(info.endingBanner == null ? "" : NXJsonUtil.toJsonString(info.endingBanner));
        preferences.setOfferwall(info.offerwall == null ? "" : NXJsonUtil.toJsonString(info.offerwall));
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
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    public void verifySecondPassword(Activity activity, NPListener listener) {
        showSecondPasswordDialog(activity, NXPSecondPasswordDialog.MODE_VERIFY, listener);
    }

    public void setupSecondPassword(Activity activity, NPListener listener) {
        showSecondPasswordDialog(activity, NXPSecondPasswordDialog.MODE_SETUP, listener);
    }

    private void showSecondPasswordDialog(Activity activity, int mode, NPListener listener) {
        NXPSecondPasswordDialog dialog = NXPSecondPasswordDialog.newInstance(activity, mode);
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NXPSecondPasswordDialog.TAG);
    }

    /**
     * Shows the rationale first when the system says a permission needs one, then the system's
     * prompt; the listener gets the answer once.
     */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode, String rationaleMessage, NPRuntimePermissionListener listener) {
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
        NXPPolicyManager.getInstance().setPushPolicy(applicationContext, status, listener);
    }

    /**
     * Push service v2: the user's ad and night push policies, as an NXToyGetPushPolicyResult.
     */
    public void getPushPolicy(NPListener listener) {
        NXPPolicyManager.getInstance().getPushPolicy(applicationContext, listener);
    }

    public void setPushPolicy(NXPPushPolicies pushPolicies, NPListener listener) {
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
        NXPPolicyManager.getInstance().showFundsSettlement(activity, itemName, itemPrice, null, listener);
    }

    public void showSettlementFund(Activity activity, String itemName, String itemPrice, String productId, NPListener listener) {
        NXPPolicyManager.getInstance().showFundsSettlement(activity, itemName, itemPrice, productId, listener);
    }

    /**
     * Lets the user pick an app to send the title, the message and the URL to.
     */
    public void commonShare(Activity activity, String title, String message, String url) {
        NPShareDialog.newInstance(activity, title, message, url).showDialog(activity, NPShareDialog.TAG);
    }

    /**
     * After a login's terms notice, with policy API v2, the policies linked to the terms follow
     * the user's answers (the account's terms with its answers are the sign-up terms, those the
     * notice showed the displayed ones) before the login's result goes on. With v1 the agreement
     * itself handed the optional consent to the policies.
     */
    private void setPoliciesOfAgreedTerms(final Activity activity, final NXToyLoginResult loginResult, final NPListener listener) {
        final NPListener resultListener = new NPListener() {
            @Override
            public void onResult(NXToyResult policyResult) {
                if (listener != null) {
                    listener.onResult(loginResult);
                }
            }
        };
        if (NXToyCommonPreferenceController.getInstance().getPolicyApiVer() != 2) {
            resultListener.onResult(loginResult);
            return;
        }
        NXPTermsManager.getInstance().getTermsList(new NPListener() {
            @Override
            public void onResult(NXToyResult termsListResult) {
                List<NXToyTerm> signUpTerms = termsListResult.errorCode == NXToyErrorCode.SUCCESS.getCode()
                        ? ((NXToyTermsListResult) termsListResult).result.terms : loginResult.result.terms;
                NXToySessionManager.getInstance().getSession().setLoginTermsList(signUpTerms);
                NXPPolicyManager.getInstance().setAllEnabledPolicy(activity, signUpTerms, loginResult.result.terms, resultListener);
            }
        });
    }

    /**
     * Starts push: gives the listener 0 once this device's FCM token is kept or being made (the
     * bridge calls this pushInit). cycleRetry is NPFcmUtil's isSkipErrorDialog.
     */
    public void gcmInit(Activity activity, NPGCMListener listener, boolean cycleRetry, String senderID) {
        new NPFcmUtil().initializeFCM(activity, listener, cycleRetry, senderID);
    }

    /**
     * Registers this device's FCM token for the signed-in user on the Push server.
     */
    public void registerPush(NPListener listener) {
        NXPPush.register(applicationContext, listener);
    }

    public void unregisterPush(NPListener listener) {
        NXPPush.unregister(applicationContext, listener);
    }

    public void dispatchLocalPush(Activity activity, NPNotificationData notificationData) {
        NPLocalPushManager.dispatch(activity, notificationData);
    }

    public void cancelLocalPush(Activity activity, int notificationID) {
        NPLocalPushManager.cancel(activity, notificationID);
    }

    public void cancelAllLocalPush(Activity activity) {
        NPLocalPushManager.cancelAll(activity);
    }
}
