package kr.co.callalin.npaccount.terms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.model.NXToyTerm;

import java.util.HashMap;
import java.util.List;

import kr.co.callalin.npaccount.terms.impl.NXPTermsV1;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The SDK's terms of agreement: lists, the agreement dialog and the agreement sent to the server.
 * The terms calls go to the implementation of the terms API version; only version 1 exists, so
 * every version is served by NXPTermsV1.
 */
public class NXPTermsManager {

    /**
     * Created lazily. getInstance is synchronized so that threads calling it together all get the
     * one instance.
     */
    private static NXPTermsManager instance;

    /**
     * Chosen once at construction. Every terms call of the manager goes to this object.
     */
    private final NXPTerms terms = new NXPTermsV1();

    public static synchronized NXPTermsManager getInstance() {
        if (instance == null) {
            instance = new NXPTermsManager();
        }
        return instance;
    }

    public void getTermsList(NPListener listener) {
        terms.getTermsList(listener);
    }

    public void showPreAgreement(Activity activity, NPListener listener) {
        terms.showPreAgreement(activity, listener);
    }

    public void show(Activity activity, List<NXToyTerm> termsList, boolean isCanceledConfirm, NPListener listener) {
        terms.show(activity, termsList, isCanceledConfirm, listener);
    }

    public void agree(Activity activity, List<NXToyTerm> termsList, NPListener listener) {
        terms.agree(activity, termsList, listener);
    }

    public void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termsList, NPListener listener) {
        terms.agreeTermsWithoutUpdateToyToken(termsList, listener);
    }

    /**
     * Opens the text of one term, a page of the Page server, in the browser.
     */
    public void showTermsDetail(Activity activity, int termsId) {
        String pageServerUrl = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page).getUrl();
        // Values are appended as they are. For example, a client id of abc and termsId 12 gives
        // "<page server>/terms?client_id=abc&termID=12".
        String url = pageServerUrl + "/terms?client_id=" + NXToyCommonPreferenceController.getInstance().getServiceClientId() + "&termID=" + termsId;
        // Needs an app that handles ACTION_VIEW for the URL; otherwise startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The agree list, each term taking the answer (isAgree) of the policy term with the same
     * termID; terms with no policy term keep theirs.
     */
    public List<NXToyTerm> changeTermsAgreementStatus(List<NXToyTerm> agreeTermsList, List<NXToyTerm> policyTermsList) {
        // The agree list is changed in place and returned. For example, agree [1: isAgree 2, 3:
        // isAgree 1] with policy [1: isAgree 1] sets term 1 to 1 and leaves term 3 at 1.
        HashMap<Integer, NXToyTerm> policyTermsMap = termsListToTermsMap(policyTermsList);
        for (NXToyTerm term : agreeTermsList) {
            NXToyTerm policyTerms = policyTermsMap.get(term.termID);
            if (policyTerms != null) {
                term.isAgree = policyTerms.isAgree;
            }
        }
        return agreeTermsList;
    }

    public HashMap<Integer, NXToyTerm> termsListToTermsMap(List<NXToyTerm> termsList) {
        HashMap<Integer, NXToyTerm> termsMap = new HashMap<>();
        for (NXToyTerm term : termsList) {
            // With duplicate termIDs, the last term in the list wins.
            termsMap.put(term.termID, term);
        }
        return termsMap;
    }
}
