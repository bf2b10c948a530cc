package com.callalin.core.log.constant;

/**
 * Log levels, ordered by value as android.util.Log orders them; the developer logs come lowest.
 */
public enum NXToyLogLevel {
    /**
     * DEVELOP sits below VERBOSE, so it is the lowest level.
     */
    DEVELOP(1),
    VERBOSE(2),
    DEBUG(3),
    INFO(4),
    /**
     * 6, as Log.ERROR. No constant holds 5.
     */
    ERROR(6);

    private final int value;

    NXToyLogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
