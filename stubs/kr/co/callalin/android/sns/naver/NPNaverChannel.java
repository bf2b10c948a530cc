/*
 * Stand-in for the Naver login SDK, which can't be had here (see NPStandInProvider). Its token is
 * the Naver access token that the SDK sends as accessToken.
 */
package kr.co.callalin.android.sns.naver;

import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPStandInProvider;

public class NPNaverChannel extends NPStandInProvider {

    public NPNaverChannel(Context context) {
        super(context);
    }

    @Override
    protected int getLoginType() {
        return NXToyLoginType.LoginTypeNaver.getValue();
    }

    @Override
    protected int getCancelCode() {
        return NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.getCode();
    }

    @Override
    protected NXPProviderAuthenticationInfo toAuthenticationInfo(String id, String email, String token) {
        return new NXPProviderAuthenticationInfo(getLoginType(), id, (String) null, email, null, token);
    }

    @Override
    public String getServiceName() {
        return "naver";
    }
}
