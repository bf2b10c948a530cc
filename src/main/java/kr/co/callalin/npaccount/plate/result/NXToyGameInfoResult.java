/*
 * Answer of the game-info request: the game's name, the company name and a contact string.
 */
package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyGameInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String gameName;
        public String companyName;
        public String contact;
    }
}
