/*
 * Captures, once at construction, the device model, device name, carrier name and the caller's
 * email ID and Facebook business token that a sign-in sends with its credentials. Every field is
 * final, so later changes on the device are not reflected.
 */
package kr.co.callalin.npaccount.auth.request.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device and account details that a sign-in sends beside the credentials.
 */
public class NXToySignInRequestOptionalBody {

    private final String deviceModelName;
    private final String deviceName;
    private final String emailId;
    private final String fbBizToken;
    private final String carrierName;

    public NXToySignInRequestOptionalBody(Context context, String emailId, String fbBizToken) {
        this.deviceModelName = Build.MODEL;
        // Settings.Global.getString returns null when the device has no name set, so this getter
        // can return null.
        this.deviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        this.emailId = emailId;
        this.fbBizToken = fbBizToken;
        // The cast of the system service is needed because getSystemService returns an Object.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // An empty string stands in when there is no telephony service; getNetworkOperatorName can
        // also be empty on a device that has no network.
        this.carrierName = telephonyManager == null ? "" : telephonyManager.getNetworkOperatorName();
    }

    public String getDeviceModelName() {
        return deviceModelName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getFbBizToken() {
        return fbBizToken;
    }

    public String getCarrierName() {
        return carrierName;
    }
}
