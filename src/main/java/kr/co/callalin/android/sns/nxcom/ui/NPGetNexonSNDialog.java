/*
 * Shows a login dialog that resolves an account serial number ("nexonSN") for the caller, either
 * from an ID and password or through a third-party provider sign-in. createView builds the form
 * from the Bundle written by newInstance and preferences, then each button starts one of three
 * paths: the ID/password request, a web sign-in dialog that yields a token and state, or a native
 * provider sign-in that yields authentication info for a membership-ID request. Every path posts a
 * request through NXToyRequestPostman, and on success fills the numeric and string forms of the
 * serial, reports to the NXPGetNexonSNListener and dismisses. A progress dialog covers each
 * request, and a back press is ignored while it is shown.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.naver.NPNaverChannel;
import kr.co.callalin.android.sns.nxcom.ui.view.NXPNexonLoginView;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByMembershipIdRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByNXKLoginRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByTPARequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByMembershipIdResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/**
 * The caller should register a listener with setResultListener before the dialog can finish,
 * because every success and cancel path skips reporting when resultListener is null.
 */
public class NPGetNexonSNDialog extends NPDialogBase {
	public static final String TAG ="NPGetNexonSNDialog";

	/**
	 * Bundle keys: the first three are written by newInstance and read in createView, while
	 * KEY_TPATOKEN and KEY_TPASTATE are read from the web sign-in dialog's result extras.
	 */
	public static final String KEY_USE_NATIVE_TPA				= "use_native_tpa";
	public static final String KEY_NEXON_ACCOUNT_ID				= "key_nexon_id";
	public static final String KEY_SESSION						= "session";
	public static final String KEY_TPATOKEN						= "token";
	public static final String KEY_TPASTATE						= "state";
	public static final String KEY_TOY_RESULT					= "toyresult";

	private NXPNexonLoginView nexonLoginView;
	private NXPGetNexonSNListener resultListener;

	/**
	 * Built by setSession from the JSON passed to newInstance; getNexonSNFromNative compares its
	 * type with the chosen provider, and the search dialogs receive it serialized back to JSON.
	 */
	private NXToySession session;
	/**
	 * useTPA comes from the shared preferences and decides whether provider buttons are shown;
	 * useNative comes from the arguments and picks the native or the web sign-in path.
	 */
	private boolean useTPA;
	private boolean useNative;
	private String localeCode;

