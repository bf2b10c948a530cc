/*
 * Opens the real-name authentication page by POSTing the encCode argument as a form field, so the
 * code stays out of the URL; newInstance puts the code, session and theme in the fragment
 * arguments.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The real-name authentication page of an NX ID whose sign-in needs it, opened with the sealed
 * code that the Bolt server made for that account.
 */
public class NPNXComUserAuthWebDialog extends NPNXComWebDialog {

    private static final String PATH_REAL_NAME_AUTH = "/nxk/realname-auth";
    private static final String KEY_ENC_CODE = "encCode";

    public static NPNXComUserAuthWebDialog newInstance(Activity activity, String encCode, String session) {
        NPNXComUserAuthWebDialog dialog = new NPNXComUserAuthWebDialog();
        Bundle bun = new Bundle();
        bun.putInt("android:theme", getToyDefaultTheme(activity));
        bun.putString(KEY_ENC_CODE, encCode);
        bun.putString("session", session);
        dialog.setArguments(bun);
        return dialog;
    }

    @Override
    public View createView() {
        View view = super.createView();
        try {
            // A missing code becomes an empty enc value; URL-encoding keeps characters such as +
            // and = intact in the form body.
            String body = "enc=" + URLEncoder.encode(getArguments().getString(KEY_ENC_CODE, ""), "UTF-8");
            webView.postUrl(getPageUrl(PATH_REAL_NAME_AUTH), body.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not expected to run.
            throw new IllegalStateException(e);
        }
        return view;
    }
}
