package kr.co.callalin.npaccount.push.result.v1;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * What the engine bridge reports from the push and SMS setting dialog: the on or off answer it
 * came from, and pushStatus 1 (turned on), 0 (turned off) or -1 (neither).
 */
public class NXToyPushStatusResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String createdAt;
        public int status;
        /**
         * Unlike status, which is the server's recorded value, pushStatus is -1 when neither on
         * nor off was chosen.
         */
        public int pushStatus;
    }
}
