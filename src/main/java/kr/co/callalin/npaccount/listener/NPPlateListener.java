package kr.co.callalin.npaccount.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Hears the plate items that the plate hands to the game.
 */
public interface NPPlateListener {
    /**
     * Expect an NXToyPlateActionResult, the result of a plate item handed to the game.
     */
    void onActionPerformedResult(NXToyResult result);
}
