/*
 * Loads the page server's sign-up path and catches the page's Google sign-up link. With
 * googleSignIn set, that link starts a Google sign-in instead of loading; success reloads the
 * sign-up page with provider and email query parameters, and failure goes to resultListener.
 * Without googleSignIn the link loads like any other, so setGoogleSignIn has to come before the
 * user taps it.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.google.NPGoogleSignIn;

/**
 * The NX ID sign-up page, which offers its ways to sign up; the Google one signs in with Google
 * here and hands the account to the page.
 */
public class NPNXComSignUpSelectDialog extends NPNXComWebDialog {

    private static final String PATH_SIGN_UP = "/nxk/signup";
    /** The page's link to the Google way of signing up. */
    private static final String GOOGLE_SIGN_UP_LINK = "npaccount://signup/google";

    private NPGoogleSignIn googleSignIn;

    public static NPNXComSignUpSelectDialog newInstance(Activity activity, String session) {
        NPNXComSignUpSelectDialog dialog = new NPNXComSignUpSelectDialog();
        Bundle bun = new Bundle();
        // The theme and session travel as fragment arguments, so they survive the dialog being
        // recreated.
        bun.putInt("android:theme", getToyDefaultTheme(activity));
        bun.putString("session", session);
        dialog.setArguments(bun);
        return dialog;
    }

    @Override
    public View createView() {
        View view = super.createView();
        loadPage(PATH_SIGN_UP);
        return view;
    }

    @Override
    protected boolean overrideUrlLoading(String url) {
        // A prefix match, so the link may carry more after it.
        if (!url.startsWith(GOOGLE_SIGN_UP_LINK) || googleSignIn == null) {
            return false;
        }
        googleSignIn.signIn(getActivity(), new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(@NonNull NXPProviderAuthenticationInfo info) {
                // Uri.Builder encodes the email, so characters such as + or @ reach the page
                // intact.
                webView.loadUrl(Uri.parse(getPageUrl(PATH_SIGN_UP)).buildUpon()
                        .appendQueryParameter("provider", "google")
                        .appendQueryParameter("email", info.getEmail()).build().toString());
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (resultListener != null) {
                    // The dialog stays open on failure, and data is null.
                    resultListener.onResult(errorCode, errorMessage, null);
                }
            }
        });
        return true;
    }

    public void setGoogleSignIn(NPGoogleSignIn googleSignIn) {
        this.googleSignIn = googleSignIn;
    }
}
