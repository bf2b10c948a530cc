package com.callalin.nexonanalyticssdk;

/**
 * The scheduler implements this and hands itself to its time-sync worker.
 */
interface NxTimeSyncCallback {
    /**
     * Gets the time-sync answer as text, on the scheduler thread, after the round trip has been
     * added to the init uptime.
     */
    void setUpTimeSyncInfo(String timeInfo);
}
