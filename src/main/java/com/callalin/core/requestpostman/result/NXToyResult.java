/*
 * Carries the outcome of every SDK call. Subclasses add their payload as public fields, which
 * toMap picks up.
 */
package com.callalin.core.requestpostman.result;

import com.callalin.core.util.NXJsonUtil;

/**
 * Result of every request and call of the SDK. errorCode 0 is success.
 */
public class NXToyResult extends NXClassInfo {
    public int errorCode;
    public String errorText;
    public String errorDetail;
    public int requestTag;

    /**
     * A result built this way has errorCode 0, which counts as success, and requestTag 0, which no
     * NXToyRequestTag uses.
     */
    public NXToyResult() {
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        this(errorCode, errorText, errorDetail);
        this.requestTag = requestTag;
    }

    @Override
    public String toString() {
        // Prints the object as JSON.
        return NXJsonUtil.toJsonString(this);
    }
}
