/*
 * Builds alert dialogs whose content is a custom alert view from createAlertView. The text setters
 * write straight into that view. Button and cancel listeners are kept in fields and called through
 * wrappers: each button wrapper calls its stored listener, if any, then dismisses. onCreate
 * installs the view and registers one cancel wrapper with the platform, because
 * setOnCancelListener is overridden to only store the listener. Builder collects values in
 * DialogParams and applies them in create(). Subclasses swap in their own view and dialog by
 * overriding createAlertView and createDialog.
 */
package kr.co.callalin.toy.android.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.common.view.NXPAlertView;

public class NXPAlertDialog extends AlertDialog {

    /**
     * Built in the constructor and shown in onCreate; the text setters check it for null before
     * use.
     */
    protected NXPAlertViewBase alertView;
    protected DialogInterface.OnCancelListener cancelListener;
    protected View.OnClickListener positiveBtnClickListener;
    protected View.OnClickListener negativeBtnClickListener;

    /**
     * protected constructor for create NXPAlertDialog
     *
     * @param context
     */
    protected NXPAlertDialog(Context context) {
        super(context, R.style.ToyDialogTheme);
        // createAlertView is overridable and runs inside the constructor, before any subclass
        // field initializers run.
        alertView = createAlertView(context);
    }

    /**
     * protected constructor for create NXPAlertDialog
     *
     * @param context_current
     * @param theme
     */
    protected NXPAlertDialog(Context context_current, int theme) {
        super(context_current, theme);
        // Inflates with getContext(), the dialog's own context. The one-argument constructor
        // inflates with the context passed in.
        alertView = createAlertView(getContext());
    }

    /**
     * factory method of NXPAlertViewBase
     *
     * @param context
     * @return
     */
    protected NXPAlertViewBase createAlertView(Context context) {
        // The cast needs the root of nxp_alert_dialog_view to be an NXPAlertView.
        NXPAlertView alertView = (NXPAlertView) View.inflate(context, R.layout.nxp_alert_dialog_view, null);

        alertView.setPositiveButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                if (positiveBtnClickListener != null) {
                    positiveBtnClickListener.onClick(v);
                }

                // The dialog dismisses after every click, whether or not a listener was set, and
                // only after the listener has run.
                dismiss();
            }
        });

        alertView.setNegativeButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                if (negativeBtnClickListener != null) {
                    negativeBtnClickListener.onClick(v);
                }

                dismiss();
            }
        });

        return alertView;
    }

    /**
     * override onCreate callback method
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(alertView);

        // Goes through super because this class's setOnCancelListener only stores the listener.
        // The wrapper reads cancelListener when the cancel happens, so the listener may be set
        // before or after onCreate.
        super.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
            }
        });
    }

    /**
     * set AlertDialog Title
     *
     * @param title
     */
    public void setTitle(String title) {
        if (alertView != null) {
            alertView.setTitle(title);
        }
    }

    /**
     * set AlertDialog Message
     *
     * @param message
     */
    public void setMessage(String message) {
        if (alertView != null) {
            alertView.setMessage(message);
        }
    }

    /**
     * set Negative Button Text
     *
     * @param message
     */
    public void setNegativeButtonText(String message) {
        if (alertView != null) {
            alertView.setNegativeButtonText(message);
        }
    }

    /**
     * set Negative Button Touch Listener
     *
     * @param listener
     */
    public void setNegativeButtonClickListener(View.OnClickListener listener) {
        // Read when the button is clicked. With null, the button only dismisses.
        negativeBtnClickListener = listener;
    }

    /**
     * set Positive Button Text
     *
     * @param message
     */
    public void setPositiveButtonText(String message) {
        if (alertView != null) {
            alertView.setPositiveButtonText(message);
        }
    }

    /**
     * set Positive Button Touch Listener
     *
     * @param listener
     */
    public void setPositiveButtonClickListener(View.OnClickListener listener) {
        positiveBtnClickListener = listener;
    }

    /**
     * override Cancel Listener
     *
     * @param listener
     */
    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        // Does not call super; the platform only ever sees the wrapper registered in onCreate.
        cancelListener = listener;
    }

    public static class Builder {

        protected Context context;
        /**
         * Holds the builder's values until create() copies them onto a new dialog.
         */
        protected DialogParams p = new DialogParams();

        public Builder(Context context_current) {
            context = context_current;
        }

        public Builder setTitle(String title) {
            p.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            p.message = message;
            return this;
        }


        public Builder setOnCancelListener(OnCancelListener listener) {
            p.cancelListener = listener;
            return this;
        }

        /**
         * set Negative Button
         * If clicked, calls clickListener
         *
         * @param negativeButtonText
         * @param clickListener
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText, View.OnClickListener clickListener) {
            p.negativeButtonText = negativeButtonText;
            p.negativeBtnClickListener = clickListener;

            return this;
        }

        /**
         * set Positive Button
         * If clicked, calls clickListener
         *
         * @param positiveButtonText
         * @param clickListener
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText, View.OnClickListener clickListener) {
            p.positiveButtonText = positiveButtonText;
            p.positiveBtnClickListener = clickListener;

            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            p.cancelable = cancelable;
            return this;
        }

        /**
         * create NXPAlertDialog Instance
         *
         * @return
         */
        protected NXPAlertDialog createDialog() {
            return new NXPAlertDialog(context);
        }

        /**
         * apply parameters and create NXPAlertDialog instance
         *
         * @return
         */
        public NXPAlertDialog create() {
            final NXPAlertDialog dialog = createDialog();
            if (p.title != null) {
                dialog.setTitle(p.title);
            }

            // cancelable is a boxed Boolean, so when it was never set the dialog's default cancel
            // behaviour is left as it is.
            if (p.cancelable != null) {
                dialog.setCancelable(p.cancelable);
            }

            // The positive button always gets a label: the given text if it passes isNotNull,
            // otherwise the localized confirm string. The negative button keeps the layout's text
            // unless text was given.
            if (NXStringUtil.isNotNull(p.positiveButtonText)) {
                dialog.setPositiveButtonText(p.positiveButtonText);
            } else {
                String str = NXToyLocaleManager.getInstance(context).getString(R.string.confirm);
                dialog.setPositiveButtonText(str);
            }

            if (NXStringUtil.isNotNull(p.negativeButtonText)) {
                dialog.setNegativeButtonText(p.negativeButtonText);
            }

            // The message and the listeners are applied even when they are null.
            dialog.setMessage(p.message);
            dialog.setPositiveButtonClickListener(p.positiveBtnClickListener);
            dialog.setNegativeButtonClickListener(p.negativeBtnClickListener);
            dialog.setOnCancelListener(p.cancelListener);
            // A touch outside the dialog never cancels it, even when it is cancelable.
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }

        /**
         * create NXPAlertDialog instance and show
         *
         * @return NXPAlertDialog
         */
        public NXPAlertDialog show() {
            final NXPAlertDialog dialog = create();
            // show() runs onCreate, which puts alertView into the window and hooks up the cancel
            // wrapper.
            dialog.show();

            return dialog;
        }
    }

    /**
     * Every field starts as null, and create() treats null as "not set".
     */
    protected static class DialogParams {
        String title;

        String message;
        Boolean cancelable;
        DialogInterface.OnCancelListener cancelListener;

        String negativeButtonText;
        View.OnClickListener negativeBtnClickListener;

        String positiveButtonText;
        View.OnClickListener positiveBtnClickListener;
    }

}
