/*
 * Carries the player statistics answer: the inherited error fields tell whether the call worked,
 * and result.googlePlayerStats holds the figures.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXToyGooglePlayerStats;

public class NXToyGooglePlayerStatsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    /**
     * Error form; googlePlayerStats stays null, since only the error fields are set.
     */
    public NXToyGooglePlayerStatsResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public NXToyGooglePlayerStats googlePlayerStats;
    }
}
