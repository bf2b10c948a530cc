package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

/**
 * The funds-settlement policy (isSubscription 1 may pay, 2 may not) and the item it was asked for.
 */
public class NXToyFundsSettlementPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyFundsSettlementPolicyResult() {
    }

    /**
     * Builds a result holding only an error, with ResultSet left empty.
     */
    public NXToyFundsSettlementPolicyResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public NXPPolicy policy;
        /**
         * 0 when absent, which is neither may-pay (1) nor may-not (2).
         */
        public int isSubscription;
        public String itemName;
        public String itemPrice;
        public String productId;
    }
}
