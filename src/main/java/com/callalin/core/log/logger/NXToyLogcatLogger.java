/*
 * Writes log entries to Android logcat from one background thread. addLog turns the message and
 * arguments into a JSON string and queues it with the caller's tag. The thread started in the
 * constructor takes entries in arrival order and prints each one in fixed-size pieces at the
 * matching logcat priority.
 */
package com.callalin.core.log.logger;

import android.util.Log;

import com.callalin.core.log.constant.NXToyLogLevel;
import com.callalin.core.log.model.NXToyLogcatLog;
import com.callalin.core.log.model.NXToyStackTraceInfo;
import com.callalin.core.log.util.NXToyLogUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class NXToyLogcatLogger extends NXToyLogger {
    private final int LOG_CHUNK_SIZE = 2048;
    /**
     * Unbounded, so addLog never blocks or rejects; it is the only state shared between callers
     * and the writer thread.
     */
    private final BlockingQueue<NXToyLogcatLog> logBuffer = new LinkedBlockingQueue<NXToyLogcatLog>();
    private final Thread logger;

    public NXToyLogcatLogger() {
        logger = new Thread(new Runnable() {
            @Override
            public void run() {
                while(true) {
                    NXToyLogcatLog logcatLog;
                    try {
                        logcatLog = logBuffer.take();
                    }catch(InterruptedException e) {
                        // Interruption is the only way out of the loop, and nothing in this class
                        // interrupts the thread.
                        break;
                    }

                    String log = logcatLog.getLog();
                    String tag = logcatLog.getTag();
                    // Splits long text so each call stays within logcat's per-entry length limit;
                    // for example, 5000 characters print as 0–2048, 2048–4096 and 4096–5000.
                    for (int i = 0; i < log.length(); i += LOG_CHUNK_SIZE) {
                        String subLog = log.substring(i, Math.min(i + LOG_CHUNK_SIZE, log.length()));
                        switch (logcatLog.getLogLevel()) {
                            case VERBOSE:
                                Log.v(tag, subLog);
                                break;
                            case DEBUG:
                                Log.d(tag, subLog);
                                break;
                            case ERROR:
                                Log.e(tag, subLog);
                                break;
                            case INFO:
                                Log.i(tag, subLog);
                                break;
                            case DEVELOP:
                                Log.d("d" + tag, subLog);
                                break;
                            default:
                                Log.v(tag, subLog);
                                break;
                        }
                    }
                }
            }
        });
        logger.start();
    }

    @Override
    public void addLog(NXToyStackTraceInfo stackTraceInfo, final NXToyLogLevel logLevel, final String message, final Object... args) {
        // Messages that NXStringUtil.isNull rejects are dropped before any JSON work or queueing.
        if(!NXStringUtil.isNull(message)) {
            logBuffer.add(new NXToyLogcatLog(logLevel, NXJsonUtil.toJsonString(NXToyLogUtil.parseVarargs(message, args)), stackTraceInfo.getTag()));
        }
    }
}
