package com.callalin.platform.auth;

import android.support.annotation.NonNull;

import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

/**
 * Result of a sign-in with an outside provider.
 */
public interface NXPProviderAuthenticationListener {
    /**
     * info is annotated non-null, so implementations may use it without a check.
     */
    void onSuccess(@NonNull NXPProviderAuthenticationInfo info);

    void onFailure(int errorCode, String errorMessage);
}
