package com.callalin.nexonanalyticssdk;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counters of the send worker's runs: logs deleted over the storage limit, logs sent, logs left
 * and logs tried in the last batch.
 */
class NxTESTInfos {
    private static final NxTESTInfos instance = new NxTESTInfos();

    /**
     * addAndGet keeps concurrent adds from being lost; the fields below are only ever set whole,
     * so volatile is enough for their readers.
     */
    private final AtomicLong deletedLogCount = new AtomicLong();
    private final AtomicLong sendCompletedLogCount = new AtomicLong();
    private volatile int remainLogCount;
    private volatile int sendTryLogCount;
    private volatile boolean firstSendCompletedFlag;

    static NxTESTInfos getInstance() {
        return instance;
    }

    void addDeletedLogCount(long count) {
        deletedLogCount.addAndGet(count);
    }

    void addSendCompletedLogCount(long count) {
        sendCompletedLogCount.addAndGet(count);
    }

    void setRemainLogCount(int count) {
        remainLogCount = count;
    }

    void setSendTryLogCount(int count) {
        sendTryLogCount = count;
    }

    boolean isFirstSendCompletedFlag() {
        return firstSendCompletedFlag;
    }

    void setFirstSendCompletedFlag(boolean flag) {
        firstSendCompletedFlag = flag;
    }
}
