/*
 * Coordinates account policies (phone-number collection, email collection, push-receive agreement
 * and funds-settlement checks) by sending server requests through NXToyRequestPostman, delegating
 * to version-specific policy implementations and NXPPush, and showing confirmation dialogs.
 * Callers reach it through a lazily created singleton that holds no instance fields. The state it
 * reads lives in the session, in the common preferences (the policy API version and a per-npsn
 * phone-number flag) and on the server. Most operations are asynchronous and report through an
 * NPListener, often after wrapping or retagging the server result. The main post-login path is
 * setAllEnabledPolicy, which fetches the policy list once and then applies the push, email and
 * phone-number policies from the agreed and displayed terms.
 */
package kr.co.callalin.npaccount.policy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyDeleteEmailPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetEmailPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetPolicyListRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyPutEmailPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidatePolicyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetSmsEnabledResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.impl.NXPFundsSettlementPolicyImplV1;
import kr.co.callalin.npaccount.policy.impl.NXPFundsSettlementPolicyImplV2;
import kr.co.callalin.npaccount.policy.impl.NXPPhoneNumberPolicyImplV1;
import kr.co.callalin.npaccount.policy.impl.NXPPhoneNumberPolicyImplV2;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.push.NXPPushErrorCode;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.etc.NPFundsSettlementDialog;
import kr.co.callalin.toy.android.ui.etc.NPFundsSettlementItemConfirmDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPolicyManager {
    /**
     * Policy-type string handed to getPolicyListV1; getSmsEnabled passes this one on its version-1
     * path to find the phone-number collection entry among the returned NXToyPolicy items.
     */
    public static final String TYPE_POLICY_TERMS = "terms";
    public static final String TYPE_POLICY_PURCHASE = "purchase";

    //정책코드
    public static final int POLICY_NONE = 0x00;
    /**
     * Tri-state results of getPolicyStatus, also compared with NXPPolicy.getStatus(). NONE means
     * the state could not be decided, for example when a linked term is missing from the sign-up
     * list. AGREE means every linked term was agreed, and DISAGREE means at least one was not.
     */
    public static final int POLICY_AGREE = 0x01;
    public static final int POLICY_DISAGREE = 0x02;

    //정책타입 (서버와 정의 되었음.)
    public static final int CODE_POLICY_TYPE_PHONE_NUMBER = 1;
    /**
     * Policy type codes compared with NXPPolicy.getType() when setAllEnabledPolicy sorts the
     * fetched list. Type 3 (funds settlement) is declared here but is not picked up by that loop.
     */
    public static final int CODE_POLICY_TYPE_EMAIL = 2;
    public static final int CODE_POLICY_TYPE_FUNDS_SETTLEMENT = 3;
    public static final int CODE_POLICY_TYPE_AD_PUSH = 4;
    public static final int CODE_POLICY_TYPE_NIGHT_PUSH = 5;

    //정책상태값
    public static final int CODE_POLICY_NONE = 2500;
    /**
     * Status codes carried in validate-policy traffic. 2505 is sent as the policy code to
     * validatePolicy and is matched against NXToyPolicy.code in the version-1 SMS check. 2501 in a
     * validate result's code field is what makes getSmsEnabled report isEnable true.
     */
    public static final int CODE_POLICY_NONE_TARGET_USER = 2501;
    public static final int CODE_POLICY_JAPAN_SETTLEMENT_FOUND_YEARS = 2502;
    public static final int CODE_POLICY_JAPAN_SETTLEMENT_FOUND_UNDER_AGE = 2503;
    public static final int CODE_POLICY_JAPAN_SETTLEMENT_FOUND_OVER_AGE = 2504;
    public static final int CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER = 2505;

    //정책키값
    public static final String CODE_VALIDATE_POLICY_DATA_PHONE = "phone";
    /**
     * Keys of the data map given to validatePolicy: the phone number, the 0/1 terms-agreement flag
     * and the HTTP-like method name.
     */
    public static final String CODE_VALIDATE_POLICY_DATA_IS_TERMS_AGREE = "isTermsAgree";
    public static final String CODE_VALIDATE_POLICY_DATA_METHOD = "method";

    //정책키값
    public static final String CODE_VALIDATE_POLICY_DATA_METHOD_GET = "get";
    /**
     * Values for the "method" key. getSmsEnabled sends GET. setPersonalInformationConsignmentState
     * writes the literal "put", which equals the PUT constant.
     */
    public static final String CODE_VALIDATE_POLICY_DATA_METHOD_PUT = "put";
    public static final String CODE_VALIDATE_POLICY_DATA_METHOD_DELETE = "delete";

    /**
     * volatile so that a thread reading a non-null reference in getInstance's unsynchronized first
     * check sees a fully constructed manager.
     */
    private static volatile NXPPolicyManager instance = null;

    /**
     * Double-checked locking. The outer null test skips the lock once the instance exists, and the
     * inner test under the class lock stops two racing threads from each creating a manager.
     */
    public static NXPPolicyManager getInstance() {
        if(instance == null) {
            synchronized (NXPPolicyManager.class) {
                if(instance == null)
                    instance = new NXPPolicyManager();

            }
        }

        return instance;
    }

    private NXPPolicyManager() {

    }

    /**
     * Reads the policy API version from the shared preference controller on every call, so a
     * changed preference takes effect on the next factory or version check. No value is cached
     * here.
     */
    private int getPolicyVersion() {
        NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
        return preferenceController.getPolicyApiVer();
    }

    /**
     * Fetches the version-1 policy list for the given type, using the device's mobile country and
     * network codes as numbers, and forwards the raw server result unchanged to the listener if
     * one is given.
     */
    public void getPolicyListV1(final Context applicationContext, String policyType, final NPListener listener) {
        int mcc = 0;
        int mnc = 0;

        String mccString = NXTelephonyUtil.getMcc(applicationContext);
        String mncString = NXTelephonyUtil.getMnc(applicationContext);

        // A null string leaves its code at 0. Any parse failure also ends with both at 0: if the
        // MCC fails, neither was assigned yet, and if the MNC fails, the catch resets the MCC
        // already parsed. Example: "450" and "x" gives mcc 0, mnc 0.
        try {
            if (mccString != null)
                mcc = Integer.parseInt(mccString);

            if (mncString != null)
                mnc = Integer.parseInt(mncString);
        } catch (Exception ex) {
            mcc = 0;
        }

        // The request carries whatever codes survived parsing, so a device without SIM data sends
        // 0 and 0 rather than failing locally.
        NXToyGetPolicyRequest getPolicyRequest = new NXToyGetPolicyRequest(mcc, mnc, policyType);
        NXToyRequestPostman.getInstance().postRequest(getPolicyRequest,new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (listener != null)
                    listener.onResult(result);
            }
        });
    }

    /**
     * Same MCC/MNC handling as getPolicyListV1, but requests the full policy list without a type.
     * setAllEnabledPolicy casts the result to NXToyGetPolicyListResult.
     */
    public void getPolicyListV2(final Context applicationContext, final NPListener listener) {
        int mcc = 0;
        int mnc = 0;

        String mccString = NXTelephonyUtil.getMcc(applicationContext);
        String mncString = NXTelephonyUtil.getMnc(applicationContext);

        try {
            if (mccString != null)
                mcc = Integer.parseInt(mccString);

            if (mncString != null)
                mnc = Integer.parseInt(mncString);
        } catch (Exception ex) {
            mcc = 0;
        }

        // The listener gets the postman's result object directly. No retagging or error mapping
        // happens here.
        NXToyGetPolicyListRequest getPolicyListRequest = new NXToyGetPolicyListRequest(mcc, mnc);
        NXToyRequestPostman.getInstance().postRequest(getPolicyListRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (listener != null)
                    listener.onResult(result);
            }
        });
    }

    /**
     * Sends one validate-policy request with the given status code and key/value map, and hands
     * the server result straight to the listener.
     */
    public void validatePolicy(final int policyCode, final Map<String, Object> dataMap, final NPListener listener) {
        //Validate Policy 호출
        NXToyValidatePolicyRequest validatePolicyRequest = new NXToyValidatePolicyRequest(policyCode, dataMap);
        NXToyRequestPostman.getInstance().postRequest(validatePolicyRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Only push service version 1 is accepted here. Any other version, including 2 and above, gets
     * an UnSupportedVersionError result tagged ShowPushNSMSSetting without any dialog.
     */
    public void showPushNSmsSetting(final Activity activity, final NPListener listener) {
        int pushPolicyServiceVersion = NXPPush.getPushServiceVersion();

        // Version check is exact equality, which is the reverse of showPolicySettings: version 2
        // is rejected here but accepted there.
        if(pushPolicyServiceVersion != 1) {
            NXPPushErrorCode pushErrorCode = NXPPushErrorCode.UnSupportedVersionError;
            NXToyResult pushResult = new NXToyResult(pushErrorCode.getValue(), pushErrorCode.getMessage(), pushErrorCode.getMessage(), NXToyRequestTag.ShowPushNSMSSetting.getValue());

            if (listener != null) {
                listener.onResult(pushResult);
            }
        } else {
            NXPPush.showPushSettingDialog(activity, null, listener);
        }
    }

    /**
     * Same version-1 gate as the overload above. The caller's title and labels are packed into an
     * NXPPushMenuOption, and the dialog uses that option instead of null.
     */
    public void showPushNSmsSetting(final Activity activity, String title, String pushLabel, String smsLabel, final NPListener listener) {
        int pushPolicyServiceVersion = NXPPush.getPushServiceVersion();

        if(pushPolicyServiceVersion != 1) {
            NXPPushErrorCode pushErrorCode = NXPPushErrorCode.UnSupportedVersionError;
            NXToyResult pushResult = new NXToyResult(pushErrorCode.getValue(), pushErrorCode.getMessage(), pushErrorCode.getMessage(), NXToyRequestTag.ShowPushNSMSSetting.getValue());

            if (listener != null) {
                listener.onResult(pushResult);
            }
        } else {
            // Built only after the version check passes, so unsupported versions never construct a
            // menu option.
            NXPPushMenuOption pushMenuOption = new NXPPushMenuOption(title, pushLabel, smsLabel);
            NXPPush.showPushSettingDialog(activity, pushMenuOption, listener);
        }
    }

    /**
     * Accepts push service version 2 or higher and opens the same settings dialog with no menu
     * option. Lower versions get UnSupportedVersionError tagged ShowPushMenu.
     */
    public void showPolicySettings(final Activity activity, final NPListener listener) {
        int pushPolicyServiceVersion = NXPPush.getPushServiceVersion();

        if(pushPolicyServiceVersion < 2) {

            NXPPushErrorCode pushErrorCode = NXPPushErrorCode.UnSupportedVersionError;
            NXToyResult pushResult = new NXToyResult(pushErrorCode.getValue(), pushErrorCode.getMessage(), pushErrorCode.getMessage(), NXToyRequestTag.ShowPushMenu.getValue());

            if (listener != null) {
                listener.onResult(pushResult);
            }

        } else {
            NXPPush.showPushSettingDialog(activity, null, listener);
        }
    }

    /**
     * 매개변수로 들어오는 약관동의 정보에 기준하여 정책들의 변경사항을 등록하기 위해 사용된다.
     *
     * @param activity 액티비티 Context 전달 필요.
     * @param signUpTermsList 로그인 할 때 사용된 약관동의 목록. (정책의 선택된 약관과 비교하여 적용될 정책 정보를 처리함.)
     * @param displayedTerms 약관정보공지에서 변경된 약관동의 목록. (약관정보공지에서 체크된 경우 해당 약관에 대한 정책 정보를 처리함.)
     * @param listener 처리결과 콜백
     */
    public void setAllEnabledPolicy(final Activity activity, final List<NXToyTerm> signUpTermsList, final List<NXToyTerm> displayedTerms, final NPListener listener) {
        // Fetches the policy list first. On success it applies the push, email and phone-number
        // policies in that order from the same two term lists. Only the phone-number step, or a
        // plain success when no phone policy exists, reaches the caller's listener. Push and email
        // results are only logged.
        getPolicyListV2(activity, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                ToyLog.d("setAllEnabledPolicy - " + result.toString());

                NXToyGetPolicyListResult getPolicyListResult = (NXToyGetPolicyListResult) result;

                // A failed list fetch is forwarded as is, and no policy is applied.
                if (getPolicyListResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(result);
                    }
                } else {
                    NXPPolicy emailPolicy = null;
                    NXPPolicy phoneNumberPolicy = null;
                    NXPPolicy adPushPolicy = null;
                    NXPPolicy nightPushPolicy = null;

                    // If the list holds two policies of the same type, the later one overwrites
                    // the earlier. Types other than phone, email, ad push and night push are
                    // ignored, so a missing type simply stays null.
                    for (NXPPolicy policy : getPolicyListResult.result.policyList) {
                        int policyCode = policy.getType();

                        // After sorting, push setup always runs and tolerates null policies. Email
                        // setup runs only when an email policy exists. Phone setup runs only when
                        // a phone policy exists and otherwise the listener gets a code-0 result,
                        // so the listener's outcome depends on the phone step alone.
                        if (policyCode == NXPPolicyManager.CODE_POLICY_TYPE_PHONE_NUMBER)
                            phoneNumberPolicy = policy;
                        else if (policyCode == NXPPolicyManager.CODE_POLICY_TYPE_EMAIL)
                            emailPolicy = policy;
                        else if(policyCode == NXPPolicyManager.CODE_POLICY_TYPE_AD_PUSH)
                            adPushPolicy = policy;
                        else if(policyCode == NXPPolicyManager.CODE_POLICY_TYPE_NIGHT_PUSH)
                            nightPushPolicy = policy;
                    }

                    //PushPolicy(V1,V2) 설정
                    processSetupPolicyWithPushReceiveAgreement(activity, signUpTermsList, displayedTerms, adPushPolicy, nightPushPolicy);

                    //Email Policy 설정
                    if(emailPolicy != null)
                        processSetupPolicyWithEmailCollection(signUpTermsList, displayedTerms, emailPolicy);

                    //Phone Number Policy 설정
                    if(phoneNumberPolicy != null)
                        processSetupPolicyWithPhoneNumberCollection(activity, signUpTermsList, displayedTerms, phoneNumberPolicy, listener);
                    else if (listener != null)
                        listener.onResult(new NXToyResult(0, "", ""));
                }
            }
        });
    }

    /**
     * Treats a missing policy as enabled (true). Otherwise only a full AGREE from getPolicyStatus
     * enables it, and NONE is folded into DISAGREE. Example: a policy linked to a term absent from
     * the sign-up list gives NONE, which becomes DISAGREE, which returns false.
     */
    private boolean isEnabledPushPolicy(List<NXToyTerm> agreeTermsList, NXPPolicy pushPolicy) {
        boolean result = true;
        int pushPolicyStatus = NXPPolicyManager.POLICY_NONE;

        if(pushPolicy != null) {
            pushPolicyStatus = NXPPolicyManager.getInstance().getPolicyStatus(agreeTermsList, pushPolicy);
            ToyLog.d("getPolicyStatus from agreeTermsList and pushPolicy :" + pushPolicyStatus);

            // Collapses NONE to DISAGREE so that the single check below treats undecided and
            // refused alike.
            pushPolicyStatus = (pushPolicyStatus == NXPPolicyManager.POLICY_AGREE ? NXPPolicyManager.POLICY_AGREE : NXPPolicyManager.POLICY_DISAGREE);
            ToyLog.d("pushPolicyStatus : " + pushPolicyStatus);
        }

        if(pushPolicyStatus == NXPPolicyManager.POLICY_DISAGREE)
            result = false;

        return result;
    }

    /**
     * Runs only when the push service version is not 1. It reads the current push settings,
     * recomputes the ad and night flags from the agreed terms, and writes them back through
     * setPushPolicy. The write's result is only logged, and nothing here reports to a caller.
     */
    private void processSetupPolicyWithPushReceiveAgreement(final Activity activity, final List<NXToyTerm> agreeTermsList, final List<NXToyTerm> displayedTerms, final NXPPolicy adPushPolicy, final NXPPolicy nightPushPolicy) {
        // With version 1 the method does nothing at all, and no request is sent.
        if(NXPPush.getPushServiceVersion() != 1) {
            NPListener getPushPolicyListener = new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    final NXPPushPolicies pushPolicyParam;

                    ToyLog.d("agreeTermsList:" + String.valueOf(agreeTermsList));
                    ToyLog.d("adPushPolicy:" + String.valueOf(adPushPolicy));
                    ToyLog.d("nightPushPolicy:" + String.valueOf(nightPushPolicy));

                    // Both flags are computed up front, but the success branch applies each one
                    // only when its policy's terms were among the displayed terms.
                    boolean isAgreeAdPush = isEnabledPushPolicy(agreeTermsList, adPushPolicy);
                    boolean isAgreeNightPush = isEnabledPushPolicy(agreeTermsList, nightPushPolicy);

                    // On success the server's existing policies object is edited in place, so any
                    // field not touched below keeps its server value.
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        NXToyGetPushPolicyResult pushPolicyResult = (NXToyGetPushPolicyResult) result;
                        pushPolicyParam = pushPolicyResult.result.policies;

                        //수신동의 정보 업데이트 (광고 푸시 항목 확인 후, 업데이트를 적용 필요.)
                        if (adPushPolicy != null && isAddedTermsOfPolicy(displayedTerms, adPushPolicy.getTermsList()))
                            pushPolicyParam.setEnableAdPolicy(isAgreeAdPush);

                        //수신동의 정보 업데이트 (야간 푸시 항목 확인 후, 업데이트를 적용 필요.)
                        if (nightPushPolicy != null && isAddedTermsOfPolicy(displayedTerms, nightPushPolicy.getTermsList()))
                            pushPolicyParam.setEnableNightPolicy(isAgreeNightPush);

                    } else if (result.errorCode == NXPPushErrorCode.NotRegisteredNpsn.getValue()) {
                        // An unregistered npsn starts from a fresh policies object, and both flags
                        // are always set below.
                        pushPolicyParam = new NXPPushPolicies();

                        // In Korea the night flag is forced off whenever no night policy exists,
                        // whether or not an ad policy exists. Example: Korea, ad policy present,
                        // night policy null gives night false. Outside Korea with no night policy,
                        // night stays true from isEnabledPushPolicy's null rule.
                        if (adPushPolicy != null) {
                            if(nightPushPolicy == null) {
                                if (NXToyLocaleManager.getInstance().getCountry() == NXLocale.COUNTRY.Korea)
                                    isAgreeNightPush = false;
                            }
                        } else {
                            if (NXToyLocaleManager.getInstance().getCountry() == NXLocale.COUNTRY.Korea)
                                isAgreeNightPush = false;
                        }

                        //광고 푸시 미동의시 야간 푸시도 미동의 처리
                        if (!isAgreeAdPush)
                            isAgreeNightPush = false;

                        // Night push depends on ad push: any ad refusal above has already cleared
                        // the night flag. Example: ad false and night true is sent as ad false,
                        // night false.
                        pushPolicyParam.setEnableAdPolicy(isAgreeAdPush);
                        pushPolicyParam.setEnableNightPolicy(isAgreeNightPush);
                    } else {
                        // Any other error code leaves the push settings untouched and reports
                        // nothing.
                        return;
                    }

                    ToyLog.d("setPushPolicy Parameter Info : " + pushPolicyParam.toString());

                    // Goes through the public overload, which rejects versions below 2. Versions
                    // other than 1 reach this point, so a version 0 would get
                    // UnSupportedVersionError here, and that result is only logged.
                    NXPPolicyManager.getInstance().setPushPolicy(activity, pushPolicyParam, new NPListener() {
                        @Override
                        public void onResult(NXToyResult result) {
                            ToyLog.d("setPushPolicy result :  " + result);
                        }
                    });
                }
            };

            // The listener above only runs after this asynchronous fetch completes, so the push
            // update finishes independently of the email and phone steps.
            NXPPush.getPolicy(activity, getPushPolicyListener);
        }
    }

    /**
     * Counts the policy's linked terms whose sign-up entry (looked up by termID) has isAgree equal
     * to 1. Linked terms missing from the sign-up list add nothing. Example: links to terms 1, 2
     * and 3, sign-up has 1 agreed and 2 refused, so the result is 1.
     */
    public int getAgreeTermsCountLinkedToPolicy(List<NXToyTerm> signUpTermsList, NXPPolicy policy) {
        int agreeTermsCount = 0;

        HashMap<Integer, NXToyTerm> signUpTermsMap = NXPTermsManager.getInstance().termsListToTermsMap(signUpTermsList);

        //정책에 연결된 약관 데이터를 체크한다.
        for(NXToyTerm policyTerms : policy.getTermsList()) {
            //id 연결된 약관정보를 통해 로그인 했을 때 선택한 약관정보를 가져온다.
            NXToyTerm signUpTerms = signUpTermsMap.get(policyTerms.termID);

            //존재하지 않은 경우는 동의 하지 않는 이상 생각해봐야할 필요가 있어 보임 (ex.오류처리)
            if(signUpTerms == null) {
                // A missing term is skipped rather than treated as an error, so it only lowers the
                // count.
                ToyLog.d("not exist in signUpTerm.  policyTermsId:" + policyTerms.termID);
                continue;
            }

            //동의 정보 처리
            if(signUpTerms.isAgree == 1) {
                // Only the exact value 1 counts as agreement. Any other isAgree value is treated
                // as not agreed.
                agreeTermsCount += 1;
                ToyLog.d("agreeTermsId :" + signUpTerms.termID + " , matchCount:" + agreeTermsCount);
            }
        }

        return agreeTermsCount;
    }

    /**
     * True when every linked term was agreed at sign-up. An empty linked list gives 0 equal to 0,
     * which is true, so callers check emptiness separately before relying on this.
     */
    private boolean isAlreadyAgreeAllTermsLinkedToPolicy(List<NXToyTerm> signUpTermsList, NXPPolicy policy) {
        int alreadyAgreeTermsCountLinkedToPolicy = getAgreeTermsCountLinkedToPolicy(signUpTermsList, policy);

        ToyLog.d("alreadyAgreeTermsCountLinkedToPolicy:" + alreadyAgreeTermsCountLinkedToPolicy  + " ,  termsListLinkedToPolicy.size:" + policy.getTermsList().size());
        // Missing terms lower the count, so a policy with two links of which one is absent from
        // sign-up can never return true.
        return alreadyAgreeTermsCountLinkedToPolicy == policy.getTermsList().size() ? true : false;
    }

    /**
     * Registers or removes email collection for the session's email. A policy still in NONE status
     * is registered outright when it has no linked terms or all of them are already agreed.
     * Otherwise it acts only if the displayed terms touched one of the policy's terms, registering
     * on AGREE and deleting on anything else.
     */
    private void processSetupPolicyWithEmailCollection(List<NXToyTerm> signUpTermsList, List<NXToyTerm> displayedTermsList, NXPPolicy emailPolicy) {
        /**
         * description
         * @Param : emailPolicyStatus :  0 -> None , 1 -> Agree, 2 -> Disagree
         * @Param : signUpTermsList.size,  displayTermsList.size :  레이어 팝업을 통한 약관 동의 정보 설정 되는 약관양.
         */
        ToyLog.d("emailPolicyStatus description =>  0 -> None , 1 -> Agree, 2 -> Disagree");
        ToyLog.d("emailPolicyStatus:" + emailPolicy.getStatus() + " signUpTermsList.size:" + signUpTermsList.size() + " displayTermsList.size:" + displayedTermsList.size());

        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        NXToySession session = sessionManager.getSession();

        // Without a session or an email id there is nothing to register, so the policy is left as
        // the server has it.
        if(session == null) {
            ToyLog.d("Email collection status : session is null");
            return;
        }

        String emailId = session.getEmailId();

        // The log masks the email before writing it.
        if(NXStringUtil.isNull(emailId)) {
            ToyLog.d("Email collection status : email is null or empty emailId :[" + NXStringUtil.getMaskedEmail(emailId)+ "]");
            return;
        }

        List<NXToyTerm> termsListLinkedToPolicy = emailPolicy.getTermsList();
        // First-time case: a policy whose server status is NONE is put directly, without looking
        // at the displayed terms.
        if(emailPolicy.getStatus() == POLICY_NONE && (termsListLinkedToPolicy.isEmpty() || isAlreadyAgreeAllTermsLinkedToPolicy(signUpTermsList, emailPolicy))) {
            putEmailPolicy(emailId, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    ToyLog.d("Email policy result :  " + result);
                }
            });
            return;
        }

        // If none of the policy's linked terms appeared in the displayed list, the user changed
        // nothing relevant, so the server state is kept.
        if(!isAddedTermsOfPolicy(displayedTermsList, termsListLinkedToPolicy)) {
            ToyLog.d("Not exist added terms list in email policy");
            return;
        }

        //이메일 수집동의인 경우 해지 진행, 그외에는 이메일 수집동의 진행.
        int status = getPolicyStatus(signUpTermsList, emailPolicy);
        // NONE from getPolicyStatus (a linked term missing from the sign-up list) also leads to
        // deletion, not only DISAGREE. The delete passes a null listener, so its result is only
        // logged inside deleteEmailPolicy.
        if(status != POLICY_AGREE) {
            ToyLog.d("Email collection status : delete emailID : " + NXStringUtil.getMaskedEmail(emailId));
            deleteEmailPolicy(emailId, null);
            return;
        }

        // Reached only when every linked term was agreed at sign-up.
        putEmailPolicy(emailId, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                ToyLog.d("Email policy result :  " + result);
            }
        });
    }

    /**
     * Same decision shape as the email case, but the caller's listener is notified on each branch,
     * and deletion needs READ_PHONE_STATE because the number is read from the device.
     */
    private void processSetupPolicyWithPhoneNumberCollection(final Activity activity, List<NXToyTerm> signUpTermsList, List<NXToyTerm> displayedTermsList, NXPPolicy phoneNumberPolicy, final NPListener listener) {
        // A NONE-status policy with no linked terms, or with all linked terms agreed, goes
        // straight to the collection flow (dialog, permission request, put), bypassing the
        // displayed-terms check.
        if(phoneNumberPolicy.getStatus() == POLICY_NONE &&
                (phoneNumberPolicy.getTermsList().isEmpty() || isAlreadyAgreeAllTermsLinkedToPolicy(signUpTermsList, phoneNumberPolicy))) {
            processPhoneNumberCollection(activity, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    ToyLog.d("Phone number policy result : " + result);
                    if (listener != null)
                        listener.onResult(result);
                }
            });
            return;
        }

        // Shared code-0 result for the branches that finish without any server call.
        NXToyResult nxToyResult = new NXToyResult(0, "", "");

        if(!isAddedTermsOfPolicy(displayedTermsList, phoneNumberPolicy.getTermsList())) {
            ToyLog.d("Not exist added terms list in phone number policy");
            if (listener != null)
                listener.onResult(nxToyResult);
            return;
        }

        // NONE or DISAGREE both lead to the deletion branch, and only a full AGREE starts
        // collection.
        int status = getPolicyStatus(signUpTermsList, phoneNumberPolicy);
        if(status != POLICY_AGREE) {
            // Without READ_PHONE_STATE granted the number cannot be read for deletion, so the
            // listener gets success and nothing is deleted.
            boolean hasReadPhoneStatePermission = NXRuntimePermissionManager.getInstance().checkGrantedPermission(activity, android.Manifest.permission.READ_PHONE_STATE);

            // The permission is checked, not requested, so no system prompt appears on this
            // branch.
            if(!hasReadPhoneStatePermission) {
                ToyLog.d("Phone number collection status : not used permission : " + hasReadPhoneStatePermission);
                if (listener != null)
                    listener.onResult(nxToyResult);
                return;
            }

            // The device number is read twice, once for the request and once again inside the
            // callback for the log line.
            deletePhoneNumberPolicy(NXTelephonyUtil.getPhoneNumber(activity), new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    ToyLog.d("Phone number collection status : delete phone number : ", "phoneNumber", NXTelephonyUtil.getPhoneNumber(activity));
                    if (listener != null)
                        listener.onResult(result);
                }
            });
        } else {
            // Same collection flow as the first-time case above, reached when the displayed terms
            // touched this policy and all its linked terms were agreed.
            processPhoneNumberCollection(activity, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    ToyLog.d("Phone number policy result : " + result);
                    if (listener != null)
                        listener.onResult(result);
                }
            });
        }
    }

    /**
     * True when at least one of the policy's linked terms has its termID among the displayed
     * terms. Either list being empty gives false. Example: policy terms 4 and 7, displayed terms 7
     * and 9, so 7 matches and the method returns true.
     */
    private boolean isAddedTermsOfPolicy(List<NXToyTerm> displayedTermsList, List<NXToyTerm> policyTermsList) {
        boolean ret = false;

        if(policyTermsList.isEmpty()) {
            ToyLog.d("policyTermsList is empty");
            return ret;
        }

        if(displayedTermsList.isEmpty()) {
            ToyLog.d("displayTermsList is empty");
            return ret;
        }

        //약관 표시창에서 변경된 약관리스트를 map에 저장하고 정책에 연결된 약관들이 포함된 약관이 포함되어 있는지 검사한다.
        Map<Integer, NXToyTerm> displayedTermsMap = NXPTermsManager.getInstance().termsListToTermsMap(displayedTermsList);
        // Returns on the first match. Non-matching terms are skipped by the continue.
        for(NXToyTerm policyTerms : policyTermsList) {
            if(!displayedTermsMap.containsKey(policyTerms.termID))
                continue;

            return true;
        }

        return ret;
    }

    /**
     * True only when both inputs are non-empty and every policy term's termID is a key in the
     * sign-up map. Returns false at the first missing id.
     */
    private boolean isAllIncludedTermsFromPolicy(HashMap<Integer, NXToyTerm> signUpTermsMap, List<NXToyTerm> policyTermsList) {
        boolean allIncluded = false;

        if(signUpTermsMap.isEmpty() || policyTermsList.isEmpty())
            return allIncluded;

        // Example: the map holds ids 1 and 2, policy terms are 1, 2 and 5; id 5 is missing, so the
        // result is false.
        for(NXToyTerm policyTerms : policyTermsList) {

            if(!signUpTermsMap.containsKey(policyTerms.termID))
                return allIncluded;
        }

        return true;
    }

    /**
     * 정책에 연결된 약관을 로그인시 선택한 약관의 동의 정보와 비교하여 변경될 정책 값을 반환 한다.
     * @return 정책의 동의정보값을 리턴한다. 1 -> 동의, 2 -> 미동의, 0 -> None
     */
    public int getPolicyStatus(List<NXToyTerm> signUpTermsList, @NonNull NXPPolicy policy) {
        // Starts as AGREE so that both the empty-list early return and a loop that finds no
        // refusal report agreement.
        int status = POLICY_AGREE;

        List<NXToyTerm> policyTermsList = policy.getTermsList();

        // A policy with no linked terms is always AGREE, whatever the sign-up list holds.
        if(policyTermsList.isEmpty()) {
            /*
            policyTermsList가 존재하지 않은 경우는 연결된 정책이 없기 때문에 동의 상태로 리턴하고, 체크할 필요가 없다.
             */
            return status;
        }

        //로그인시 선택한 약관리스트를 map에 저장하고 정책에 연결된 약관들이 모두 포함되어 있는지 검사한다.
        HashMap<Integer, NXToyTerm> signUpTermsMap = NXPTermsManager.getInstance().termsListToTermsMap(signUpTermsList);
        // Checked before the loop so that every get() below finds a term. An empty sign-up list
        // also lands here and gives NONE.
        if(!isAllIncludedTermsFromPolicy(signUpTermsMap, policyTermsList)) {
            return POLICY_NONE;
        }

        //약관 동의항목에 서로 연결된 정책이 하나라도 동의하지 않은 경우 미동의 (POLICY_DISAGREE에 해당) 상태로 반환처리.
        for(NXToyTerm policyTerms : policyTermsList) {
            // Cannot be null here because the inclusion check above confirmed every termID is
            // present.
            NXToyTerm loginTerms = signUpTermsMap.get(policyTerms.termID);

            if(loginTerms.isAgree == 1)
                continue;

            // The first linked term not agreed (isAgree other than 1) decides DISAGREE. Example:
            // terms 1 and 2 with isAgree 1 and 0 gives DISAGREE.
            return POLICY_DISAGREE;
        }

        return status;
    }

    /**
     * 휴대폰번호 수집동의 정책을 등록하고, 동의한 경우 휴대폰번호 수집을 진행한다.
     * @param activity 액티비티
     * @param optionalTermsAgree 약관의 동의 항목.
     * @param listener 처리결과 콜백
     */
    public void setPersonalInformationConsignmentState(final Activity activity, final int optionalTermsAgree, final NPListener listener) {
        // Records the optional-terms choice against status code 2505 with an empty phone and
        // method put. If the device reports any carrier code and the choice is 1, it continues
        // into phone collection, and the validate result is not passed on.
        Map<String, Object> data = new HashMap<>();
        data.put(CODE_VALIDATE_POLICY_DATA_PHONE, "");
        data.put(CODE_VALIDATE_POLICY_DATA_METHOD, "put");
        data.put(CODE_VALIDATE_POLICY_DATA_IS_TERMS_AGREE, optionalTermsAgree);

        // The validate result's error code is not inspected: the next step depends only on carrier
        // codes and the agreement flag.
        NXPPolicyManager.getInstance().validatePolicy(NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, data, new NPListener() {
            @Override
            public void onResult(final NXToyResult validatePolicyResult) {

                String mnc = NXTelephonyUtil.getMnc(activity);
                String mcc = NXTelephonyUtil.getMcc(activity);
                // When both MCC and MNC are null or empty, collection is skipped and the caller
                // gets the validate result.
                if (NXStringUtil.isNull(mnc) && NXStringUtil.isNull(mcc)) {
                    if (listener != null)
                        listener.onResult(validatePolicyResult);
                } else {
                    // Only the value 1 starts collection. Any other value returns the validate
                    // result.
                    if (optionalTermsAgree == 1) {
                        NXPPolicyManager.getInstance().processPhoneNumberCollection(activity, listener);
                    } else {
                        if (listener != null)
                            listener.onResult(validatePolicyResult);
                    }
                }
            }
        });
    }

    /**
     * 휴대폰 수집동의 간단한 의도를 설명하는 다이얼로그창을 표시한다.
     */
    public void showPhonePermissionConfirmationDialog(@NonNull final Activity activity, final NPListener listener) {
        // Loads the three localized strings for phone-number collection and shows them through the
        // generic permission dialog. The listener fires when the user confirms or backs out.
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity);

        String headerMessage = localeManager.getString(R.string.npres_phone_number_collection_policy_msg_top);
        String alertMessage = localeManager.getString(R.string.npres_phone_number_collection_policy_msg);
        String footerMessage = localeManager.getString(R.string.npres_phone_number_collection_policy_msg_bottom);

        showPermissionConfirmDialog(activity, headerMessage, alertMessage, footerMessage, listener);
    }

    /**
     * 전달받은 상단, 본문, 하단 메시지로 권한 확인 다이얼로그창을 표시한다.
     */
    public void showPermissionConfirmDialog(@NonNull final Activity activity, final String headerMessage, final String message,
                                            final String footerMessage,  final NPListener listener) {
        // Posted to the UI thread so that callers on request-callback threads can use it. The
        // dialog is built and shown inside the Runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                // Inflated with a null parent because AlertDialog.Builder.setView attaches it.
                final View innerView = layoutInflater.inflate(R.layout.nxp_permission_confirm_alert_view, null);

                Button confirmButton = (Button)innerView.findViewById(R.id.permissionConfirmButton);
                TextView phoneNumberCollectionPolicyMsgTop = (TextView)innerView.findViewById(R.id.permissionConfirmMessageTop);
                TextView phoneNumberCollectionPolicyMsg = (TextView)innerView.findViewById(R.id.permissionConfirmMessage);
                TextView phoneNumberCollectionPolicyMsgBottom = (TextView)innerView.findViewById(R.id.permissionConfirmMessageBottom);

                phoneNumberCollectionPolicyMsgTop.setText(headerMessage);
                phoneNumberCollectionPolicyMsg.setText(message);
                // Keeps the existing typeface family and only adds bold to the middle message.
                phoneNumberCollectionPolicyMsg.setTypeface(phoneNumberCollectionPolicyMsg.getTypeface(), Typeface.BOLD);
                phoneNumberCollectionPolicyMsgBottom.setText(footerMessage);

                NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity);
                // If the locale manager is null, the button keeps the text from the layout.
                if(localeManager != null) {
                    confirmButton.setText(localeManager.getString(R.string.confirm));
                }

                //create dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(innerView).create();
                final AlertDialog alertDialog = builder.show();
                // Touches outside the dialog are ignored, so only the confirm button or back
                // (cancel) close it.
                alertDialog.setCanceledOnTouchOutside(false);

                // Reports success, then dismisses. A plain dismiss does not fire the
                // OnCancelListener, so confirming produces a single callback.
                confirmButton.setOnClickListener(new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        if (listener != null) {
                            listener.onResult(new NXToyResult(0, "", ""));
                        }

                        alertDialog.dismiss();
                    }
                });

                // Back press also reports code 0, so the listener cannot tell confirming from
                // cancelling.
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onResult(new NXToyResult(0, "", ""));
                        }
                    }
                });
            }
        });
    }

    /**
     * Each call builds a fresh version-specific implementation through createPhoneNumberPolicy, so
     * the choice follows the current policy-version preference.
     */
    public void getPhoneNumberPolicy(Activity activity, String phone, NPListener listener) {
        NXPPhoneNumberPolicy phoneNumberPolicy = createPhoneNumberPolicy();
        phoneNumberPolicy.getPolicy(activity, phone, listener);
    }

    /**
     * Delegates to the current version's implementation, which owns the request and the listener
     * call.
     */
    public void putPhoneNumberPolicy(String phone, NPListener listener) {
        NXPPhoneNumberPolicy phoneNumberPolicy = createPhoneNumberPolicy();
        phoneNumberPolicy.putPolicy(phone, listener);
    }

    /**
     * processPhoneNumberCollection calls this with an empty string after a permission denial, and
     * the implementation decides what that means.
     */
    public void deletePhoneNumberPolicy(String phone, NPListener listener) {
        NXPPhoneNumberPolicy phoneNumberPolicy = createPhoneNumberPolicy();
        phoneNumberPolicy.deletePolicy(phone, listener);
    }

    /**
     * 휴대폰번호 수집 안내 다이얼로그를 표시한 뒤 권한을 요청하고 휴대폰번호 정책을 등록한다.
     */
    private void processPhoneNumberCollection(final Activity activity, final NPListener listener) {
        // Checks the app manifest, not the runtime grant. Without the declaration no prompt could
        // work, so the flow fails at once with FAILED_GET_PHONE_NUMBER.
        boolean hasReadPhoneStatePermissionInAndroidManifest = NXRuntimePermissionManager.getInstance().isPermissionFromManifest(activity, android.Manifest.permission.READ_PHONE_STATE);
        if(!hasReadPhoneStatePermissionInAndroidManifest) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
            }
            return;
        }

        //전화번호 전송
        final NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        // The session's npsn keys the stored "has phone number" flag read and cleared below.
        final NXToySession session = sessionManager.getSession();
        final long npsn = session.getNpsn();

        // Handles the result of setPhoneNumberPolicy. A denial clears the flag, sends a delete
        // with an empty number and then reports PERMISSION_DENIED whatever the delete returned. A
        // missing number clears the flag and reports failure. Otherwise it puts the number and
        // lets that call reach the caller.
        final NPListener permissionListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                ToyLog.d("collectPhoneNumber Result : " + result.toString());

                final NPListener deletePhoneNumberListener = new NPListener() {
                    @Override
                    public void onResult(NXToyResult deletePhoneNumberResult) {
                        if (listener != null) {
                            listener.onResult(new NXToyResult(NXToyErrorCode.PERMISSION_DENIED.getCode(), "", ""));
                        }
                    }
                };

                // Checked before the cast below, because the denial result from
                // setPhoneNumberPolicy is a plain NXToyResult.
                if(result.errorCode == NXToyErrorCode.PERMISSION_DENIED.getCode()) { //거부시
                    ToyLog.d("Read phone state permission denied. errorText : " + result.errorText);
                    NXToyCommonPreferenceController.getInstance().setHasPhoneNumberFlag(npsn, false);
                    NXPPolicyManager.getInstance().deletePhoneNumberPolicy("", deletePhoneNumberListener);
                    return;
                }

                // Every non-denied result from setPhoneNumberPolicy is built as an
                // NXToyPhoneNumberResult, which is what this cast depends on.
                String phoneNumber = ((NXToyPhoneNumberResult)result).result.phoneNumber;
                if(NXStringUtil.isNull(phoneNumber)) { //전화번호 조회 실패시
                    ToyLog.d("Not found phone number. errorText : " + result.errorText);
                    NXToyCommonPreferenceController.getInstance().setHasPhoneNumberFlag(npsn, false);

                    if (listener != null) {
                        listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
                    }

                    return;
                }

                NXPPolicyManager.getInstance().putPhoneNumberPolicy(phoneNumber, listener);
            }
        };

        // Reads the number only when already granted, so no prompt appears before the explanatory
        // dialog.
        boolean hasReadPhoneStatePermission = NXRuntimePermissionManager.getInstance().checkGrantedPermission(activity, android.Manifest.permission.READ_PHONE_STATE);
        boolean hasPhoneNumber = NXToyCommonPreferenceController.getInstance().getHasPhoneNumberFlag(npsn);

        String phoneNumber = "";
        if(hasReadPhoneStatePermission) {
            phoneNumber = NXTelephonyUtil.getPhoneNumber(activity);
        }

        // Fails early only when both the stored flag is false and no number could be read.
        // Example: flag true, permission not yet granted, so the number is empty but the dialog is
        // still shown.
        if(!hasPhoneNumber && NXStringUtil.isNull(phoneNumber)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
            }

            return;
        }

        // The dialog result is ignored: confirm and back both continue into the permission
        // request.
        showPhonePermissionConfirmationDialog(activity, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                NXPPolicyManager.getInstance().setPhoneNumberPolicy(activity, permissionListener);
            }
        });
    }

    /**
     * Requests READ_PHONE_STATE without the library's own explanation step, then reports a
     * PERMISSION_DENIED result, a FAILED_GET_PHONE_NUMBER phone result, or a success phone result
     * that carries the device number.
     */
    public void setPhoneNumberPolicy(final Activity activity, final NPListener listener) {
        String permission[] = {android.Manifest.permission.READ_PHONE_STATE};

        //권한 요청 코드 : 100001
        NXRuntimePermissionManager.getInstance().requestPermissionsWithoutExplanation(activity, permission, 100001, new NXRuntimePermissionListener() {
            @Override
            public void onResult(int requestCode, String[] strings, int[] results) {
                final NXRuntimePermissionManager nxRuntimePermissionManager = NXRuntimePermissionManager.getInstance();
                final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

                // An empty results array is treated as a denial. The denial is reported only after
                // the user taps the follow-up alert, so the listener waits on that click.
                if (results.length < 1 || results[0] == PackageManager.PERMISSION_DENIED) {
                    nxRuntimePermissionManager.showPermissionAlert(activity, localeManager.getString(R.string.npres_runtime_permission_message_after), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NXToyResult result = new NXToyResult();
                            result.errorCode = NXToyErrorCode.PERMISSION_DENIED.getCode();
                            result.errorText = localeManager.getString(R.string.npres_runtime_permission_denied_msg);
                            result.errorDetail = localeManager.getString(R.string.npres_runtime_permission_denied_msg);
                            ToyLog.d(result.toString());

                            if (listener != null) {
                                listener.onResult(result);
                            }
                        }
                    });

                    return;
                }

                // Permission was just granted, so reading the number is expected to work. An empty
                // or null value still yields a failure result below.
                String phoneNumber = NXTelephonyUtil.getPhoneNumber(activity);
                NXToyPhoneNumberResult result = new NXToyPhoneNumberResult(0, "success", "");
                result.result.phoneNumber = phoneNumber;

                // The failure is also an NXToyPhoneNumberResult, so receivers can cast both
                // outcomes the same way.
                if (NXStringUtil.isNull(phoneNumber)) {
                    if (listener != null) {
                        listener.onResult(new NXToyPhoneNumberResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "Not found phone number", ""));
                    }

                    return;
                }

                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Reports whether SMS receipt is enabled for this user. The answer is false outside Korea or
     * without READ_PHONE_STATE. Version 2 reads the subscription flag from the phone policy. Other
     * versions look for an agreed entry with code 2505 in the terms policy list and then ask
     * validate-policy.
     */
    public void getSmsEnabled(final Activity activity, final NPListener listener) {
        final NXToyGetSmsEnabledResult getSmsEnabledResult = new NXToyGetSmsEnabledResult(0, "", "");
        getSmsEnabledResult.requestTag = NXToyRequestTag.GetSmsEnabled.getValue();

        getSmsEnabledResult.result.isEnable = false;

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        // Non-Korea users get code 0 with isEnable false, with no request and no permission check.
        if(localeManager.getCountry() != NXLocale.COUNTRY.Korea)  {
            if (listener != null) {
                listener.onResult(getSmsEnabledResult);
            }
            return;
        }

        // Only checks the grant. Missing permission yields PERMISSION_DENIED with a localized
        // common message and isEnable false.
        boolean isReadPhoneStatePermission = NXRuntimePermissionManager.getInstance().checkGrantedPermission(activity, android.Manifest.permission.READ_PHONE_STATE);
        if(!isReadPhoneStatePermission) {
            if (listener != null) {
                getSmsEnabledResult.errorCode = NXToyErrorCode.PERMISSION_DENIED.getCode();
                getSmsEnabledResult.errorText = localeManager.getString(R.string.npres_runtime_permission_denied_common_msg);
                listener.onResult(getSmsEnabledResult);
            }

            return;
        }

        int policyVersion = NXPPolicyManager.getInstance().getPolicyVersion();
        // Exactly 2 selects the phone-policy path. Every other version, not only 1, takes the
        // version-1 list path.
        if(policyVersion == 2) {
            NXPPolicyManager.getInstance().getPhoneNumberPolicy(activity, NXTelephonyUtil.getPhoneNumber(activity),  new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    getSmsEnabledResult.errorCode = result.errorCode;
                    getSmsEnabledResult.errorText = result.errorText;
                    getSmsEnabledResult.errorDetail = result.errorDetail;

                    if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        // Error fields are copied first, so a failed lookup keeps isEnable false
                        // but carries the server's error code. Only isSubscription equal to 1
                        // gives true.
                        getSmsEnabledResult.result.isEnable = ((NXToyPhoneNumberPolicyResult) result).result.isSubscription == 1 ? true : false;
                    }

                    if (listener != null) {
                        listener.onResult(getSmsEnabledResult);
                    }
                }
            });

        } else {
            // Two requests in sequence: the terms policy list, and then validate-policy only when
            // an agreed entry with code 2505 exists.
            getPolicyListV1(activity, NXPPolicyManager.TYPE_POLICY_TERMS, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    getSmsEnabledResult.errorCode = result.errorCode;
                    getSmsEnabledResult.errorText = result.errorText;
                    getSmsEnabledResult.errorDetail = result.errorDetail;

                    List<NXToyPolicy> resultPolicyList = ((NXToyPolicyResult) result).result.policy;

                    boolean isPrivacyConsigned = false;

                    // A failed list or a null policy list leaves isPrivacyConsigned false, so the
                    // caller gets the list's error fields with isEnable false.
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode() && resultPolicyList != null) {
                        for (NXToyPolicy policy : resultPolicyList) {
                            if(policy.code == NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER) {
                                if(policy.isTermsAgree == 1) {
                                    isPrivacyConsigned = true;
                                    break;
                                }
                            }
                        }
                    }

                    // Agreement in the list is not enough on its own: the validate request with
                    // the device number and method get must also succeed with code 2501.
                    if (isPrivacyConsigned) {
                        HashMap<String, Object> validatePolicyParams = new HashMap<String, Object>();
                        validatePolicyParams.put(CODE_VALIDATE_POLICY_DATA_PHONE, NXTelephonyUtil.getPhoneNumber(activity));
                        validatePolicyParams.put(CODE_VALIDATE_POLICY_DATA_METHOD, CODE_VALIDATE_POLICY_DATA_METHOD_GET);

                        NXPPolicyManager.getInstance().validatePolicy(NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, validatePolicyParams, new NPListener() {
                            @Override
                            public void onResult(NXToyResult result) {
                                getSmsEnabledResult.errorCode = result.errorCode;
                                getSmsEnabledResult.errorText = result.errorText;
                                getSmsEnabledResult.errorDetail = result.errorDetail;

                                // Error fields from the validate call overwrite those copied from
                                // the list call, so the caller sees the last request's status.
                                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode() && ((NXToyValidatePolicyResult) result).result.code == NXPPolicyManager.CODE_POLICY_NONE_TARGET_USER) {
                                    getSmsEnabledResult.result.isEnable = true;
                                }

                                if (listener != null) {
                                    listener.onResult(getSmsEnabledResult);
                                }
                            }

                        });
                    } else {
                        if (listener != null) {
                            listener.onResult(getSmsEnabledResult);
                        }
                    }
                }
            });
        }
    }

    /**
     * Version 1 gets the V1 implementation and any other value gets V2. Note that this split is
     * not the one getSmsEnabled uses.
     */
    private NXPPhoneNumberPolicy createPhoneNumberPolicy() {
        NXPPhoneNumberPolicy policy;

        // Read through the singleton on each call, so the implementation follows the current
        // preference value.
        int policyVersion = NXPPolicyManager.getInstance().getPolicyVersion();
        if(policyVersion == 1)
            policy = new NXPPhoneNumberPolicyImplV1();
        else
            policy = new NXPPhoneNumberPolicyImplV2();

        return policy;
    }

    /**
     * Sends the email-policy GET, tags the result GetEmailPolicy and gives it a new NXPPolicy
     * whose type is email, replacing whatever policy object the result held. With a null listener
     * the request is still sent and the result is only logged.
     */
    public void getEmailPolicy(final NPListener listener) {
        ToyLog.d("EmailPolicy V2(Get)");

        NXToyGetEmailPolicyRequest getEmailPolicyRequest = new NXToyGetEmailPolicyRequest();
        NXToyRequestPostman.getInstance().postRequest(getEmailPolicyRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Returns before the cast, so a null listener never touches the result.
                if (listener == null) {
                    ToyLog.d("EmailPolicy V2(Get) : listener is null");
                    return;
                }

                NXToyEmailPolicyResult emailPolicyResult = (NXToyEmailPolicyResult) result;
                emailPolicyResult.requestTag = NXToyRequestTag.GetEmailPolicy.getValue();

                //policy 결과체 생성
                emailPolicyResult.result.policy = new NXPPolicy();
                // The new policy object has only its type set here. Other fields keep their
                // NXPPolicy defaults.
                emailPolicyResult.result.policy.setType(NXPPolicyManager.CODE_POLICY_TYPE_EMAIL);

                ToyLog.d("EmailPolicy V2(Get) : return result - " + result.toString());
                listener.onResult(emailPolicyResult);
            }
        });
    }

    /**
     * Same handling as getEmailPolicy but for PUT with the given email, tagged PutEmailPolicy.
     * Callers in this class only log its result.
     */
    public void putEmailPolicy(String email, final NPListener listener) {
        ToyLog.d("EmailPolicy V2(Put)");

        NXToyPutEmailPolicyRequest putEmailPolicyRequest = new NXToyPutEmailPolicyRequest(email);
        NXToyRequestPostman.getInstance().postRequest(putEmailPolicyRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (listener == null) {
                    ToyLog.d("EmailPolicy V2(Put) : listener is null");
                    return;
                }

                NXToyEmailPolicyResult emailPolicyResult = (NXToyEmailPolicyResult) result;
                emailPolicyResult.requestTag = NXToyRequestTag.PutEmailPolicy.getValue();

                //policy 결과체 생성
                emailPolicyResult.result.policy = new NXPPolicy();
                emailPolicyResult.result.policy.setType(NXPPolicyManager.CODE_POLICY_TYPE_EMAIL);

                ToyLog.d("EmailPolicy V2(Put) : return result - " + result.toString());
                listener.onResult(emailPolicyResult);
            }
        });
    }

    /**
     * Same handling as getEmailPolicy but for DELETE with the given email, tagged
     * DeleteEmailPolicy. The email setup path calls it with a null listener, so there the result
     * is only logged.
     */
    public void deleteEmailPolicy(String email, final NPListener listener) {
        ToyLog.d("EmailPolicy V2(Delete)");

        NXToyDeleteEmailPolicyRequest deleteEmailPolicyRequest = new NXToyDeleteEmailPolicyRequest(email);
        NXToyRequestPostman.getInstance().postRequest(deleteEmailPolicyRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (listener == null) {
                    ToyLog.d("EmailPolicy V2(Delete) : listener is null");
                    return;
                }

                NXToyEmailPolicyResult emailPolicyResult = (NXToyEmailPolicyResult) result;
                emailPolicyResult.requestTag = NXToyRequestTag.DeleteEmailPolicy.getValue();

                //policy 결과체 생성
                emailPolicyResult.result.policy = new NXPPolicy();
                emailPolicyResult.result.policy.setType(NXPPolicyManager.CODE_POLICY_TYPE_EMAIL);

                ToyLog.d("EmailPolicy V2(Delete) : return result - " + result.toString());
                listener.onResult(emailPolicyResult);
            }
        });
    }

    /**
     * Fetches the funds-settlement policy through the current version's implementation. It then
     * shows the settlement dialog when the status is DISAGREE, the item confirmation dialog when
     * AGREE, or returns the result directly otherwise. Every result sent to the caller is an
     * NXToyFundsSettlementPolicyResult carrying the item name, price and product id.
     */
    public void showFundsSettlement(final Activity activity, final String itemName, final String itemPrice, final String productId, final NPListener listener) {
        ToyLog.d("showFundsSettlement  itemName:" + itemName + "  itemPrice:" + itemPrice + " productId:" + productId);

        //성공결과시 callback
        final NPListener resultListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // Used by both dialogs for their final outcome. With a null caller listener the
                // dialog result is dropped.
                if (listener != null) {
                    // Under policy version 2 the dialog's result is retagged GetPolicyList before
                    // wrapping. Other versions keep the dialog's own tag.
                    if(NXPPolicyManager.getInstance().getPolicyVersion() == 2)
                        result.requestTag = NXToyRequestTag.GetPolicyList.getValue();

                    NXToyFundsSettlementPolicyResult settlementPolicyResult = makeFundsSettlementPolicyResult(result, itemName, itemPrice, productId);

                    listener.onResult(settlementPolicyResult);
                }


            }
        };

        //결제시 자금결제 처리방식 정책 callback
        final NPListener getFundsSettlementListener = new NPListener() {
            // Receives the raw policy lookup. Errors, a missing policy and statuses other than
            // AGREE or DISAGREE end here without any dialog.
            @Override
            public void onResult(NXToyResult result) {
                // Wrapped first so that the error and no-policy branches also return the item
                // fields.
                NXToyFundsSettlementPolicyResult fundsSettlementPolicyResult = makeFundsSettlementPolicyResult(result, itemName, itemPrice, productId);

                if(fundsSettlementPolicyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("Method Name : showFundsSettlement : error result : " + fundsSettlementPolicyResult.toString());
                    if (listener != null) {
                        listener.onResult(fundsSettlementPolicyResult);
                    }
                    return;
                }

                // A successful lookup with no policy object is passed through as is, with no
                // dialog.
                if(fundsSettlementPolicyResult.result.policy == null) {
                    if (listener != null) {
                        listener.onResult(fundsSettlementPolicyResult);
                    }
                    return;
                }

                NXPPolicy fundsSettlementPolicy = fundsSettlementPolicyResult.result.policy;

                // DISAGREE shows the settlement dialog with the policy's linked terms. Its outcome
                // goes through resultListener.
                if(fundsSettlementPolicy.getStatus() == POLICY_DISAGREE) {
                    NPFundsSettlementDialog settlementFundDialog = NPFundsSettlementDialog.newInstance(activity, itemName, itemPrice);
                    settlementFundDialog.setResultListener(resultListener);

                    settlementFundDialog.setPolicyTerms(fundsSettlementPolicy.getTermsList());
                    settlementFundDialog.showDialog(activity, "NPFundsSettlementDialog");
                } else if(fundsSettlementPolicy.getStatus() == POLICY_AGREE) {
                    // AGREE shows the item confirmation dialog. Confirm and close both forward
                    // their result, while cancel only logs, so a cancel never reaches the caller.
                    NPFundsSettlementItemConfirmDialog fundsSettlementItemConfirmDialog = NPFundsSettlementItemConfirmDialog.newInstance(activity, itemName, itemPrice, false);
                    fundsSettlementItemConfirmDialog.setResultListener(new NPFundsSettlementItemConfirmDialog.NPSettlementFundItemConfirmListener() {
                        @Override
                        public void onConfirm(NXToyResult result) {
                            if(resultListener != null) {
                                resultListener.onResult(result);
                            }
                        }

                        @Override
                        public void onClose(NXToyResult result) {
                            if(resultListener != null) {
                                resultListener.onResult(result);
                            }
                        }

                        // Cancel sends nothing to the listeners, only the two log lines.
                        @Override
                        public void onCancel() {
                            ToyLog.d("Back button visibility is gone");
                            ToyLog.d("On click back button - NPFundsSettlementItemConfirmDialog");
                        }
                    });

                    fundsSettlementItemConfirmDialog.setPolicyTerms(fundsSettlementPolicy.getTermsList());
                    fundsSettlementItemConfirmDialog.showDialog(activity, "NPFundsSettlementItemConfirmDialog");
                } else {
                    // Covers NONE and any other status value: the wrapped lookup result goes back
                    // unchanged.
                    if (listener != null) {
                        listener.onResult(fundsSettlementPolicyResult);
                    }
                }
            }
        };

        // The implementation is chosen when the call starts, so a version change during the
        // dialogs does not affect which lookup ran. The retagging in resultListener re-reads the
        // version when the dialog result arrives.
        NXPFundsSettlementPolicy fundsSettlementPolicy = createFundsSettlementPolicy();
        fundsSettlementPolicy.getPolicy(activity, getFundsSettlementListener);
    }

    /**
     * Sends the birth value through the current version's implementation and forwards its result
     * unchanged. The wrapper only adds the null-listener check.
     */
    public void putFundsSettlementPolicy(final Context applicationContext, String birth, final NPListener listener) {
        NXPFundsSettlementPolicy fundsSettlementPolicy = createFundsSettlementPolicy();
        fundsSettlementPolicy.putPolicy(applicationContext, birth, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Same version rule as createPhoneNumberPolicy: 1 gives V1 and anything else gives V2.
     */
    private NXPFundsSettlementPolicy createFundsSettlementPolicy() {
        NXPFundsSettlementPolicy policy;

        int policyVersion = NXPPolicyManager.getInstance().getPolicyVersion();
        if(policyVersion == 1)
            policy = new NXPFundsSettlementPolicyImplV1();
        else
            policy = new NXPFundsSettlementPolicyImplV2();

        return policy;
    }

    /**
     * Reuses the incoming object when it is already a funds-settlement result (it is modified in
     * place). Otherwise it copies the error code, texts and request tag into a new one. Null or
     * empty item strings become "".
     */
    private NXToyFundsSettlementPolicyResult makeFundsSettlementPolicyResult(NXToyResult result, String itemName, String itemPrice, String productId) {
        NXToyFundsSettlementPolicyResult fundsSettlementPolicyResult;
        // In the reuse case the caller's original result object is the one returned, with its item
        // fields overwritten.
        if(result instanceof NXToyFundsSettlementPolicyResult) {
            fundsSettlementPolicyResult = (NXToyFundsSettlementPolicyResult) result;
        } else {
            fundsSettlementPolicyResult = new NXToyFundsSettlementPolicyResult();
            fundsSettlementPolicyResult.errorCode = result.errorCode;
            fundsSettlementPolicyResult.errorText = result.errorText;
            fundsSettlementPolicyResult.errorDetail = result.errorDetail;
            fundsSettlementPolicyResult.requestTag = result.requestTag;
        }

        // Example: itemName null, itemPrice "100", productId "" gives "", "100", "".
        fundsSettlementPolicyResult.result.itemName = (NXStringUtil.isNull(itemName) ? "" : itemName);
        fundsSettlementPolicyResult.result.itemPrice = (NXStringUtil.isNull(itemPrice) ? "" : itemPrice);
        fundsSettlementPolicyResult.result.productId = (NXStringUtil.isNull(productId) ? "" : productId);

        return fundsSettlementPolicyResult;
    }

    /**
     * For push versions other than 1, writes default settings (ad and night push both on) only
     * when the server reports the npsn as unregistered. Every path, including a failed write, ends
     * with a default-constructed NXToyResult, so the caller cannot tell the outcomes apart.
     */
    public void setDefaultPushPolicyIfNotRegistered(final Context applicationContext, final NPListener listener) {
        // Version 1 skips the lookup and reports at once.
        if(NXPPush.getPushServiceVersion() == 1) {
            if (listener != null) {
                listener.onResult(new NXToyResult());
            }

            return;
        }

        NXPPush.getPolicy(applicationContext, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                ToyLog.d("getPushPolicyResult: " + result);

                // A registered user keeps the existing settings. Any error other than
                // NotRegisteredNpsn is swallowed the same way.
                if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXToyResult());
                    }

                    return;
                } else if(result.errorCode != NXPPushErrorCode.NotRegisteredNpsn.getValue()) {
                    if (listener != null) {
                        listener.onResult(new NXToyResult());
                    }

                    return;
                }

                //최초 로그인 유저 - 광고성 푸시 수신, 야간 푸시 수신 디폴트 설정
                final NXPPushPolicies adPushPolicies = new NXPPushPolicies();
                // Unlike the login path in processSetupPolicyWithPushReceiveAgreement, these
                // defaults ignore terms and country.
                adPushPolicies.setEnableAdPolicy(true);
                adPushPolicies.setEnableNightPolicy(true);

                // The write's own result is discarded, and the listener gets the same empty result
                // as the other branches.
                NXPPush.setPolicy(applicationContext, adPushPolicies, new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        if (listener != null) {
                            listener.onResult(new NXToyResult());
                        }
                    }
                });
            }
        });
    }

    /**
     * 타겟국가에 대한 푸시 수신 상태값을 조회한다.
     */
    public void getPushPolicy(final Context applicationContext, final NPListener listener) {
        // The session must be present here: its login type is read without a null check.
        // Not-logged-in sessions get TOYSERVER_AUTH_NOT_VALID tagged GetPushPolicy.
        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        final NXToySession session = sessionManager.getSession();
        // Checked before the version so that a logged-out user always sees the auth error, even on
        // an unsupported push version.
        if (session.getType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
            NXToyGetPushPolicyResult notLoginPushResult = new NXToyGetPushPolicyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user", "not logged in user");
            notLoginPushResult.requestTag = NXToyRequestTag.GetPushPolicy.getValue();

            if(listener != null)
                listener.onResult(notLoginPushResult);

            return;
        }

        // Versions below 2 get UnSupportedVersionError as an NXToyGetPushPolicyResult, so callers
        // can cast every outcome the same way.
        int pushServiceVersion = NXPPush.getPushServiceVersion();
        if (pushServiceVersion < 2) {
            NXPPushErrorCode pushErrorCode = NXPPushErrorCode.UnSupportedVersionError;
            NXToyGetPushPolicyResult pushResult = new NXToyGetPushPolicyResult(pushErrorCode.getValue(), pushErrorCode.getMessage(), pushErrorCode.getMessage());
            pushResult.requestTag = NXToyRequestTag.GetPushPolicy.getValue();

            if (listener != null) {
                listener.onResult(pushResult);
            }
        } else {
            NXPPush.getPolicy(applicationContext, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    //npsn이 등록되지 않은경우 실패처리 대신 - 성공처리 (광고성 푸스 수신 미동의, 야간 푸시 수신 미동의)
                    if(result.errorCode == NXPPushErrorCode.NotRegisteredNpsn.getValue()) {
                        // The unregistered result is rewritten into code 0 with ad and night both
                        // off, so callers see a normal success rather than an error.
                        NXToyGetPushPolicyResult pushPolicyResult = (NXToyGetPushPolicyResult)result;

                        pushPolicyResult.errorCode = 0;
                        pushPolicyResult.errorText = "";
                        pushPolicyResult.errorDetail = "";

                        NXPPushPolicies pushPolicies = new NXPPushPolicies();
                        pushPolicies.setEnableAdPolicy(false);
                        pushPolicies.setEnableNightPolicy(false);
                        pushPolicyResult.result.policies = pushPolicies;

                        if (listener != null) {
                            listener.onResult(pushPolicyResult);
                        }

                        return;
                    }

                    if (listener != null) {
                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * Version-1 only. pushAgree equal to 1 turns ad push on and any other value turns it off.
     * Night push is not touched. Example: pushAgree 2 sends ad false.
     */
    public void setPushPolicy(Context applicationContext, int pushAgree, NPListener listener) {
        int pushServiceVersion = NXPPush.getPushServiceVersion();

        if(pushServiceVersion != 1) {
            // The error result is tagged OnPush or OffPush by the requested value, so a rejected
            // call still shows which action was asked for.
            int pushRequestTagId = pushAgree == 1 ? NXToyRequestTag.OnPush.getValue() : NXToyRequestTag.OffPush.getValue();
            NXPPushErrorCode pushErrorCode = NXPPushErrorCode.UnSupportedVersionError;
            NXToyResult pushResult = new NXToyResult(pushErrorCode.getValue(), pushErrorCode.getMessage(), pushErrorCode.getMessage(), pushRequestTagId);
            if (listener != null) {
                listener.onResult(pushResult);
            }

            return;
        }

        // Only the ad policy is set on the new object, and any other field stays at its
        // NXPPushPolicies default.
        boolean isAgree = pushAgree == 1 ? true : false;
        NXPPushPolicies pushPolicies = new NXPPushPolicies();
        pushPolicies.setEnableAdPolicy(isAgree);
        NXPPush.setPolicy(applicationContext, pushPolicies, listener);
    }

    /**
     * Version 2 and above only. A null policies object is rejected with ParameterInvalid before
     * any request, and anything else goes to NXPPush.setPolicy as given.
     */
    public void setPushPolicy(Context applicationContext, NXPPushPolicies pushPolicies, NPListener listener) {
        int pushServiceVersion = NXPPush.getPushServiceVersion();

        if(pushServiceVersion < 2) {
            NXPPushErrorCode pushErrorCode = NXPPushErrorCode.UnSupportedVersionError;
            NXToyResult pushResult = new NXToyResult(pushErrorCode.getValue(), pushErrorCode.getMessage(), pushErrorCode.getMessage(), NXToyRequestTag.SetPushPolicy.getValue());
            if (listener != null) {
                listener.onResult(pushResult);
            }
        } else {
            // Both rejections are tagged SetPushPolicy so that callers can match them to this
            // call.
            if(pushPolicies == null) {
                NXPPushErrorCode pushErrorCode = NXPPushErrorCode.ParameterInvalid;
                NXToyResult pushResult = new NXToyResult(pushErrorCode.getValue(), pushErrorCode.getMessage(), pushErrorCode.getMessage(), NXToyRequestTag.SetPushPolicy.getValue());
                if (listener != null) {
                    listener.onResult(pushResult);
                }

                return;
            }

            NXPPush.setPolicy(applicationContext, pushPolicies, listener);
        }
    }

    /**
     * Builds a version-1 push setting: in Korea the ad flag follows the terms answer, and
     * elsewhere it is always true. Night push is left unset.
     */
    private NXPPushPolicies makeV1PushPolicies(boolean didAgreeAdPushTerms) {
        boolean isAgreeAdPush;
        boolean isKorea = NXToyLocaleManager.getInstance().getCountry() == NXLocale.COUNTRY.Korea ? true : false;

        if(isKorea) {
            isAgreeAdPush = didAgreeAdPushTerms;
            ToyLog.d("didAgreeAdPushTerms:" + didAgreeAdPushTerms);
        }
        else {
            isAgreeAdPush = true;
        }

        NXPPushPolicies pushPolicies = new NXPPushPolicies();
        pushPolicies.setEnableAdPolicy(isAgreeAdPush);

        return pushPolicies;
    }

    /**
     * Builds a version-2 push setting: in Korea both flags follow the terms answers as given, and
     * elsewhere both are true. No night-depends-on-ad rule is applied here.
     */
    private NXPPushPolicies makeV2PushPolicies(boolean didAgreeAdPushTerms, boolean didAgreeNightPushTerms) {
        NXPPushPolicies pushPolicies = new NXPPushPolicies();
        boolean isKorea = NXToyLocaleManager.getInstance().getCountry() == NXLocale.COUNTRY.Korea ? true : false;
        if(isKorea) {
            ToyLog.d("didAgreeAdPushTerms:" + didAgreeAdPushTerms + ", didAgreeNightPushTerms:" + didAgreeNightPushTerms);
            pushPolicies.setEnableAdPolicy(didAgreeAdPushTerms);
            pushPolicies.setEnableNightPolicy(didAgreeNightPushTerms);
        } else {
            pushPolicies.setEnableAdPolicy(true);
            pushPolicies.setEnableNightPolicy(true);
        }

        return pushPolicies;
    }
}
