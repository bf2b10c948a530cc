package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyDeferredAppLinkResult extends NXToyResult {
    /**
     * result starts non-null, so targetUrl can be read without a null check on result.
     */
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /** The link that brought the user to install the app, or null when there is none. */
        public String targetUrl;
    }
}
