/*
 * Shows the item name and price from the arguments with a notice and term links, and reports the
 * user's choice through one of three listener callbacks. Each exit dismisses the dialog first and
 * then calls the listener if one is set: confirm gives a SUCCESS result, close gives
 * LOGIN_USER_CANCELED with localized text, and stepping back gives onCancel with no result. The
 * visibleBackButton argument decides both whether the back button is shown and what the back key
 * does. NPFundsSettlementDialog also uses the two static helpers, makeResult and addTermsLinks.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * Shows the item to be paid for with the funds-settlement notice and the policy's terms. Confirm
 * reports success, close (and the back key when there is no back button) reports a cancel, the
 * back button returns to the screen before.
 */
public class NPFundsSettlementItemConfirmDialog extends NPDialogBase {

    public static final String TAG = "NPFundsSettlementItemConfirmDialog";

    private static final String KEY_ITEM_NAME = "itemName";
    private static final String KEY_ITEM_PRICE = "itemPrice";
    private static final String KEY_VISIBLE_BACK_BUTTON = "visibleBackButton";

    /**
     * onClose carries a cancel result and onCancel carries none, which lets a caller tell quitting
     * apart from stepping back.
     */
    public interface NPSettlementFundItemConfirmListener {
        void onConfirm(NXToyResult result);

        void onClose(NXToyResult result);

        void onCancel();
    }

    private NPSettlementFundItemConfirmListener resultListener;
    private List<NXToyTerm> policyTerms = new ArrayList<>();

    /**
     * With visibleBackButton false the back button is hidden and the back key reports onClose
     * instead of onCancel.
     */
    public static NPFundsSettlementItemConfirmDialog newInstance(Activity activity, String itemName, String itemPrice, boolean visibleBackButton) {
        NPFundsSettlementItemConfirmDialog dialog = new NPFundsSettlementItemConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_ITEM_NAME, itemName);
        bundle.putString(KEY_ITEM_PRICE, itemPrice);
        bundle.putBoolean(KEY_VISIBLE_BACK_BUTTON, visibleBackButton);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setResultListener(NPSettlementFundItemConfirmListener listener) {
        this.resultListener = listener;
    }

    /**
     * Kept by reference and read once in createView, so it must be set before the view is built; a
     * null list throws in addTermsLinks.
     */
    public void setPolicyTerms(List<NXToyTerm> terms) {
        this.policyTerms = terms;
    }

    @Override
    public View createView() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        View view = View.inflate(applicationContext, R.layout.nxp_funds_settlement_item_confirm_view, null);

        ((TextView) view.findViewById(R.id.title)).setText(localeManager.getString(R.string.npres_funds_settlement_title));
        ((TextView) view.findViewById(R.id.npsettlement_item_name)).setText(getArguments().getString(KEY_ITEM_NAME));
        ((TextView) view.findViewById(R.id.npsettlement_item_price)).setText(getArguments().getString(KEY_ITEM_PRICE));
        ((TextView) view.findViewById(R.id.npsettlement_notice)).setText(localeManager.getString(R.string.npres_funds_settlement_item_confirm_notice));
        addTermsLinks(getActivity(), (ViewGroup) view.findViewById(R.id.npsettlement_terms), policyTerms);

        TextView confirmButton = (TextView) view.findViewById(R.id.npsettlement_confirm_btn);
        confirmButton.setText(localeManager.getString(R.string.confirm));
        confirmButton.setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                dismiss();
                if (resultListener != null) {
                    // The success result has an empty error text and gets the GetPolicy tag from
                    // makeResult.
                    resultListener.onConfirm(makeResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                }
            }
        });

        view.findViewById(R.id.closeBtn).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                close();
            }
        });

        View backButton = view.findViewById(R.id.backBtn);
        // INVISIBLE rather than GONE keeps the button's space, so the title bar layout does not
        // shift when the button is hidden.
        backButton.setVisibility(getArguments().getBoolean(KEY_VISIBLE_BACK_BUTTON) ? View.VISIBLE : View.INVISIBLE);
        // The listener is set even when the button is hidden; an invisible view receives no taps,
        // so it only acts when shown.
        backButton.setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Routes the button through onBackPressed, so the button and the back key behave
                // the same.
                onBackPressed();
            }
        });

        return view;
    }

    /**
     * With no back button the back key closes, so the caller always gets a result.
     */
    @Override
    public void onBackPressed() {
        // Reads the same argument as createView, so the back key always matches the button's
        // visibility.
        if (!getArguments().getBoolean(KEY_VISIBLE_BACK_BUTTON)) {
            close();
            return;
        }

        // Dismisses before calling the listener, in the same order as close and confirm.
        dismiss();
        if (resultListener != null) {
            resultListener.onCancel();
        }
    }

    private void close() {
        dismiss();
        if (resultListener != null) {
            resultListener.onClose(makeResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(),
                    NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_funds_settlement_canceled)));
        }
    }

    /**
     * errorText is passed for both text parameters of the constructor, and requestTag is set to
     * GetPolicy. For example, makeResult(SUCCESS code, "") gives a success result with empty
     * texts.
     */
    static NXToyFundsSettlementPolicyResult makeResult(int errorCode, String errorText) {
        NXToyFundsSettlementPolicyResult result = new NXToyFundsSettlementPolicyResult(errorCode, errorText, errorText);
        result.requestTag = NXToyRequestTag.GetPolicy.getValue();
        return result;
    }

    /**
     * One underlined title per term; a tap opens the term's page.
     */
    static void addTermsLinks(final Activity activity, ViewGroup container, List<NXToyTerm> terms) {
        // An empty list adds nothing; each term gets its own link, duplicates included, appended
        // after any views already in the container.
        for (final NXToyTerm term : terms) {
            TextView link = new TextView(activity);
            link.setText(term.title);
            // The OR keeps the TextView's existing paint flags and adds underlining.
            link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            link.setTextColor(activity.getResources().getColor(R.color.nxp_color_dialog_title_bar));
            // Padding is in raw pixels: 8 above and 8 below.
            link.setPadding(0, 8, 0, 8);
            link.setOnClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    // Because term is final, each anonymous listener captures its own term, so
                    // every link opens its own termID.
                    NXPTermsManager.getInstance().showTermsDetail(activity, term.termID);
                }
            });
            container.addView(link);
        }
    }
}
