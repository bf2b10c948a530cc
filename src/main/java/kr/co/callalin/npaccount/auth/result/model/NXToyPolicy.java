package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

/**
 * One entry of the V1 policy list.
 */
public class NXToyPolicy {
    /** NXPPolicyManager.CODE_POLICY_* */
    public int code;
    /** 1 = the policy's terms were agreed. */
    public int isTermsAgree;
    /**
     * terms stays null until set, unlike NXPPolicy.getTermsList, which never returns null.
     */
    public List<NXToyTerm> terms;
}
