package com.callalin.nexonanalyticssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the workers: the time sync once at start, then the send and summary workers periodically,
 * and the send worker at once when many logs are waiting.
 */
class NxScheduler implements NxTimeSyncCallback {
    private static final long SEND_PERIOD_SECONDS = 60;
    private static final long SUMMARY_PERIOD_SECONDS = 600;
    private static final int SEND_NOW_LOG_COUNT = 100;

    // One thread, shared by every instance: the workers share NxDatabase's builders and NxUtils'
    // date formats, and the tasks of an earlier initialize are the ones cancelAll must reach.
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Guarded by its own lock; each startAll adds three futures and cancelAll cancels and drops
     * them all.
     */
    private static final List<Future<?>> tasks = new ArrayList<>();

    private final NxLogSendWorker sendWorker = new NxLogSendWorker();
    private final NxTimeSyncWorker timeSyncWorker = new NxTimeSyncWorker(this);
    private NxStateCallback stateCallback;

    NxScheduler(Context context) {
    }

    void setStateCallback(NxStateCallback callback) {
        stateCallback = callback;
    }

    void startAll() {
        synchronized (tasks) {
            // Submitted first, so on the single thread the time sync runs before any send or
            // summary run.
            tasks.add(executor.submit(timeSyncWorker));
            // Fixed delay counts from the end of one run, so a slow send pushes the next back
            // instead of piling runs up; the first send comes 60 seconds after start.
            tasks.add(executor.scheduleWithFixedDelay(caught(sendWorker), SEND_PERIOD_SECONDS, SEND_PERIOD_SECONDS, TimeUnit.SECONDS));
            tasks.add(executor.scheduleWithFixedDelay(caught(new NxLogSummaryWorker()), SUMMARY_PERIOD_SECONDS, SUMMARY_PERIOD_SECONDS, TimeUnit.SECONDS));
        }
    }

    void cancelAll() {
        synchronized (tasks) {
            for (Future<?> task : tasks) {
                // false lets a run already under way finish; only the runs not yet started are
                // dropped.
                task.cancel(false);
            }
            tasks.clear();
        }
    }

    /**
     * Called before each log is stored: with a full batch waiting, the send worker runs now on the
     * scheduler thread.
     */
    void executeLogSenderInOverCounter() {
        // At 100 stored logs or more, each new log queues another send run, and the queued runs
        // wait behind the current one on the single thread.
        if (NxDatabase.getInstance().getLogCount() >= SEND_NOW_LOG_COUNT) {
            executor.execute(caught(sendWorker));
        }
    }

    /**
     * A key missing from the map keeps its current setting; values must be String or Integer as
     * cast, or the call throws ClassCastException.
     */
    void setUpConfigInfo_TEST(Map<String, Object> configInfo) {
        if (configInfo == null) return;
        if (configInfo.containsKey("logDomain")) NxLogSendWorker.setDomain((String) configInfo.get("logDomain"));
        if (configInfo.containsKey("logProtocol")) NxLogSendWorker.setProtocol((String) configInfo.get("logProtocol"));
        if (configInfo.containsKey("sendLimitCount")) sendWorker.setSendLimitCount((Integer) configInfo.get("sendLimitCount"));
        if (configInfo.containsKey("retryDelayTime")) sendWorker.setRetryDelayTime((Integer) configInfo.get("retryDelayTime"));
        if (configInfo.containsKey("storageLimitCount")) NxDatabase.getInstance().setStorageLimitCount((Integer) configInfo.get("storageLimitCount"));
        if (configInfo.containsKey("timeDomain")) timeSyncWorker.setTimeDomain((String) configInfo.get("timeDomain"));
        if (configInfo.containsKey("timeProtocol")) timeSyncWorker.setTimeProtocol((String) configInfo.get("timeProtocol"));
    }

    /**
     * The answer is JSON with the server's time as "time" (yyyy-MM-dd HH:mm:ss.SSS). It becomes
     * the base time of the current log key, whose logs then go out as synced; an answer without a
     * readable time leaves the device clock.
     */
    @Override
    public void setUpTimeSyncInfo(String timeInfo) {
        try {
            Map<String, Object> info = NxUtils.fromJson(timeInfo);
            long serverTime = NxUtils.convertToLongSyncTime((String) info.get("time"));
            NxDatabase.getInstance().updateBaseTimeAndTimeSync(serverTime, 1, NxLogInfo.getInstance().getCurrentLogKey());
        } catch (RuntimeException e) {
            NxLogcat.e("setUpTimeSyncInfo : " + e.getMessage());
        }
    }

    /**
     * A periodic task that throws is never run again, so a failed run is logged and the next one
     * still comes.
     */
    private static Runnable caught(final Runnable worker) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    worker.run();
                } catch (RuntimeException e) {
                    NxLogcat.e("worker : " + e.getMessage());
                }
            }
        };
    }
}
