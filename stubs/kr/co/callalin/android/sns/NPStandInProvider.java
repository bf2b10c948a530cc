/*
 * Base of the stand-ins for the outside sign-in providers (Google Sign-In, Facebook, Naver), whose
 * SDKs and servers can't be had here. Like the provider's own account picker, a sign-in asks the
 * user to continue with the account of this device (computed from the device id and the provider)
 * or to cancel; it then hands back a new access token for that account, or the provider's cancel
 * code.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.callalin.core.util.NXByteUtil;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.security.MessageDigest;
import java.util.UUID;

import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public abstract class NPStandInProvider extends NPAuthPlugin {

    protected static final int NOT_SUPPORTED = 90200;

    private String accessToken;

    protected NPStandInProvider(Context context) {
        super(context);
    }

    protected abstract int getLoginType();

    protected abstract int getCancelCode();

    /** The provider's answer for the account and its token. */
    protected abstract NXPProviderAuthenticationInfo toAuthenticationInfo(String id, String email, String token);

    /** The provider's account id on this device. */
    protected String getAccountId() {
        String device = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((getServiceName() + ":" + device).getBytes("UTF-8"));
            return NXByteUtil.bytesToHexString(digest).substring(0, 16).toLowerCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected String getEmail() {
        return getServiceName() + "." + getAccountId() + "@" + getServiceName() + ".example";
    }

    public void signIn(Activity activity, @NonNull final NXPProviderAuthenticationListener listener) {
        new NXPAlertDialog.Builder(activity)
                .setTitle(getServiceName())
                .setMessage("Continue as " + getEmail() + "?")
                .setPositiveButton("Continue", v -> {
                    accessToken = UUID.randomUUID().toString();
                    listener.onSuccess(toAuthenticationInfo(getAccountId(), getEmail(), accessToken));
                })
                .setNegativeButton("Cancel", v -> listener.onFailure(getCancelCode(), "User canceled."))
                .setOnCancelListener(dialog -> listener.onFailure(getCancelCode(), "User canceled."))
                .show();
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        signIn(activity, new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(@NonNull NXPProviderAuthenticationInfo info) {
                listener.onResult(0, null, accountBundle());
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                listener.onResult(errorCode, errorMessage, null);
            }
        });
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        accessToken = null;
        if (listener != null) {
            listener.onResult(0, null, null);
        }
    }

    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        isConnect(context, listener);
    }

    @Override
    public void getFriends(Context context, boolean isNextList, NPAuthFriendsListener listener) {
        listener.onResult(NOT_SUPPORTED, null, false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        isConnect(context, listener);
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        if (isConnected()) {
            listener.onResult(0, null, accountBundle());
        } else {
            listener.onResult(NOT_SUPPORTED, "Not signed in.", null);
        }
    }

    @Override
    public boolean isConnected() {
        return accessToken != null;
    }

    private Bundle accountBundle() {
        Bundle data = new Bundle();
        data.putString("KEY_ID", getAccountId());
        data.putString("KEY_ACCESSTOKEN", accessToken);
        data.putString("KEY_EMAIL", getEmail());
        return data;
    }
}
