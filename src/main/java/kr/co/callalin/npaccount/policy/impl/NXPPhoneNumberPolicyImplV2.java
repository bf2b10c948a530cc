/*
 * Implements the phone-number policy operations on top of the shared request postman, with every
 * result delivered asynchronously through an NPListener. hasPolicy asks the policy manager for the
 * full policy list and keeps the first entry whose type is the phone-number code. getPolicy runs
 * hasPolicy first and sends its own get request only when that lookup succeeded and found a
 * policy. Put and delete each send one request, then tag the response and attach a policy object
 * that carries only the phone-number type. Responses are cast to concrete result classes, so each
 * callback depends on the lower layers delivering the matching subclass.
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

import kr.co.callalin.npaccount.auth.request.NXToyDeletePhoneNumberPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetPhoneNumberPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyPutPhoneNumberPolicyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Has no fields; each call works only through its arguments and the singletons it fetches.
 */
public class NXPPhoneNumberPolicyImplV2 implements NXPPhoneNumberPolicy {

    public NXPPhoneNumberPolicyImplV2(){}

    @Override
    public void hasPolicy(final Context applicationContext, final NPListener listener) {

        ToyLog.d("PhoneNumberPolicy V2(Has)");
        NXPPolicyManager npPolicyManager = NXPPolicyManager.getInstance();
        // The anonymous listener receives the whole policy list and turns it into a phone-number
        // policy result for the caller.
        npPolicyManager.getPolicyListV2(applicationContext, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {

                ToyLog.d("PhoneNumberPolicy V2(Has) : result - " + result.toString());
                // The cast applies on the error path too, because the error fields are read from
                // this list result.
                NXToyGetPolicyListResult getPolicyListResult = (NXToyGetPolicyListResult) result;

                // Starts as success, with code 0 and empty texts. If no entry matches, the policy
                // field stays as the constructor left it, and getPolicy tests that field for null
                // to decide that no policy exists.
                NXToyPhoneNumberPolicyResult finalResult = new NXToyPhoneNumberPolicyResult(0, "", "");
                finalResult.requestTag = NXToyRequestTag.GetPolicyList.getValue();

                // With no listener the outcome is only logged; the list request has already been
                // made either way.
                if (listener == null){

                    ToyLog.d("PhoneNumberPolicy V2(Has) : listener is null");
                }
                else if (getPolicyListResult.errorCode == NXToyErrorCode.SUCCESS.getCode()){

                    // Scans in list order and stops at the first phone-number entry, so later
                    // duplicates are ignored; an empty list leaves the policy unset.
                    List<NXPPolicy> nxPolicyList = getPolicyListResult.result.policyList;
                    for (NXPPolicy nxPolicy : nxPolicyList){

                        // type 1: phone number policy
                        if (nxPolicy.getType() == NXPPolicyManager.CODE_POLICY_TYPE_PHONE_NUMBER){

                            finalResult.result.policy = nxPolicy;
                            break;
                        }
                    }

                    ToyLog.d("PhoneNumberPolicy V2(Has) : return result - " + finalResult.toString());
                    listener.onResult(finalResult);
                }
                else {

                    ToyLog.d("PhoneNumberPolicy V2(Has) : error return result - " + getPolicyListResult.toString());

                    // The server error is copied over, but a default policy of the phone-number
                    // type is still attached, so this branch never leaves the policy unset.
                    finalResult.errorCode = result.errorCode;
                    finalResult.errorText = result.errorText;
                    finalResult.errorDetail = result.errorDetail;

                    NXPPolicy defaultPolicy = new NXPPolicy();
                    defaultPolicy.setType(NXPPolicyManager.CODE_POLICY_TYPE_PHONE_NUMBER);
                    finalResult.result.policy = defaultPolicy;
                    listener.onResult(finalResult);
                }
            }
        });
    }

    @Override
    public void getPolicy(final Context applicationContext, final String phoneNumber, final NPListener listener) {

        ToyLog.d("PhoneNumberPolicy V2(Get)");

        // Chains on hasPolicy, so when a policy exists the call costs two round trips: the list
        // lookup, then the get request.
        this.hasPolicy(applicationContext, new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                ToyLog.d("PhoneNumberPolicy V2(Get) : has policy result - " + result.toString());

                final NXToyPhoneNumberPolicyResult hasPhoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult) result;

                // A failed lookup is forwarded unchanged, still tagged GetPolicyList and carrying
                // the default policy that hasPolicy attached.
                if (hasPhoneNumberPolicyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()){

                    ToyLog.d("PhoneNumberPolicy V2(Get) : error return result(has policy request) - " + hasPhoneNumberPolicyResult.toString());

                    if (listener != null){

                        listener.onResult(result);
                    }
                }
                else if (hasPhoneNumberPolicyResult.result.policy == null){

                    // The lookup succeeded but found no phone-number entry, so that result goes to
                    // the listener and no get request is sent.
                    ToyLog.d("PhoneNumberPolicy V2(Get) : no exist policy - " + hasPhoneNumberPolicyResult.toString());

                    if (listener != null){

                        listener.onResult(result);
                    }
                }
                else{

                    NXToyGetPhoneNumberPolicyRequest request = new NXToyGetPhoneNumberPolicyRequest();
                    NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                        @Override
                        public void onComplete(NXToyResult result) {

                            // The request has already been sent even when no listener exists to
                            // receive the answer.
                            if(listener == null)
                            {
                                ToyLog.d("PhoneNumberPolicy V2(Get) : listener is null");
                            }
                            else {

                                ToyLog.d("PhoneNumberPolicy V2(Get) : result - " + result.toString());
                                NXToyPhoneNumberPolicyResult finalResult = (NXToyPhoneNumberPolicyResult) result;

                                // The retag lets callers tell this answer apart from the
                                // pass-through results above, which carry GetPolicyList.
                                finalResult.requestTag = NXToyRequestTag.GetPhoneNumberPolicy.getValue();

                                NXPPolicy nxPolicy = new NXPPolicy();
                                nxPolicy.setType(NXPPolicyManager.CODE_POLICY_TYPE_PHONE_NUMBER);
                                finalResult.result.policy = nxPolicy;

                                // The policy the caller sees is the one hasPolicy found in the
                                // list, while the error code and texts come from the get response
                                // as returned.
                                finalResult.result.policy = hasPhoneNumberPolicyResult.result.policy;

                                ToyLog.d("PhoneNumberPolicy V2(Get) : return result - " + finalResult.toString());

                                listener.onResult(finalResult);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void putPolicy(final String phoneNumber, final NPListener listener) {

        ToyLog.d("PhoneNumberPolicy V2(Put)");

        // Sends the phone number directly; unlike getPolicy, no list lookup comes first.
        NXToyPutPhoneNumberPolicyRequest request = new NXToyPutPhoneNumberPolicyRequest(phoneNumber);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {

                ToyLog.d("PhoneNumberPolicy V2(Put) : result - " + result.toString());

                if(listener == null)
                {
                    ToyLog.d("PhoneNumberPolicy V2(Put) : listener is null");
                }
                else {

                    // No error check precedes this cast, so the postman must deliver a
                    // phone-number policy result on failure too.
                    NXToyPhoneNumberPolicyResult finalResult = (NXToyPhoneNumberPolicyResult) result;

                    finalResult.requestTag = NXToyRequestTag.PutPhoneNumberPolicy.getValue();

                    // The attached policy holds only the phone-number type and no server data, so
                    // callers receive a typed policy whatever the outcome.
                    NXPPolicy nxPolicy = new NXPPolicy();
                    nxPolicy.setType(NXPPolicyManager.CODE_POLICY_TYPE_PHONE_NUMBER);
                    finalResult.result.policy = nxPolicy;

                    ToyLog.d("PhoneNumberPolicy V2(Put) : return result - " + finalResult.toString());

                    // The server's error code and texts pass through untouched; only the tag and
                    // the policy are replaced.
                    listener.onResult(finalResult);
                }
            }
        });
    }

    @Override
    public void deletePolicy(final String phoneNumber, final NPListener listener) {

        ToyLog.d("PhoneNumberPolicy V2(Delete)");

        // Same flow as putPolicy, apart from the request class and the DeletePhoneNumberPolicy
        // tag.
        NXToyDeletePhoneNumberPolicyRequest request = new NXToyDeletePhoneNumberPolicyRequest(phoneNumber);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {

                ToyLog.d("PhoneNumberPolicy V2(Delete) : result - " + result.toString());

                if(listener == null)
                {
                    ToyLog.d("PhoneNumberPolicy V2(Delete) : listener is null");
                }
                else {

                    // Like putPolicy, this casts before any error check.
                    NXToyPhoneNumberPolicyResult finalResult = (NXToyPhoneNumberPolicyResult) result;

                    finalResult.requestTag = NXToyRequestTag.DeletePhoneNumberPolicy.getValue();

                    NXPPolicy nxPolicy = new NXPPolicy();
                    nxPolicy.setType(NXPPolicyManager.CODE_POLICY_TYPE_PHONE_NUMBER);
                    finalResult.result.policy = nxPolicy;

                    ToyLog.d("PhoneNumberPolicy V2 : return result - " + finalResult.toString());

                    listener.onResult(finalResult);
                }
            }
        });
    }
}
