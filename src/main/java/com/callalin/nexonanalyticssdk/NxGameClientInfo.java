package com.callalin.nexonanalyticssdk;

import java.util.HashMap;
import java.util.Map;

public class NxGameClientInfo {
    public String serviceId;
    public String mid;
    public String regionDomain;

    /**
     * A new mutable map of the keys every log header carries. An empty mid is left out, so the
     * device makes and keeps a mid of its own instead of storing "" for good.
     */
    public Map<String, Object> info() {
        Map<String, Object> info = new HashMap<>();
        // serviceId is put even when null, so its key is always in the map; only mid may be
        // absent.
        info.put(NxLogInfo.KEY_SERVICE_ID, serviceId);
        if (mid != null && !mid.isEmpty())
            info.put(NxLogInfo.KEY_MID, mid);
        return info;
    }
}
