/*
 * Reads the app's own version code from the package manager, by the context's package name.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.callalin.core.log.ToyLog;

/**
 * The application package's details.
 */
public class NXPackageUtil {

    /**
     * -1 when the package can't be read.
     */
    public static int getAppVersionCode(Context context) {
        try {
            // Flags 0 ask for no extra parts of the PackageInfo; only versionCode is read from it.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ToyLog.d("Package not found : " + e.getMessage());
            // The lookup failure is logged at debug level and turned into the -1 value.
            return -1;
        }
    }
}
