package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.callalin.core.util.NXStringUtil;

/**
 * The SIM's operator codes and the line's phone number; null when the device has none. The phone
 * number needs the phone permission, which its callers check first.
 */
public class NXTelephonyUtil {

    private NXTelephonyUtil() {
    }

    /** The mobile country code, the first three digits of the operator. */
    public static String getMcc(Context context) {
        String operator = getOperator(context);
        // getOperator only returns four or more characters, so the cut always fits: "12345" gives
        // "123".
        return operator == null ? null : operator.substring(0, 3);
    }

    /** The mobile network code, the digits after the country code. */
    public static String getMnc(Context context) {
        String operator = getOperator(context);
        // Everything after the first three: "12345" gives "45".
        return operator == null ? null : operator.substring(3);
    }

    public static String getPhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Throws SecurityException without the phone permission. It may give null or an empty
        // string when the SIM does not hold the number.
        return telephonyManager.getLine1Number();
    }

    private static String getOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        // An empty SIM operator, as with no SIM or one not ready, falls back to the registered
        // network's operator.
        if (NXStringUtil.isNull(operator)) {
            operator = telephonyManager.getNetworkOperator();
        }

        // Fewer than four characters cannot hold the three-digit country code plus a network code,
        // so such a value counts as none.
        return operator == null || operator.length() < 4 ? null : operator;
    }
}
