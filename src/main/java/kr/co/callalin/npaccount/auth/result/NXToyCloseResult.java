package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Given when a board screen closes; screenName names the screen.
 */
public class NXToyCloseResult extends NXToyResult {
    /**
     * A plain field, not under result; null when no screen name is set.
     */
    public String screenName;
}
