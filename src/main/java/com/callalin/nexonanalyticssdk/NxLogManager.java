/*
 * Handles request maps for the message thread. initialize wires up the database, scheduler,
 * network and NxLogInfo. Each enqueue method removes control keys from the request, records a
 * summary count, and, unless the summary type is 1, builds a log with NxLogCreator and stores it
 * under the current log key. The entries left in a request become the log body. initialize must
 * come first, because the other methods use the fields it sets.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.os.SystemClock;

import java.util.Map;

class NxLogManager {
	private NxLogInfo logInfo;
	private NxDatabase database;
	private NxScheduler scheduler;
	private NxLogCreator logCreator;

	/**
	 * Deletes the "nxlog" database and then initializes normally. context is read with get so that
	 * initialize can still remove it, and configInfo is removed so that it stays out of the log
	 * body.
	 */
	void initialize_TEST(Map<String, Object> unprocessedReq) {
		Context context = (Context)unprocessedReq.get("context");
		Map<String, Object> configInfo = (Map<String, Object>)unprocessedReq.remove("configInfo");

		context.deleteDatabase("nxlog");

		initialize(unprocessedReq);
		scheduler.setUpConfigInfo_TEST(configInfo);
	}

	void initialize(Map<String, Object> unprocessedReq) {
		NxLogcat.i("initialize Mode is handling ");

		// These removals strip control entries so that what is left becomes the initialize log
		// body. A missing create-uptime entry throws a NullPointerException when the long is
		// unboxed.
		Context context = (Context)unprocessedReq.remove("context");
		Map<String, Object> reqInfo = (Map<String, Object>)unprocessedReq.remove(NxLogInfo.KEY_GAMECLIENT_INFO);
		long createUpTime = (long)unprocessedReq.remove(NxLogInfo.KEY_CREATE_UP_TIME);
		NxStateCallback nxStateCallback = (NxStateCallback) unprocessedReq.remove("NxStateCallback");

		logInfo = NxLogInfo.getInstance();
		NxDatabase.create(context);
		database = NxDatabase.getInstance();
		database.loadFunnelNames();
		scheduler = new NxScheduler(context);

		NxNetwork network = NxNetwork.getInstance();

		logCreator = new NxLogCreator(logInfo);
		network.initialize();
		// This must run before enqueueCoreLog below, because headers need the sequence counter and
		// identifiers that it sets.
		logInfo.initialize(context, reqInfo);

		scheduler.setStateCallback(nxStateCallback);

		database.insertBaseTime(System.currentTimeMillis());
		long logKey = database.getLatestLogKey();
		logInfo.setInitUpTime(createUpTime);
		// getCurrentTime later uses this key to look up its base time and adds the time elapsed
		// since createUpTime.
		logInfo.setCurrentLogKey(logKey);


		Map<String, Object> initLogInfo = unprocessedReq;
		initLogInfo.put("moduleVersion", NxLogInfo.VALUE_NEXON_ANALYTICS_SDK_VERSION);

		// The stored uptime becomes the setup time measured from the request's createUpTime. For
		// example, a request at 1000 with this call at 1250 stores 250.
		createUpTime = SystemClock.elapsedRealtime();
		enqueueCoreLog(createUpTime, NxLogInfo.KEY_INITIALIZE_TYPE, initLogInfo, false);

		scheduler.cancelAll();
		scheduler.startAll();
	}

	void enqueueStageLog(Map<String, Object> unprocessedReq) {
		// The count is recorded under "stability" for every summary type. Type 1 stops here, so
		// only the count is kept.
		int summaryType = (int) unprocessedReq.remove("summary_type");
		database.insertSummaryInfo(NxLogInfo.KEY_STABILITY_TYPE, summaryType);

		if (summaryType != 1) {
			long createUpTime = (long) unprocessedReq.remove(NxLogInfo.KEY_CREATE_UP_TIME);
			int stageCode = (int) unprocessedReq.remove(NxLogInfo.KEY_STAGE_CODE);
			String comment = (String) unprocessedReq.remove(NxLogInfo.KEY_COMMENT);
			unprocessedReq.put(NxLogInfo.KEY_STAGE_CODE, stageCode);
			// The log carries the old previous stage, then the new stage replaces it. Stages 1
			// then 2 give a second log with stage 2 and prevStage 1.
			unprocessedReq.put(NxLogInfo.KEY_PREV_STAGE_CODE, logInfo.getPrevStage());
			unprocessedReq.put(NxLogInfo.KEY_ERROR_CODE, NxLogInfo.VALUE_STAGE_INVALID_CODE);
			if(comment != null)
				unprocessedReq.put(NxLogInfo.KEY_COMMENT, comment);

			logInfo.setPrevStage(stageCode);

			enqueueCoreLog(createUpTime, NxLogInfo.KEY_STABILITY_TYPE, unprocessedReq, true);
		}
	}

	void enqueueErrorLog(Map<String, Object> unprocessedReq) {
		int summaryType = (int) unprocessedReq.remove("summary_type");
		database.insertSummaryInfo(NxLogInfo.KEY_STABILITY_TYPE, summaryType);

		if (summaryType != 1) {
			long createUpTime = (long) unprocessedReq.remove(NxLogInfo.KEY_CREATE_UP_TIME);
			int errorCode = (int) unprocessedReq.remove(NxLogInfo.KEY_ERROR_CODE);
			String comment = (String) unprocessedReq.remove(NxLogInfo.KEY_COMMENT);
			// An error log reports the last stage as its stage, uses -9999 as the previous stage,
			// and leaves prevStage unchanged.
			unprocessedReq.put(NxLogInfo.KEY_STAGE_CODE, logInfo.getPrevStage());
			unprocessedReq.put(NxLogInfo.KEY_PREV_STAGE_CODE, NxLogInfo.VALUE_STAGE_INVALID_CODE);
			unprocessedReq.put(NxLogInfo.KEY_ERROR_CODE, errorCode);
			if(comment != null)
				unprocessedReq.put(NxLogInfo.KEY_COMMENT, comment);

			enqueueCoreLog(createUpTime, NxLogInfo.KEY_STABILITY_TYPE, unprocessedReq, true);
		}
	}

	void enqueueLog(Map<String, Object> unprocessedReq) {
		String logType = (String) unprocessedReq.remove(NxLogInfo.KEY_LOG_TYPE);
		int summaryType = (int) unprocessedReq.remove("summary_type");
		database.insertSummaryInfo(logType, summaryType);

		if (summaryType != 1) {
			long createUpTime = (long) unprocessedReq.remove(NxLogInfo.KEY_CREATE_UP_TIME);

			// Funnel logs are filled with app and device info, and their stage name is stored in
			// the database.
			if(logType.equals(NxLogInfo.KEY_MOBILE_FUNNEL)) {
				NxSystemInfo systemInfo = NxSystemInfo.getInstance();
				Map<String, Object> bodyWithAppInfo = systemInfo.fillAppInfo(unprocessedReq);
				Map<String, Object> bodyWithDeviceInfo = systemInfo.fillDeviceInfo(bodyWithAppInfo);
				unprocessedReq = bodyWithDeviceInfo;

				String funnelName = (String) unprocessedReq.get(NxLogInfo.KEY_FUNNEL_STAGE_NAME);
				database.insertFunnelName(funnelName);
			}
			enqueueCoreLog(createUpTime, logType, unprocessedReq, true);
		}
	}

	private void enqueueCoreLog(long createUpTime, String logType, Map<String, Object> processedReq, boolean isNxLogType) {
		NxLogCreator logCreator = this.logCreator;
		logCreator.createHeaderLog();
		logCreator.addBodyLog(logType, processedReq);
		// The stored uptime is measured from initUpTime, like every other log.
		createUpTime = createUpTime - logInfo.getInitUpTime();
		scheduler.executeLogSenderInOverCounter();
		database.insertLog(logCreator.toString(), logInfo.getCurrentLogKey(), createUpTime, logType, isNxLogType);
	}

	void setUserInfo(Map<String, Object> unprocessedReq) {
		logInfo.setUserInfo(unprocessedReq);
	}
}
