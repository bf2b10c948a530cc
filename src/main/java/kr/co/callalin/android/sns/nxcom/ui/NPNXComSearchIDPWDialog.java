/*
 * A web dialog that sets itself up for either ID search or password search, chosen by the
 * searchType argument after the parent has built the view.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;

public class NPNXComSearchIDPWDialog extends NPNXComWebDialog {

    public static final String TAG = NPNXComSearchIDPWDialog.class.getSimpleName();

    public static final int CODE_SEARCH_TYPE_ID = 0;
    public static final int CODE_SEARCH_TYPE_PW = 1;

    public static final String KEY_SEARCH_TYPE = "searchType";

    /**
     * Stores the theme, search type and session string in the arguments Bundle.
     */
    public static NPNXComSearchIDPWDialog newInstance(Activity activity, String session, int code) {
        NPNXComSearchIDPWDialog dialog = new NPNXComSearchIDPWDialog();
        Bundle bun = new Bundle();
        bun.putInt("android:theme", getToyDefaultTheme(activity));
        bun.putInt(KEY_SEARCH_TYPE, code);
        bun.putString("session", session);
        dialog.setArguments(bun);
        return dialog;
    }

    @Override
    public View createView() {
        View v = super.createView();

        // A missing type defaults to ID search; a value other than the two codes runs neither
        // setup.
        int searchType = getArguments().getInt(KEY_SEARCH_TYPE, CODE_SEARCH_TYPE_ID);
        if (searchType == CODE_SEARCH_TYPE_ID) {
            initSearchID();
        } else if (searchType == CODE_SEARCH_TYPE_PW) {
            initSearchPW();
        }

        return v;
    }

    /**
     * Assigns the resultListener field inherited from NPNXComWebDialog.
     */
    @Override
    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Progress text comes from the progress_loading string resource.
     */
    @Override
    public String loadingMessage() {
        return getString(R.string.progress_loading);
    }

}
