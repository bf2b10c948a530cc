/*
 * Fetches time-sync text from a configuration endpoint built from protocol, domain and service id,
 * and times the request with the monotonic uptime clock. On a non-empty reply it adds the
 * round-trip delay to the stored init uptime and then passes the reply to the callback. The
 * summary begin time is reset after each attempt that throws nothing. Domain and protocol setters
 * must be called before `run` so that they affect the URL.
 */
package com.callalin.nexonanalyticssdk;

import android.os.SystemClock;

/*package*/ class NxTimeSyncWorker implements Runnable {

    private NxTimeSyncCallback timeSyncCallback;
    private String timeURLFormat = "%s://%s/v2/configurations/na_time_sync?key-path=%s";
    private String timeProtocol = "https";
    private String timeDomain = "config.telemetry.example";

    public NxTimeSyncWorker(final NxTimeSyncCallback callback) {
        this.timeSyncCallback = callback;
    }

    /**
     * Removes every occurrence of the first scheme prefix found, so only the host (plus any path)
     * is substituted into the second slot of `timeURLFormat`.
     */
    public void setTimeDomain(String domain) {
        if (domain.contains("http://"))
            domain = domain.replace("http://", "");
        else if (domain.contains("https://"))
            domain = domain.replace("https://", "");

        this.timeDomain = domain;
    }

    /**
     * Only exact lowercase "http" or "https" is accepted; anything else is ignored and the
     * previous protocol kept.
     */
    public void setTimeProtocol(String protocol) {
        if (protocol.equals("http") || protocol.equals("https"))
            this.timeProtocol = protocol;
    }

    @Override
    public void run() {

        NxLogInfo logInfo = NxLogInfo.getInstance();
        NxNetwork network = NxNetwork.getInstance();
        // The "serviceid" entry from the client info map becomes the key-path query value; the
        // cast fails if that entry is not a String.
        String serviceId = (String)logInfo.getGameClientInfo().get("serviceid");
        try {
            long startSyncUpTime = SystemClock.elapsedRealtime();
            String timeInfo = network.getInfo(String.format(timeURLFormat, timeProtocol, timeDomain, serviceId));
            long endSyncUpTime = SystemClock.elapsedRealtime();

            if (timeInfo != null && !timeInfo.isEmpty()) {
                // Example: start 10,000 ms and end 10,250 ms give 250 ms, which is added to the
                // stored init uptime before the callback gets the reply.
                long syncArriveTime = endSyncUpTime - startSyncUpTime;
                long syncInitUpTime = logInfo.getInitUpTime() + syncArriveTime;

                logInfo.setInitUpTime(syncInitUpTime);

                timeSyncCallback.setUpTimeSyncInfo(timeInfo);
            }

            // Runs even after a null or empty reply, but is skipped if the request or callback
            // throws.
            NxLogSummaryWorker.initializeSummaryBeginTime();

        } catch (Exception e) {
            NxLogcat.e("Error : " + e.getMessage());
        }
    }
}
