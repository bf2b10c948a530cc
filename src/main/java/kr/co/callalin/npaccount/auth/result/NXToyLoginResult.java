package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

public class NXToyLoginResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * npSN is a long, and 0 is its default, so an unset result reads as 0, not null.
         */
        public long npSN;
        public String npToken;
        public String umKey;
        /**
         * The terms the account has not agreed yet, when a required one is among them; they must be
         * agreed before the login completes. Null otherwise.
         */
        public List<NXToyTerm> terms;
    }
}
