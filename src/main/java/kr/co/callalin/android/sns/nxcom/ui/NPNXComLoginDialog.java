/*
 * Shows a login form for an account ID and password, then either hands the credentials to a
 * host-supplied NPNexonComDialogEvent or, in NPSN mode, posts an NXToyGetNPSNRequest itself. Every
 * outcome reaches the caller through resultListener as a status code plus a Bundle whose
 * KEY_TOY_RESULT entry is the result serialized to JSON. The password never stays in the field: it
 * is read as bytes, the field is cleared, and the array is zero-filled once the response arrives.
 * The listener and event handler must be set before the dialog is used, because login, sign-up and
 * search do nothing without a handler. A NEED_AUTH login result chains two handler calls,
 * onPrepareNXAuth and then onNeedShowNXAuth.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.HashMap;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.nxcom.ui.view.NXPNexonLoginView;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToyGetNPSNRequest;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;
import kr.co.callalin.npaccount.auth.result.NXToyNpsnResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NPNXComLoginDialog extends NPDialogBase {

    public static final String TAG = NPNXComLoginDialog.class.getSimpleName();

    /**
     * Argument key for the mode; CODE_USING_TYPE_GET_NPSN routes the login button to getNXUserNPSN
     * and hides sign-up, while any other value, RECOVERY included, goes through nxLogin.
     */
    public static final String KEY_MODE = "mode";
    public static final int CODE_USING_TYPE_LOGIN = 0;
    public static final int CODE_USING_TYPE_GET_NPSN = 1;
    public static final int CODE_USING_TYPE_RECOVERY = 2;

    /**
     * Used both as the argument key for the prefilled ID and as the key under which the typed ID
     * is added to a successful login result.
     */
    public static final String KEY_NEXON_ACCOUNT_ID = "key_nexon_id";
    public static final String KEY_EXTRA_DATA = "extraData";
    public static final String KEY_TOY_RESULT = "toyresult";
    public static final String KEY_TOY_SESSION = "toysession";


    private NXPNexonLoginView nexonLoginView;
    /**
     * Default only; createView overwrites it from the arguments before any button can be pressed.
     */
    private int mode = CODE_USING_TYPE_LOGIN;
    private NPAuthListener resultListener;
    private NPNexonComDialogEvent eventHandler;
    private NPGoogleSignIn googleSignIn;
    /**
     * Parsed from the extraData argument; its service ID is copied into the auth session, and in
     * NPSN mode it receives the temporary login info before being serialized into the result.
     */
    private NXToySession session;
    private String localeCode;

    /**
     * Everything goes into the arguments Bundle and is read back in createView, so nothing needs
     * to be set on the instance except the listener, handler and sign-in object.
     */
    public static NPNXComLoginDialog newInstance(Activity activity, int mode, String lastLoggedInNXComId, String extraData) {
        NPNXComLoginDialog dialog = new NPNXComLoginDialog();
        Bundle bun = new Bundle();
        bun.putInt("android:theme", getToyDefaultTheme(activity));
        bun.putInt(KEY_MODE, mode);
        bun.putString(KEY_EXTRA_DATA, extraData);
        bun.putString(KEY_NEXON_ACCOUNT_ID, lastLoggedInNXComId);
        dialog.setArguments(bun);
        return dialog;
    }

    @Override
    public View createView() {
        nexonLoginView = (NXPNexonLoginView) View.inflate(applicationContext, R.layout.nxp_nexon_login_view, null);

        // getString defaults to "", so a missing extraData makes setSession fall back to an empty
        // NXToySession rather than parsing.
        setSession(getArguments().getString(KEY_EXTRA_DATA, ""));
        mode = getArguments().getInt(KEY_MODE, CODE_USING_TYPE_LOGIN);

        localeCode = NXToyCommonPreferenceController.getInstance().getLocale();

        nexonLoginView.setIdEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_id_hint));
        // Each field's listener checks the other field, so the login button is enabled only while
        // both ID and password are non-empty; e.g. ID "abc" with an empty password leaves it
        // disabled.
        nexonLoginView.setIdTextChangeListener(new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() == 0) {
                    nexonLoginView.setLoginButtonEnabled(false);
                } else {
                    nexonLoginView.setLoginButtonEnabled(!nexonLoginView.getPasswordText().isEmpty());
                }
            }
        });

        nexonLoginView.setPasswordEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_pw_hint));
        nexonLoginView.setPasswordTextChangeListener(new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Typing in the password field clears any error left by a failed attempt.
                nexonLoginView.setErrorMessage("");

                if (charSequence.length() == 0) {
                    nexonLoginView.setLoginButtonEnabled(false);
                } else {
                    nexonLoginView.setLoginButtonEnabled(!nexonLoginView.getIdText().isEmpty());
                }
            }
        });

        String lastNXComId = getArguments().getString(KEY_NEXON_ACCOUNT_ID, "");
        // A prefilled ID does not enable the login button on its own; the password listener
        // enables it once a password is typed.
        if (NXStringUtil.isNotNull(lastNXComId)) {
            nexonLoginView.setIdText(lastNXComId);
        }

        if (mode == CODE_USING_TYPE_GET_NPSN) {
            nexonLoginView.setSignUpVisibility(View.GONE);
        }

        nexonLoginView.setLoginButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_login), new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                Context context = v.getContext();
                // When offline only a toast is shown; no request is made and the password stays in
                // the field.
                if (NXDeviceUtil.isAvailableNetwork(context) == false) {
                    Toast.makeText(context, NXLocalizedString.getText(context, localeCode, R.string.npres_check_network), Toast.LENGTH_SHORT).show();
                } else {

                    // The bytes are taken before the field is cleared, so onLogin still receives
                    // the password while the view no longer holds it.
                    byte[] pw = nexonLoginView.getPasswordTextToBytes();
                    nexonLoginView.clearPasswordText(); // 비밀번호 초기화.
                    onLogin(nexonLoginView.getIdText(), pw);
                }
            }
        });

        nexonLoginView.setSignUpButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nxjoin_description), new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                signUpNXCom();
            }
        });

        nexonLoginView.setSearchIdButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchid_btn), new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                searchID();
            }
        });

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

        // Starts disabled regardless of prefill; the text listeners alone turn it on.
        nexonLoginView.setLoginButtonEnabled(false);

        return nexonLoginView;
    }

    @Override
    public void onBackPressed() {
        // login 이 진행중일때는 아무 처리도 하지 않는다.
        if (isShowingProgressDialog() == false) {
            // When no progress dialog is showing, a LOGIN_USER_CANCELED result is reported with
            // its JSON in the bundle before the dialog closes.
            if (resultListener != null) {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(new NXToyResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user canceled", "")));
                resultListener.onResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user cancel", bundle);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void dismiss() {
        // Blanks both fields before releasing the view; the null check lets a second dismiss skip
        // this and go straight to super.dismiss.
        if (nexonLoginView != null) {
            nexonLoginView.setIdText("");
            nexonLoginView.clearPasswordText();
            nexonLoginView = null;
        }
        super.dismiss();
    }

    public void setGoogleSignIn(NPGoogleSignIn googleSignIn) {
        this.googleSignIn = googleSignIn;
    }

    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setEventHandler(NPNexonComDialogEvent eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * An empty or null JSON string yields a fresh NXToySession, so session is non-null after
     * createView.
     */
    private void setSession(String sessionJson) {
        if (NXStringUtil.isNotNull(sessionJson)) {
            session = NXJsonUtil.fromObject(sessionJson, NXToySession.class);
        } else {
            session = new NXToySession();
        }
    }

    /**
     * The ID is trimmed and any old error cleared before routing on mode; the password bytes pass
     * through unchanged.
     */
    private void onLogin(final String id, final byte[] pw) {
        nexonLoginView.setErrorMessage("");

        final String trimmedId = id.trim();
        if (mode == CODE_USING_TYPE_GET_NPSN) {
            getNXUserNPSN(trimmedId, pw);
        } else {
            nxLogin(trimmedId, pw);
        }
    }

    /**
     * Without an event handler nothing happens: no progress dialog, and the password array is not
     * zeroed.
     */
    private void nxLogin(final String id, final byte[] pw) {
        if (eventHandler != null) {
            showProgressDialog();
            eventHandler.onLogin(getActivity(), id, pw, session, new NPAuthListener() {
                @Override
                public void onResult(int statusCode, String message, final Bundle data) {
                    // Handling is posted to the UI thread because it dismisses the progress
                    // dialog, shows alerts and updates the view.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();

                            // The password array is zeroed as soon as any response arrives, before
                            // the status is examined.
                            Arrays.fill(pw, (byte) 0);

                            // Parsed as NXToyLoginResult so errorText is available for every
                            // branch and the npSN, npToken and umKey fields are available for
                            // processGoNXAuth.
                            String rawdata = data.getString(KEY_TOY_RESULT);
                            final NXToyLoginResult nxLoginResult = NXJsonUtil.fromObject(rawdata, NXToyLoginResult.class);
                            String sessiondata = data.getString(KEY_TOY_SESSION);

                            // SUCCESS adds the ID to the bundle, reports and closes; NEED_AUTH
                            // keeps the dialog open behind a yes/no prompt; the withdrawal and
                            // NPSN-user codes report errorText and close; any other code shows
                            // errorText inline so the user can retry.
                            if (statusCode == NXToyErrorCode.SUCCESS.getCode()) {
                                data.putString(NPNXComLoginDialog.KEY_NEXON_ACCOUNT_ID, id);
                                resultListener.onResult(statusCode, "", data);
                                dismiss();
                            } else if (statusCode == NXToyErrorCode.NEED_AUTH.getCode()) {
                                String message = NXLocalizedString.getText(applicationContext, localeCode, R.string.nxauth2_text);
                                String no = NXLocalizedString.getText(applicationContext, localeCode, R.string.no);
                                String yes = NXLocalizedString.getText(applicationContext, localeCode, R.string.yes);

                                NXPAlertDialog alertDialog = new NXPAlertDialog.Builder(getActivity())
                                        .setMessage(message)
                                        .setNegativeButton(no, null)
                                        .setPositiveButton(yes, new NXClickListener() {
                                            @Override
                                            public void onSwallowClick(View v) {
                                                processGoNXAuth(nxLoginResult);
                                            }
                                        })
                                        .create();
                                alertDialog.show();
                            } else if (statusCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode() ||
                                        statusCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode() ||
                                        statusCode == NXToyErrorCode.USING_NPSN_USER.getCode())
                            {
                                resultListener.onResult(statusCode, nxLoginResult.errorText, data);
                                dismiss();
                            } else {
                                nexonLoginView.setErrorMessage(nxLoginResult.errorText);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds a new LoginTypeNXCom session from the login result's npSN, npToken and umKey plus the
     * dialog session's service ID, asks the handler to prepare, and on success passes the returned
     * encrypt value with the original dialog session to onNeedShowNXAuth.
     */
    private void processGoNXAuth(final NXToyResult nxLoginResult) {
        if (eventHandler != null) {
            // The cast holds because the only caller passes the NXToyLoginResult parsed in
            // nxLogin.
            NXToyLoginResult loginResult = (NXToyLoginResult) nxLoginResult;

            NXToySession nxComSession = new NXToySession();
            nxComSession.setNpsn(loginResult.result.npSN);
            nxComSession.setNPToken(loginResult.result.npToken);
            nxComSession.setUMKey(loginResult.result.umKey);
            nxComSession.setType(NXToyLoginType.LoginTypeNXCom.getValue());
            nxComSession.setServiceId(session.getServiceId());

            showProgressDialog();
            eventHandler.onPrepareNXAuth(getActivity(), nxComSession, new NPAuthListener() {
                @Override
                public void onResult(int statusCode, String message, final Bundle data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();

                            String rawdata = data.getString(KEY_TOY_RESULT);
                            final NXToyNXKEncryptResult encryptResult = NXJsonUtil.fromObject(rawdata, NXToyNXKEncryptResult.class);
                            // On failure the dialog stays open and shows errorText from the
                            // encrypt result.
                            if (statusCode == NXToyErrorCode.SUCCESS.getCode()) {
                                eventHandler.onNeedShowNXAuth(getActivity(), session, encryptResult.result.encrypt, new NPAuthListener() {
                                    @Override
                                    public void onResult(int statusCode, String message, Bundle data) {
                                    }
                                });
                            } else {
                                nexonLoginView.setErrorMessage(encryptResult.errorText);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Two listeners run in order: the postman listener stores the credentials in the session on
     * success and zeroes the password, then forwards to the completion callback, which serializes
     * that updated session into the result bundle.
     */
    private void getNXUserNPSN(final String id, final byte[] pw) {
        showProgressDialog();
        final NXToyRequestListener getNPSNRequestCompletionCallback = new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();
                final NXToyResult finalResult = result;
                Bundle resultBundle = new Bundle();
                resultBundle.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
                resultBundle.putString(KEY_TOY_SESSION, NXJsonUtil.toJsonString(session));
                // SUCCESS and NPSN_NOT_FOUND both report and close the dialog; any other code
                // keeps it open and shows errorText on the UI thread.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    resultListener.onResult(NXToyErrorCode.SUCCESS.getCode(), result.errorText, resultBundle);
                    dismiss();
                } else if (result.errorCode == NXToyErrorCode.NPSN_NOT_FOUND.getCode()) {
                    resultListener.onResult(result.errorCode, result.errorText, resultBundle);
                    dismiss();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nexonLoginView.setErrorMessage(finalResult.errorText);
                        }
                    });
                }
            }
        };

        // The request is built from the password bytes, so it must be created before the array is
        // zeroed in the response listener.
        NXToyGetNPSNRequest request = new NXToyGetNPSNRequest(id, new String(pw), NXToyLoginType.LoginTypeNXCom.getValue());
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyNpsnResult npsnResult = (NXToyNpsnResult) result;
                    HashMap<String, Object> lastParams = new HashMap<String, Object>();
                    lastParams.put("id", id);
                    lastParams.put("pw", new String(pw));
                    lastParams.put("loginType", NXToyLoginType.LoginTypeNXCom.getValue());
                    // Stores the ID, password and login type in a map, keyed by the returned npsn,
                    // in the session that is serialized next.
                    session.setTempUserLoginInfoForNpsn(npsnResult.result.npsn, lastParams);
                }
                // The password array is zeroed on success and failure alike, before the completion
                // callback runs.
                Arrays.fill(pw, (byte) 0);

                getNPSNRequestCompletionCallback.onComplete(result);
            }
        });
    }

    /**
     * Host-implemented callbacks: the dialog only collects input and routes results, while login,
     * auth preparation, showing the auth screen, sign-up and ID/password search are performed by
     * the implementer.
     */
    public interface NPNexonComDialogEvent {
        public void onLogin(Activity fragActivity, final String nexonComID, final byte[] nexonComPwd, final NXToySession session, final NPAuthListener listener);

        public void onPrepareNXAuth(Activity fragActivity, final NXToySession nxsession, final NPAuthListener listener);

        public void onNeedShowNXAuth(Activity fragActivity, final NXToySession nxsession, final String nxkey, final NPAuthListener listener);

        public void onSignUpNXCom(Activity fragActivity);

        public void onSearchID(Activity fragActivity);

        public void onSearchPassword(Activity fragActivity);
    }

    /**
     * Each of these three actions is a no-op when no event handler has been set.
     */
    public void signUpNXCom() {
        if (eventHandler != null) {
            eventHandler.onSignUpNXCom(getActivity());
        }
    }

    private void searchID() {
        if (eventHandler != null) {
            eventHandler.onSearchID(getActivity());
        }
    }

    private void searchPassword() {
        if (eventHandler != null) {
            eventHandler.onSearchPassword(getActivity());
        }
    }

}
