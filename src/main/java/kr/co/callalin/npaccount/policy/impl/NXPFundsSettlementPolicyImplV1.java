/*
 * Reads and updates a funds-settlement consent through the shared NXPPolicyManager singleton, and
 * turns each raw reply into an NXToyFundsSettlementPolicyResult whose policy has type 3 and whose
 * status holds a subscription flag. getPolicy asks the manager for the V1 policy list under the
 * "purchase" category and derives the flag from each returned policy code. putPolicy sends a birth
 * date to validatePolicy under code 2502 and derives the flag from the code in the reply. Both
 * report only through callbacks, and each manager callback produces at most one call to the
 * listener. On an error, the manager's error fields are copied onto the prebuilt result, so
 * callers get the settlement result type on every path.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.content.Context;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.toy.listener.NPListener;

public class NXPFundsSettlementPolicyImplV1 implements NXPFundsSettlementPolicy
{

    /**
     * Map key under which putPolicy sends the birth date to validatePolicy; the key is this
     * pattern text itself, not a formatted value.
     */
    public static final String KEY_BIRTH_DATE_TYPE = "yyyyMM";


    /**
     * Fetches the "purchase" policy list and reports the settlement consent state to the listener.
     * The listener gets errorCode 0 and a type-3 policy unless the manager reports an error.
     */
    @Override
    public void getPolicy(final Context context, final NPListener listener)
    {
        ToyLog.d("FundsSettlementPolicy V1(Get)");

        NXPPolicyManager policyManager = NXPPolicyManager.getInstance();
        policyManager.getPolicyListV1(context, "purchase", new NPListener()
        {
            @Override
            public void onResult(NXToyResult result)
            {
                ToyLog.d("FundsSettlementPolicy V1(Get) : result - " + result.toString());

                // Callback 리턴 데이터 구성
                NXToyFundsSettlementPolicyResult fundsSettlementPolicyResult = new NXToyFundsSettlementPolicyResult(0,"","");
                // The default result is built before any check, so the error and empty-list paths
                // deliver it with only the error fields changed: tag GetPolicy and a type-3 policy
                // with no terms.
                fundsSettlementPolicyResult.requestTag = NXToyRequestTag.GetPolicy.getValue();
                fundsSettlementPolicyResult.result.policy = new NXPPolicy();
                fundsSettlementPolicyResult.result.policy.setType(3);

                // Callback이 null 일 경우
                if(listener == null)
                {
                    ToyLog.d("FundsSettlementPolicy V1(Get) : listener is null");
                    return;
                }

                // Callback 에러 처리
                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode())
                {
                    // This log prints the result before the error fields are copied, so it still
                    // shows errorCode 0 rather than the manager's code.
                    ToyLog.d("FundsSettlementPolicy V1(Get) : error return result - " + fundsSettlementPolicyResult.toString());
                    fundsSettlementPolicyResult.errorCode = result.errorCode;
                    fundsSettlementPolicyResult.errorText = result.errorText;
                    fundsSettlementPolicyResult.errorDetail = result.errorDetail;

                    listener.onResult(fundsSettlementPolicyResult);

                    return;
                }

                // A successful reply is taken to be an NXToyPolicyResult; any other subtype would
                // throw ClassCastException here.
                List<NXToyPolicy> policyList = ((NXToyPolicyResult)result).result.policy;

                //정책 목록이 null 일 경우
                if(policyList == null || policyList.isEmpty())
                {
                    ToyLog.d("FundsSettlementPolicy V1(Get) : policy is null");

                    // An empty or missing list still counts as success: the listener gets
                    // errorCode 0 and the default type-3 policy, with no status set here.
                    listener.onResult(fundsSettlementPolicyResult);
                    return;
                }

                // Each entry replaces the result's policy, so only the last entry decides the
                // returned terms and status; for example, codes [2504, 2502] end with status 2.
                for (NXToyPolicy policy : policyList)
                {
                    int policyCode = policy.code;
                    NXPPolicy nxPolicy = new NXPPolicy();
                    nxPolicy.setType(3);
                    nxPolicy.setTermsList(policy.terms);
                    fundsSettlementPolicyResult.result.policy = nxPolicy;

                    // Stays 0 when the code is none of 2502, 2503 or 2504.
                    int isSubscription = 0;

                    switch (policyCode)
                    {
                        case 2502:
                        case 2503:
                        {
                            // 아직 정책에 동의하지 않은 상태
                            isSubscription = 2;
                            break;
                        }
                        case 2504:
                        {
                            // 정책 동의 상태
                            isSubscription = 1;
                            break;
                        }
                    }

                    // Writes the flag into whichever policy the current iteration just installed.
                    fundsSettlementPolicyResult.result.policy.setStatus(isSubscription);
                }

                ToyLog.d("FundsSettlementPolicy V1(Get) : return result - " + fundsSettlementPolicyResult.toString());

                listener.onResult(fundsSettlementPolicyResult);
            }
        });
    }

    /**
     * Sends birthDate under KEY_BIRTH_DATE_TYPE to validatePolicy for policy code 2502, then
     * reports the consent state from the code in the reply.
     */
    @Override
    public void putPolicy(Context context,String birthDate, final NPListener listener)
    {
        ToyLog.d("FundsSettlementPolicy V1(Put)");

        NXPPolicyManager policyManager = NXPPolicyManager.getInstance();

        Map<String,Object> fundsSettlementData = new HashMap<>();
        fundsSettlementData.put(KEY_BIRTH_DATE_TYPE, birthDate);

        policyManager.validatePolicy(2502, fundsSettlementData, new NPListener()
        {
            @Override
            public void onResult(NXToyResult result)
            {
                ToyLog.d("FundsSettlementPolicy V1(Put) : result - " + result.toString());

                // Callback 리턴 데이터 구성
                NXToyFundsSettlementPolicyResult fundsSettlementResult = new NXToyFundsSettlementPolicyResult(0,"","");
                // Tagged ValidatePolicy rather than GetPolicy, because the reply comes from
                // validatePolicy.
                fundsSettlementResult.requestTag = NXToyRequestTag.ValidatePolicy.getValue();
                fundsSettlementResult.result.policy = new NXPPolicy();
                fundsSettlementResult.result.policy.setType(3);

                // Callback이 null 일 경우
                if(listener == null)
                {
                    ToyLog.d("FundsSettlementPolicy V1(Put) : listener is null");
                    return;
                }

                // Callback 에러 처리
                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode())
                {
                    // This is logged before the error fields are copied, so the log shows
                    // errorCode 0.
                    ToyLog.d("FundsSettlementPolicy V1(Put) : error return Result - " + fundsSettlementResult.toString());
                    fundsSettlementResult.errorCode = result.errorCode;
                    fundsSettlementResult.errorText = result.errorText;
                    fundsSettlementResult.errorDetail = result.errorDetail;

                    listener.onResult(fundsSettlementResult);
                    return;
                }

                // A successful reply is cast to NXToyValidatePolicyResult, and its code decides
                // the flag.
                NXToyValidatePolicyResult validatePolicyResult = (NXToyValidatePolicyResult) result;

                int fundsSettleCode = validatePolicyResult.result.code;

                // 2504 gives 1 and 2503 gives 2; any other code, including 2502, leaves
                // isSubscription at the value the result's constructor set.
                if(fundsSettleCode == 2504) {
                    fundsSettlementResult.result.isSubscription = 1;
                } else if(fundsSettleCode == 2503){
                    fundsSettlementResult.result.isSubscription = 2;
                }

                ToyLog.d("FundsSettlementPolicy V1(Put) : return result - " + fundsSettlementResult.toString());

                // The flag is copied into the policy status after the log above, so the logged
                // result still shows the policy before its status is set.
                fundsSettlementResult.result.policy.setStatus(fundsSettlementResult.result.isSubscription);

                listener.onResult(fundsSettlementResult);
            }
        });
    }



}
