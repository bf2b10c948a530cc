/*
 * Callbacks of a banner: a failure with its result, the banner's dismissal, and a click carrying
 * the banner's landInfo.
 */
package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;

public interface NPBannerListener {
    void onFailed(NXToyResult result);

    void onDismissBanner();

    void onBannerClick(Activity activity, String landInfo);
}
