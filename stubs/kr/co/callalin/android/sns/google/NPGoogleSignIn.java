/*
 * Stand-in for Google Sign-In, which can't be had here (see NPStandInProvider).
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPStandInProvider;

public class NPGoogleSignIn extends NPStandInProvider {

    public NPGoogleSignIn(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLoginType() {
        return NXToyLoginType.LoginTypeGoogle.getValue();
    }

    @Override
    protected int getCancelCode() {
        return NXToyErrorCode.GOOGLE_LOGIN_USER_CANCEL.getCode();
    }

    @Override
    protected NXPProviderAuthenticationInfo toAuthenticationInfo(String id, String email, String token) {
        return new NXPProviderAuthenticationInfo(getLoginType(), id, token, email);
    }

    @Override
    public String getServiceName() {
        return "google";
    }

    /**
     * Google Play services' availability code: 0 (SUCCESS), as the Firebase stand-ins stand for
     * Play services on this machine; so there is no error dialog to show.
     */
    public static int isAvailable(Activity activity, boolean showErrorDialog) {
        return 0;
    }
}
