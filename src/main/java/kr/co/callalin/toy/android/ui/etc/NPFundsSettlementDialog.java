/*
 * Runs the first step of a funds-settlement flow. The user picks a birth year and month, the value
 * is sent to NXPPolicyManager, and on success an NPFundsSettlementItemConfirmDialog for the item
 * named in the arguments is shown on top. Every way out goes through finish, which dismisses this
 * dialog and hands one NXToyResult to the result listener: the failed put result, the put result
 * on confirm, or a cancel result on close or back. Item name and price travel in the arguments
 * bundle, while the listener and the terms are plain fields set after newInstance.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPDatePickerView;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Asks the user's birth year and month for the funds-settlement policy, stores them, then shows
 * the item to confirm. The result listener gets the stored policy on confirm, a cancel on close.
 */
public class NPFundsSettlementDialog extends NPDialogBase {

    public static final String TAG = "NPFundsSettlementDialog";

    private static final String KEY_ITEM_NAME = "itemName";
    private static final String KEY_ITEM_PRICE = "itemPrice";

    private NPListener resultListener;
    /**
     * Empty by default, so if setPolicyTerms is never called, no term links are added.
     */
    private List<NXToyTerm> policyTerms = new ArrayList<>();

    public static NPFundsSettlementDialog newInstance(Activity activity, String itemName, String itemPrice) {
        NPFundsSettlementDialog dialog = new NPFundsSettlementDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_ITEM_NAME, itemName);
        bundle.putString(KEY_ITEM_PRICE, itemPrice);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setResultListener(NPListener listener) {
        this.resultListener = listener;
    }

    /**
     * Keeps the list by reference, without copying it. It must be set before createView, which
     * reads it once; a null list makes the loop in addTermsLinks throw.
     */
    public void setPolicyTerms(List<NXToyTerm> terms) {
        this.policyTerms = terms;
    }

    @Override
    public View createView() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXPDatePickerView view = (NXPDatePickerView) View.inflate(applicationContext, R.layout.nxp_funds_settlement_view, null);

        ((TextView) view.findViewById(R.id.title)).setText(localeManager.getString(R.string.npres_funds_settlement_title));
        ((TextView) view.findViewById(R.id.npsettlement_notice)).setText(localeManager.getString(R.string.npres_funds_settlement_birth_notice));
        ((TextView) view.findViewById(R.id.number_picker_ok_btn)).setText(localeManager.getString(R.string.confirm));
        // Uses the item-confirm dialog's static helper, so both screens build their term links
        // with the same code.
        NPFundsSettlementItemConfirmDialog.addTermsLinks(getActivity(), (ViewGroup) view.findViewById(R.id.npsettlement_terms), policyTerms);

        view.setOnDatePickerListener(new NXPDatePickerView.NXPDatePickerListener() {
            @Override
            public void onConfirm(int year, int month) {
                // Locale.US keeps the digits ASCII, and the padding gives a fixed width: year 1990
                // and month 3 become "199003".
                putBirthDate(String.format(Locale.US, "%04d%02d", year, month));
            }

            @Override
            public void onCancel() {
                // Cancel on the pickers takes the same path as the back key and ends the flow with
                // a cancel result.
                onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onBackPressed() {
        // Ends the whole flow with LOGIN_USER_CANCELED and the localized cancel text; makeResult
        // tags it as a GetPolicy request.
        finish(NPFundsSettlementItemConfirmDialog.makeResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(),
                NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_funds_settlement_canceled)));
    }

    private void putBirthDate(String birth) {
        // The progress dialog covers the network wait and is dismissed first in the callback,
        // whatever the outcome.
        showProgressDialog();
        NXPPolicyManager.getInstance().putFundsSettlementPolicy(applicationContext, birth, new NPListener() {
            @Override
            public void onResult(final NXToyResult putResult) {
                dismissProgressDialog();
                // Any code other than SUCCESS ends the flow with the server's result unchanged.
                if (putResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    finish(putResult);
                    return;
                }

                // putResult is carried into the confirm step, so on confirm the listener gets the
                // stored-policy result back, not the confirm dialog's own result.
                showItemConfirm(putResult);
            }
        });
    }

    /**
     * The item to confirm; its back button returns to the date pickers.
     */
    private void showItemConfirm(final NXToyResult putResult) {
        Activity activity = getActivity();
        // Once the fragment is detached there is no activity to show the next dialog on, so the
        // put result is returned at once.
        if (activity == null) {
            finish(putResult);
            return;
        }

        NPFundsSettlementItemConfirmDialog itemConfirmDialog = NPFundsSettlementItemConfirmDialog.newInstance(activity,
                getArguments().getString(KEY_ITEM_NAME), getArguments().getString(KEY_ITEM_PRICE), true);
        itemConfirmDialog.setPolicyTerms(policyTerms);
        // onConfirm ignores its argument and reports putResult; onClose passes the confirm
        // dialog's cancel result through unchanged.
        itemConfirmDialog.setResultListener(new NPFundsSettlementItemConfirmDialog.NPSettlementFundItemConfirmListener() {
            @Override
            public void onConfirm(NXToyResult result) {
                finish(putResult);
            }

            @Override
            public void onClose(NXToyResult result) {
                finish(result);
            }

            // Left empty: the confirm dialog has already dismissed itself, so this dialog stays
            // open and the user can pick a date again.
            @Override
            public void onCancel() {
            }
        });
        itemConfirmDialog.showDialog(activity, NPFundsSettlementItemConfirmDialog.TAG);
    }

    private void finish(NXToyResult result) {
        // Dismisses before notifying the listener. With no listener set, the result is dropped.
        dismiss();
        if (resultListener != null) {
            resultListener.onResult(result);
        }
    }
}
