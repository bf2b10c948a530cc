package kr.co.callalin.toy.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.callalin.npaccount.R;

/**
 * A spinner in the middle of the screen while the SDK waits; it can't be cancelled.
 */
public class NPLoadingDialog extends Dialog {

    public NPLoadingDialog(Context context) {
        super(context, R.style.ToyDialogTheme);
        setContentView(new ProgressBar(context));
        // Neither the back key nor a touch outside dismisses it, so whoever shows it must dismiss
        // it.
        setCancelable(false);
    }
}