	/**
	 * Only stores the values in the arguments Bundle; they are read in createView, so the session
	 * must be a JSON string of NXToySession or null/empty.
	 */
	public static NPGetNexonSNDialog newInstance(Activity activity, String session, String id, boolean useNativeTPA) {
		NPGetNexonSNDialog dialog = new NPGetNexonSNDialog();

		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity) );
		args.putString(KEY_SESSION, session);
		args.putString(KEY_NEXON_ACCOUNT_ID, id);
		args.putBoolean(KEY_USE_NATIVE_TPA, useNativeTPA);
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public View createView() {
		nexonLoginView = (NXPNexonLoginView) View.inflate(applicationContext, R.layout.nxp_nexon_login_view, null);

		// setSession must run here, before any button can be clicked, because the search and
		// native sign-in paths read the session field.
		setSession(getArguments().getString(KEY_SESSION));
		useNative = getArguments().getBoolean(KEY_USE_NATIVE_TPA);

		NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();
		localeCode = controller.getLocale();
		useTPA = controller.useTPA();

		// ID edit
		nexonLoginView.setIdEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_id_hint));
		// The two text listeners keep one rule: the login button is enabled only while both the ID
		// and the password are non-empty, each checking its own new length and reading the other
		// field.
		nexonLoginView.setIdTextChangeListener(new NXInputEditView.NPTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
				int idSize = s.length();

				if (idSize == 0) {
					nexonLoginView.setLoginButtonEnabled(false);
				} else {
					nexonLoginView.setLoginButtonEnabled(!nexonLoginView.getPasswordText().isEmpty());
				}
			}
		});

		// PW edit
		nexonLoginView.setPasswordEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_pw_hint));
		nexonLoginView.setPasswordTextChangeListener(new NXInputEditView.NPTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
				int pwSize = s.length();
				// Any edit to the password clears the previous error message shown from a failed
				// login.
				nexonLoginView.setErrorMessage("");

				if (pwSize == 0) {
					nexonLoginView.setLoginButtonEnabled(false);
				} else {
					nexonLoginView.setLoginButtonEnabled(!nexonLoginView.getIdText().isEmpty());
				}
			}
		});

		// Login button
		nexonLoginView.setLoginButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_login), new NXClickListener() {
			@Override
			protected void onSwallowClick(View view) {
				Context context = view.getContext();
				if (!NXDeviceUtil.isAvailableNetwork(context)) {
					Toast.makeText(context, NXLocalizedString.getText(context, localeCode, R.string.npres_check_network), Toast.LENGTH_SHORT).show();
					return;
				}

				// The password is read and cleared from the field before the request, so it does
				// not stay on screen after a login attempt; nxLogin receives the saved copy.
				String pw = nexonLoginView.getPasswordText();
				nexonLoginView.clearPasswordText();

				nxLogin(nexonLoginView.getIdText(), pw);
			}
		});

		// Exist id
		String lastNXComId = getArguments().getString("key_nexon_id", "");
		if (NXStringUtil.isNotNull(lastNXComId)) {
			nexonLoginView.setIdText(lastNXComId);
		}

		// Sign up button
		nexonLoginView.setSignUpVisibility(View.GONE);

		// Search ID button
		nexonLoginView.setSearchIdButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchid_btn), new NXClickListener() {
			@Override
			public void onSwallowClick(View v) {
				searchID();
			}
		});

		// Search PW button
		nexonLoginView.setSearchPwButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchpw_btn), new NXClickListener() {
			@Override
			public void onSwallowClick(View v) {
				searchPassword();
			}
		});

		nexonLoginView.setOnCloseButtonClickListener(new NXClickListener() {
			@Override
			public void onSwallowClick(View v) {
				onBackPressed();
			}
		});

		// Starts disabled because both fields may be empty; a pre-filled ID alone does not enable
		// it until a password is typed.
		nexonLoginView.setLoginButtonEnabled(false);

		if(useTPA){
			nexonLoginView.setTPALoginVisibility(View.VISIBLE);
			nexonLoginView.setLoginTPAButtonClickListener(new NXPNexonLoginView.NXPTPAButtonClickListener() {
				@Override
				public void onClick(int tpaType) {
					ToyLog.d("tpaType : " + tpaType);
					// The native path looks up the provider itself; the web path needs the
					// provider's service name and silently does nothing if no provider is
					// registered for tpaType.
					if (useNative) {
						getNexonSNFromNative(tpaType);
					} else {
						NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getProvider(tpaType);
						if(authPlugin != null) {
							getNexonSNFromWeb(authPlugin.getServiceName());
						}
					}
				}
			});
		}

		return nexonLoginView;
	}

	@Override
	public void onBackPressed() {
		// While a request is in progress, back presses are swallowed entirely, so no cancel is
		// reported and the dialog stays open.
		if(!isShowingProgressDialog()) {
			if (resultListener != null)
				resultListener.onFailure(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user canceled");

			super.onBackPressed();
		}
	}

	/**
	 * For the ID/password and web paths providerInfo is always null; only the native path can pass
	 * non-null info, and only when the returned serial is non-zero.
	 */
	public interface NXPGetNexonSNListener {
		void onSuccess(@NonNull NXToyNexonSNResult toyResult, @Nullable NXPProviderAuthenticationInfo providerInfo);
		void onFailure(int errorCode, @NonNull String message);
		void onNeedToCache(@NonNull String accountId);
	}

	public void setResultListener(NXPGetNexonSNListener listener) {
		resultListener = listener;
	}

	private void setSession(String sessionStr) {
		// Null or empty input yields an empty NXToySession rather than leaving the field null.
		if (NXStringUtil.isNotNull(sessionStr)) {
			session = NXJsonUtil.fromObject(sessionStr, NXToySession.class);
		} else {
			session = new NXToySession();
		}
	}

	/**
	 * Validates the trimmed ID and the password, hashes the password for IDs containing "@", then
	 * requests the serial; errors stay on the form, success reports and closes.
	 */
	private void nxLogin(final String id, String pw) {
		nexonLoginView.setErrorMessage("");
		String trimmedId = id.trim();

		if (NXStringUtil.isNull(trimmedId)) {
			nexonLoginView.setErrorMessage(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_need_id));
			return;
		}

		if(NXStringUtil.isNull(pw)) {
			nexonLoginView.setErrorMessage(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_need_pw));
			return;
		}

		// For an ID containing "@" the password is replaced by its HMAC-SHA256 hex string keyed
		// with the fixed salt; if hashing throws, the plain password is sent instead.
		if (id.contains("@")) {
			try {
				String salt = "NexonUser";
				pw = NXCrypto.encodeHmacSha256ToHexString(salt, pw);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		showProgressDialog();

		// The server gets the trimmed ID, but onNeedToCache below receives the ID as typed, so
		// leading or trailing spaces are cached.
		NXToyGetNexonSNByNXKLoginRequest getNexonSNByNXKLoginRequest = new NXToyGetNexonSNByNXKLoginRequest(trimmedId, pw);
		NXToyRequestPostman.getInstance().postRequest(getNexonSNByNXKLoginRequest, new NXToyRequestListener() {
			@Override
			public void onComplete(@NonNull final NXToyResult result) {
				dismissProgressDialog();

				final NXToyNexonSNResult nexonSNResult = (NXToyNexonSNResult) result;
				if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							nexonLoginView.setErrorMessage(result.errorText);
						}
					});
				} else {
					// Callers read the serial as a string, so it is derived from the long: a
					// nexonSN of 12345 becomes "12345".
					nexonSNResult.result.nexonSNString = Long.toString(nexonSNResult.result.nexonSN);

					if(resultListener != null) {
						// id cache
						resultListener.onNeedToCache(id);

						resultListener.onSuccess(nexonSNResult, null);
					}

					// Dismisses only on success; on failure the dialog stays open with the
					// server's error text so the user can retry.
					dismiss();
				}

			}
		});
	}

	private void searchID() {
		// The search dialog gets the current session as JSON; its result is ignored by the empty
		// listener, so this dialog's state is unchanged.
		String sessionStr = NXJsonUtil.toJsonString(session);

		ToyLog.d("Search ID");
		NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(getActivity(), sessionStr, NPNXComSearchIDPWDialog.CODE_SEARCH_TYPE_ID);
		dialog.setResultListener(new NPAuthListener() {
			@Override
			public void onResult(int errorCode, String message, Bundle extra) {}
		});
		dialog.showDialog(getActivity(), "NPNXComSearchIDPWDialog");
	}

	private void searchPassword() {
		String sessionStr = NXJsonUtil.toJsonString(session);

		ToyLog.d("Search PW");
		NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(getActivity(), sessionStr, NPNXComSearchIDPWDialog.CODE_SEARCH_TYPE_PW);
		dialog.setResultListener(new NPAuthListener() {
			@Override
			public void onResult(int errorCode, String message, Bundle extra) {}
		});
		dialog.showDialog(getActivity(), "NPNXComSearchIDPWDialog");
	}

    //get token using web tpa
	private void getNexonSNFromWeb(String serviceName) {
		ToyLog.d("Login TPA : " + serviceName);

		NXPNXComLoginByTPADialog tpaLoginDialog = NXPNXComLoginByTPADialog.newInstance(getActivity(), serviceName);

		tpaLoginDialog.setResultListener(new NPAuthListener() {
			@Override
			public void onResult(int errorCode, String message, Bundle extra) {
				// errorCode and message from the web dialog are not checked; the path proceeds
				// only when both token and state are non-empty, otherwise a short "request failed"
				// toast is shown.
				String token = extra.getString(KEY_TPATOKEN, null);
				String state = extra.getString(KEY_TPASTATE, null);

				if(NXStringUtil.isNull(token) || NXStringUtil.isNull(state)){
					showToastMessage(NXLocalizedString.getText(applicationContext, localeCode, R.string.npres_request_failed), Toast.LENGTH_SHORT);

				}else{
					//request getting nexon sn api
					requestNexonSNWithToken(token, state);
				}

			}
		});
		tpaLoginDialog.showDialog(getActivity(), "NPDialogBase");
	}

	/**
	 * Exchanges the token and state for the serial; on failure an alert is shown and the dialog
	 * stays open, on success the string form is filled from the long and the dialog closes.
	 */
	private void requestNexonSNWithToken(String token, String state) {
		showProgressDialog();

		final NXToyGetNexonSNByTPARequest getNexonSNRequest = new NXToyGetNexonSNByTPARequest(token, state);
		NXToyRequestPostman.getInstance().postRequest(getNexonSNRequest, new NXToyRequestListener() {
			@Override
			public void onComplete(@NonNull final NXToyResult nxtoyNexonsnResult) {
				ToyLog.d("nxtoyNexonsnResult:" + nxtoyNexonsnResult);

				dismissProgressDialog();

				if(nxtoyNexonsnResult.errorCode != NXToyErrorCode.SUCCESS.getCode()){
					showAlertMessage(nxtoyNexonsnResult.errorText);
				} else {
					if(resultListener != null) {
						NXToyNexonSNResult result = (NXToyNexonSNResult) nxtoyNexonsnResult;
						result.result.nexonSNString = Long.toString(result.result.nexonSN);

						resultListener.onSuccess(result, null);
					}

					dismiss();
				}
			}
		});
	}

	private void getNexonSNFromNative(final int loginType) {
		final NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getProvider(loginType);

		if(authPlugin == null) {
			ToyLog.d("authPlugin is null!! loginType:" + loginType);
			return ;
		}

		// If the session was signed in with a different provider type, that provider is logged out
		// first, and sign-in proceeds whatever the logout result is.
		int loggedInType = session.getType();
		if(loggedInType != loginType) {
			authPlugin.logout(getActivity(), new NPAuthListener() {
				@Override
				public void onResult(int errorCode, String message, Bundle bundle) {
					getNexonSNWithProvider(authPlugin);
				}
			});
		} else {
			getNexonSNWithProvider(authPlugin);
		}
	}

	/**
	 * The shared listener dismisses the progress shown below and either requests the serial with
	 * the provider's info or toasts the error; only three provider classes are handled.
	 */
	private void getNexonSNWithProvider(@NonNull final NPAuthPlugin authPlugin) {
		NXPProviderAuthenticationListener listener = new NXPProviderAuthenticationListener() {
			@Override
			public void onSuccess(@NonNull NXPProviderAuthenticationInfo authenticationInfo) {
				dismissProgressDialog();
				requestNexonSNWithAuthInfo(authenticationInfo);
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				dismissProgressDialog();
				showSignInErrorMessageUsingToast(errorCode, errorMessage);
			}
		};

		showProgressDialog();

		if(authPlugin instanceof NPGoogleSignIn) {
			((NPGoogleSignIn) authPlugin).signIn(getActivity(), listener);
		} else if(authPlugin instanceof NPFacebook ) {
			((NPFacebook) authPlugin).signIn(getActivity(), listener);
		} else if(authPlugin instanceof NPNaverChannel ) {
			((NPNaverChannel) authPlugin).signIn(getActivity(), listener);
		} else {
			ToyLog.d("Can not support type. serviceName:" + authPlugin.getServiceName());
		}
	}

	private void showSignInErrorMessageUsingToast(int originalErrorCode, String message){
		ToyLog.d("original errorCode:" + originalErrorCode + " , message:" + message);

		String errorMessage = message;
		int errorCode = originalErrorCode;

		// The three provider-specific cancel codes are folded into LOGIN_USER_CANCELED with the
		// localized cancel text, so the user sees one message whichever provider was cancelled.
		if(	originalErrorCode == NXToyErrorCode.GOOGLE_LOGIN_USER_CANCEL.getCode()			||
				originalErrorCode == NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode()				||
				originalErrorCode == NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.getCode()) {
			errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
			errorMessage = NXLocalizedString.getText(applicationContext, localeCode, R.string.npres_logincancel);
		}

		// Example: any message "Failed" with code 500 is shown as "Failed (500)".
		String msg = errorMessage + " (" + errorCode + ")";

		showToastMessage(msg, Toast.LENGTH_SHORT);
	}

	private void requestNexonSNWithAuthInfo(@NonNull final NXPProviderAuthenticationInfo authInfo) {
		showProgressDialog();

		// Only some of these values apply to a given provider type; the request receives all four
		// and authInfo decides which are set.
		NXToyGetNexonSNByMembershipIdRequest getNexonSNRequest
				= new NXToyGetNexonSNByMembershipIdRequest(authInfo.getLoginType(),
				authInfo.getId(),
				authInfo.getFbBizToken(),
				authInfo.getNaverAccessToken());

		NXToyRequestPostman.getInstance().postRequest(getNexonSNRequest, new NXToyRequestListener() {
			@Override
			public void onComplete(@NonNull final NXToyResult nxtoyNexonsnResult) {
				ToyLog.d("getNexonSNResult:" + nxtoyNexonsnResult);

				dismissProgressDialog();

				if(nxtoyNexonsnResult.errorCode != NXToyErrorCode.SUCCESS.getCode()){
					showAlertMessage(nxtoyNexonsnResult.errorText);
				} else {
					if (resultListener != null) {
						NXToyGetNexonSNByMembershipIdResult result = (NXToyGetNexonSNByMembershipIdResult) nxtoyNexonsnResult;
						NXToyNexonSNResult nexonSNResult = convertToNexonSNResult(result);

						// A serial of zero, including one that failed to parse in
						// convertToNexonSNResult if the default is zero, is reported without
						// provider info; a non-zero serial passes authInfo so the caller can use
						// the provider sign-in.
						if (nexonSNResult.result.nexonSN == 0) {
							resultListener.onSuccess(nexonSNResult, null);
						} else {
							resultListener.onSuccess(nexonSNResult, authInfo);
						}
					}

					dismiss();
				}
			}
		});
	}

	/**
	 * Converts the membership-ID result, whose serial is a string, into the common result type;
	 * "67890" gives nexonSN 67890 and nexonSNString "67890", while a non-numeric string keeps the
	 * string and leaves nexonSN at its initial value.
	 */
	public static NXToyNexonSNResult convertToNexonSNResult(@NonNull NXToyGetNexonSNByMembershipIdResult result) {
		NXToyNexonSNResult nexonSNResult = new NXToyNexonSNResult();
		nexonSNResult.result.memSNUuid = result.result.memSNUuid;

		nexonSNResult.result.nexonSNString = result.result.nexonSN;
		try {
			nexonSNResult.result.nexonSN = Long.valueOf(nexonSNResult.result.nexonSNString);
		} catch (NumberFormatException e) {
			ToyLog.d("numberFormatException e:" + e);
		}

		return nexonSNResult;
	}

	/**
	 * Runs on the UI thread because request callbacks may arrive elsewhere; it skips showing
	 * anything once the dialog is detached and getActivity returns null.
	 */
	private void showAlertMessage(final String message){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Activity activity = getActivity();
				if(activity != null) {
					String ok = NXToyLocaleManager.getInstance(applicationContext).getString(R.string.confirm);
					NXPAlertDialog.Builder npAlertDialogBuilder = new NXPAlertDialog.Builder(activity);
					npAlertDialogBuilder.setMessage(message)
							.setPositiveButton(ok, null)
							.show();
				}
			}
		});
	}

	private void showToastMessage(final String message, final int length){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					// Uses the application context so the toast does not depend on the activity;
					// exceptions from creating or showing it are only logged.
					Toast toast = Toast.makeText(applicationContext, message, length);
					toast.show();
				}catch (Exception e){
					ToyLog.e("Toast Exception:" + e.toString());
				}
			}
		});
	}

	@Override
	public void dismiss(){
		// Clears the ID and password before dropping the view, so a later access to the view after
		// dismissal sees null; the null check makes a repeated dismiss safe here.
		if(nexonLoginView != null) {
			nexonLoginView.setIdText("");
			nexonLoginView.clearPasswordText();
			nexonLoginView = null;
		}

		super.dismiss();
	}
}
