/*
 * Maps each login type to whether it is connected. The map starts empty rather than null, and it
 * keeps the order in which entries were put.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.LinkedHashMap;
import java.util.Map;

public class NXToySnsConnectionStatusResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /** Whether the session connected each provider's login type. */
        public Map<Integer, Boolean> snsStatus = new LinkedHashMap<>();
    }
}
