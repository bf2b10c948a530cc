package com.callalin.platform.store.internal;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

/**
 * One modal spinner over the activity, shown and dismissed on the main thread.
 */
public class LoadingProgressBar {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Dialog dialog;

    public static void show(final Activity activity) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null || activity.isFinishing()) {
                    return;
                }
                dialog = new Dialog(activity);
                dialog.setCancelable(false);
                dialog.setContentView(new ProgressBar(activity));
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });
    }

    /**
     * Safe when nothing is shown.
     */
    public static void dismiss() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
            }
        });
    }
}
