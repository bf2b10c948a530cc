/*
 * Holds the list of Facebook permissions that the user has granted the app.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

public class NXToyFacebookPermissionResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /** Every permission the user has granted the app. */
        public List<String> grantedPermissions = new ArrayList<>();
    }
}
