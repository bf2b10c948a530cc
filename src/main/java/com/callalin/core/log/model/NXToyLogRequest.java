package com.callalin.core.log.model;

import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;

/**
 * A log waiting to be sent to the log server, with the request that sends it.
 */
public class NXToyLogRequest {

    /**
     * Plain fields. Set them before this object passes to another thread.
     */
    private NXToyByteArrayRequest byteArrayRequest;
    private NXToyLog toyLog;
    // flipped on a Volley thread
    private volatile boolean sentLog;

    public NXToyByteArrayRequest getByteArrayRequest() {
        return byteArrayRequest;
    }

    public void setByteArrayRequest(NXToyByteArrayRequest byteArrayRequest) {
        this.byteArrayRequest = byteArrayRequest;
    }

    public NXToyLog getToyLog() {
        return toyLog;
    }

    public void setToyLog(NXToyLog toyLog) {
        this.toyLog = toyLog;
    }

    public boolean isSentLog() {
        return sentLog;
    }

    public void setSentLog(boolean sentLog) {
        this.sentLog = sentLog;
    }
}
