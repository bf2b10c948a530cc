/*
 * Base type of a log destination: each subclass decides what addLog does with the level, the
 * caller's stack position, the message and its args.
 */
package com.callalin.core.log.logger;

import com.callalin.core.log.constant.NXToyLogLevel;
import com.callalin.core.log.model.NXToyStackTraceInfo;

/**
 * A destination of the SDK's logs.
 */
public abstract class NXToyLogger {
    public abstract void addLog(NXToyStackTraceInfo stackTraceInfo, NXToyLogLevel logLevel, String message, Object... args);
}
