/*
 * Builds a plate dialog from a JSON description. createView parses the plateInfo argument into
 * NXToyBasePlate, shows its title and adds one button per item. A tapped item goes to runItem,
 * which sends five known action names to built-in screens through NXToyPlateManager or NPAccount.
 * Any other action is packed, with its value and the params string given to newInstance, into an
 * NXToyPlateActionResult for the plate listener. The listeners live in fields set by
 * setPlateListener and setActionListeners, not in the arguments, so each instance needs them set
 * before use. Closing reports a close result named "plate" before the dialog goes away.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;
import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlateItem;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.plate.NXToyPlateManager;
import kr.co.callalin.npaccount.plate.result.NXToyPlateActionResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.listener.NPListener;

/**
 * A plate: its title and one button per item. An item runs the screen the SDK has for its action,
 * or is handed to the game through the plate listener with the parameters the plate was shown with.
 */
public class NXPBasePlateDialog extends NPDialogBase {

    public static final String TAG = "NXPBasePlateDialog";

    public static final String KEY_PLATE_INFO = "plateInfo";
    public static final String KEY_PARAMS = "params";

    /**
     * Receives the actions that have no built-in screen. While it is null, those taps do nothing.
     */
    private NPPlateListener plateListener;
    private NPCloseListener closeListener;
    private NPListener dataBackupListener;
    private NPListener dataRestoreListener;

    public static NXPBasePlateDialog newInstance(Activity activity, String plateInfo, String params) {
        NXPBasePlateDialog dialog = new NXPBasePlateDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_PLATE_INFO, plateInfo);
        bundle.putString(KEY_PARAMS, params);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setPlateListener(NPPlateListener listener) {
        plateListener = listener;
    }

    /**
     * The listeners of the plate's close, its data-backup item and its data-restore item.
     */
    public void setActionListeners(NPCloseListener closeListener, NPListener dataBackupListener, NPListener dataRestoreListener) {
        this.closeListener = closeListener;
        this.dataBackupListener = dataBackupListener;
        this.dataRestoreListener = dataRestoreListener;
    }

    @Override
    public View createView() {
        NXToyBasePlate plate = NXJsonUtil.fromObject(getArguments().getString(KEY_PLATE_INFO), NXToyBasePlate.class);

        View view = View.inflate(applicationContext, R.layout.nxp_base_plate_view, null);
        ((TextView) view.findViewById(R.id.title)).setText(plate.title);
        view.findViewById(R.id.closeBtn).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        ViewGroup itemContainer = (ViewGroup) view.findViewById(R.id.plateItemContainer);
        // A plate with no items shows only its title and close button.
        if (plate.items != null) {
            // The loop variable is final so that the click listener can capture it.
            for (final NXToyBasePlateItem item : plate.items) {
                Button itemButton = new Button(getActivity());
                itemButton.setText(item.title);
                itemButton.setOnClickListener(new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        runItem(item);
                    }
                });
                itemContainer.addView(itemButton);
            }
        }
        return view;
    }

    private void runItem(NXToyBasePlateItem item) {
        Activity activity = getActivity();
        NXToyPlateManager plateManager = NXToyPlateManager.getInstance();
        // A null action becomes the empty string because switching on a null String throws
        // NullPointerException. It then falls to the default branch.
        String action = item.action == null ? "" : item.action;
        switch (action) {
            case "termsList":
                plateManager.showTermsList(activity, item.title);
                break;
            case "myAccount":
                plateManager.showMyAccount(activity, item.title);
                break;
            case "gameInfo":
                plateManager.showGameInfo(activity);
                break;
            // The backup and restore screens report to the listeners given to setActionListeners,
            // and these may be null.
            case "dataBackup":
                NPAccount.getInstance(activity).showDataBackup(activity, dataBackupListener);
                break;
            case "dataRestore":
                NPAccount.getInstance(activity).showDataRestore(activity, dataRestoreListener);
                break;
            // item.action is passed on as it came, so a null action reaches the game as null, not
            // as the empty string.
            default:
                if (plateListener != null) {
                    NXToyPlateActionResult result = new NXToyPlateActionResult();
                    result.result.action = item.action;
                    result.result.value = item.value;
                    // The params string given to newInstance, read back from the arguments when
                    // the item is tapped.
                    result.result.params = getArguments().getString(KEY_PARAMS);
                    plateListener.onActionPerformedResult(result);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The close is reported on every back path, including the close button, which also calls
        // onBackPressed. It happens before the base class dismisses the dialog.
        if (closeListener != null) {
            NXToyCloseResult result = new NXToyCloseResult();
            result.screenName = "plate";
            closeListener.onClose(result);
        }
        super.onBackPressed();
    }
}
