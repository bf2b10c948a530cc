package com.callalin.core.requestpostman.constants;

import com.android.volley.Request;

/**
 * Http method of a request; the value is Volley's method number.
 */
public enum NXToyRequestMethod {
    /**
     * The value goes to Volley's Request constructor as its method number.
     */
    GET(Request.Method.GET),
    POST(Request.Method.POST);

    private final int value;

    NXToyRequestMethod(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
