package kr.co.callalin.npaccount.push;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.gcm.NPFcmUtil;
import kr.co.callalin.npaccount.push.request.NXToyPushUserRequest;
import kr.co.callalin.npaccount.push.result.v1.NXToyOffPushResult;
import kr.co.callalin.npaccount.push.result.v1.NXToyOnPushResult;
import kr.co.callalin.toy.android.ui.push.NXPPushSettingDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The push module: this device's registration on the Push server for the signed-in user, and the
 * user's push choices there. Push service version 1 has one on/off choice; version 2 and above keep
 * ad and night policies.
 */
public class NXPPush {
    /**
     * Set only by initialize() and never reset here, so it stays true for the life of the process
     * once any caller has initialized.
     */
    private static boolean isInitialized = false;

    /**
     * A push can start the process before the application set up the SDK, so the configuration
     * that the push requests and the notification channel read is set up here too.
     */
    public static void initialize(Context context) {
        NXPApplicationConfigManager.getInstance().initialize(context.getApplicationContext());
        isInitialized = true;
    }

    public static boolean isInitialized() {
        return isInitialized;
    }

    /**
     * A push this module let through; the engine and the notification already had it.
     */
    public static void onPushReceive(Context context, Bundle data, boolean isForeground) {
        ToyLog.d("Push received, foreground : " + isForeground + ", data : " + data);
    }

    /**
     * The manifest's "com.callalin.platform.push.version", 1 when absent.
     */
    public static int getPushServiceVersion() {
        return NXPApplicationConfigManager.getInstance().getPushVersion();
    }

    /**
     * Version 1 shows the push and SMS switches, version 2 and above the ad and night switches.
     * Each change the user makes goes to the Push server, and its answer to the listener.
     */
    public static void showPushSettingDialog(Activity activity, NXPPushMenuOption pushMenuOption, NPListener listener) {
        NXPPushSettingDialog dialog = NXPPushSettingDialog.newInstance(activity, getPushServiceVersion(), pushMenuOption);
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NXPPushSettingDialog.TAG);
    }

    /**
     * Registers this device's FCM token for the signed-in user.
     */
    public static void register(Context context, NPListener listener) {
        // Tag 0 leaves the requestTag of the result as the postman set it. Only getPolicy and
        // setPolicy stamp their own.
        post(new NXToyPushUserRequest(NXToyPushUserRequest.PATH_REGISTER, tokenField(context), NXToyResult.class), 0, listener);
    }

    /**
     * Removes this device's FCM token from the signed-in user's registrations.
     */
    public static void unregister(Context context, NPListener listener) {
        post(new NXToyPushUserRequest(NXToyPushUserRequest.PATH_UNREGISTER, tokenField(context), NXToyResult.class), 0, listener);
    }

    private static Map<String, Object> tokenField(Context context) {
        Map<String, Object> fields = new HashMap<>();
        // The token is read at call time, so register and unregister send whatever token the
        // device holds at that moment.
        fields.put("token", new NPFcmUtil().getRegistrationToken(context.getApplicationContext()));
        return fields;
    }

    /**
     * The user's v2 policies. The listener always gets an NXToyGetPushPolicyResult;
     * NotRegisteredNpsn when the user has no registration on the Push server.
     */
    public static void getPolicy(Context context, NPListener listener) {
        post(new NXToyPushUserRequest(NXToyPushUserRequest.PATH_GET_POLICY, null, NXToyGetPushPolicyResult.class), NXToyRequestTag.GetPushPolicy.getValue(), listener);
    }

    /**
     * Version 1 turns push on or off by the ad flag (NXToyOnPushResult / NXToyOffPushResult);
     * version 2 and above send the flags that are set (an NXToyGetPushPolicyResult with the
     * policies as they now stand).
     */
    public static void setPolicy(Context context, NXPPushPolicies pushPolicies, final NPListener listener) {
        if (getPushServiceVersion() == 1) {
            // A null ad flag counts as off, so a v1 call with no ad flag turns push off. The night
            // flag has no meaning on v1 and is ignored.
            final boolean on = Boolean.TRUE.equals(pushPolicies.getEnableAdPolicy());
            NXToyPushUserRequest request = on
                    ? new NXToyPushUserRequest(NXToyPushUserRequest.PATH_ON, null, NXToyOnPushResult.class)
                    : new NXToyPushUserRequest(NXToyPushUserRequest.PATH_OFF, null, NXToyOffPushResult.class);
            // The result is wrapped so the stored push agreement changes before the caller hears
            // of it.
            post(request, (on ? NXToyRequestTag.OnPush : NXToyRequestTag.OffPush).getValue(), new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        // Stored as 1 for on and 0 for off. A failed call leaves the stored value
                        // as it was.
                        NXToyCommonPreferenceController.getInstance().setPushAgree(on ? 1 : 0);
                    }
                    if (listener != null) {
                        listener.onResult(result);
                    }
                }
            });
            // Without this return, a v1 call would also send the v2 setPolicy.
            return;
        }

        // Only set flags are sent. For example, ad true and night null gives
        // {"policies":{"enableAdPolicy":true}}, and with both null "policies" is an empty map.
        Map<String, Object> policies = new HashMap<>();
        if (pushPolicies.getEnableAdPolicy() != null) {
            policies.put("enableAdPolicy", pushPolicies.getEnableAdPolicy());
        }
        if (pushPolicies.getEnableNightPolicy() != null) {
            policies.put("enableNightPolicy", pushPolicies.getEnableNightPolicy());
        }
        Map<String, Object> fields = new HashMap<>();
        fields.put("policies", policies);
        post(new NXToyPushUserRequest(NXToyPushUserRequest.PATH_SET_POLICY, fields, NXToyGetPushPolicyResult.class), NXToyRequestTag.SetPushPolicy.getValue(), listener);
    }

    private static void post(NXToyPushUserRequest request, final int requestTag, final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Any tag other than 0 replaces the result's own, so the listener can tell which
                // call answered.
                if (requestTag != 0) {
                    result.requestTag = requestTag;
                }
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }
}
