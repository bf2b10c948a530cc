/*
 * Turns the counted summary info into one periodic log. run pops the accumulated summary map and
 * stamps it with the window from the stored begin time to now, plus the send host and protocol. It
 * then wraps the map with a header and stores it as an "NXLog_SdkSummary" log.
 * initializeSummaryBeginTime sets the start of the window only when none is stored.
 */
package com.callalin.nexonanalyticssdk;

import android.os.SystemClock;

import java.util.Map;

class NxLogSummaryWorker implements Runnable {

	public static boolean initializeSummaryBeginTime() {

		NxLogInfo logInfo = NxLogInfo.getInstance();
		NxDatabase database = NxDatabase.getInstance();

		boolean isInit = false;

		long summaryBeginTime = database.getSummaryBeginTime();

		// Zero means no begin time is stored, and only in that case is one inserted and true
		// returned.
		if (summaryBeginTime == 0) {
			database.insertSummaryBeginTime(logInfo.getCurrentTime());
			isInit = true;
		}
		return isInit;
	}

	public Map<String, Object> createSummaryLogBody() {

		NxLogInfo logInfo = NxLogInfo.getInstance();
		NxDatabase database = NxDatabase.getInstance();

		Map<String, Object> summaryLogList = null;

		Map<String, Object> logList = database.popSummaryInfo();

		// With nothing pending, no log is built and the start of the window stays where it is.
		if (logList == null) {
			return null;
		}

		summaryLogList = logList;

		long beginTime = database.getSummaryBeginTime();
		long currentTime = logInfo.getCurrentTime();

		String beginDateTime = NxUtils.convertToStringTime(beginTime);
		String endDateTime = NxUtils.convertToStringTime(currentTime);

		// The next window starts where this one ends, so consecutive summaries neither overlap nor
		// leave gaps.
		database.updateSummaryBeginTime(currentTime);

		summaryLogList.put("begin-datetime", beginDateTime);
		summaryLogList.put("end-datetime", endDateTime);
		summaryLogList.put("log-server-address", NxLogSendWorker.logSendHostUri);
		summaryLogList.put("log-server-protocol", NxLogSendWorker.logProtocol);

		return summaryLogList;
	}

	@Override
	public void run() {

		NxLogInfo logInfo = NxLogInfo.getInstance();
		NxDatabase database = NxDatabase.getInstance();

		Map<String, Object> summaryBody = null;

		summaryBody = createSummaryLogBody();

		if (summaryBody == null) {
			return;
		}

		NxLogCreator nxLog = new NxLogCreator(logInfo);
		nxLog.createHeaderLog();
		nxLog.addBodyLog("NXLog_SdkSummary", summaryBody);

		String summaryStr = nxLog.toString();

		// Measured from initUpTime, like the logs from NxLogManager.
		long createUpTime = SystemClock.elapsedRealtime() - logInfo.getInitUpTime();

		database.insertLog(summaryStr, logInfo.getCurrentLogKey(), createUpTime, "NXLog_SdkSummary", false);

	}

}
