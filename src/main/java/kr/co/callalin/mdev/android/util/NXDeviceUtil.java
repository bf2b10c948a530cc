/*
 * Answers whether the device has a connected active network; a missing ConnectivityManager or no
 * active network counts as unavailable.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device state.
 */
public class NXDeviceUtil {

    public static boolean isAvailableNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // A network that is present but not connected also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
