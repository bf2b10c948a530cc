/*
 * Static facade over the NXToyLogManager singleton: each method picks a level and forwards the
 * message and arguments to the manager, which passes them to every registered logger.
 */
package com.callalin.core.log;

import android.content.pm.PackageManager;

import com.callalin.core.log.constant.NXToyLogLevel;

public class ToyLog {

    /**
     * Casting null to Object makes the varargs parameter a one-element array holding null, not a
     * null array, so these single-argument forms never hand the manager a null args array.
     */
    public static void v(final String message) { NXToyLogManager.getInstance().log(NXToyLogLevel.VERBOSE, message, (Object)null); }
    public static void d(final String message) {
		NXToyLogManager.getInstance().log(NXToyLogLevel.DEBUG, message, (Object)null);
    }
    public static void i(final String message) {
		NXToyLogManager.getInstance().log(NXToyLogLevel.INFO, message, (Object)null);
    }
    public static void e(final String message) {
		NXToyLogManager.getInstance().log(NXToyLogLevel.ERROR, message, (Object)null);
    }

	public static void v(final String message, final Object... logMap) {
		NXToyLogManager.getInstance().log(NXToyLogLevel.VERBOSE, message, logMap);
	}

	public static void d(final String message, final Object... logMap) {
		NXToyLogManager.getInstance().log(NXToyLogLevel.DEBUG, message, logMap);
	}

	public static void i(final String message, final Object... logMap) {
		NXToyLogManager.getInstance().log(NXToyLogLevel.INFO, message, logMap);
	}

	public static void e(final String message, final Object... logMap) {
		NXToyLogManager.getInstance().log(NXToyLogLevel.ERROR, message, logMap);
	}

    /**
     * DEVELOP entries reach logcat under a tag prefixed with d and are never buffered for the
     * server logger.
     */
    public static void dd(final String message) {
        NXToyLogManager.getInstance().log(NXToyLogLevel.DEVELOP, message, (Object)null);
    }
    
    public static void dd(final String message, final Object... logMap) {
        NXToyLogManager.getInstance().log(NXToyLogLevel.DEVELOP, message, logMap);
    }

    public static void setEnableSendServer (boolean enable) {
        NXToyLogManager.getInstance().setEnableSendServer(enable);
    }

    /**
     * Needs the caller's PackageManager; until this succeeds, messages go only to the server
     * logger.
     */
    public static void setupLogcatLogger(PackageManager packageManager) {
        NXToyLogManager.getInstance().setupLogcatLogger(packageManager);
    }

}
