package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The answer of a runtime permission request as the engine bridge hands it on in one result.
 */
public class NXToyRuntimePermissionResultExt extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public int requestCode;
        /**
         * permissions and grantResults are parallel arrays: the grant result at index i belongs to
         * permission i.
         */
        public String[] permissions;
        public int[] grantResults;
    }
}
