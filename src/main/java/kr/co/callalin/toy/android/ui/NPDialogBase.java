/*
 * Base dialog fragment that decides at creation whether to show at all, with subclasses supplying
 * content through createView and an optional activityCreated hook. When restored from saved state,
 * or when the host activity is missing or finishing, onCreateDialog disables dialog display and
 * returns null. In that case onCreateView returns no view and onActivityCreated dismisses the
 * fragment. Otherwise it caches the application context, builds the loading dialog the progress
 * helpers rely on, and stretches the window to full size in onStart.
 */
package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.callalin.core.log.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NXPDialogFragment;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;

public abstract class NPDialogBase extends NXPDialogFragment {
    public static final String TAG = "NPDialogBase";

    /**
     * The handler is created lazily and reused for all main-thread posts.
     */
    private Handler handler;

    protected Context applicationContext;
    /**
     * This stays null when creation was skipped; the progress helpers then log and do nothing.
     */
    protected NPLoadingDialog progressDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ToyLog.d("onCreateDialog : " + savedInstanceState);

        Dialog dialog = null;
        // A saved state means the fragment is being recreated, and this base class does not
        // redisplay it.
        if (savedInstanceState != null || isNotRunningActivity()) {
            setShowsDialog(false);
        } else {
            Activity activity = getActivity();
            applicationContext = activity.getApplicationContext();

            progressDialog = new NPLoadingDialog(activity);

            NPAccount.getInstance(activity);
            dialog = super.onCreateDialog(savedInstanceState);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ToyLog.d("onCreateView : " + savedInstanceState);

        // A null dialog here means onCreateDialog took the skip path, so no content view is built.
        if (getDialog() == null) {
            return null;
        }

        return createView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getDialog() != null) {
            activityCreated();
        } else {
            // A skipped fragment removes itself rather than lingering without a dialog.
            dismiss();
        }
    }

    /**
     * This hook is called only when a real dialog exists.
     */
    protected void activityCreated() {}

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is widened to fill the screen in both directions after the framework has
            // applied its own layout.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // If the activity started finishing after creation, the dialog closes on start.
        if (dialog != null && isNotRunningActivity()) {
            dialog.dismiss();
        }
    }

    public abstract View createView();

    protected void showProgressDialog() {
        if (progressDialog == null) {
            ToyLog.d("progressDialog is null");
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog == null) {
            ToyLog.d("progressDialog is null");
        } else if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected boolean isShowingProgressDialog() {
        // A missing loading dialog counts as not showing.
        return progressDialog == null ? false : progressDialog.isShowing();
    }

    protected Handler getMainLooperHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    protected void runOnUiThread(@NonNull Runnable action) {
        // On the main thread the action runs inline; otherwise it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            getMainLooperHandler().post(action);
        }
    }

    protected boolean isNotRunningActivity() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    public static int getToyDefaultTheme(Activity activity) {
        int currentActivityFlags = activity.getWindow().getAttributes().flags;
        // If the activity window has FLAG_FULLSCREEN set, the fullscreen dialog theme is used;
        // otherwise the normal one is.
        return (currentActivityFlags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN ? R.style.ToyDialogThemeFullScreen : R.style.ToyDialogTheme;
    }

    @Override
    public void dismiss() {
        // Allowing state loss lets dismissal happen after the activity saved its state without
        // throwing IllegalStateException.
        super.dismissAllowingStateLoss();
    }
}
