/*
 * Shows a login chooser dialog and turns the user's choice into a login call, reporting the
 * outcome to the listener set by setResultListener. The options arrive through the fragment
 * arguments built by newInstance, and createView then builds one of two layouts: a list of
 * login-type buttons, or a TPA form with id and password fields for the NXCom provider. Button
 * presses from the list arrive through onLogin, which starts NPAccount.login with loginListener.
 * loginListener then either finishes the dialog or sends the user into recovery, conflict
 * resolution or a channeling-agreement alert. The progress dialog works as a busy flag: while it
 * shows, back presses and new logins are ignored.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.auth.view.NXPLoginSelectView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONObject;

/**
 * Acts as its own NXPLoginButtonClickListener, so the view's login and close buttons call back
 * into onLogin and onClose.
 */
public class NXPLoginSelectDialog extends NPDialogBase implements NXPLoginSelectView.NXPLoginButtonClickListener {
    public static final String TAG = "NXPLoginSelectDialog";
    public static final String KEY_NEXON_TPA_MODE = "nexonTPAMode";
    public static final String KEY_MEMBERSHIP_INFO = "useMembershipInfo";

    /**
     * Receives the final outcome: success after a login or recovery, or LOGIN_USER_CANCELED from
     * onBackPressed. It may stay null, and every call site checks for that.
     */
    private NPListener resultListener;
    private NXPLoginSelectView loginSelectView;

    /**
     * Set only by createTPAView; the NEED_AUTH path reads its service id and passes it to
     * showNXAuth.
     */
    private NXToySession session;
    /**
     * Locale taken from the common preferences in createTPAView, used for every NXLocalizedString
     * lookup in the TPA form.
     */
    private String localeCode;
    /**
     * Taken from the arguments in createView, then sorted in place; in TPA mode its first NXCom
     * entry is also removed.
     */
    private ArrayList<Integer> membershipList;
    private NXToyLocaleManager localeManager;

    /**
     * Convenience overload that builds the default list layout rather than the TPA form.
     */
    public static NXPLoginSelectDialog newInstance(Activity activity, List<Integer> useMembershipList) {
        return newInstance(activity, useMembershipList, false);
    }

    public static NXPLoginSelectDialog newInstance(Activity activity, List<Integer> useMembershipList, boolean nexonTPAMode) {
        // Bundle.putIntegerArrayList needs an ArrayList<Integer>, so the caller's List goes
        // through JSON and is read back with a TypeToken for that exact type.
        String listStr = NXJsonUtil.toJsonString(useMembershipList);
        Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
        ArrayList<Integer> memberships = NXJsonUtil.fromObject(listStr,type);

        NXPLoginSelectDialog loginSelectDialog = new NXPLoginSelectDialog();
        Bundle bundle = new Bundle();
        // Stores the theme id from getToyDefaultTheme under the "android:theme" key, next to the
        // two options below.
        bundle.putInt("android:theme", getToyDefaultTheme(activity));

        bundle.putBoolean(KEY_NEXON_TPA_MODE, nexonTPAMode);
        bundle.putIntegerArrayList(KEY_MEMBERSHIP_INFO, memberships);
        loginSelectDialog.setArguments(bundle);
        return loginSelectDialog;
    }

    @Override
    public View createView() {
        Bundle bundle = getArguments();
        boolean tpaMode = bundle.getBoolean(KEY_NEXON_TPA_MODE, false);
        // Can be null if the arguments were built without newInstance; both view builders then
        // pass that null on to sortDisplayPriority.
        membershipList = bundle.getIntegerArrayList(KEY_MEMBERSHIP_INFO);
        localeManager = NXToyLocaleManager.getInstance(applicationContext);

        // The flag chooses between the two layouts; both builders register this dialog as the
        // view's state-change listener.
        if(tpaMode) {
            loginSelectView = createTPAView();
        } else {
            loginSelectView = createDefaultView();
        }

        return loginSelectView;
    }

