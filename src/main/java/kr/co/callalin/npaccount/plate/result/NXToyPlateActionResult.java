package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * A plate item handed to the game: its action and value, with the parameters the plate was shown
 * with (JSON).
 */
public class NXToyPlateActionResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String action;
        public String value;
        /**
         * params holds the plate's show parameters as a JSON string; it is not parsed here.
         */
        public String params;
    }
}
