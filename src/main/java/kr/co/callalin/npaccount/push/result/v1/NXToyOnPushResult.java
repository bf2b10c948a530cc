package kr.co.callalin.npaccount.push.result.v1;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The Push server's answer to turning push on (push service v1).
 */
public class NXToyOnPushResult extends NXToyResult {
    /**
     * Starts as an empty ResultSet, so before the answer fills it, createdAt reads null and status
     * reads 0.
     */
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * When the server recorded the choice.
         */
        public String createdAt;
        /**
         * The push status now recorded: 1 on, 0 off.
         */
        public int status;
    }
}
