/*
 * Shows game information that arrives as a JSON string. newInstance stores the string and the
 * dialog theme in the arguments bundle. createView parses the string into
 * NXToyGameInfoResult.ResultSet and fills the name, company and contact text views. Because the
 * data lives in the fragment arguments, a recreated dialog can rebuild its view from them.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * The game's information as the server gives it: its name, its maker and the maker's contact.
 */
public class NPGameInfoDialog extends NPDialogBase {

    public static final String TAG = "NPGameInfoDialog";

    private static final String KEY_GAME_INFO = "gameInfo";

    public static NPGameInfoDialog newInstance(Activity activity, String gameInfo) {
        NPGameInfoDialog dialog = new NPGameInfoDialog();
        Bundle bundle = new Bundle();
        // Uses the same theme key and value as the other dialogs in this package.
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_GAME_INFO, gameInfo);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createView() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        // The JSON is parsed again on every createView call, from the string kept in the
        // arguments.
        NXToyGameInfoResult.ResultSet gameInfo = NXJsonUtil.fromObject(getArguments().getString(KEY_GAME_INFO), NXToyGameInfoResult.ResultSet.class);

        View view = View.inflate(applicationContext, R.layout.nxp_game_info_view, null);
        ((TextView) view.findViewById(R.id.title)).setText(localeManager.getString(R.string.npres_plate_game_info_title));
        ((TextView) view.findViewById(R.id.gameInfoName)).setText(gameInfo.gameName);
        ((TextView) view.findViewById(R.id.gameInfoCompany)).setText(gameInfo.companyName);
        ((TextView) view.findViewById(R.id.gameInfoContact)).setText(gameInfo.contact);
        // NXClickListener routes the click to onSwallowClick. Closing goes through onBackPressed,
        // so the base dialog's back handling applies.
        view.findViewById(R.id.closeBtn).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });
        return view;
    }
}
