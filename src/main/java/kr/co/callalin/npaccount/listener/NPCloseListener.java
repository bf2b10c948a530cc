package kr.co.callalin.npaccount.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Hears that a screen of the SDK was closed.
 */
public interface NPCloseListener {
    void onClose(NXToyResult result);
}
