/*
 * Holds optional user identifiers and turns them into a new map with lowercase keys, leaving out
 * npsn when null or zero and each string when null or empty, so an empty object gives an empty
 * map.
 */
package com.callalin.nexonanalyticssdk;

import java.util.HashMap;
import java.util.Map;

public class NxUserInfo {
    public Long npsn;
    public String sessionId;
    public String accountNo;
    public String umk;

    public Map<String, Object> info() {
        Map<String,Object> info = new HashMap<>();

        if(npsn != null && npsn != 0L)
            info.put("npsn", npsn);

        if(sessionId != null && !sessionId.isEmpty())
            info.put("sessionid", sessionId);

        if(accountNo != null && !accountNo.isEmpty())
            info.put("accountno", accountNo);

        if(umk != null && !umk.isEmpty())
            info.put("umk", umk);

        return info;
    }
}
