package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Given when the web shop hands the game a META link; meta is the link.
 */
public class NXToyWebShopResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * meta stays null unless the shop handed over a META link.
         */
        public String meta;
    }
}
