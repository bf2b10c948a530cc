/*
 * Forwards app log events to an analytics SDK singleton through one shared instance. A static
 * initializer registers an Application lifecycle callback, and that callback initializes the
 * instance from the app config and starts an advertising ID fetch. Each public send method checks
 * the initialized flag and gives up if it is false. Otherwise it syncs the shared user info with
 * the current session and passes the event to the SDK. JSON log strings are turned into maps with
 * Gson, and a string that fails to parse makes most of these methods return false without sending
 * anything.
 */
package kr.co.callalin.npaccount.stats;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXStringUtil;
import com.callalin.nexonanalyticssdk.INxLog;
import com.callalin.nexonanalyticssdk.NexonAnalytics;
import com.callalin.nexonanalyticssdk.NxGameClientInfo;
import com.callalin.nexonanalyticssdk.NxUserInfo;

import java.util.Map;

import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.toy.listener.NPListener;

public class NXLog {

    /**
     * Runs once the Application is created. It initializes the singleton with the application
     * context rather than an Activity context.
     */
    private static NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks applicationLifecycleCallback = new NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks() {
        @Override
        public void onCreate(Application application) {
            ToyLog.dd("onCreate(Application) in NXLog. application:" + application);
            Context context = application.getApplicationContext();
            NXLog.getInstance().initialize(context);
            // The listener does nothing with its result, so this call only starts fetching and
            // caching the advertising ID.
            NXAdsUtil.getAdvertisingIdAfterCaching(context, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                }
            });
        }
    };

    static {
        // The static block runs when the class is first loaded, which includes the first
        // getInstance call, so the callback is registered before any instance method runs.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback);
    }

    /**
     * A single object that is changed in place and pushed to the SDK again whenever the session
     * changes. updateUserInfo reads npsn with longValue(), so npsn must never be null by then.
     */
    private final NxUserInfo userInfo = new NxUserInfo();

    /**
     * Set to true only at the end of a successful initialize. If the config is missing, it stays
     * false and every send method returns false.
     */
    private boolean isInitialized = false;

    public void initialize(Context context) {
        NXPApplicationConfigManager applicationConfigManager = NXPApplicationConfigManager.getInstance();
        String analyticsServiceId = applicationConfigManager.getAnalyticsServiceID();
        String toyServiceId = applicationConfigManager.getServiceId();

        // Starts npsn at 0 so that the first session seen differs from it. For example, a session
        // npsn of 12345 compared with the stored 0 triggers a push in updateUserInfo.
        userInfo.npsn = 0L;

        // An early return leaves isInitialized false, and initialize can simply be called again
        // later.
        if (context == null || NXStringUtil.isNull(analyticsServiceId) || NXStringUtil.isNull(toyServiceId)) {
            ToyLog.d("NXLog : context or analyticsServiceId or toyServiceID is null, NXlog init fail.");
            return;
        }
        NxGameClientInfo gameClientInfo = new NxGameClientInfo();
        gameClientInfo.serviceId = analyticsServiceId;
        NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();
        // If the preferences are not loaded, mid is sent as an empty string instead of reading the
        // UUID.
        gameClientInfo.mid = controller.getPreference() == null ? "" : controller.getUUID();
        gameClientInfo.regionDomain = applicationConfigManager.getAnalyticsRegionHost();

        NexonAnalytics nxAnalytics = NexonAnalytics.getInstance();
        nxAnalytics.initialize(context, gameClientInfo);
        ToyLog.d("NXLog : initialized with Toy service ID : " + toyServiceId + ", analyticsServiceId :" + analyticsServiceId);
        isInitialized = true;
    }

    public boolean sendFunnel(String type, String logData) {
        if (isInitialized == false) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }
        updateUserInfo();

        boolean result = false;
        // A null or empty logData is not an error here: the funnel event is queued with a null
        // body.
        if (NXStringUtil.isNull(logData)) {
            result = NexonAnalytics.getInstance().enqueueFunnelLog(type, null);
        } else {
            Map<String, Object> dataMap = convertLogDataToMap(logData);
            // Text that is not a JSON object is rejected, so nothing is queued and the method
            // returns false.
            if (dataMap == null) {
                return false;
            }
            ToyLog.d("NXLog : enqueueLog " + logData);
            result = NexonAnalytics.getInstance().enqueueFunnelLog(type, dataMap);
        }
        return result;
    }

    public boolean sendNXLog(final String type, final String logData) {
        if (isInitialized == false) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }

        updateUserInfo();
        ToyLog.d("NXLog : enqueueLog " + logData);
        // The body is parsed lazily, only when the SDK calls getNxLogBody. Invalid JSON is
        // therefore not rejected here; the SDK gets a null body and the method returns whatever
        // the SDK reports.
        boolean result = NexonAnalytics.getInstance().enqueueNxLog(new INxLog() {
            @Override
            public String getTypeName() {
                return type;
            }

            @Override
            public Map getNxLogBody() {
                return convertLogDataToMap(logData);
            }
        });
        return result;
    }

    public void setUserInfo(String uid, String sessionId) {
        if (isInitialized == false) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return;
        }

        ToyLog.d("NXLog : setUserInfo.", "accountNo", uid);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        // Unlike updateUserInfo, this always overwrites npsn (0 without a session) and pushes the
        // info even if nothing changed; umk is refreshed with it, as updateUserInfo then skips.
        userInfo.npsn = session == null ? 0 : session.getNpsn();
        userInfo.umk = session == null ? null : session.getUMKey();
        userInfo.accountNo = uid;
        userInfo.sessionId = sessionId;

        NexonAnalytics.getInstance().setUserInfo(userInfo);
    }

    /**
     * Stage and error logs take typed values, so no JSON parsing is needed. They only sync the
     * user info and forward the values.
     */
    public boolean enqueueStageLog(int stage, String comment) {
        if (isInitialized == false) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }

        ToyLog.d("NXLog enqueue StageLog.", "stageCode", stage, "comment", comment);

        boolean result = false;
        updateUserInfo();
        result = NexonAnalytics.getInstance().enqueueStageLog(stage, comment);
        return result;
    }

    public boolean enqueueErrorLog(int errorCode, String description) {
        if (isInitialized == false) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }

        ToyLog.d("NXLog enqueue ErrorLog.", "errorCode", errorCode, "comment", description);

        boolean result = false;
        updateUserInfo();
        result = NexonAnalytics.getInstance().enqueueErrorLog(errorCode, description);
        return result;
    }

    /**
     * Here the user info is synced before parsing, so it can be pushed even when the log data is
     * then rejected. enqueueLogOnlyOnce parses first and avoids that.
     */
    public boolean enqueueLog(String type, String logData) {
        if (isInitialized == false) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }

        ToyLog.d("NXLog enqueue Log.", "type", type, "logData", logData);
        updateUserInfo();

        Map<String, Object> dataMap = convertLogDataToMap(logData);
        if (dataMap == null) {
            return false;
        }
        return NexonAnalytics.getInstance().enqueueLog(type, dataMap);
    }

    /**
     * The data is parsed before updateUserInfo, so data that gets rejected never causes a
     * user-info push.
     */
    public boolean enqueueLogOnlyOnce(String type, String logData) {
        if (isInitialized == false) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }

        Map<String, Object> dataMap = convertLogDataToMap(logData);
        if (dataMap == null) {
            return false;
        }

        ToyLog.d("NXLog enqueue Log only once.", "type", type, "logData", logData);
        updateUserInfo();
        return NexonAnalytics.getInstance().enqueueLogOnlyOnce(type, dataMap);
    }

    /**
     * Holder idiom: the JVM creates the instance lazily on the first getInstance call and makes
     * that creation thread-safe through class initialization.
     */
    private static class Singleton {
        private static final NXLog instance = new NXLog();
    }

    public static NXLog getInstance() {
        return Singleton.instance;
    }

    /**
     * Pushes to the SDK only when the session's npsn differs from the stored one. With no session,
     * the previous info is kept as it is and nothing is sent.
     */
    private void updateUserInfo() {
        // to update User info
        NXToySession session = NXToySessionManager.getInstance().getSession();
        if (session == null) {
            ToyLog.d("In updateUserInfo, session is null");
            return;
        }
        long npsn = session.getNpsn();
        if (userInfo.npsn.longValue() != npsn) {
            userInfo.npsn = npsn;
            userInfo.umk = session.getUMKey();
            ToyLog.dd("userInfo.npsn:" + userInfo.npsn + " , userInfo.umk:" + userInfo.umk);
            NexonAnalytics.getInstance().setUserInfo(userInfo);
        }
    }

    /**
     * Returns null when parsing fails. Gson parses into a raw Map, so JSON numbers come back as
     * Double; for example, {"a":1} gives a=1.0.
     */
    private Map<String, Object> convertLogDataToMap(String logData) {
        Gson gson = new Gson();
        Map dataMap = null;
        try {
            dataMap = gson.fromJson(logData, Map.class);
        } catch (Exception e) {
            ToyLog.d("NXLog convertLogDataToMap logdata is not Json String.", "logData", logData);
        }
        return dataMap;
    }
}
