package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * Result of a sign-in plugin's call; data may be null.
 */
public interface NPAuthListener {
    /**
     * Callers pass NXToyErrorCode codes, e.g. SUCCESS with a null message.
     */
    void onResult(int errorCode, String message, Bundle data);
}
