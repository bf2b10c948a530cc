/*
 * Shows a backup screen with either a migration token, split into groups for reading, or an error
 * description, under a title that falls back to localized text. The two factory methods store
 * their inputs in the fragment arguments, and createView reads them back into fields and fills in
 * the inflated view. A caller may attach a listener and a result with setResultInfo. Closing the
 * dialog hands that result to the listener before the base back handling runs.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.backup.view.NXPDataBackupView;
import kr.co.callalin.toy.listener.NPListener;

public class NPDataBackupDialog extends NPDialogBase {

    public static final String TAG = "NPDataBackupDialog";

    /**
     * Argument keys shared by the factory methods and createView; a key that was never put reads
     * back as null.
     */
    public static final String KEY_MIGRATION_TOKEN = "mgToken";
    public static final String KEY_TITLE = "title";
    public static final String KEY_ERROR_DESCRIPTION = "errorDescription";

    private NXToyResult result;
    private NPListener resultListener;
    private String title;
    private String mgToken;
    private String errorDescription;

    public static NPDataBackupDialog newInstanceForDescription(Activity activity, String title, String errorDescription) {
        NPDataBackupDialog dataBackupDialog = new NPDataBackupDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));

        bundle.putString(NPDataBackupDialog.KEY_TITLE, title);

        // Skipped when null, so createView falls back to its default of null and shows the
        // localized description instead.
        if (errorDescription != null) {
            bundle.putString(NPDataBackupDialog.KEY_ERROR_DESCRIPTION, errorDescription);
        }

        dataBackupDialog.setArguments(bundle);

        return dataBackupDialog;
    }

    public static NPDataBackupDialog newInstance(Activity activity, String title, String mgToken) {
        NPDataBackupDialog dataBackupDialog = new NPDataBackupDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));

        bundle.putString(NPDataBackupDialog.KEY_TITLE, title);

        // Without a token, createView hides the token line. Neither factory sets both keys, so a
        // dialog holds a token or an error description, and the other one falls back.
        if (mgToken != null) {
            bundle.putString(NPDataBackupDialog.KEY_MIGRATION_TOKEN, mgToken);
        }

        dataBackupDialog.setArguments(bundle);

        return dataBackupDialog;
    }

    @Override
    public View createView() {

        NXPDataBackupView dataBackupView = (NXPDataBackupView) View.inflate(applicationContext, R.layout.nxp_data_backup_view, null);

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        Bundle bundle = getArguments();
        title = bundle.getString(KEY_TITLE);
        mgToken = bundle.getString(KEY_MIGRATION_TOKEN, null);
        errorDescription = bundle.getString(KEY_ERROR_DESCRIPTION, null);

        dataBackupView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // The close button takes the same path as the back key, so the stored result is
                // reported either way.
                onBackPressed();
            }
        });

        if (NXStringUtil.isNotNull(title)) {
            dataBackupView.setTitleText(title);
        } else {
            String dataBackupTitleText = localeManager.getString(R.string.npres_data_backup_title);
            dataBackupView.setTitleText(dataBackupTitleText);
        }

        // Null only when no token was passed; otherwise the token is shown in its grouped form.
        String formattedMGToken = getFormattedMGToken();
        if (NXStringUtil.isNull(formattedMGToken)) {
            dataBackupView.setMgTokenTextVisibility(View.GONE);
        } else {
            dataBackupView.setMgTokenText(formattedMGToken);
        }

        if (NXStringUtil.isNotNull(this.errorDescription)) {
            dataBackupView.setDescriptionCodeText(this.errorDescription);
        } else {
            String descriptionCodeText = localeManager.getString(R.string.npres_backup_description_code);
            dataBackupView.setDescriptionCodeText(descriptionCodeText);
        }

        return dataBackupView;
    }

    private String getFormattedMGToken() {
        if (mgToken == null) return null;

        StringBuilder tmpMGToken = new StringBuilder();

        tmpMGToken.append(mgToken);

        // Tokens of 12 characters or fewer are shown as given. Each insert shifts the text after
        // it, so the indexes 4, 9 and 14 cut four-character groups. For example,
        // "ABCDEFGHIJKLMNOP" becomes "ABCD EFGH IJKL MNOP", and the 13-character "ABCDEFGHIJKLM"
        // becomes "ABCD EFGH IJKL M".
        if (tmpMGToken.length() > 12) {
            tmpMGToken.insert(4, " ");
            tmpMGToken.insert(9, " ");
            tmpMGToken.insert(14, " ");
        }

        return tmpMGToken.toString();
    }

    @Override
    public void onBackPressed() {
        // Both values come from setResultInfo. If either was never set, nothing is reported and
        // only the base back handling runs.
        if (resultListener != null && result != null) {
            resultListener.onResult(result);
        }

        super.onBackPressed();
    }

    public void setResultInfo(NPListener listener, NXToyResult result) {
        resultListener = listener;
        this.result = result;
    }
}
