/*
 * Answer of a migration call; result holds the npsn number and the npToken string it returns.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyMigrationResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public long npsn;
        public String npToken;
    }
}
