/*
 * Both calls post to a handler on the main looper, so they may come from any thread and run in the
 * order posted; the static dialog is read and written only inside those posted runnables.
 */
package com.callalin.platform.store.internal;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;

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
                // A second show while a dialog is held, or a show for a finishing activity, does
                // nothing.
                if (dialog != null || activity.isFinishing()) {
                    return;
                }
                dialog = new NPLoadingDialog(activity);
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
                    // Cleared even when already hidden, so the next show builds a new dialog.
                    dialog = null;
                }
            }
        });
    }
}
