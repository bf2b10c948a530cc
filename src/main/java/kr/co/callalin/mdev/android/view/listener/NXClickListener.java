package kr.co.callalin.mdev.android.view.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one click and swallows the ones that follow it too fast.
 */
public abstract class NXClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL_MILLIS = 500;

    /**
     * One interval before zero, so the first click always passes, even when elapsedRealtime is
     * under 500.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL_MILLIS;

    @Override
    public void onClick(View v) {
        // Time since boot, so a change of the wall clock neither opens nor closes the window.
        long now = SystemClock.elapsedRealtime();
        // A swallowed click does not move lastClickTime. Clicks at 1000, 1300 and 1500 ms let
        // through the first and the third.
        if (now - lastClickTime < MIN_CLICK_INTERVAL_MILLIS) {
            return;
        }
        lastClickTime = now;
        onSwallowClick(v);
    }

    /**
     * Gets only the clicks let through.
     */
    protected abstract void onSwallowClick(View v);
}
