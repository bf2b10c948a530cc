package com.callalin.nexonanalyticssdk;

import java.util.List;

/**
 * Sends stored logs one log key at a time, oldest first, until the table is empty, the current key
 * is drained, or a send fails.
 */
class NxLogSendWorker implements Runnable {
	public static int retryDelayTime = 500;
	private int sendLimitCount = 100;
	private long curLogKey = 0;
	private String logSendURLFormat = "%s://%s/client.all";
	public static String logProtocol = "https";
	public static String logSendHostUri = "logs.collector.example";

	public static void setDomain(String newDomain) {
		if (newDomain != null && !newDomain.isEmpty()) {

			if(newDomain.contains("http://")) {
				newDomain = newDomain.replace("http://", "");
				setProtocol("http");
			}
			else if(newDomain.contains("https://")) {
				newDomain = newDomain.replace("https://", "");
				setProtocol("https");
			}

			NxLogSendWorker.logSendHostUri = newDomain;
		}
	}

	public static void setProtocol(String newProtocol) {
		if (newProtocol != null && !newProtocol.isEmpty()) {
			if(newProtocol.equals("http") || newProtocol.equals("https"))
				NxLogSendWorker.logProtocol = newProtocol;

		}
	}

	public void setSendLimitCount(int newCount) {
		// Zero is ignored so the send batch can never be empty; negative values are accepted as
		// is.
		if (newCount != 0) sendLimitCount = newCount;
	}

	public void setRetryDelayTime(Integer newTime) {
		if (newTime != null) retryDelayTime = newTime;
	}

	public void run() {

		NxLogInfo logInfo = NxLogInfo.getInstance();
		NxDatabase database = NxDatabase.getInstance();
		NxNetwork network = NxNetwork.getInstance();
		NxTESTInfos testInfos = NxTESTInfos.getInstance();

		long deletedLogCount;
		long sendOkLogCount;

		// 단계 1. 하나의 로그 키를 선택(오래된 것 순서대로).
		long logKey = 0;
		curLogKey = logInfo.getCurrentLogKey();

		while (true) {
			if (logKey == 0) logKey = database.getOldestLogKey();

			// 0-1. DB 에 저장된 로그 갯수가 저장 한도 초과일 경우 지움
			int logCount = database.getLogCount();
			int storageLimitCount = database.getStorageLimitCount();
			if (logCount == 0) break;

			// Over the limit, the surplus is recorded as summary type 4 and deleted.
			if (logCount > storageLimitCount) {
				int deleteLimitCount = logCount - storageLimitCount;

				List<Object[]> deletedLogList = database.selectLogToDelete(deleteLimitCount);

				database.insertBulkSummaryInfo(deletedLogList, 4);
				deletedLogCount = database.deleteLog(deletedLogList);
				NxLogcat.d("NxLogCreator is Deleted! NxLogCreator is only remained until " + storageLimitCount);
				testInfos.addDeletedLogCount(deletedLogCount);
				logCount = storageLimitCount;
			}
			testInfos.setRemainLogCount(logCount);

			// 단계 2. 하나의 키에 해당되는 모든 로그를 데이터베이스로부터 가져오기.
			int loadedLogCount = database.loadNxLogInfo(logKey, sendLimitCount);
			testInfos.setSendTryLogCount(loadedLogCount);

			// An empty older key is deleted and the next oldest is tried; the current key is kept
			// even when empty so new logs can use it.
			if (loadedLogCount == 0) {
				// 현재 로그 키를 선택한 경우이고, 실제 데이터 갯수가 0인 경우는 그냥 지나감.
				if(curLogKey != logKey) {
					database.deleteLogKey(logKey);
					logKey = 0;
					continue;
				}
				break;
			}

			// 단계 3. Bulk 로그 만들기.
			String bulkLog = database.getBulkLog();

			// 단계 4. Bulk 로그 보내기.
			String logSendUrlToString = String.format(logSendURLFormat, logProtocol, logSendHostUri);
			NxLogcat.i("sending Address : " + logSendUrlToString);
			boolean sendOk = network.postNxLog(bulkLog, logSendUrlToString);

			// 단계 5. 데이터베이스에 저장된 로그 테이블에서 레코드 삭제.
			if (sendOk) {
				// 단계 5-1. 전송된 로그에 대한 정보를 저장함
				List<String> sendLogList = database.getBulkNxLogType();
				database.insertBulkSummaryInfo(sendLogList, 3);
				NxLogcat.d("Log send Ok! So Transmitted Logs Delete!");

				String idList = database.getLogIds();
				sendOkLogCount = database.deleteLog(idList);
				logCount = database.getLogCount();
				testInfos.addSendCompletedLogCount(sendOkLogCount);
				testInfos.setRemainLogCount(logCount);
				if(!testInfos.isFirstSendCompletedFlag()) {
					testInfos.setFirstSendCompletedFlag(true);
				}
				// After a successful send the same key is loaded again, since it may hold more
				// than one batch.
				continue;

			} else {
				// 네트워크 이슈가 있거나, 기타 이유로 전송이 불 가능한 상황
				if(!testInfos.isFirstSendCompletedFlag()) {
					testInfos.setFirstSendCompletedFlag(true);
				}
				try {
					// A failed send waits retryDelayTime milliseconds once, then ends the run
					// instead of retrying in a loop.
					Thread.sleep(retryDelayTime);
				} catch (InterruptedException e) {
					NxLogcat.e("Interrupt Exception : " + e.getMessage());
				}
				break;
			}
		}
	}
}