    public NXPLoginSelectView createTPAView() {
        final NXPLoginSelectView view = (NXPLoginSelectView) View.inflate(applicationContext, R.layout.nxp_login_select_nexon_tpa_view, null);

        // Orders the memberships for display relative to LoginTypeDefault before the list goes to
        // the view.
        NPLoginUIUtil.sortDisplayPriority(NXToyLoginType.LoginTypeDefault.getValue(), membershipList);
        view.setIsTPAMode(true);
        view.initTPAView();
        view.setTPAMembershipList(membershipList);
        // Deletes only the first NXCom entry and then breaks, so the index shift caused by remove
        // never affects the loop. The form's own login button stands in for that provider.
        for(int i = 0; i < membershipList.size(); i++) {
            if(membershipList.get(i) == NXToyLoginType.LoginTypeNXCom.getValue()) {
                membershipList.remove(i);
                break;
            }
        }
        view.setLoginViewStateChangeListener(this);
        // Caches the current session here because the NEED_AUTH alert needs its service id later,
        // after the login result arrives.
        session = NXToySessionManager.getInstance().getSession();
        localeCode = NXToyCommonPreferenceController.getInstance().getLocale();
        view.setIdEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_id_hint));
        view.setIdTextChangeListener(new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only when both fields have text: id "abc" with an empty
                // password keeps it disabled.
                if (s.length() == 0) {
                    view.setNexonLoginButtonEnabled(false);
                } else {
                    view.setNexonLoginButtonEnabled(!view.getPasswordText().isEmpty());
                }
            }
        });

        view.setPasswordEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_pw_hint));
        view.setPasswordTextChangeListener(new NXInputEditView.NPTextChangedListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the password clears the last inline error, so a failed attempt's
                // message disappears once the user retypes.
                view.setErrorMessage("");
                if (s.length() == 0) {
                    view.setNexonLoginButtonEnabled(false);
                } else {
                    view.setNexonLoginButtonEnabled(!view.getIdText().isEmpty());
                }
            }

        });

        // The cast assumes the provider registered for LoginTypeNXCom is an NPNexonCom; the same
        // instance also serves sign-up, id and password search, and the extra-auth steps below.
        NPNexonCom nexonCom = (NPNexonCom) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue());
        String lastNXComId = nexonCom.getCachedNexonAccountId();
        // Pre-fills the id only when NXStringUtil.isNotNull accepts the cached value; the button
        // still starts disabled because the password stays empty.
        if(NXStringUtil.isNotNull(lastNXComId)) {
            view.setIdText(lastNXComId);
        }


        view.setNexonLoginButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_login), new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                Context context = v.getContext();
                // Checks the network first and shows a toast instead of starting a request, so no
                // progress dialog appears while offline.
                if (!NXDeviceUtil.isAvailableNetwork(context)) {
                    Toast.makeText(context, NXLocalizedString.getText(context, localeCode, R.string.npres_check_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                final String id = view.getIdText().trim();
                // The password is read as bytes, not as a String, so the copy can be zeroed once
                // the request returns.
                final byte[] password = view.getPasswordTextToBytes();

                showProgressDialog();
                // Clears the field before the request starts, so the typed password is not left on
                // screen during or after the attempt.
                view.clearPasswordText();
                view.setErrorMessage("");

                NPAccount account = NPAccount.getInstance(getActivity());
                account.NXLogin(getActivity(), id, password, new NPListener() {
                    @Override
                    public void onResult(final NXToyResult toyResult) {
                        // The callback may run off the UI thread, so only the progress dismissal
                        // and the zeroing happen here; all view work is posted with runOnUiThread.
                        dismissProgressDialog();
                        // Overwrites the byte copy with zeros once the login call has returned its
                        // result.
                        Arrays.fill(password, (byte) 0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Success goes through loginListener, which localizes the message,
                                // notifies resultListener and dismisses the dialog.
                                if(toyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                    loginListener.onResult(toyResult);
                                } else if(toyResult.errorCode == NXToyErrorCode.NEED_AUTH.getCode()) {
                                    // NEED_AUTH carries login data, so the result is cast to
                                    // NXToyLoginResult to reach npSN, npToken and umKey for the
                                    // extra-auth request.
                                    final NXToyLoginResult toyLoginResult = (NXToyLoginResult)toyResult;
                                    String alertMessage = NXLocalizedString.getText(applicationContext, localeCode, R.string.nxauth2_text);
                                    String alertNo = NXLocalizedString.getText(applicationContext, localeCode, R.string.no);
                                    String alertYes = NXLocalizedString.getText(applicationContext, localeCode, R.string.yes);
                                    NXPAlertDialog alert = new NXPAlertDialog.Builder(getActivity())
                                            .setMessage(alertMessage)
                                            .setNegativeButton(alertNo, null)
                                            .setPositiveButton(alertYes, new NXClickListener(){
                                                @Override
                                                public void onSwallowClick(View v) {
                                                    // Builds a temporary NXCom session from the failed
                                                    // login's tokens plus the cached session's service
                                                    // id; prepareNexonAuth gets this object instead of
                                                    // the stored session.
                                                    final NXToySession requestToySession = new NXToySession();
                                                    requestToySession.setNpsn(toyLoginResult.result.npSN);
                                                    requestToySession.setNPToken(toyLoginResult.result.npToken);
                                                    requestToySession.setUMKey(toyLoginResult.result.umKey);
                                                    requestToySession.setType(NXToyLoginType.LoginTypeNXCom.getValue());
                                                    requestToySession.setServiceId(session.getServiceId());

                                                    showProgressDialog();
                                                    nexonCom.prepareNexonAuth(getActivity(), requestToySession, new NPAuthListener() {
                                                        @Override
                                                        public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                                                            dismissProgressDialog();
                                                            // The provider's response comes back as JSON under
                                                            // "toyresult" in the bundle and is parsed before
                                                            // errorCode is checked, since the failure branch
                                                            // also needs its errorText.
                                                            String result = bundle.getString("toyresult");
                                                            final NXToyNXKEncryptResult encryptResult = NXJsonUtil.fromObject(result, NXToyNXKEncryptResult.class);
                                                            if(errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                                                // On success, the encrypted value from the prepare
                                                                // step is handed to showNXAuth together with the
                                                                // cached session.
                                                                nexonCom.showNXAuth(getActivity(), session, encryptResult.result.encrypt, new NPAuthListener() {
                                                                    @Override
                                                                    public void onResult(int errorCode, String errorDetail, Bundle bundle) {

                                                                    }
                                                                });
                                                            } else {
                                                                view.setErrorMessage(encryptResult.errorText);
                                                            }
                                                        }
                                                    });
                                                }
                                            })
                                            .create();
                                    alert.show();
                                } else if(toyResult.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode() ||
                                        toyResult.errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode() ||
                                        toyResult.errorCode == NXToyErrorCode.USING_NPSN_USER.getCode()) {
                                    loginListener.onResult(toyResult);
                                } else {
                                    // Other failures stay inside the form as an inline error
                                    // message, and the dialog stays open for another try.
                                    view.setErrorMessage(toyResult.errorText);
                                }
                            }
                        });
                    }
                });
            }
        });

        view.setSignUpButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nxjoin_description), new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                nexonCom.showSignUpDialog(getActivity());
            }
        });
        view.setSearchIdButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchid_btn), new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                nexonCom.showSearchIDDialog(getActivity());
            }
        });
        view.setSearchPwButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchpw_btn), new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                nexonCom.showSearchPasswordDialog(getActivity());
            }
        });
        // Starts disabled whether or not an id was pre-filled; only typing in the fields can
        // enable it.
        view.setNexonLoginButtonEnabled(false);

        return view;
    }

    /**
     * Builds the plain chooser: a localized title and guide text, then the membership list sorted
     * with the same priority rule as the TPA form.
     */
    public NXPLoginSelectView createDefaultView() {
        NXPLoginSelectView view = (NXPLoginSelectView) View.inflate(applicationContext, R.layout.nxp_login_select_view, null);

        view.setTitleText(localeManager.getString(R.string.nplogin_login));
        view.setDescriptionText(localeManager.getString(R.string.np_login_guide_msg));
        NPLoginUIUtil.sortDisplayPriority(NXToyLoginType.LoginTypeDefault.getValue(), membershipList);
        view.setMembershipList(membershipList);
        view.setLoginViewStateChangeListener(this);
        return view;
    }


    /**
     * Shared completion handler for onLogin, the TPA form and resolveAlreadyLoginedUser. It
     * switches to the UI thread, ends the busy state, and then finishes or branches on the error
     * code.
     */
    private NPListener loginListener = new NPListener() {
        @Override
        public void onResult(final NXToyResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        // Both text fields are replaced by the localized success message before
                        // the result is handed on, whatever the provider sent.
                        result.errorText = localeManager.getString(R.string.npres_loginsuccess);
                        result.errorDetail = localeManager.getString(R.string.npres_loginsuccess);
                        if (resultListener != null) {
                            resultListener.onResult(result);
                        }
                        dismiss();
                    } else {
                        Activity activity = getActivity();
                        // onLogin hid the view during the attempt, so a failure makes it visible
                        // again. With no activity or view left, the dialog reports a cancel
                        // through onBackPressed and stops.
                        if (activity != null && getView() != null) {
                            getView().setVisibility(View.VISIBLE);
                        } else {
                            // The progress dialog was dismissed just above, so onBackPressed does
                            // not hit its busy guard and sends LOGIN_USER_CANCELED.
                            onBackPressed();
                            return;

                        }

                        if (result.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()) {
                            // A user whose withdrawal is in progress gets the recovery request,
                            // which reports to recoverUserListener instead of this listener.
                            recoverUser(activity);
                        } else if (result.errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode()) {
                            // Resolution reports back to this same listener, so its success or a
                            // further error code goes through these branches again.
                            resolveAlreadyLoginedUser(activity);
                        } else if(result.errorCode == NXToyErrorCode.NEED_CHANNELING_AGREE.getCode()){
                            showChannelingGuideAlert(activity, result);
                        } else {
                            // The code is appended to the error text in parentheses: text
                            // "Failed" with code 1001 gives "Failed(1001)".
                            String toastMsg = String.format("%s(%d)", result.errorText, result.errorCode);
                            Toast.makeText(applicationContext, toastMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    };

    /**
     * Ignored while a request is running, so a back press cannot report a cancel while a login
     * result is still pending.
     */
    @Override
    public void onBackPressed() {
        if (isShowingProgressDialog()) {
            return;
        }
        if (resultListener != null) {
            String cancelMessage = localeManager.getString(R.string.npres_logincancel);
            // The cancel result uses the localized cancel text for both errorText and errorDetail
            // and carries the Login request tag.
            resultListener.onResult(new NXToyResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), cancelMessage, cancelMessage, NXToyRequestTag.Login.getValue()));
        }

        super.onBackPressed();
    }

    @Override
    public void onLogin(String tag) {
        // The progress dialog is the only guard against a second login, so taps during an attempt
        // are logged and dropped.
        if (isShowingProgressDialog()) {
            ToyLog.d("Another Login operation is in progress..");

            return;
        }

        int loginType = NXToyLoginType.LoginTypeNotLogined.getValue();
        // The tag holds a numeric login type; an unparsable tag such as "abc" leaves loginType at
        // LoginTypeNotLogined's value before the switch.
        try {
            loginType = Integer.parseInt(tag);
        } catch (Exception e) {
            ToyLog.d("tag is not number type. exception:" + e.toString());
        }
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeFaceBook:
            case LoginTypeGoogle:
            case LoginTypeTwitter:
            case LoginTypeGuest:
            case LoginTypeNaver:
            case LoginTypeNaverChannel:
            case LoginTypeNXNet:
            case LoginTypeGameCenter:
            case LoginTypeDaumChannel:
            case LoginTypeNXCom:
            case LoginTypeEmail:
            case LoginTypeVKontakte:
                // Hides the chooser while the provider's own UI runs; loginListener makes it
                // visible again on failure or dismisses it on success.
                showProgressDialog();
                getView().setVisibility(View.INVISIBLE);
                NPAccount account = NPAccount.getInstance(getActivity());
                account.login(getActivity(), loginType, loginListener);
                break;
            // Any login type not listed above is logged and ignored, with no result sent to
            // resultListener.
            default:
                ToyLog.d("login type is invalid!! loginType:" + loginType);
                break;
        }

    }

    @Override
    public void onClose() {
        onBackPressed();
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Completion handler for recoverUser. Success is finalized like a login, and failure shows the
     * same text(code) toast while the dialog stays open.
     */
    private NPListener recoverUserListener = new NPListener() {
        @Override
        public void onResult(final NXToyResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorText = localeManager.getString(R.string.npres_loginsuccess);
                        result.errorDetail = localeManager.getString(R.string.npres_loginsuccess);
                        if (resultListener != null) {
                            resultListener.onResult(result);
                        }
                        dismiss();
                    } else {
                        String toastMsg = String.format("%s(%d)", result.errorText, result.errorCode);
                        Toast.makeText(applicationContext, toastMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    /**
     * Shows the progress dialog first so onLogin and onBackPressed stay blocked until
     * recoverUserListener dismisses it.
     */
    private void recoverUser(@NonNull Activity activity) {
        showProgressDialog();
        NPAccount account = NPAccount.getInstance(activity);
        account.recoverUser(activity, recoverUserListener);
    }

    /**
     * Sends its result to loginListener, not recoverUserListener, so a successful resolution
     * finishes like a normal login.
     */
    private void resolveAlreadyLoginedUser(@NonNull Activity activity) {
        showProgressDialog();
        NPAccount account = NPAccount.getInstance(activity);
        account.resolveAlreadyLoginedUser(activity, loginListener);
    }

    /**
     * Expects result.errorDetail to be a JSON object with "channelingErrorMessage" and
     * "channelingUrl". Invalid JSON or a missing key throws, and the catch falls back to a toast
     * of errorText.
     */
    private void showChannelingGuideAlert(Activity activity, NXToyResult result){
        try {
            JSONObject jsonObject = new JSONObject(result.errorDetail);
            String channelingErrorMessage = jsonObject.getString("channelingErrorMessage");
            final String channelingUrl = jsonObject.getString("channelingUrl");
            // The alert appears only when both values pass NXStringUtil.isNotNull; otherwise the
            // plain error text is shown as a toast.
            if( NXStringUtil.isNotNull(channelingErrorMessage) && NXStringUtil.isNotNull(channelingUrl) ){
                NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity); 
                builder.setMessage(channelingErrorMessage)
                        .setPositiveButton(localeManager.getString(R.string.npres_channeling_agree_btn)
                                , new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Agreeing opens the channeling URL with ACTION_VIEW,
                                        // handing it to whatever app handles that link, usually a
                                        // browser.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(channelingUrl));
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton(localeManager.getString(R.string.npres_cancel)
                                , new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                })
                        .create()
                        .show();

            } else {
                // Same fallback as the catch below: errorText as a short toast, with no listener
                // notified.
                Toast.makeText( applicationContext, result.errorText, Toast.LENGTH_SHORT ).show();
            }


        } catch (Exception e) {
            ToyLog.d( "showChannelingGuideAlert Exception :" + e );
            Toast.makeText( applicationContext, result.errorText, Toast.LENGTH_SHORT ).show();
        }

    }

}
