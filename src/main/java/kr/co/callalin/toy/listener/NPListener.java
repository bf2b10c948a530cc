package kr.co.callalin.toy.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Receives the result of an SDK call.
 */
public interface NPListener {
    /**
     * Called for failures too; callers here compare errorCode with the SUCCESS code.
     */
    void onResult(NXToyResult result);
}
