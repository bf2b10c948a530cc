package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * The entry of the analytics package. Each request goes as a fresh map to the one message-handler
 * thread of the process, where NxLogManager stores it; what is left in a log request's map after
 * the manager has taken its keys becomes the log body.
 */
public class NexonAnalytics {
    private static final String KEY_SUMMARY_TYPE = "summary_type";
    private static final int SUMMARY_FAILED = 1;
    private static final int SUMMARY_REQUESTED = 2;

    /**
     * One instance for the process, made when the class loads.
     */
    private static final NexonAnalytics instance = new NexonAnalytics();

    private Handler msgHandler;

    public static NexonAnalytics getInstance() {
        return instance;
    }

    /**
     * Starts the handler thread on the first call; every call starts a new log key (session) and
     * restarts the scheduler on that thread.
     */
    public synchronized void initialize(Context context, NxGameClientInfo gameClientInfo) {
        // Taken before the setup below, so it marks when initialize was called.
        long createUpTime = SystemClock.elapsedRealtime();
        Context applicationContext = context.getApplicationContext();
        NxSystemInfo.getInstance().initialize(applicationContext);
        NxLogSendWorker.setDomain(gameClientInfo.regionDomain);

        // The method's lock means concurrent first calls start only one thread.
        if (msgHandler == null) {
            NxMsgHandlerThread handlerThread = new NxMsgHandlerThread();
            handlerThread.startAndWait();
            msgHandler = handlerThread.getNxMsgHandler();
        }

        // A fresh map per request, since the handler thread reads it later.
        Map<String, Object> request = new HashMap<>();
        request.put("context", applicationContext);
        request.put(NxLogInfo.KEY_GAMECLIENT_INFO, gameClientInfo.info());
        request.put(NxLogInfo.KEY_CREATE_UP_TIME, createUpTime);
        post(NxMsgHandlerThread.REQUEST_INITIALIZE, request);
    }

    /**
     * Once per funnel stage name on the device: the names stored are loaded at initialize.
     */
    public boolean enqueueFunnelLog(String funnelStageName, Map<String, Object> data) {
        // The funnel name is checked and stored last. A null handler or a missing name leaves it
        // unused.
        if (msgHandler == null || funnelStageName == null || funnelStageName.isEmpty()
                || !NxLogInfo.checkAndSetFunnelName(funnelStageName)) {
            return false;
        }
        Map<String, Object> request = logRequest(NxLogInfo.KEY_MOBILE_FUNNEL, SUMMARY_REQUESTED);
        request.put(NxLogInfo.KEY_FUNNEL_STAGE_NAME, funnelStageName);
        // Data goes in whole under one key, not merged into the request.
        if (data != null)
            request.put(NxLogInfo.KEY_FUNNEL_INFO, data);
        post(NxMsgHandlerThread.REQUEST_LOG, request);
        return true;
    }

    /**
     * The body is read here; one that can't be read is counted as failed, yet the log counts as
     * taken.
     */
    @SuppressWarnings("unchecked")
    public boolean enqueueNxLog(INxLog log) {
        // enqueueLog's answer is dropped. Only whether the handler exists is returned.
        enqueueLog(log.getTypeName(), log.getNxLogBody());
        return msgHandler != null;
    }

    /**
     * A log without a type or a body is only counted as failed in the summary.
     */
    public boolean enqueueLog(String type, Map<String, Object> data) {
        if (msgHandler == null) return false;

        if (type == null || type.isEmpty() || data == null) {
            // A missing type is sent as KEY_NULL_TYPE, and the data is not sent.
            post(NxMsgHandlerThread.REQUEST_LOG, logRequest(type == null || type.isEmpty() ? NxLogInfo.KEY_NULL_TYPE : type, SUMMARY_FAILED));
            return false;
        }
        // The data is copied, so later changes by the caller don't reach the thread. The manager's
        // keys go on top, and a data key with the same name is replaced.
        Map<String, Object> request = new HashMap<>(data);
        request.putAll(logRequest(type, SUMMARY_REQUESTED));
        post(NxMsgHandlerThread.REQUEST_LOG, request);
        return true;
    }

    /**
     * Once per type while the process lives.
     */
    public boolean enqueueLogOnlyOnce(String type, Map<String, Object> data) {
        // The type is marked before enqueueLog runs. A log refused for null data still uses up its
        // once.
        if (msgHandler == null || !NxLogInfo.checkAndSetOnlyOnceType(NxLogInfo.ONLYONCE_PRE_TAG + type)) {
            return false;
        }
        return enqueueLog(type, data);
    }

    public boolean enqueueStageLog(int stage, String comment) {
        if (msgHandler == null) return false;
        // Stage and error logs carry no log type, only their code and comment.
        Map<String, Object> request = request(SUMMARY_REQUESTED);
        request.put(NxLogInfo.KEY_STAGE_CODE, stage);
        if (comment != null)
            request.put(NxLogInfo.KEY_COMMENT, comment);
        post(NxMsgHandlerThread.REQUEST_STAGE_LOG, request);
        return true;
    }

    public boolean enqueueErrorLog(int errorCode, String description) {
        if (msgHandler == null) return false;
        Map<String, Object> request = request(SUMMARY_REQUESTED);
        request.put(NxLogInfo.KEY_ERROR_CODE, errorCode);
        if (description != null)
            request.put(NxLogInfo.KEY_COMMENT, description);
        post(NxMsgHandlerThread.REQUEST_ERROR_LOG, request);
        return true;
    }

    /**
     * The user info is read now: the caller keeps changing the same object.
     */
    public void setUserInfo(NxUserInfo userInfo) {
        if (msgHandler == null) return;
        post(NxMsgHandlerThread.REQUEST_SET_USER, userInfo.info());
    }

    private Map<String, Object> request(int summaryType) {
        Map<String, Object> request = new HashMap<>();
        request.put(KEY_SUMMARY_TYPE, summaryType);
        // Uptime since boot, so changing the wall clock does not move it.
        request.put(NxLogInfo.KEY_CREATE_UP_TIME, SystemClock.elapsedRealtime());
        return request;
    }

    private Map<String, Object> logRequest(String type, int summaryType) {
        Map<String, Object> request = request(summaryType);
        request.put(NxLogInfo.KEY_LOG_TYPE, type);
        return request;
    }

    private void post(int what, Map<String, Object> request) {
        // Every caller checks msgHandler first, so it is set here. Messages to one handler run in
        // the order posted, so initialize is handled before later logs.
        msgHandler.obtainMessage(what, request).sendToTarget();
    }
}
