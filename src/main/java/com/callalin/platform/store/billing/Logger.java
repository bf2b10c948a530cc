/*
 * Static logging helpers that prefix the tag to the message and write through ToyLog. v and d both
 * go to ToyLog.dd, w goes to ToyLog.d, and e goes to ToyLog.e. getLogger lazily creates one shared
 * instance, though every log method is static.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.log.ToyLog;

public class Logger {
    private static Logger logger;

    public static synchronized Logger getLogger() {
        if (logger == null) {
            logger = new Logger();
        }

        return logger;
    }

    public static void v(final String tag, final String msg) {
        ToyLog.dd(tag + ", " + msg);
    }

    public static void d(final String tag, final String msg) {
        ToyLog.dd(tag + ", " + msg);
    }

    public static void w(final String tag, final String msg) {
        ToyLog.d(tag + ", " + msg);
    }

    public static void e(final String tag, final String msg) {
        ToyLog.e(tag + ", " + msg);
    }
}
