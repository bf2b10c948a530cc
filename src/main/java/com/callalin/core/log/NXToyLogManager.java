/*
 * Routes each log call to a set of logger back ends, at most one per logger class, held in a
 * concurrent map. The server logger is registered when the singleton is built; setupLogcatLogger
 * adds the logcat logger later, and only when a fixed package's first signing certificate matches
 * a stored digest. Each log call captures the caller's stack information once and hands the same
 * level, message and arguments to every registered logger.
 */
package com.callalin.core.log;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.callalin.core.log.constant.NXToyLogLevel;
import com.callalin.core.log.logger.NXToyLogcatLogger;
import com.callalin.core.log.logger.NXToyLogger;
import com.callalin.core.log.logger.NXToyPlexLogger;
import com.callalin.core.log.model.NXToyStackTraceInfo;
import com.callalin.core.log.util.NXToyLogUtil;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NXToyLogManager {

    /**
     * Keyed by logger class, so a second logger of the same class would replace the first rather
     * than sit beside it. ConcurrentHashMap lets log iterate while setupLogcatLogger adds an entry
     * from another thread without a ConcurrentModificationException.
     */
    private final Map<Class<? extends NXToyLogger>, NXToyLogger> loggers =
            new ConcurrentHashMap<Class<? extends NXToyLogger>, NXToyLogger>();

    private NXToyLogManager() {
        loggers.put(NXToyPlexLogger.class, new NXToyPlexLogger());
    }

    public void log(final NXToyLogLevel logLevel, final String message, final Object... args) {
        // Extracted once here, so every logger receives the same caller information.
        final NXToyStackTraceInfo stackTraceInfo = NXToyLogUtil.extractStackTrace();
        Iterator<Class<? extends NXToyLogger>> keyIterator = loggers.keySet().iterator();
        Class<? extends NXToyLogger> key = null;
        NXToyLogger logger = null;
        while (keyIterator.hasNext()) {
            key = keyIterator.next();
            logger = loggers.get(key);
            if(logger != null) {
                logger.addLog(stackTraceInfo, logLevel, message, args);
            }
        }
    }

    public void setEnableSendServer(boolean enableSendServer) {
        NXToyPlexLogger plexLogger = (NXToyPlexLogger)loggers.get(NXToyPlexLogger.class);
        if(plexLogger != null) {
            plexLogger.setEnableSend(enableSendServer);
        }
    }

    public void setupLogcatLogger(PackageManager packageManager) {
        // Once the logcat logger is registered, later calls return at once; a failed check leaves
        // it unregistered and may be retried.
        if(loggers.get(NXToyLogcatLogger.class) == null) {
            try {
                PackageInfo pInfo = packageManager.getPackageInfo("com.callalin.platform.mobile.toycontroller", PackageManager.GET_SIGNATURES);
                Signature[] signatures = pInfo.signatures;
				if(signatures == null || signatures.length == 0) {
					return;
				}

                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(signatures[0].toByteArray());

                // Base64.DEFAULT appends a trailing newline, which is why the compared constant
                // ends in \n. A mismatch, a missing package or any thrown exception leaves logcat
                // output off.
                String base64 = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                if(base64.equals("8bv6YOGFv0JgnF+aEwTIpKoHA3w=\n")) {
                    loggers.put(NXToyLogcatLogger.class, new NXToyLogcatLogger());
                }

            }catch(Exception e) {
            }
        }
    }

    public static NXToyLogManager getInstance() {
        return Singleton.instance;
    }

    private static class Singleton {
        private static final NXToyLogManager instance = new NXToyLogManager();
    }
}
