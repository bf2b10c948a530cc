/*
 * Stand-in for the Facebook SDK's login, which can't be had here (see NPStandInProvider). Its
 * token is the business token that the SDK sends as fbBizToken.
 */
package kr.co.callalin.android.sns.facebook;

import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPStandInProvider;

public class NPFacebook extends NPStandInProvider {

    public NPFacebook(Context context) {
        super(context);
    }

    @Override
    protected int getLoginType() {
        return NXToyLoginType.LoginTypeFaceBook.getValue();
    }

    @Override
    protected int getCancelCode() {
        return NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode();
    }

    @Override
    protected NXPProviderAuthenticationInfo toAuthenticationInfo(String id, String email, String token) {
        return new NXPProviderAuthenticationInfo(getLoginType(), id, (String) null, email, token);
    }

    @Override
    public String getServiceName() {
        return "facebook";
    }
}
