package kr.co.callalin.mdev.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Base of the SDK's dialogs: the theme comes from the "android:theme" argument, and the back key
 * reaches onBackPressed().
 */
public class NXPDialogFragment extends DialogFragment {

    private static final String ARGUMENT_THEME = "android:theme";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // No arguments or no theme gives 0, which makes the Dialog use the context's default
        // dialog theme.
        int theme = arguments == null ? 0 : arguments.getInt(ARGUMENT_THEME, 0);
        // Because the Dialog's onBackPressed is overridden, the back key only calls this
        // fragment's onBackPressed. The dialog does not close by itself.
        return new Dialog(getActivity(), theme) {
            @Override
            public void onBackPressed() {
                NXPDialogFragment.this.onBackPressed();
            }
        };
    }

    /**
     * The back key; closes the dialog unless overridden.
     */
    public void onBackPressed() {
        dismiss();
    }

    public void showDialog(Activity activity, String tag) {
        // commitAllowingStateLoss does not throw once the activity has saved its state. A dialog
        // shown then may be lost if the activity is re-created.
        activity.getFragmentManager().beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
