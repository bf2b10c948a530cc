/*
 * Reads the mode argument in createView and builds one or two masked password fields. onConfirm
 * checks the entries on the device before any request. It turns the password into bytes, clears
 * the fields, builds the request and overwrites the bytes. Only then does it post the request.
 * While the request is in flight, the progress dialog blocks both back and close. The answer
 * either ends the dialog through the listener or leaves it open with the server's error text for
 * another try.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import java.util.Arrays;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToySecondPasswordRequest;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The signed-in user types the second password: twice to set it up, once to verify it. The
 * server's answer goes to the result listener; a refused password is shown under the field and the
 * user may type again. Back or close reports LOGIN_USER_CANCELED.
 */
public class NXPSecondPasswordDialog extends NPDialogBase {

    public static final String TAG = "NXPSecondPasswordDialog";

    /**
     * Argument key for the mode. An absent mode is treated as verify.
     */
    public static final String KEY_MODE = "mode";
    public static final int MODE_SETUP = 0;
    public static final int MODE_VERIFY = 1;

    private NXToyLocaleManager localeManager;
    private NPListener resultListener;
    private NXInputEditView passwordInputView;
    private NXInputEditView confirmInputView;
    /**
     * Set once from the arguments; it decides the texts, whether the confirm field shows, the
     * mismatch check and the request path.
     */
    private boolean setup;

    public static NXPSecondPasswordDialog newInstance(Activity activity, int mode) {
        NXPSecondPasswordDialog dialog = new NXPSecondPasswordDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putInt(KEY_MODE, mode);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createView() {
        localeManager = NXToyLocaleManager.getInstance(applicationContext);
        // Only mode 0 means setup. A missing key, or any other value such as 5, gives verify.
        setup = getArguments().getInt(KEY_MODE, MODE_VERIFY) == MODE_SETUP;

        View view = View.inflate(applicationContext, R.layout.nxp_second_password_view, null);
        ((TextView) view.findViewById(R.id.title)).setText(localeManager.getString(setup ? R.string.npsecondpw_setup_title : R.string.npsecondpw_verify_title));
        ((TextView) view.findViewById(R.id.npsecondpw_description)).setText(localeManager.getString(setup ? R.string.npsecondpw_setup_description : R.string.npsecondpw_verify_description));

        passwordInputView = passwordInput(view, R.id.npsecondpw_input, R.string.npsecondpw_hint);
        confirmInputView = passwordInput(view, R.id.npsecondpw_confirm_input, R.string.npsecondpw_confirm_hint);
        // Only setting one up asks for the password a second time.
        confirmInputView.setVisibility(setup ? View.VISIBLE : View.GONE);
        passwordInputView.setFocus();

        TextView okButton = (TextView) view.findViewById(R.id.npsecondpw_ok_btn);
        okButton.setText(localeManager.getString(R.string.confirm));
        okButton.setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onConfirm();
            }
        });

        // Close goes through onBackPressed, so it too is ignored while a request is in flight.
        view.findViewById(R.id.closeBtn).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        return view;
    }

    private NXInputEditView passwordInput(View view, int id, int hintId) {
        NXInputEditView inputView = (NXInputEditView) view.findViewById(id);
        // Done action, no full-screen extract editor, and an ASCII keyboard.
        inputView.setImeOption(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_FORCE_ASCII);
        inputView.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        // Masks the typed characters.
        inputView.setTransformationMethod();
        inputView.setHint(localeManager.getString(hintId));
        return inputView;
    }

    /**
     * Checks the entries here, then sends the password; the fields are cleared before the request
     * and the bytes zeroed once it is made.
     */
    private void onConfirm() {
        // Old errors are cleared first so that only this attempt's problem is shown.
        passwordInputView.setErrorMessage("");
        confirmInputView.setErrorMessage("");

        // Only the first field is checked for empty. In setup, a filled password with an empty
        // confirm field fails the mismatch check instead.
        if (passwordInputView.getText().isEmpty()) {
            passwordInputView.setErrorMessage(localeManager.getString(R.string.npsecondpw_empty));
            return;
        }
        // On a mismatch only the confirm field is cleared, so the user retypes just the
        // confirmation.
        if (setup && !passwordInputView.getText().equals(confirmInputView.getText())) {
            confirmInputView.setErrorMessage(localeManager.getString(R.string.npsecondpw_mismatch));
            confirmInputView.clearText();
            return;
        }

        // The bytes are taken before the fields are cleared; after clearText the password is gone
        // from the views.
        byte[] password = passwordInputView.getTextToBytes();
        passwordInputView.clearText();
        confirmInputView.clearText();
        NXToySecondPasswordRequest request = new NXToySecondPasswordRequest(setup ? NXToySecondPasswordRequest.SETUP_PATH : NXToySecondPasswordRequest.VERIFY_PATH, password);
        // The request is built from the array before it is overwritten; this order has to stay.
        Arrays.fill(password, (byte) 0);

        showProgressDialog();
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();
                // A session the server does not accept can't be helped by typing again, so that
                // ends the dialog; any other refusal is shown under the field.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()
                        || result.errorCode == NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode()
                        || result.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()) {
                    if (resultListener != null) {
                        resultListener.onResult(result);
                    }
                    dismiss();
                } else {
                    // The fields were already cleared before the request, so the user retypes from
                    // empty under the server's message.
                    passwordInputView.setErrorMessage(result.errorText);
                }
            }
        });
    }

    /**
     * While a request is in flight, back does nothing.
     */
    @Override
    public void onBackPressed() {
        // A back press during a request is dropped entirely, with no callback.
        if (!isShowingProgressDialog()) {
            if (resultListener != null) {
                String message = localeManager.getString(R.string.npsecondpw_canceled);
                // The listener hears the cancel before the base class handles back.
                resultListener.onResult(new NXToyResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), message, message));
            }
            super.onBackPressed();
        }
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }
}
