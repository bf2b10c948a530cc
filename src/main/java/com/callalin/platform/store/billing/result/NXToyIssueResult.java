/*
 * The issue request's answer: its stamp_id, payload and enc_user_id.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyIssueResult extends NXToyResult {
    public String stamp_id;
    public String payload;
    public String enc_user_id;
}
