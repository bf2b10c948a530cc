/*
 * Implements the version 1 terms flow: it fetches the terms list, shows the agreement dialog, and
 * posts agreement through the shared request postman. getTermsList passes the raw result through
 * to the listener. agree strips every term whose isOptional is not -1 from the caller's list
 * before posting. On success it stores the returned token in the session and, if an optional term
 * was seen, records its value with the policy manager before reporting. The token-free variant
 * only logs.
 */
package kr.co.callalin.npaccount.terms.impl;

import android.app.Activity;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.request.NXToyAgreeTermsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.auth.NXPAgreeTermsDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Terms v1 에서 호출되어야할 기능 구현
 */
public class NXPTermsV1 implements NXPTerms {

    @Override
    public void getTermsList(final NPListener listener) {
        // The request is built with the fixed argument "app", and the result is handed on
        // unchanged.
        NXToyGetTermsListRequest getTermsListRequest = new NXToyGetTermsListRequest("app");
        NXToyRequestPostman.getInstance().postRequest(getTermsListRequest,
                new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        // With a null listener the result is dropped silently.
                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }
                });
    }

    @Override
    public void showPreAgreement(final Activity activity, NPListener listener) {
        // Passing null instead of term IDs and turning on the save-terms-list flag separates
        // pre-agreement from show, which passes explicit IDs and sets the cancel-confirm flag
        // instead.
        NXPAgreeTermsDialog agreeTermsDialog = NXPAgreeTermsDialog.newInstance(activity, null);

        agreeTermsDialog.setResultListener(listener);
        agreeTermsDialog.setSaveTermsListFlag(true);
        agreeTermsDialog.showDialog(activity, "NXPAgreeTermsDialog");
    }

    @Override
    public void show(Activity activity, List<NXToyTerm> termsList, boolean isCanceledConfirm, NPListener listener) {
        // Only termID reaches the dialog, in list order, with duplicates kept; an empty list
        // yields an empty ID list, and a null list throws here.
        ArrayList<Integer> termIds = new ArrayList<>();

        for (NXToyTerm terms : termsList) {
            termIds.add(terms.termID);
        }

        NXPAgreeTermsDialog agreeTermsDialog = NXPAgreeTermsDialog.newInstance(activity, termIds);

        agreeTermsDialog.setResultListener(listener);
        agreeTermsDialog.setIsCancelConfirmFlag(isCanceledConfirm);
        agreeTermsDialog.showDialog(activity, "NXPAgreeTermsDialog");
    }

    @Override
    public void agree(final Activity activity, List<NXToyTerm> termsList, final NPListener listener) {
        // -1 means no optional term was found; if several terms are optional, the last one's value
        // wins. For isOptional values [-1, 1, 0], two terms are removed and isOptional ends as 0.
        int isOptional = -1;
        List<NXToyTerm> termsListForRemove = new ArrayList<>();

        for (NXToyTerm terms : termsList) {
            if (terms.isOptional != -1) {
                ToyLog.d("optional terms:" + terms);
                termsListForRemove.add(terms);

                isOptional = terms.isOptional;
            }
        }

        if (termsListForRemove.size() > 0) {
            ToyLog.d("before remove : " + termsList);
            // This mutates the caller's list, which must therefore be modifiable; removeAll
            // matches by equals, so any equal entries go too.
            termsList.removeAll(termsListForRemove);
            ToyLog.d("after remove : " + termsList);
        }
        // This is an effectively final copy, so the anonymous listener below can capture it.
        final int isOptionalTerms = isOptional;

        NXToyAgreeTermsRequest agreeTermsRequest = new NXToyAgreeTermsRequest(termsList);

        NXToyRequestPostman.getInstance().postRequest(agreeTermsRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult agreeTermsResult) {
                // Unlike getTermsList, the listener is called without a null check, so callers
                // must pass one. A success result is cast to NXToyAgreeTermResult to read the new
                // token.
                if (agreeTermsResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(agreeTermsResult);
                } else {
                    // 약관 동의 성공, 토큰 갱신받기
                    NXToyAgreeTermResult agreeTermResult = (NXToyAgreeTermResult) agreeTermsResult;

                    // 세션 매니저의 토큰만 변경해준다.
                    NXToySessionManager.getInstance().getSession().setNPToken(agreeTermResult.result.npToken);

                    NXPPolicyManager policyManager = NXPPolicyManager.getInstance();

                    // The policy callback's own result is ignored, so the listener always receives
                    // the agreement result, even if setting the consent state fails.
                    if (isOptionalTerms != -1) {
                        // 선택 약관의 동의 상태를 설정한 후 결과 전달
                        policyManager.setPersonalInformationConsignmentState(activity, isOptionalTerms, new NPListener() {
                            @Override
                            public void onResult(NXToyResult validateResult) {
                                listener.onResult(agreeTermsResult);
                            }
                        });
                    } else {
                        listener.onResult(agreeTermsResult);
                    }
                }
            }
        });
    }

    /**
     * In v1 this is a no-op: nothing is posted and the listener is never called.
     */
    @Override
    public void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termsList, NPListener listener) {
        ToyLog.d("Not using this API. AgreeTermsWithoutUpdateToyToken API is only used terms version 2");
    }
}
