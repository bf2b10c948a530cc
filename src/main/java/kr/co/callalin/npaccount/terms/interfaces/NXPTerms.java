package kr.co.callalin.npaccount.terms.interfaces;

import android.app.Activity;

import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.toy.listener.NPListener;

/**
 * The terms calls of one version of the terms API.
 */
public interface NXPTerms {

    /**
     * NXPAgreeTermsDialog casts a successful answer to NXToyTermsListResult, so an implementation
     * must answer with that type.
     */
    void getTermsList(NPListener listener);

    /**
     * The agreement dialog for all terms, before a login; the answers are saved on the device.
     */
    void showPreAgreement(Activity activity, NPListener listener);

    /**
     * The agreement dialog for the given terms; the answers are sent to the server.
     */
    void show(Activity activity, List<NXToyTerm> termsList, boolean isCanceledConfirm, NPListener listener);

    /**
     * The answer reaches NXPAgreeTermsDialog's listener as it is, with only its requestTag
     * replaced.
     */
    void agree(Activity activity, List<NXToyTerm> termsList, NPListener listener);

    void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termsList, NPListener listener);
}
