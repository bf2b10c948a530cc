/*
 * Dialog that asks the user to agree to policy terms and then posts agreement without updating the
 * token. setTermsList must be called before the view is created, because createView iterates
 * policyTermsList. Checkbox clicks flip the matching policy term's isAgree between 1 and 2. The
 * agree button requires every policy term to be at 1, merges their states into the agree list
 * through the terms manager, posts the result, reports it and dismisses. Back and disagree report
 * a user-cancel result tagged AgreeTerms.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsItem;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsView;
import kr.co.callalin.toy.listener.NPListener;

public class NXPAdInformationConsignmentDialog extends NPDialogBase implements NXPTermsView.NXPTermsAgreementStateChangeListener,
        NXPTermsView.NXPTermsAgreementButtonClickListener,
        NXPTermsView.NXPTermsViewContentsButtonClickListener {

    public static final String TAG = "NXPAdInformationConsignmentDialog";

    private NXToyLocaleManager localeManager;
    private NPListener resultListener;
    private NXPTermsManager termsManager;

    /**
     * This is a new list holding the same term objects as policyTermsList.
     */
    private List<NXToyTerm> displayedTermsList;
    /**
     * These are the terms that are merged with policy states and then posted.
     */
    private List<NXToyTerm> agreeTermsList;
    private List<NXToyTerm> policyTermsList;

    public static NXPAdInformationConsignmentDialog newInstance(Activity activity) {
        NXPAdInformationConsignmentDialog adInformationConsignmentDialog = new NXPAdInformationConsignmentDialog();
        Bundle bundle = new Bundle();
        // The theme follows the host activity's fullscreen flag.
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        adInformationConsignmentDialog.setArguments(bundle);
        return adInformationConsignmentDialog;
    }

    @Override
    public View createView() {
        // 초기화
        localeManager = NXToyLocaleManager.getInstance(applicationContext);
        termsManager = NXPTermsManager.getInstance();

        // 화면에 표시할 약관 목록 복사
        displayedTermsList = new ArrayList<>();

        for (NXToyTerm terms : policyTermsList) {
            displayedTermsList.add(terms);
        }

        // View 초기화
        NXPTermsView termsView = (NXPTermsView) View.inflate(applicationContext, R.layout.nxp_terms_view, null);
        // Close is hidden, so leaving goes through the disagree button or back, both of which
        // report a cancel.
        termsView.setCloseButtonVisibility(View.INVISIBLE);
        termsView.setTermsAgreementStateChangeListener(this);
        termsView.setTermsAgreementButtonClickListener(this);
        termsView.setTermsViewContentButtonClickListener(this);
        termsView.setTitleText(localeManager.getString(R.string.npterms_terms_header));
        termsView.setDescriptionTextView(localeManager.getString(R.string.npres_terms_description_text));
        termsView.setRightButtonText(localeManager.getString(R.string.npterms_agree_btn));
        termsView.setLeftButtonText(localeManager.getString(R.string.npterms_disagree_btn));
        termsView.setLeftButtonEnabled(true);
        termsView.setTermsList(displayedTermsList, NXToyLocaleManager.getInstance().getCountry());

        return termsView;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the progress dialog shows, so an agreement request in flight
        // cannot be cancelled.
        if (progressDialog == null || !progressDialog.isShowing()) {
            NXToyResult result = new NXToyResult();
            result.errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
            result.errorText = localeManager.getString(R.string.npres_logincancel);
            result.errorDetail = localeManager.getString(R.string.npres_logincancel);
            result.requestTag = NXToyRequestTag.AgreeTerms.getValue();

            if (resultListener != null) {
                resultListener.onResult(result);
            }

            // The listener hears of the cancel before the base back handling runs.
            super.onBackPressed();
        }
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setTermsList(List<NXToyTerm> agreeTermsList, List<NXToyTerm> policyTermsList) {
        this.agreeTermsList = agreeTermsList;
        this.policyTermsList = policyTermsList;
    }

    @Override
    public void onCheckBoxClick(NXToyTerm terms, NXPTermsItem termsItem) {
        for (NXToyTerm policyTerms : policyTermsList) {
            if (terms.termID == policyTerms.termID) {
                // The state is read from the clicked term but written to the matching policy term.
                // If the clicked term has isAgree 1, the policy term gets 2 and the disagreement
                // icon; any other value gives 1 and the agreement icon. Unmatched IDs change
                // nothing.
                boolean isAgree = terms.isAgree == 1;

                policyTerms.isAgree = isAgree ? 2 : 1;
                termsItem.setCheckBoxBackgroundResource(isAgree ? R.drawable.terms_disagreement : R.drawable.terms_agreement);
                break;
            }
        }
    }

    @Override
    public void onShowTerms(String termsTitle, int termsId) {
        // Only the ID is used; the title is ignored.
        termsManager.showTermsDetail(getActivity(), termsId);
    }

    @Override
    public void onRightButtonClick() {
        for (NXToyTerm terms : policyTermsList) {
            // Any policy term not at 1, including 2 or an unset value, blocks posting with a
            // toast.
            if (terms.isAgree != 1) {
                ToyLog.d("Not Agree to all terms");
                Toast.makeText(applicationContext, localeManager.getString(R.string.need_terms_agree), Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The loading dialog exists here because the view is only created on the normal dialog
        // path, which builds it.
        progressDialog.show();
        // 정책 약관 동의 상태를 반영한 약관 목록 생성
        List<NXToyTerm> termsList = termsManager.changeTermsAgreementStatus(agreeTermsList,policyTermsList);

        // The merged list is posted, not policyTermsList itself.
        termsManager.agreeTermsWithoutUpdateToyToken(termsList, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (resultListener != null) {
                    resultListener.onResult(result);
                }

                // The dialog closes whatever the result, after the listener has been told.
                dismiss();
            }
        });
    }

    @Override
    public void onLeftButtonClick() {
        // Disagreeing is handled the same as back, including being ignored while loading.
        onBackPressed();
    }
}
