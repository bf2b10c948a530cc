package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToySnsUserInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * snsType tells which provider the id and email came from.
         */
        public int snsType;
        /** The provider's KEY_ID. */
        public String id;
        /** The provider's KEY_EMAIL, when it gives one. */
        public String email;
    }
}
