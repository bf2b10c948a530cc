/*
 * Provides the sign-in plugin for an id/password account by opening dialogs and relaying their
 * results to caller listeners. The login, NPSN query and SN lookup flows read the last account id
 * from a private preferences file to prefill their dialog, and write back the id each dialog
 * reports. The login dialog calls back through the NPNexonComDialogEvent methods at the end of the
 * class, which post sign-in or encryption requests through NXToyRequestPostman and return JSON of
 * the result and session in a Bundle. A successful login stores the result JSON in the plugin's
 * own preferences, which isConnect checks and logout blanks.
 */
package kr.co.callalin.android.sns.nxcom;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;
import java.util.HashMap;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.nxcom.ui.NPGetNexonSNDialog;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComLoginDialog;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComSearchIDPWDialog;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComSignUpSelectDialog;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComUserAuthWebDialog;
import kr.co.callalin.npaccount.auth.request.NXToyEncryptForNXKRealNameAuthenticationRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Implements the login dialog's event interface so that the dialog's login, sign-up, search and
 * real-name auth actions are routed back into this instance through setEventHandler(this).
 */
public class NPNexonCom extends NPAuthPlugin implements NPNXComLoginDialog.NPNexonComDialogEvent {
	/**
	 * Public and not final, so other code can reassign it; getServiceName returns whatever value
	 * it holds.
	 */
	public static String SERVICE_NAME = "nexon";
	/**
	 * Key in the plugin preferences reached through getPref()/getEditor(), where the raw login
	 * result JSON is stored; isConnect decides connection from this entry alone.
	 */
	private static final String NPSNS_PREF_NXCOM = "nxcom";

	/**
	 * 넥슨계정 key | value
	 */
	public static final String KEY_NEXON_ACCOUNT_ID = "key_nexon_id";

	/**
	 * toyresult Tag
	 */
	public static final String KEY_TOY_RESULT = "toyresult";

	/**
	 * toysession tag
	 */
	public static final String KEY_TOY_SESSION = "toysession";

	/**
	 * Key for the last account id inside the separate "nxinfo" file; logout writes only the
	 * NPSNS_PREF_NXCOM key directly, not this one.
	 */
	private static final String NEXON_ACCOUNT_ID_SHARED_KEY = "nxid";

	/**
	 * Created lazily by login or showSignUpDialog from the first Activity passed, then reused and
	 * handed to each dialog that receives it.
	 */
	public NPGoogleSignIn googleSignIn = null;

	private static final String NEXON_COM_SHARED_PREFERENCE_NAME = "nxinfo";

	private SharedPreferences sharedPreferences;

