/*
 * Keeps process-wide logging state in a single enum instance. It holds the key names and fixed
 * values for log fields, the identifiers loaded by initialize, the last funnel stage, the current
 * log key and the uptime base. Static sets record which funnel names and once-only types have
 * already been seen. initialize must run before getSequenceNo, because the counter is null until
 * then. getCurrentTime combines the base time that NxDatabase stores for the current log key with
 * the elapsed uptime.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

enum NxLogInfo {
	INSTANCE;

	// NextonAnalyticSDK Data Key Id 값
	public static final String VALUE_NEXON_ANALYTICS_SDK_VERSION = "2.1.3.0";
	public static final String KEY_SEQUENCE_NO = "sequenceno";
	public static final String KEY_SESSION_ID = "sessionid";
	public static final String KEY_CREATE_DATE = "createdate";
	public static final String VALUE_DEFAULT_CREATE_DATE = "YYYY-MM-DDTHH:MM:SS.SSSZ";

	public static final String KEY_TIME_SYNC = "timesync";
	public static final String VALUE_DEFAULT_TIME_SYNC = "XXXXX";

	public static final String KEY_CLIENT_IP_ADDRESS = "ipaddress";
	public static final String KEY_CURRENT_STEP = "currentstep";
	/**
	 * Written as currentstep in every header that NxLogCreator builds.
	 */
	public static final int VALUE_EXECUTION_STAGE = 4;
	public static final String KEY_UUID2 = "uuid2";
	public static final String KEY_ADID = "adid";
	public static final String KEY_VERSION = "version";
	public static final String VALUE_NXLOG_VERSION = "1.0.0";
	public static final String VALUE_DEFAULT_TYPE = "log";

	public static final String KEY_LOG_TYPE = "type";
	public static final String KEY_NULL_TYPE = "null_type";
	public static final String KEY_STABILITY_TYPE = "stability";
	public static final String KEY_INITIALIZE_TYPE = "initialize";
	public static final String KEY_SERVICE_ID = "serviceid";
	public static final String KEY_CREATE_UP_TIME = "createUpTime";
	public static final String KEY_STAGE_CODE = "stage";
	public static final String KEY_PREV_STAGE_CODE = "prevStage";
	public static final String KEY_FUNNEL_STAGE_NAME = "funnelstagename";
	public static final String KEY_FUNNEL_INFO = "funnelinfo";
	public static final String KEY_ERROR_CODE = "errorCode";
	public static final String KEY_COMMENT = "comment";
	public static final String KEY_GAMECLIENT_INFO = "gameclientInfo";
	/**
	 * Used as the error code of stage logs and as the previous stage of error logs.
	 */
	public static final int VALUE_STAGE_INVALID_CODE = -9999;
	public static final String KEY_MID = "mid";
	public static final String KEY_UMK = "umk";
	public static final String KEY_ACCOUNTNO = "accountno";
	public static final String KEY_NPSN = "npsn";
	public static final String KEY_MOBILE_FUNNEL = "Mobile_Funnel";

	public static final String ONLYONCE_PRE_TAG = "OncePerKeyLog_";
	/**
	 * Both sets last for the life of the process, and add returns false for a name that is already
	 * present.
	 */
	private static Set<String> onceTypeContainer = new HashSet<String>();
	private static Set<String> funnelNameContainer = new HashSet<String>();
	private Map<String, Object> userInfo;
	private Map<String, Object> gameClientInfo;
	private NxSharedPreference sharedPreference;

	private String mid;
	private String adid;
	private String clientIPAddress;
	private String uuid2;
	/**
	 * The previous stage stays -3 until the first stage log sets it.
	 */
	private int prevStage = -3; // 단계(Funnel Stage)가 아닌 값
	private long currentLogKey;
	private long initUpTime;

	/**
	 * Stays null until initialize creates it.
	 */
	private AtomicLong sequenceNo = null;

	public static NxLogInfo getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context, Map<String, Object> reqInfo) {
		// The caller's map is changed in place: its mid is replaced by the device mid, and the
		// same map becomes gameClientInfo, whose entries are merged into every header.
		String gcMid = (String) reqInfo.get(NxLogInfo.KEY_MID);
		String deviceMid = midForDevice(context, gcMid);
		reqInfo.put(NxLogInfo.KEY_MID, deviceMid);
		this.mid = deviceMid;

		this.gameClientInfo = reqInfo;

		uuid2 = NxUtils.loadMachineId(context);
		clientIPAddress = NxUtils.loadLocalIpV4Address();

		// If any of the three caught exceptions occurs, adid keeps its old value (null on the
		// first run) and initialization goes on.
		try {
			final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			adid = adInfo.getId();
		} catch (GooglePlayServicesNotAvailableException e) {
			NxLogcat.e("loadAppInfo GooglePlayServicesNotAvailableException : " + e.getMessage());
		} catch (GooglePlayServicesRepairableException e) {
			NxLogcat.e("loadAppInfo GooglePlayServicesRepairableException : " + e.getMessage());
		} catch (IOException e) {
			NxLogcat.e("loadAppInfo IOException : " + e.getMessage());
		}
		// The counter is reset on every initialize, so the first header afterwards gets sequence
		// number 1.
		if (sequenceNo == null) sequenceNo = new AtomicLong(0);
		sequenceNo.set(0);
	}

	public String midForDevice(Context context, String gcMid) {
		String deviceMid;
		String newMid;

		sharedPreference = new NxSharedPreference();
		String storedMid = sharedPreference.getUuidInNxPreference(context);

		// "isNotExist" marks an empty preference. The first time, the game client's mid is stored,
		// or a generated UUID if that mid is null. Later runs return the stored value and ignore
		// gcMid.
		if (storedMid.equals("isNotExist")) {
			if(gcMid != null) {
				NxLogcat.d("UUID is not exist In preference!");
				newMid = gcMid;
			}
			else {
				newMid = NxUtils.generateUUID();
			}
			sharedPreference.setDataInNxPreference(context, KEY_MID, newMid);
			deviceMid = newMid;
		}
		else
			deviceMid = storedMid;

		return deviceMid;
	}

	/**
	 * Synchronized, and true only the first time a name is added, so callers can act once for each
	 * funnel name.
	 */
	public static synchronized boolean checkAndSetFunnelName(String funnelName) {
		return funnelNameContainer.add(funnelName);
	}

	public static boolean checkAndSetOnlyOnceType(String type) {
		return onceTypeContainer.add(type);
	}

	public void setPrevStage(int stage) {
		prevStage = stage;
	}

	public int getPrevStage() {
		return prevStage;
	}

	public long getSequenceNo() {
		return sequenceNo.incrementAndGet();
	}

	public String getAdid() {
		return adid;
	}

	public String getMid() {
		return mid;
	}

	public String getUuid2() {
		return uuid2;
	}

	public String getClientIPAddress() {
		return clientIPAddress;
	}

	public Map<String, Object> getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(Map<String, Object> userInfo) {
		this.userInfo = userInfo;
	}

	public long getCurrentLogKey() {
		return currentLogKey;
	}

	public void setCurrentLogKey(long currentLogKey) {
		this.currentLogKey = currentLogKey;
	}

	public Map<String, Object> getGameClientInfo() {
		return gameClientInfo;
	}

	public void setInitUpTime(long initUpTime) {
		this.initUpTime = initUpTime;
	}

	public long getInitUpTime() {
		return initUpTime;
	}

	public void setIpAddress(String ipAddress) {
		this.clientIPAddress = ipAddress;
	}

	/**
	 * Wall time is estimated as the base time stored for the current log key plus the time elapsed
	 * since initUpTime, deep sleep included: every up time of this package is elapsedRealtime.
	 */
	public long getCurrentTime() {
		// Example: a base time of 1,000,000, an initUpTime of 500 and an elapsedRealtime of 2,500
		// give 1,002,000.
		long baseTime = NxDatabase.getInstance().getBaseTime(currentLogKey);
		long currentUpTime = SystemClock.elapsedRealtime() - initUpTime;
		return baseTime + currentUpTime;
	}
}
