/*
 * Answer of the npToken request: NXToyResult's error fields plus result.npToken.
 */
package com.callalin.core.requestpostman.result;

public class NXToyCreateTokenResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String npToken;
    }
}