	public NPNexonCom(Context ctx) {
		super(ctx);
		// Opened once per instance with MODE_PRIVATE and used only for the cached account id.
		sharedPreferences = ctx.getSharedPreferences(NEXON_COM_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 넥슨닷컴 로그인 (Id, Password 입력 창을 띄운다.)
	 * @param activity
	 * @param listener
	 */
	@Override
	public void login(Activity activity, NPAuthListener listener) {
		if (googleSignIn == null) {
			googleSignIn = new NPGoogleSignIn(activity);
		}

		// Empty string when nothing has been cached yet, so the dialog opens without a prefilled
		// id.
		String accountId = getCachedNexonAccountId();

		NPNXComLoginDialog dialog = NPNXComLoginDialog.newInstance(activity, NPNXComLoginDialog.CODE_USING_TYPE_LOGIN, accountId, extraData);
		dialog.setEventHandler(this);
		dialog.setResultListener(new NPAuthListener() {
			@Override
			public void onResult(int result, String error, Bundle bundle) {
				String toyResult = bundle.getString(KEY_TOY_RESULT);
				// The dialog's bundle is expected to carry the sign-in result JSON under
				// KEY_TOY_RESULT, as nexonComLogin builds it.
				NXToyLoginResult loginResult = NXJsonUtil.fromObject(toyResult, NXToyLoginResult.class);
				if (loginResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					// Stores the unparsed JSON and commits synchronously, so an isConnect call
					// made right after the listener fires already sees the login.
					getEditor().putString(NPSNS_PREF_NXCOM, toyResult).commit();
					// The account id is cached only on a successful result and only when the
					// bundle actually includes one.
					String cachedAccountId = bundle.getString(KEY_NEXON_ACCOUNT_ID, null);
					if (NXStringUtil.isNotNull(cachedAccountId)) {
						cacheNexonAccountId(cachedAccountId);
					}
				}
				// The caller's listener receives the dialog's original code, message and bundle,
				// whether or not the login succeeded.
				if (listener != null) {
					listener.onResult(result, error, bundle);
				}
			}
		});
		dialog.setGoogleSignIn(googleSignIn);
		dialog.showDialog(activity, "NPNXComLoginDialog");
	}

	@Override
	public void logout(Context context, NPAuthListener listener) {
		// Overwrites the stored result with an empty string instead of removing the key; the
		// commit completes before the listener is told.
		getEditor().putString(NPSNS_PREF_NXCOM, "").commit();

		clearLastAuthenticationInfo();

		if (listener != null) {
			// Logout always reports code 0 with no message and no bundle.
			listener.onResult(0, null, null);
		}
	}

	@Override
	public void getUserInfo(Context ctx, final NPAuthListener listener) {
		// Returns only the connection code from isConnect; the bundle is null on both paths, so no
		// profile data reaches the listener.
		isConnect(ctx, new NPAuthListener() {
			@Override
			public void onResult(int result, String error, Bundle bundle) {
				listener.onResult(result, error, bundle);
			}
		});
	}

	@Override
	/** Nexon.com 에서는 친구리스트 불러오기 지원 안함 */
	public void getFriends(Context ctx, boolean isNextList, NPAuthFriendsListener listener) {
		// Answers immediately with 90200, the same code isConnect gives when no login result is
		// stored, with no list and no further page.
		listener.onResult(90200, null, false, null);
	}

	/** Nexon.com 에서는 AccessToken / SecretToken 지원 안함 */
	@Override
	public void getAccessToken(Context ctx, NPAuthListener listener) {
		// Reports success with both token keys present but empty, so callers reading them get ""
		// rather than null.
		Bundle data = new Bundle();
		data.putString("KEY_ACCESSTOKEN", "");
		data.putString("KEY_SECRETTOKEN", "");
		listener.onResult(0, null, data);
	}

	@Override
	public void isConnect(Context ctx, NPAuthListener listener) {
		if (NXStringUtil.isNull(getPref().getString(NPSNS_PREF_NXCOM, ""))) {
			listener.onResult(90200, null, null);
		} else {
			listener.onResult(0, null, null);
		}
	}

	@Override
	public boolean isConnected() {
		// Returns false whatever is stored; the stored-login state is available only through the
		// asynchronous isConnect.
		return false;
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * NPSN을 조회한다. (Nexon.com 서비스를 사용하고 있는 사용자일 경우 넥슨 계정으로 조회한다)
	 * 
	 * @param activity
	 * @param listener
	 */
	public void queryNpsn(Activity activity, NPAuthListener listener) {
		String accountId = getCachedNexonAccountId();

		// Same dialog as login but in CODE_USING_TYPE_GET_NPSN mode; this path neither stores a
		// login result nor attaches the Google sign-in helper.
		NPNXComLoginDialog dialog = NPNXComLoginDialog.newInstance(activity, NPNXComLoginDialog.CODE_USING_TYPE_GET_NPSN, accountId, extraData);
		dialog.setEventHandler(this);
		dialog.setResultListener(new NPAuthListener() {
			@Override
			public void onResult(int errorCode, String error, Bundle data) {
				// Only a successful result causes the reported account id to be cached.
				if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					String cachedAccountId = data.getString(KEY_NEXON_ACCOUNT_ID, null);
					if (NXStringUtil.isNotNull(cachedAccountId)) {
						cacheNexonAccountId(cachedAccountId);
					}
				}

				if (listener != null) {
					listener.onResult(errorCode, error, data);
				}
			}
		});
		dialog.showDialog(activity, "NPNXComLoginDialog");
	}

	/**
	 * Nexon Id 와 일치하는, 사용자의 NPSN을 반환한다.
	 * 
	 * @param activity
	 * @param listener
	 */
	public void getNexonSNFromWeb(Activity activity, final NPListener listener) {
		String accountId = getCachedNexonAccountId();

		// The final false argument distinguishes this lookup from getNexonSN, which passes true;
		// here any authentication info delivered to onSuccess is ignored.
		NPGetNexonSNDialog getNexonSNDialog = NPGetNexonSNDialog.newInstance(activity, extraData, accountId, false);
		getNexonSNDialog.setResultListener(new NPGetNexonSNDialog.NXPGetNexonSNListener() {
			@Override
			public void onNeedToCache(@NonNull String userId) {
				// The dialog can request caching of the user id separately from onSuccess or
				// onFailure.
				cacheNexonAccountId(userId);
			}

			@Override
			public void onSuccess(@NonNull NXToyNexonSNResult nxToyNexonSNResult, @Nullable NXPProviderAuthenticationInfo authenticationInfoForAutoLogin) {
				if (listener != null) {
					listener.onResult(nxToyNexonSNResult);
				}
			}

			@Override
			public void onFailure(int errorCode, @NonNull String errorMessage) {
				if (listener != null) {
					// Failures are wrapped in an NXToyNexonSNResult carrying the message as both
					// text fields and the GetNexonSN tag, so the listener receives the same result
					// type on both paths.
					NXToyResult errorResult = new NXToyNexonSNResult(errorCode, errorMessage, errorMessage, NXToyRequestTag.GetNexonSN.getValue());
					listener.onResult(errorResult);
				}
			}
		});
		getNexonSNDialog.showDialog(activity, "NPGetNexonSNDialog");
	}

	/**
	 * Nexon Id 와 일치하는, 사용자의 NPSN을 반환한다. 자동로그인용 인증 정보를 받으면 캐싱한다.
	 * 
	 * @param activity
	 * @param listener
	 */
	public void getNexonSN(Activity activity, final NPListener listener) {
		String accountId = getCachedNexonAccountId();

		// Passes true, and unlike getNexonSNFromWeb keeps the authentication info for auto-login
		// when the dialog provides it.
		NPGetNexonSNDialog getNexonSNDialog = NPGetNexonSNDialog.newInstance(activity, extraData, accountId, true);
		getNexonSNDialog.setResultListener(new NPGetNexonSNDialog.NXPGetNexonSNListener() {
			@Override
			public void onNeedToCache(@NonNull String userId) {
				cacheNexonAccountId(userId);
			}

			@Override
			public void onSuccess(@NonNull NXToyNexonSNResult nxToyNexonSNResult, @Nullable NXPProviderAuthenticationInfo authenticationInfoForAutoLogin) {
				// Only non-null authentication info is cached; a success without it leaves any
				// previously cached info untouched here.
				if(authenticationInfoForAutoLogin != null){
					cacheAuthenticationInfo(authenticationInfoForAutoLogin);
				}
				if (listener != null) {
					listener.onResult(nxToyNexonSNResult);
				}
			}

			@Override
			public void onFailure(int errorCode, @NonNull String errorMessage) {
				if (listener != null) {
					NXToyResult errorResult = new NXToyNexonSNResult(errorCode, errorMessage, errorMessage, NXToyRequestTag.GetNexonSN.getValue());
					listener.onResult(errorResult);
				}
			}
		});
		getNexonSNDialog.showDialog(activity, "NPGetNexonSNDialog");
	}

	/**
	 * 마지막으로 로그인한 사용자 아이디를 캐싱한다.
	 * 
	 * @param accountId 사용자아이디
	 */
	private void cacheNexonAccountId(String accountId) {
		// commit writes synchronously, so a dialog opened right afterwards reads the new id.
		sharedPreferences.edit().putString(NEXON_ACCOUNT_ID_SHARED_KEY, accountId).commit();
	}

	/**
	 * 마지막으로 로그인한 사용자 아이디를 캐시에서 가져온다.
	 * 
	 * @return accountId
	 */
	public String getCachedNexonAccountId() {
		// Falls back to "" rather than null when no id has been cached.
		return sharedPreferences.getString(NEXON_ACCOUNT_ID_SHARED_KEY, "");
	}

	/**
	 * Signs in with an id and password, posts the request, updates toySession in place on success,
	 * and replies to listener with JSON of both the result and the session.
	 */
	public void nexonComLogin(final Activity activity, String id, byte[] password, final NXToySession toySession, final NPAuthListener listener) {

		NXToyCommonPreferenceController common = NXToyCommonPreferenceController.getInstance();
		String advertiserUUID = common.getUUID();
		String deviceUUID = common.getUUID2();

		// Both UUIDs are required; if either is missing the listener gets INVALID_ARGS and no
		// request is posted.
		if (NXStringUtil.isNull(advertiserUUID) || NXStringUtil.isNull(deviceUUID)) {
			listener.onResult(NXToyErrorCode.INVALID_ARGS.getCode(), "UUID is null", null);
			return;
		}

		// Only a guest session sends its own npsn: a guest session with npsn 123 sends "123",
		// while any other login type sends "0".
		String npsn = "0";
		if (toySession.getType() == NXToyLoginType.LoginTypeGuest.getValue()) {
			npsn = String.valueOf(toySession.getNpsn());
		}
		NXToySignInRequest loginRequest = new NXToySignInRequest(npsn, id, password, advertiserUUID, deviceUUID, NXToyLoginType.LoginTypeNXCom.getValue(),
				new NXToySignInRequestOptionalBody(activity, id, null));
		NXToyRequestPostman.getInstance().postRequest(loginRequest, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				Bundle data = new Bundle();
				// The result is cast before its code is checked, so the postman must deliver an
				// NXToyLoginResult for this request.
				NXToyLoginResult loginResult = (NXToyLoginResult) result;
				if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) // 성공
				{
					// On success the caller's session object is changed in place: npsn, token and
					// UM key come from the server, the type switches to LoginTypeNXCom, and the
					// typed id becomes the account id.
					toySession.setNpsn(loginResult.result.npSN);
					toySession.setNPToken(loginResult.result.npToken);
					toySession.setUMKey(loginResult.result.umKey);
					toySession.setType(NXToyLoginType.LoginTypeNXCom.getValue());
					toySession.setAccountId(id);
					// The email id is set only when the typed id is a valid email address, so a
					// plain id leaves it unchanged.
					if (NXStringUtil.isValidEmail(id)) {
						toySession.setEmailId(id);
					}
				}

				// For these two codes, the typed id, the password, the login type and the id again
				// as email are stored on the session as temporary login info.
				switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode)) {
				case WITHDRAWAL_PROCESSING_BY_THE_USER: // 회원탈퇴가 현재 처리중인 회원일경우
				case USING_NPSN_USER_NEED_RESOLVE: // 로그인시
				{
					HashMap<String, Object> tempUserLoginInfo = new HashMap<String, Object>();
					tempUserLoginInfo.put("id", id);
					tempUserLoginInfo.put("pw", new String(password));
					tempUserLoginInfo.put("loginType", NXToyLoginType.LoginTypeNXCom.getValue());
					tempUserLoginInfo.put("email", id);

					toySession.setTempUserLoginInfo(tempUserLoginInfo);
				}
					break;
				default:
					break;
				}
				// The caller's password array is zeroed after the request completes, before the
				// listener runs, so callers must not rely on its contents afterwards.
				Arrays.fill(password, (byte) 0);

				// login's result listener reads this KEY_TOY_RESULT JSON back; the session JSON
				// reflects any updates made above.
				data.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
				data.putString(KEY_TOY_SESSION, NXJsonUtil.toJsonString(toySession));
				listener.onResult(result.errorCode, result.errorText, data);
			}
		});
	}

	/**
	 * 회원가입 창을 띄운다
	 * @param activity
	 */
	public void showSignUpDialog(Activity activity) {
		if (googleSignIn == null) {
			googleSignIn = new NPGoogleSignIn(activity);
		}

		// The sign-up dialog's result is received but not acted on.
		NPNXComSignUpSelectDialog dialog = NPNXComSignUpSelectDialog.newInstance(activity, extraData);
		dialog.setResultListener(new NPAuthListener() {
			@Override
			public void onResult(int errorCode, String errorMessage, Bundle data) {
			}
		});
		dialog.setGoogleSignIn(googleSignIn);
		dialog.showDialog(activity, "NPNXComSignUpSelectDialog");
	}

	/**
	 * 로그인 화면의 ID 찾기 클릭시 호출.
	 * @param activity
	 */
	public void showSearchIDDialog(Activity activity) {
		ToyLog.d("Search ID");

		// The same search dialog class serves both searches; CODE_SEARCH_TYPE_ID here and
		// CODE_SEARCH_TYPE_PW below select the mode.
		NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(activity, extraData, NPNXComSearchIDPWDialog.CODE_SEARCH_TYPE_ID);
		dialog.setResultListener(new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorMessage, Bundle data) {
			}
		});

		dialog.showDialog(activity, "NPNXComSearchIDPWDialog");
	}

	/**
	 * 로그인 화면의 Password 찾기 클릭시 호출.
	 * @param activity
	 */
	public void showSearchPasswordDialog(Activity activity) {
		ToyLog.d("Search PW");

		NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(activity, extraData, NPNXComSearchIDPWDialog.CODE_SEARCH_TYPE_PW);
		dialog.setResultListener(new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorMessage, Bundle data) {
			}
		});

		dialog.showDialog(activity, "NPNXComSearchIDPWDialog");
	}

	/**
	 * Posts an encryption request built from the session and replies with the result JSON under
	 * KEY_TOY_RESULT, passing through the server's code and text.
	 */
	public void prepareNexonAuth(Activity activity, final NXToySession session, final NPAuthListener listener) {
		NXToyRequestListener completionCallback = new NXToyRequestListener() {

			@Override
			public void onComplete(NXToyResult result) {
				// The cast assumes this request always completes with an NXToyNXKEncryptResult.
				NXToyNXKEncryptResult encryptResult = (NXToyNXKEncryptResult) result;
				Bundle data = new Bundle();
				data.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(encryptResult));
				listener.onResult(result.errorCode, result.errorText, data);
			}
		};

		NXToyEncryptForNXKRealNameAuthenticationRequest toyRequest = new NXToyEncryptForNXKRealNameAuthenticationRequest(session);

		NXToyRequestPostman.getInstance().postRequest(toyRequest, completionCallback);

	}

	public void showNXAuth(Activity activity, NXToySession session, String encCode, final NPAuthListener listener) {

		// The session is passed to the web dialog as a Gson JSON string together with the encoded
		// value.
		String sessionStr = new Gson().toJson(session);

		NPNXComUserAuthWebDialog dlg = NPNXComUserAuthWebDialog.newInstance(activity, encCode, sessionStr);
		dlg.setResultListener(new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorMessage, Bundle data) {
				listener.onResult(errorCode, errorMessage, data);
			}
		});

		dlg.showDialog(activity, "NPNXComUserAuthWebDialog");

	}

	@Override
	public void onLogin(Activity activity, String id, byte[] password, NXToySession session, NPAuthListener l) {
		// Results from nexonComLogin go to the dialog's listener l, which in turn leads to the
		// result listener set in login or queryNpsn.
		nexonComLogin(activity, id, password, session, l);
	}

	@Override
	public void onSignUpNXCom(Activity activity) {
		showSignUpDialog(activity);

	}

	@Override
	public void onSearchID(Activity activity) {
		showSearchIDDialog(activity);
	}

	@Override
	public void onSearchPassword(Activity activity) {
		showSearchPasswordDialog(activity);

	}

	@Override
	public void onPrepareNXAuth(Activity activity, NXToySession session, NPAuthListener l) {
		// The dialog receives the encryption result through l and may then call onNeedShowNXAuth
		// with an encoded value.
		prepareNexonAuth(activity, session, l);

	}

	@Override
	public void onNeedShowNXAuth(Activity activity, NXToySession session, String encResult, NPAuthListener l) {
		showNXAuth(activity, session, encResult, l);

	}
}
