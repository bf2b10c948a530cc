/*
 * Shows a titled list of terms with each term's agreement status. The title comes from the
 * arguments bundle. The term list is set through setTermsList and held only in a field, so it has
 * to be set before createView runs and is not restored from the arguments. Each term becomes a
 * TextView with its title, a dash and a localized agreed or not-agreed text.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * The service's terms under a title, each with whether the user agreed to it.
 */
public class NPTermsListDialog extends NPDialogBase {

    public static final String TAG = "NPTermsListDialog";

    private static final String KEY_TITLE = "title";
    /** 1 = agreed (NXToyTerm.isAgree). */
    private static final int AGREED = 1;

    /**
     * Kept only in memory. A null list leaves the container empty.
     */
    private List<NXToyTerm> termsList;

    public static NPTermsListDialog newInstance(Activity activity, String title) {
        NPTermsListDialog dialog = new NPTermsListDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_TITLE, title);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setTermsList(List<NXToyTerm> termsList) {
        this.termsList = termsList;
    }

    @Override
    public View createView() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        View view = View.inflate(applicationContext, R.layout.nxp_terms_list_view, null);
        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString(KEY_TITLE));
        ViewGroup termsContainer = (ViewGroup) view.findViewById(R.id.termsListContainer);
        if (termsList != null) {
            for (NXToyTerm term : termsList) {
                TextView termView = new TextView(getActivity());
                // Only an isAgree of 1 counts as agreed; any other value shows the not-agreed
                // text. Example: a term titled "Privacy" with isAgree 0 reads "Privacy - "
                // followed by the not-agreed string.
                termView.setText(term.title + " - " + localeManager.getString(term.isAgree == AGREED ? R.string.npres_plate_terms_agreed : R.string.npres_plate_terms_not_agreed));
                // The two-argument getColor with a null theme needs API level 23 or later.
                termView.setTextColor(getResources().getColor(R.color.nxp_color_dialog_text, null));
                termsContainer.addView(termView);
            }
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
