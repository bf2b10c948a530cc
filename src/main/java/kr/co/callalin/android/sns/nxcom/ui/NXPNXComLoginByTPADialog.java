/*
 * Loads the third-party login page with the service name and a custom redirect_uri, then watches
 * navigation for that redirect. When the page goes there, the token and state query values are
 * copied into a Bundle under NPGetNexonSNDialog's keys and passed to resultListener with the
 * SUCCESS code before the dialog closes.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;

/**
 * The NX web login through a third party (serviceName: google, facebook, naver…). Its last
 * redirect carries the token and state of the signed-in account, which reach the listener; a
 * cancel hands on an empty Bundle.
 */
public class NXPNXComLoginByTPADialog extends NPNXComWebDialog {

    private static final String PATH_TPA_LOGIN = "/nxk/tpa-login";
    static final String REDIRECT_URI = "npaccount://tpa-login";
    private static final String KEY_SERVICE_NAME = "serviceName";

    public static NXPNXComLoginByTPADialog newInstance(Activity activity, String serviceName) {
        NXPNXComLoginByTPADialog dialog = new NXPNXComLoginByTPADialog();
        Bundle bun = new Bundle();
        bun.putInt("android:theme", getToyDefaultTheme(activity));
        bun.putString(KEY_SERVICE_NAME, serviceName);
        dialog.setArguments(bun);
        return dialog;
    }

    @Override
    public View createView() {
        View view = super.createView();
        // For a service name s the page gets service=s and the encoded redirect_uri as query
        // parameters.
        webView.loadUrl(Uri.parse(getPageUrl(PATH_TPA_LOGIN)).buildUpon()
                .appendQueryParameter("service", getArguments().getString(KEY_SERVICE_NAME))
                .appendQueryParameter("redirect_uri", REDIRECT_URI).build().toString());
        return view;
    }

    @Override
    protected boolean overrideUrlLoading(String url) {
        // A prefix match, so the redirect's query string is included.
        if (!url.startsWith(REDIRECT_URI)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Bundle extra = new Bundle();
        // A query value the redirect lacks is stored as null.
        extra.putString(NPGetNexonSNDialog.KEY_TPATOKEN, uri.getQueryParameter(NPGetNexonSNDialog.KEY_TPATOKEN));
        extra.putString(NPGetNexonSNDialog.KEY_TPASTATE, uri.getQueryParameter(NPGetNexonSNDialog.KEY_TPASTATE));
        if (resultListener != null) {
            resultListener.onResult(NXToyErrorCode.SUCCESS.getCode(), null, extra);
        }
        // dismiss, not onBackPressed, so no cancel follows the success.
        dismiss();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (resultListener != null) {
            resultListener.onResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user canceled", new Bundle());
        }
        // The cancel is reported before the dialog closes.
        super.onBackPressed();
    }
}
