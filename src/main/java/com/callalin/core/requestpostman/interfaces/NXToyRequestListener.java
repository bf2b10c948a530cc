package com.callalin.core.requestpostman.interfaces;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Receives the result of a request posted through NXToyRequestPostman, on the main thread.
 */
public interface NXToyRequestListener {
    /**
     * Runs on the main thread, so long work here holds up the UI.
     */
    void onComplete(NXToyResult result);
}
