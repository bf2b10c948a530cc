package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyUserInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * Check errorCode before reading these: npSN and memType both read 0 when unset.
         */
        public long npSN;
        /**
         * The login type of the account.
         */
        public int memType;
        /**
         * The account's id at its login type: an NX ID or e-mail, a provider's user id, a guest's uuid.
         */
        public String userID;
    }
}
