/*
 * Shows the signed-in account's login method and e-mail. newInstance packs the title, the login
 * type code and the e-mail into the arguments bundle. createView reads them back, turns the type
 * code into a label through NPLoginUIUtil.getLoginButtonDisplayText and puts a localized caption
 * before each line. The e-mail line is hidden when NXStringUtil.isNull reports the e-mail as
 * absent.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

/**
 * The signed-in account: how it signed in and its e-mail, when it has one.
 */
public class NPUserInfoDialog extends NPDialogBase {

    public static final String TAG = "NPUserInfoDialog";

    private static final String KEY_TITLE = "title";
    private static final String KEY_LOGIN_TYPE = "loginType";
    private static final String KEY_EMAIL_ID = "emailId";

    public static NPUserInfoDialog newInstance(Activity activity, String title, int loginType, String emailId) {
        NPUserInfoDialog dialog = new NPUserInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_TITLE, title);
        // Stored as the int code, so the label is looked up in the current locale each time the
        // view is built.
        bundle.putInt(KEY_LOGIN_TYPE, loginType);
        bundle.putString(KEY_EMAIL_ID, emailId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createView() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        Bundle bundle = getArguments();

        View view = View.inflate(applicationContext, R.layout.nxp_user_info_view, null);
        ((TextView) view.findViewById(R.id.title)).setText(bundle.getString(KEY_TITLE));
        // An unknown login type gives an empty label. The line then shows only the caption and a
        // trailing space.
        String loginTypeText = NPLoginUIUtil.getLoginButtonDisplayText(bundle.getInt(KEY_LOGIN_TYPE));
        ((TextView) view.findViewById(R.id.userInfoLoginType)).setText(localeManager.getString(R.string.npres_plate_login_type) + " " + loginTypeText);
        String emailId = bundle.getString(KEY_EMAIL_ID);
        TextView emailView = (TextView) view.findViewById(R.id.userInfoEmail);
        // GONE also takes the row out of the layout, so no blank line is left where the e-mail
        // would be.
        if (NXStringUtil.isNull(emailId)) {
            emailView.setVisibility(View.GONE);
        } else {
            // Caption and e-mail are joined with a single space, for example the localized
            // caption, a space, then the address.
            emailView.setText(localeManager.getString(R.string.npres_plate_email) + " " + emailId);
        }
        view.findViewById(R.id.closeBtn).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });
        return view;
    }
}
