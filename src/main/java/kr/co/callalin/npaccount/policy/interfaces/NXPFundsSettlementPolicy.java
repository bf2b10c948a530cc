package kr.co.callalin.npaccount.policy.interfaces;

import android.content.Context;

import kr.co.callalin.toy.listener.NPListener;

/**
 * The funds-settlement policy of one policy API version.
 */
public interface NXPFundsSettlementPolicy {
    /**
     * For putPolicy's birthDate, March 1990 is written "199003".
     */
    void getPolicy(Context context, NPListener listener);

    /** birthDate is "yyyyMM". */
    void putPolicy(Context context, String birthDate, NPListener listener);
}
