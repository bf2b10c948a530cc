/*
 * Builds one log record as a map: a header with a sequence number, a session id, placeholder date
 * and time-sync values, device identifiers, and the game-client and user fields, followed by a
 * body nested under its type. createHeaderLog must run before addBodyLog, because it replaces the
 * map that the body is added to. toString serializes whatever map is current.
 */
package com.callalin.nexonanalyticssdk;

import java.util.HashMap;
import java.util.Map;

class NxLogCreator {
	private Map<String, Object> log;
	private NxLogInfo logInfo;

	public NxLogCreator(NxLogInfo logInfo) {
		this.logInfo = logInfo;
	}

	public Map<String, Object> createHeaderLog() {
		// Each call starts a new map, so one creator can be reused for many logs, and a map
		// returned by an earlier call is not touched afterwards.
		log = new HashMap<>();

		// Every header uses up one sequence number, because getSequenceNo increments before it
		// returns.
		log.put(NxLogInfo.KEY_SEQUENCE_NO, logInfo.getSequenceNo());
		// Current log key plus 10000 with an N prefix, so key 5 gives "N10005".
		log.put(NxLogInfo.KEY_SESSION_ID, String.format("N%d", (logInfo.getCurrentLogKey() + 10000)));
		log.put(NxLogInfo.KEY_CREATE_DATE, NxLogInfo.VALUE_DEFAULT_CREATE_DATE);
		log.put(NxLogInfo.KEY_TIME_SYNC, NxLogInfo.VALUE_DEFAULT_TIME_SYNC);
		log.put(NxLogInfo.KEY_CLIENT_IP_ADDRESS, logInfo.getClientIPAddress());
		log.put(NxLogInfo.KEY_CURRENT_STEP, NxLogInfo.VALUE_EXECUTION_STAGE);
		log.put(NxLogInfo.KEY_UUID2, logInfo.getUuid2());
		log.put(NxLogInfo.KEY_ADID, logInfo.getAdid());
		log.put(NxLogInfo.KEY_VERSION, NxLogInfo.VALUE_NXLOG_VERSION);
		// putAll runs after the fixed entries, so a game-client or user entry with the same key
		// name replaces the header value.
		log.putAll(logInfo.getGameClientInfo());

		Map<String, Object> userInfo;
		if ((userInfo = logInfo.getUserInfo()) != null) {
			log.putAll(userInfo);
		}

		return log;
	}

	public boolean addBodyLog(String type, Map<String, Object> bodyInfo) {
		// A missing type or body leaves the map unchanged and reports false.
		if (type == null || type.isEmpty() || bodyInfo == null) {
			return false;
		}
		log.put(NxLogInfo.KEY_LOG_TYPE, type);
		log.put(type, bodyInfo);
		return true;
	}

	public Map<String, Object> getLog() {
		return log;
	}

	@Override
	public String toString() {
		return NxUtils.convertMapToString(log);
	}
}
