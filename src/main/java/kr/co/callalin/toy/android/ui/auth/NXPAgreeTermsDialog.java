/*
 * Shows the terms list and collects the user's ticks, then hands the answers back through the
 * result listener. The three setters must be called before the dialog is shown, because the save
 * flag is read when the user finishes and the cancel-confirm flag is read on back. createView
 * builds the view and wires every callback to this class. activityCreated loads the terms and
 * fills termsList. The tick and button callbacks change those term objects in place.
 * finishAgreement either saves them on the device or passes them to NXPTermsManager.agree, and
 * every outcome ends in sendResultAndDismiss.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsItem;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The terms agreement dialog: lists the service's terms (all, or those of the given IDs), the user
 * ticks them, then "agree to all" or "agree and start" (which needs every required term ticked).
 * With the save flag the answers are saved on the device, otherwise they are sent to the server.
 * Back and the close button cancel, after asking when the cancel-confirm flag is set.
 */
public class NXPAgreeTermsDialog extends NPDialogBase implements NXPTermsView.NXPTermsAgreementStateChangeListener,
        NXPTermsView.NXPTermsAgreementButtonClickListener,
        NXPTermsView.NXPTermsViewContentsButtonClickListener {

    public static final String TAG = "NXPAgreeTermsDialog";

    /**
     * Argument key for the term-ID filter; a null list means no filter is applied.
     */
    private static final String KEY_TERMS_IDS = "termsIds";

    private NXToyLocaleManager localeManager;
    private NPListener resultListener;
    private boolean saveTermsListFlag;
    private boolean isCancelConfirmFlag;

    private NXPTermsView termsView;
    /**
     * Filled once when the list arrives; the view looks its items up by these same objects as
     * tags, and these objects are what is saved or sent, so ticks change them directly.
     */
    private final List<NXToyTerm> termsList = new ArrayList<>();

    /**
     * termsIds null shows every term of the list.
     */
    public static NXPAgreeTermsDialog newInstance(Activity activity, ArrayList<Integer> termsIds) {
        NXPAgreeTermsDialog agreeTermsDialog = new NXPAgreeTermsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putIntegerArrayList(KEY_TERMS_IDS, termsIds);
        agreeTermsDialog.setArguments(bundle);
        return agreeTermsDialog;
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setSaveTermsListFlag(boolean saveTermsListFlag) {
        this.saveTermsListFlag = saveTermsListFlag;
    }

    public void setIsCancelConfirmFlag(boolean isCancelConfirmFlag) {
        this.isCancelConfirmFlag = isCancelConfirmFlag;
    }

    @Override
    public View createView() {
        // localeManager is first set here and later used by activityCreated, back and cancel, so
        // createView has to run before them.
        localeManager = NXToyLocaleManager.getInstance(applicationContext);

        termsView = (NXPTermsView) View.inflate(applicationContext, R.layout.nxp_terms_view, null);
        termsView.setTermsAgreementStateChangeListener(this);
        termsView.setTermsAgreementButtonClickListener(this);
        termsView.setTermsViewContentButtonClickListener(this);
        // The close button goes through the same path as back, including the busy check and the
        // cancel confirmation.
        termsView.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        termsView.setTitleText(localeManager.getString(R.string.npterms_terms_header));
        termsView.setDescriptionTextView(localeManager.getString(R.string.npres_terms_description_text));
        termsView.setRightButtonText(localeManager.getString(R.string.npterms_agree_all));
        termsView.setLeftButtonText(localeManager.getString(R.string.npterms_agree_and_start));

        return termsView;
    }

    @Override
    protected void activityCreated() {
        // The progress dialog also serves as the busy state that onBackPressed checks.
        showProgressDialog();

        NXPTermsManager.getInstance().getTermsList(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                dismissProgressDialog();

                // A failed load ends the dialog with the server's own result, which gets the
                // AgreeTerms tag like every other outcome.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    sendResultAndDismiss(result);
                    return;
                }

                // Terms keep the server's order. For example, IDs [1, 3] against a list of 1, 2
                // and 3 show terms 1 and 3; a null list shows all three.
                List<Integer> termsIds = getArguments().getIntegerArrayList(KEY_TERMS_IDS);
                for (NXToyTerm terms : ((NXToyTermsListResult) result).result.terms) {
                    if (termsIds == null || termsIds.contains(terms.termID)) {
                        termsList.add(terms);
                    }
                }

                termsView.setTermsList(termsList, localeManager.getCountry());

                // the items start unticked; a term agreed before shows ticked
                for (NXToyTerm terms : termsList) {
                    if (terms.isAgree == 1) {
                        ((NXPTermsItem) termsView.findViewWithTag(terms)).setCheckBoxBackgroundResource(R.drawable.terms_agreement);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // ignored while the list loads or the answers are being sent
        if (isShowingProgressDialog()) {
            return;
        }

        if (!isCancelConfirmFlag) {
            cancel();
            return;
        }

        new NXPAlertDialog.Builder(getActivity())
                .setMessage(localeManager.getString(R.string.npterms_cancel_confirm))
                .setPositiveButton(localeManager.getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                })
                .setNegativeButton(localeManager.getString(R.string.no), null)
                .show();
    }

    private void cancel() {
        String cancelText = localeManager.getString(R.string.npres_logincancel);
        sendResultAndDismiss(new NXToyResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), cancelText, cancelText));
    }

    @Override
    public void onCheckBoxClick(NXToyTerm terms, NXPTermsItem termsItem) {
        // Toggles the answer: 1 becomes 2, and any other value, including a term never answered,
        // becomes 1.
        setAgree(terms, terms.isAgree == 1 ? 2 : 1);
        termsItem.setCheckBoxBackgroundResource(terms.isAgree == 1 ? R.drawable.terms_agreement : R.drawable.terms_disagreement);
    }

    @Override
    public void onShowTerms(String title, int termsId) {
        NXPTermsManager.getInstance().showTermsDetail(getActivity(), termsId);
    }

    /**
     * "Agree to all": ticks every term and finishes.
     */
    @Override
    public void onRightButtonClick() {
        for (NXToyTerm terms : termsList) {
            setAgree(terms, 1);
        }
        // The view is redrawn as a whole here, because setAgree changes only the data and not the
        // checkboxes.
        termsView.setAllCheckBoxBackgroundResource(R.drawable.terms_agreement);

        finishAgreement();
    }

    /**
     * "Agree and start": finishes with the ticks as they are, once every required term is ticked.
     */
    @Override
    public void onLeftButtonClick() {
        for (NXToyTerm terms : termsList) {
            // Only optional == 1 marks a term as optional; any other value makes it required. For
            // example, a required term with isAgree 2 shows the toast and keeps the dialog open.
            if (terms.optional != 1 && terms.isAgree != 1) {
                Toast.makeText(applicationContext, localeManager.getString(R.string.need_terms_agree), Toast.LENGTH_LONG).show();
                return;
            }
        }

        finishAgreement();
    }

    /**
     * isAgree is 1 for agreed and 2 for not. The personal-information consent term (isOptional set)
     * carries the same answer in isOptional, which the agreement hands to the policy manager.
     */
    private void setAgree(NXToyTerm terms, int isAgree) {
        terms.isAgree = isAgree;
        // -1 marks a term that is not the consent term, whose isOptional is left alone.
        if (terms.isOptional != -1) {
            terms.isOptional = isAgree;
        }
    }

    private void finishAgreement() {
        if (saveTermsListFlag) {
            NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
            // The whole list is stored as JSON, including terms left unticked, and the device is
            // marked as having agreed.
            preferenceController.setSaveTerms(NXJsonUtil.toJsonString(termsList));
            preferenceController.setIsTermsOfAgree(true);

            // In save mode no request is made; the listener receives the list itself, wrapped in a
            // terms-list result.
            NXToyTermsListResult result = new NXToyTermsListResult();
            result.result.terms = termsList;
            sendResultAndDismiss(result);
            return;
        }

        // While the agreement is being sent, the progress dialog blocks back.
        showProgressDialog();
        NXPTermsManager.getInstance().agree(getActivity(), termsList, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                dismissProgressDialog();
                sendResultAndDismiss(result);
            }
        });
    }

    private void sendResultAndDismiss(NXToyResult result) {
        // Success, failure and cancel all carry this tag, which replaces any tag the result
        // already had.
        result.requestTag = NXToyRequestTag.AgreeTerms.getValue();

        if (resultListener != null) {
            resultListener.onResult(result);
        }

        // Dismissed only after the listener has run, so the listener may still use the dialog's
        // activity.
        dismiss();
    }
}
