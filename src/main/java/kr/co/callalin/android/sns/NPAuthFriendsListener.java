package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * Result of a sign-in plugin's friend list, page by page.
 */
public interface NPAuthFriendsListener {
    /**
     * hasNext tells whether more pages follow this one.
     */
    void onResult(int errorCode, String message, boolean hasNext, Bundle data);
}
