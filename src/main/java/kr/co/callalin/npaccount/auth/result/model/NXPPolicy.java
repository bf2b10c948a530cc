package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the V2 policy list: its type (NXPPolicyManager.CODE_POLICY_TYPE_*), its status
 * (POLICY_NONE, POLICY_AGREE, POLICY_DISAGREE) and the terms linked to it.
 */
public class NXPPolicy {
    private int type;
    private int status;
    private List<NXToyTerm> terms;

    public NXPPolicy() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Never null: a policy with no linked terms gives an empty list. */
    public List<NXToyTerm> getTermsList() {
        // When terms is null, each call makes a new list, so adding to it changes nothing stored.
        return terms == null ? new ArrayList<NXToyTerm>() : terms;
    }

    public void setTermsList(List<NXToyTerm> terms) {
        this.terms = terms;
    }

    @Override
    public String toString() {
        // Prints only the term count; using getTermsList means a null list shows 0.
        return "type: " + type + ", status: " + status + ", terms: " + getTermsList().size();
    }
}
