/*
 * Checks, reads, stores and removes a phone-number consent through NXPPolicyManager, and each
 * operation ends in an NXToyPhoneNumberPolicyResult whose policy status mirrors a subscription
 * flag. hasPolicy scans the V1 "terms" policy list for an agreed entry under
 * CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER. getPolicy chains two calls: it runs hasPolicy first
 * and, only if that succeeds, sends the phone number to validatePolicy with method "get".
 * putPolicy and deletePolicy send the same validate request with "put" and "delete". For get,
 * CODE_POLICY_NONE_TARGET_USER maps to 2 and the phone-number code to 1, while put and delete use
 * the reverse; every path reports through the listener and skips it when null.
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

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPhoneNumberPolicyImplV1 implements NXPPhoneNumberPolicy
{

    /**
     * Sets isSubscription to 1 when an entry in the "terms" list has the phone-number policy code
     * and isTermsAgree equal to 1; otherwise the flag keeps its constructor value.
     */
    @Override
    public void hasPolicy(final Context context, final NPListener listener)
    {
        ToyLog.d("PhoneNumberPolicy V1(Has)");

        NXPPolicyManager policyManager = NXPPolicyManager.getInstance();
        policyManager.getPolicyListV1(context, "terms", new NPListener()
        {
            @Override
            public void onResult(NXToyResult result)
            {
                ToyLog.d("PhoneNumberPolicy V1(Has) : result - " + result.toString());

                // Callback 리턴 데이터 구성
                NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = new NXToyPhoneNumberPolicyResult(0,"","");
                // Default result tagged GetPolicy with an empty type-3 policy; the error and
                // empty-list paths return it with only the error fields changed.
                phoneNumberPolicyResult.requestTag = NXToyRequestTag.GetPolicy.getValue();
                phoneNumberPolicyResult.result.policy = new NXPPolicy();
                phoneNumberPolicyResult.result.policy.setType(3);

                // Callback 이 null 일 경우
                if(listener == null)
                {
                    ToyLog.d("PhoneNumberPolicy V1(Has) : listener is null");
                    return;
                }

                // Callback 에러 처리
                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode())
                {
                    // This is logged before the error fields are copied, so the log shows
                    // errorCode 0.
                    ToyLog.d("PhoneNumberPolicy V1(Has) : error return result - " + phoneNumberPolicyResult.toString());
                    phoneNumberPolicyResult.errorCode = result.errorCode;
                    phoneNumberPolicyResult.errorText = result.errorText;
                    phoneNumberPolicyResult.errorDetail = result.errorDetail;
                    listener.onResult(phoneNumberPolicyResult);

                    return;
                }

                // A successful reply is taken to be an NXToyPolicyResult; any other subtype would
                // throw ClassCastException here.
                List<NXToyPolicy> policyList = ((NXToyPolicyResult)result).result.policy;

                //정책 목록이 null 일 경우
                if(policyList == null || policyList.isEmpty())
                {
                    ToyLog.d("PhoneNumberPolicy V1(Has) : policy is null");
                    // An empty or missing list is reported as success with the default policy and
                    // no flag set here.
                    listener.onResult(phoneNumberPolicyResult);
                    return;
                }

                // Each visited entry replaces the result's policy with its terms. The returned
                // policy is therefore the agreed entry where the loop breaks, or the last entry
                // when none matches. For example, [other, agreed phone entry, other] stops at the
                // second entry and returns its terms with flag 1.
                for(NXToyPolicy policy : policyList)
                {
                    NXPPolicy nxPolicy = new NXPPolicy();
                    nxPolicy.setType(3);
                    nxPolicy.setTermsList(policy.terms);
                    phoneNumberPolicyResult.result.policy = nxPolicy;

                    // 전화번호 정책(2505)에 동의한 경우
                    if(policy.code == NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER && policy.isTermsAgree == 1)
                    {
                        phoneNumberPolicyResult.result.isSubscription = 1;
                        break;
                    }
                }

                ToyLog.d("PhoneNumberPolicy V1(Has) : return result - " + phoneNumberPolicyResult.toString());

                // The status is set after the log, so the logged policy still shows its status
                // from before this line.
                phoneNumberPolicyResult.result.policy.setStatus(phoneNumberPolicyResult.result.isSubscription);

                listener.onResult(phoneNumberPolicyResult);
            }
        });
    }

    /**
     * Uses hasPolicy only as a gate. Its flag and terms are discarded, and only a non-success
     * errorCode stops the chain; in that case the hasPolicy result is passed straight to the
     * listener.
     */
    @Override
    public void getPolicy(Context context, final String phoneNumber, final NPListener listener)
    {
        ToyLog.d("PhoneNumberPolicy V1 : Get");

        hasPolicy(context, new NPListener()
        {
            @Override
            public void onResult(NXToyResult result)
            {
                ToyLog.d("PhoneNumberPolicy V1(Get) : has policy result - " + result.toString());

                // This cast holds because every path of hasPolicy delivers an
                // NXToyPhoneNumberPolicyResult. The listener hasPolicy receives is this anonymous
                // one, so hasPolicy never takes its null branch.
                NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult) result;

                if(phoneNumberPolicyResult.errorCode != NXToyErrorCode.SUCCESS.getCode())
                {
                    ToyLog.d("PhoneNumberPolicy V1(Get) : error return result(has policy request) - " + phoneNumberPolicyResult.toString());

                    if(listener != null)
                    {
                        listener.onResult(phoneNumberPolicyResult);
                    }

                    return;
                }

                // The phone number goes under "phone" and the operation under "method"; putPolicy
                // and deletePolicy build the same map with "put" and "delete".
                Map<String,Object> phoneNumberData = new HashMap<>();
                phoneNumberData.put("phone", phoneNumber);
                phoneNumberData.put("method", "get");

                NXPPolicyManager policyManager = NXPPolicyManager.getInstance();
                policyManager.validatePolicy(NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, phoneNumberData, new NPListener()
                {
                    @Override
                    public void onResult(NXToyResult result)
                    {
                        ToyLog.d("PhoneNumberPolicy V1(Get) : result - " + result.toString());

                        // A new result shadows the outer one, so nothing from the hasPolicy reply
                        // carries into what the listener finally receives.
                        NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = new NXToyPhoneNumberPolicyResult(0,"","");
                        phoneNumberPolicyResult.requestTag = NXToyRequestTag.ValidatePolicy.getValue();
                        phoneNumberPolicyResult.result.policy = new NXPPolicy();
                        phoneNumberPolicyResult.result.policy.setType(NXPPolicyManager.CODE_POLICY_TYPE_PHONE_NUMBER);

                        // Callback 이 null 일 경우
                        if(listener == null)
                        {
                            ToyLog.d("PhoneNumberPolicy V1(Get) : listener is null");
                            return;
                        }

                        // Callback 에러 처리
                        if(result.errorCode != NXToyErrorCode.SUCCESS.getCode())
                        {
                            // This is logged before the error fields are copied, so the log shows
                            // errorCode 0.
                            ToyLog.d("PhoneNumberPolicy V1(Get) : error return result - " + phoneNumberPolicyResult.toString());
                            phoneNumberPolicyResult.errorCode = result.errorCode;
                            phoneNumberPolicyResult.errorText = result.errorText;
                            phoneNumberPolicyResult.errorDetail = result.errorDetail;
                            listener.onResult(phoneNumberPolicyResult);

                            return;
                        }

                        // For get, CODE_POLICY_NONE_TARGET_USER gives 2 and the phone-number
                        // policy code gives 1; any other code leaves the flag at its constructor
                        // value.
                        int validateType = ((NXToyValidatePolicyResult)result).result.code;

                        switch (validateType)
                        {
                            case NXPPolicyManager.CODE_POLICY_NONE_TARGET_USER:
                            {
                                phoneNumberPolicyResult.result.isSubscription = 2;
                                break;
                            }
                            case NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER:
                            {
                                phoneNumberPolicyResult.result.isSubscription = 1;
                                break;
                            }
                            default:
                                break;
                        }

                        ToyLog.d("PhoneNumberPolicy V1(Get) : return result - " + phoneNumberPolicyResult.toString());

                        // Status copied after logging, so the log shows the policy before its
                        // status is set.
                        phoneNumberPolicyResult.result.policy.setStatus(phoneNumberPolicyResult.result.isSubscription);

                        listener.onResult(phoneNumberPolicyResult);
                    }
                });
            }
        });
    }

    /**
     * Sends the phone number with method "put" for validation under the phone-number policy code.
     * Unlike getPolicy, it does not run hasPolicy first and takes no Context.
     */
    @Override
    public void putPolicy(String phoneNumber, final NPListener listener)
    {
        ToyLog.d("PhoneNumberPolicy V1(Put)");

        NXPPolicyManager policyManager = NXPPolicyManager.getInstance();

        Map<String,Object> phoneNumberData = new HashMap<>();
        phoneNumberData.put("phone", phoneNumber);
        phoneNumberData.put("method", "put");

        policyManager.validatePolicy(NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, phoneNumberData, new NPListener()
        {
            @Override
            public void onResult(NXToyResult result)
            {
                ToyLog.d("PhoneNumberPolicy V1(Put) : result - " + result.toString());

                // Fresh result tagged ValidatePolicy with a CODE_POLICY_TYPE_PHONE_NUMBER policy;
                // the error path returns it with only the error fields changed.
                NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = new NXToyPhoneNumberPolicyResult(0,"","");
                phoneNumberPolicyResult.requestTag = NXToyRequestTag.ValidatePolicy.getValue();
                phoneNumberPolicyResult.result.policy = new NXPPolicy();
                phoneNumberPolicyResult.result.policy.setType(NXPPolicyManager.CODE_POLICY_TYPE_PHONE_NUMBER);

                // Callback 이 null 일 경우
                if(listener == null)
                {
                    ToyLog.d("PhoneNumberPolicy V1(Put) : listener is null");
                    return;
                }

                // Callback 에러 처리
                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode())
                {
                    ToyLog.d("PhoneNumberPolicy V1(Put) : error return result - " + phoneNumberPolicyResult.toString());
                    phoneNumberPolicyResult.errorCode = result.errorCode;
                    phoneNumberPolicyResult.errorText = result.errorText;
                    phoneNumberPolicyResult.errorDetail = result.errorDetail;
                    listener.onResult(phoneNumberPolicyResult);

                    return;
                }

                // For put, the mapping is the reverse of getPolicy: CODE_POLICY_NONE_TARGET_USER
                // gives 1 and the phone-number policy code gives 2. Other codes leave the flag
                // unchanged.
                int validateType = ((NXToyValidatePolicyResult)result).result.code;

                switch (validateType)
                {
                    case NXPPolicyManager.CODE_POLICY_NONE_TARGET_USER:
                    {
                        phoneNumberPolicyResult.result.isSubscription = 1;
                        break;
                    }
                    case NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER:
                    {
                        phoneNumberPolicyResult.result.isSubscription = 2;
                        break;
                    }

                    default:
                        break;
                }

                ToyLog.d("PhoneNumberPolicy V1(Put) : return result - " + phoneNumberPolicyResult.toString());

                // The flag reaches the policy status only after logging, as in the other
                // operations.
                phoneNumberPolicyResult.result.policy.setStatus(phoneNumberPolicyResult.result.isSubscription);

                listener.onResult(phoneNumberPolicyResult);
            }
        });
    }

    /**
     * Same request shape as putPolicy but with method "delete". The error handling and
     * code-to-flag mapping are the same, and only the log text differs.
     */
    @Override
    public void deletePolicy(String phoneNumber, final NPListener listener)
    {
        ToyLog.d("PhoneNumberPolicy V1(Delete)");

        NXPPolicyManager policyManager = NXPPolicyManager.getInstance();

        Map<String,Object> phoneNumberData = new HashMap<>();
        phoneNumberData.put("phone", phoneNumber);
        phoneNumberData.put("method", "delete");

        policyManager.validatePolicy(NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, phoneNumberData, new NPListener()
        {
            @Override
            public void onResult(NXToyResult result)
            {
                ToyLog.d("PhoneNumberPolicy V1(Delete) : result - " + result.toString());

                NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = new NXToyPhoneNumberPolicyResult(0,"","");
                phoneNumberPolicyResult.requestTag = NXToyRequestTag.ValidatePolicy.getValue();
                phoneNumberPolicyResult.result.policy = new NXPPolicy();
                phoneNumberPolicyResult.result.policy.setType(NXPPolicyManager.CODE_POLICY_TYPE_PHONE_NUMBER);

                // Callback 이 null 일 경우
                if(listener == null)
                {
                    ToyLog.d("PhoneNumberPolicy V1(Delete) : listener is null");
                    return;
                }

                // Callback 에러 처리
                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode())
                {
                    ToyLog.d("PhoneNumberPolicy V1(Delete) : error return result - " + phoneNumberPolicyResult.toString());
                    phoneNumberPolicyResult.errorCode = result.errorCode;
                    phoneNumberPolicyResult.errorText = result.errorText;
                    phoneNumberPolicyResult.errorDetail = result.errorDetail;
                    listener.onResult(phoneNumberPolicyResult);

                    return;
                }

                // A successful reply is cast to NXToyValidatePolicyResult, and its code selects
                // the flag below.
                int validateType = ((NXToyValidatePolicyResult)result).result.code;

                switch (validateType)
                {
                    case NXPPolicyManager.CODE_POLICY_NONE_TARGET_USER:
                    {
                        phoneNumberPolicyResult.result.isSubscription = 1;
                        break;
                    }
                    case NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER:
                    {
                        phoneNumberPolicyResult.result.isSubscription = 2;
                        break;
                    }

                    default:
                        break;
                }


                ToyLog.d("PhoneNumberPolicy V1(Delete) : return result - " + phoneNumberPolicyResult.toString());

                // The flag reaches the policy status only after the log; a code outside both cases
                // leaves the status at the constructor's flag value.
                phoneNumberPolicyResult.result.policy.setStatus(phoneNumberPolicyResult.result.isSubscription);

                listener.onResult(phoneNumberPolicyResult);
            }
        });
    }
}
