/*
 * Immutable pair of a log level and its text. Both are fixed at construction, and nothing here
 * checks them for null.
 */
package com.callalin.core.log.model;

import com.callalin.core.log.constant.NXToyLogLevel;

/**
 * One log line with its level.
 */
public class NXToyLog {

    private final NXToyLogLevel logLevel;
    private final String log;

    public NXToyLog(NXToyLogLevel logLevel, String log) {
        this.logLevel = logLevel;
        this.log = log;
    }

    public NXToyLogLevel getLogLevel() {
        return logLevel;
    }

    public String getLog() {
        return log;
    }
}
