package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

public class NXToySnsTokenListResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    /**
     * tokens starts as an empty list, so with no provider signed in the list is empty, not null.
     */
    public static class ResultSet {
        /** The tokens of the providers signed in now. */
        public List<SnsToken> tokens = new ArrayList<>();
    }

    public static class SnsToken {
        public int snsType;
        /** The provider's KEY_ACCESSTOKEN. */
        public String accessToken;
        /** The provider's KEY_SECRETTOKEN, when it gives one. */
        public String secretToken;
    }
}
