/*
 * Adds a tag string to a log entry; the level and message go to NXToyLog unchanged.
 */
package com.callalin.core.log.model;

import com.callalin.core.log.constant.NXToyLogLevel;

public class NXToyLogcatLog extends NXToyLog {

    private String tag;

    public NXToyLogcatLog(NXToyLogLevel logLevel, String log, String tag) {
        super(logLevel, log);
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
