package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

/**
 * URL of a server that is not configured: an empty string.
 */
public class NXPEmptyServerURL extends NXPServerURL {

    @NonNull
    @Override
    public Environment getEnvironment() {
        // The environment is the default one, since no configured server gives one.
        return NXPServerURL.getDefaultEnvironment();
    }

    @NonNull
    @Override
    public String getUrl() {
        return "";
    }
}
