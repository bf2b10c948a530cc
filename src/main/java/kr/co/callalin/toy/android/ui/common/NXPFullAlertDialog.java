/*
 * Full-screen form of NXPAlertDialog. It uses a full-screen theme, inflates a full alert view with
 * an extra close button and stretches the window to fill the screen in onCreate. The close button
 * calls the stored cancel listener with this dialog, then dismisses. FullBuilder keeps the base
 * builder's parameters but replaces createDialog and create. Unlike the base, its create sets no
 * default positive text and leaves touch-outside cancelling alone.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.view.NXPFullAlertView;

public class NXPFullAlertDialog extends NXPAlertDialog {

    protected NXPFullAlertDialog(Context context) {
        // Goes through the two-argument parent constructor, so the view is inflated with the
        // dialog's getContext().
        super(context, R.style.ToyDialogThemeFullScreen);
    }

    /**
     * factory method of NXPAlertViewBase
     *
     * @param context
     * @return
     */
    @Override
    protected NXPAlertViewBase createAlertView(Context context) {
        // The cast needs the root of nxp_full_alert_dialog_view to be an NXPFullAlertView.
        NXPFullAlertView viewBase = (NXPFullAlertView) View.inflate(context, R.layout.nxp_full_alert_dialog_view, null);

        viewBase.setPositiveButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                if (positiveBtnClickListener != null) {
                    positiveBtnClickListener.onClick(v);
                }

                dismiss();
            }
        });

        viewBase.setNegativeButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                if (negativeBtnClickListener != null) {
                    negativeBtnClickListener.onClick(v);
                }

                dismiss();
            }
        });

        // The close button calls cancelListener directly and then dismisses, without going through
        // Dialog.cancel().
        viewBase.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onCancel(NXPFullAlertDialog.this);
                }

                dismiss();
            }
        });
        return viewBase;
    }

    /**
     * override onCreate callback method
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        if (window != null) {
            // Runs after super.onCreate has set the content. The window is null-checked before it
            // is stretched to match parent in both directions.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }


    public static class FullBuilder extends NXPAlertDialog.Builder {

        public FullBuilder(Context context_current) {
            super(context_current);
        }


        /**
         * create NXPFullAlertDialog
         *
         * @return
         */
        @Override
        public NXPAlertDialog createDialog() {
            // Widens the base's protected createDialog to public.
            return new NXPFullAlertDialog(context);
        }

        @Override
        public NXPAlertDialog create() {
            final NXPAlertDialog dialog = createDialog();
            if (p.title != null) {
                dialog.setTitle(p.title);
            }

            if (p.cancelable != null) {
                dialog.setCancelable(p.cancelable);
            }

            // There is no fallback to the confirm string here; without text, the positive button
            // keeps the layout's label.
            if (NXStringUtil.isNotNull(p.positiveButtonText)) {
                dialog.setPositiveButtonText(p.positiveButtonText);
            }

            if (NXStringUtil.isNotNull(p.negativeButtonText)) {
                dialog.setNegativeButtonText(p.negativeButtonText);
            }

            dialog.setMessage(p.message);
            dialog.setPositiveButtonClickListener(p.positiveBtnClickListener);
            dialog.setNegativeButtonClickListener(p.negativeBtnClickListener);
            // Unlike the base create, setCanceledOnTouchOutside is never called, so touches
            // outside follow the dialog's default.
            dialog.setOnCancelListener(p.cancelListener);

            return dialog;
        }
    }

}
