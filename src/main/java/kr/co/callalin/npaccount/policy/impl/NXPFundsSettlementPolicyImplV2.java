/*
 * Reads the funds-settlement consent from the manager's V2 policy list, and writes it with a
 * dedicated request sent through NXToyRequestPostman. getPolicy searches the list for the first
 * type-3 policy and turns its status into a flag: 0 when it is absent, 1 when its status is 1, and
 * 2 for any other status. The flag is written back into that same policy object. putPolicy reads
 * the device's MCC and MNC as integers and sends them with the birth date, then stamps the
 * server's NXToyFundsSettlementPolicyResult with its tag and a fresh type-3 policy. Both report
 * only through the listener and skip it silently when it is null.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.content.Context;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.npaccount.auth.request.NXToyPutFundsSettlementPolicyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.toy.listener.NPListener;

public class NXPFundsSettlementPolicyImplV2 implements NXPFundsSettlementPolicy
{
    /**
     * Fetches the V2 policy list, with no category argument, and reports the consent state of the
     * first type-3 entry.
     */
    @Override
    public void getPolicy(final Context context, final NPListener listener)
    {
        ToyLog.d("FundsSettlementPolicy V2(Get)");

        NXPPolicyManager policyManager = NXPPolicyManager.getInstance();
        policyManager.getPolicyListV2(context, new NPListener()
        {
            @Override
            public void onResult(NXToyResult result)
            {
                ToyLog.d("FundsSettlementPolicy V2(Get) : result - " + result.toString());

                // Default result: errorCode 0, tag GetPolicyList and an empty type-3 policy. The
                // error and empty-list paths deliver it with only the error fields changed.
                NXToyFundsSettlementPolicyResult fundsSettlementResult = new NXToyFundsSettlementPolicyResult(0,"","");
                fundsSettlementResult.requestTag = NXToyRequestTag.GetPolicyList.getValue();
                fundsSettlementResult.result.policy = new NXPPolicy();
                fundsSettlementResult.result.policy.setType(3);

                if(listener == null)
                {
                    ToyLog.d("FundsSettlementPolicy V2(Get) : listener is null");
                    return;
                }

                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode())
                {
                    // This is logged before the error fields are copied, so the log shows
                    // errorCode 0.
                    ToyLog.d("FundsSettlementPolicy V2(Get) : error return result - " + fundsSettlementResult.toString());
                    fundsSettlementResult.errorCode = result.errorCode;
                    fundsSettlementResult.errorText = result.errorText;
                    fundsSettlementResult.errorDetail = result.errorDetail;

                    listener.onResult(fundsSettlementResult);
                    return;
                }

                // A successful reply is taken to be an NXToyGetPolicyListResult; any other subtype
                // would throw ClassCastException.
                NXToyGetPolicyListResult policyResult = (NXToyGetPolicyListResult) result;

                List<NXPPolicy> policyList = policyResult.result.policyList;

                if(policyList == null || policyList.isEmpty())
                {
                    ToyLog.d("FundsSettlementPolicy V2(Get) : policy is null");
                    listener.onResult(fundsSettlementResult);
                    return;
                }

                boolean hasFundsSettlementData = false;

                // Only the first type-3 entry is used, and the break keeps later type-3 entries
                // from replacing it. The found object itself becomes the result's policy, so
                // setStatus below is called on the list's own entry.
                for (NXPPolicy nxPolicy : policyList)
                {
                    if(nxPolicy.getType() == 3)
                    {
                        fundsSettlementResult.result.policy = nxPolicy;
                        hasFundsSettlementData = true;
                        break;
                    }
                }

                // Worked cases: a type-3 entry with status 1 keeps status 1, and one with status 0
                // ends with status 2. A list with no type-3 entry sends the empty default policy
                // with status 0.
                int isSubscription;

                if(!hasFundsSettlementData)
                {
                    // 해당 정책이 목록에 없는 경우
                    isSubscription = 0;
                }
                else
                {
                    //정책 동의 여부 확인
                    if(fundsSettlementResult.result.policy.getStatus() == 1)
                    {
                        // 정책 동의 상태
                        isSubscription = 1;
                    }
                    else
                    {
                        // 이 경우 정책이 있지만 동의 안한 상태이거나 status 값이 데이터가 아닌 경우 둘다 해당 됨
                        isSubscription = 2;
                    }
                }

                fundsSettlementResult.result.policy.setStatus(isSubscription);

                ToyLog.d("FundsSettlementPolicy V2(Get) : return result - " + fundsSettlementResult.toString());

                listener.onResult(fundsSettlementResult);
            }
        });
    }

    /**
     * Sends the birth date with the device's numeric MCC and MNC as an
     * NXToyPutFundsSettlementPolicyRequest, then reports the server's settlement result.
     */
    @Override
    public void putPolicy(Context context,String birthDate, final NPListener listener)
    {
        ToyLog.d("FundsSettlementPolicy V2(Put)");

        String mccString = NXTelephonyUtil.getMcc(context);
        String mncString = NXTelephonyUtil.getMnc(context);

        // Both codes stay 0 when NXTelephonyUtil returns null. The catch resets both to 0 if
        // either one fails to parse, so an MCC that parses alongside an MNC that doesn't still
        // sends 0 and 0.
        int mcc = 0;
        int mnc = 0;

        try {

            if (mccString != null) {
                mcc = Integer.parseInt(mccString);
            }

            if (mncString != null) {
                mnc = Integer.parseInt(mncString);
            }

        } catch (Exception e) {
            mcc = 0;
            mnc = 0;
        }


        NXToyPutFundsSettlementPolicyRequest request = new NXToyPutFundsSettlementPolicyRequest(mnc,mcc,birthDate);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener()
        {
            @Override
            public void onComplete(NXToyResult result)
            {
                ToyLog.d("FundsSettlementPolicy V2(Put) : result - " + result.toString());

                // The postman's result object itself is stamped and handed on, not a new one. Its
                // result.policy is replaced by a fresh type-3 policy, so any policy the server
                // returned is dropped.
                NXToyFundsSettlementPolicyResult fundsSettlementResult = (NXToyFundsSettlementPolicyResult) result;
                fundsSettlementResult.requestTag = NXToyRequestTag.PutFundsSettlementPolicy.getValue();
                fundsSettlementResult.result.policy = new NXPPolicy();
                fundsSettlementResult.result.policy.setType(3);

                if(listener == null)
                {
                    ToyLog.d("FundsSettlementPolicy V2(Put) : listener is null");
                    return;
                }

                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode())
                {
                    ToyLog.d("FundsSettlementPolicy V1(Put) : error return Result - " + fundsSettlementResult.toString());
                    fundsSettlementResult.errorCode = result.errorCode;
                    fundsSettlementResult.errorText = result.errorText;
                    fundsSettlementResult.errorDetail = result.errorDetail;

                    listener.onResult(result);
                    return;
                }

                ToyLog.d("FundsSettlementPolicy V2(Put) : return result - " + fundsSettlementResult.toString());

                // The status comes from the isSubscription value the server's result already
                // holds; this method computes no flag of its own.
                fundsSettlementResult.result.policy.setStatus(fundsSettlementResult.result.isSubscription);

                listener.onResult(fundsSettlementResult);
            }
        });
    }
}
