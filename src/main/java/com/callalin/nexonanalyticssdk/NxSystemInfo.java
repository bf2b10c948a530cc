/*
 * Gathers a snapshot of the running app and device into one shared enum instance: app version,
 * locale and id; OS and model; memory and storage sizes; and whether Wi-Fi or mobile data is
 * connected. `initialize` must run first, because `loadAppInfo`, `loadMemoryInfo` and
 * `loadConnectState` read the stored Context. `fillAppInfo` and `fillDeviceInfo` load their group
 * on first use only and then copy the fields into a caller's map under the `KEY_` names. Memory,
 * storage and network values change only when their load method runs, and they are read through
 * getters. Sizes are kept as whole-megabyte strings such as "3072MB".
 */
package com.callalin.nexonanalyticssdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/**
 * Single-constant enum used as a process-wide singleton; `getInstance` and `INSTANCE` are the same
 * object, so every caller sees and overwrites the same cached fields.
 */
public enum  NxSystemInfo {
    INSTANCE;

    public static final String KEY_SYSTEM_TYPE = "NXLog_SystemSnapshotM";

    public static final String KEY_DEVICE_NAME = "device_name";
    public static final String KEY_OS_NAME = "os_name";
    public static final String KEY_OS_PLATFORM = "os_platform";

    public static final String KEY_APP_LOCALE = "app_locale";
    public static final String KEY_COUNTRY_NAME = "country_name";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_APP_VERSION_CODE = "app_version_code";
    public static final String KEY_UUID = "uuid";

    public static final String KEY_TOTAL_MEMORY = "total_memory";
    public static final String KEY_USAGE_MEMORY = "usage_memory";
    public static final String KEY_FREE_MEMORY = "free_memory";
    public static final String KEY_TOTAL_STORAGE = "total_storage";
    public static final String KEY_USAGE_STORAGE = "usage_storage";
    public static final String KEY_FREE_STORAGE = "free_storage";
    public static final String KEY_NETWORK_TYPE = "network_type";

    private static final String VALUE_NETWORK_TYPE_WIFI_CONNECT = "wifi";
    private static final String VALUE_NETWORK_TYPE_MOBILE_CONNECT = "mobile";
    private static final String VALUE_NETWORK_TYPE_NOT_CONNECT = "not";

    public static NxSystemInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Static and overwritten by each `initialize` call; it stays null until then, and
     * `loadAppInfo` then returns false without loading.
     */
    private static Context applicationContext = null;

    private String totalMem;
    private String usageMem;
    private String freeMem;
    private String totalStorage;
    private String usageStorage;
    private String freeStorage;
    private String networkType;

    private String osName;
    private String osPlatform;
    private String deviceName;

    private String versionName;
    private int versionCode;
    private String appLocale;
    private String countryName;

    private String uuid;

    /**
     * Set only after a load succeeds and never cleared, so each fill method loads its group at
     * most once per process.
     */
    private boolean isLoadedAppInfo;
    private boolean isLoadedDeviceInfo;

    private NxSystemInfo() {
    }

    public void initialize(Context context) {
        applicationContext = context;
    }

    /**
     * Returns true only when the context is set and the package lookup succeeds; on false the flag
     * stays unset, so the next `fillAppInfo` call tries again and meanwhile writes null fields.
     */
    public boolean loadAppInfo() {
        boolean isLoaded = false;
        try {
            if (applicationContext != null) {
                final PackageInfo pInfo;
                pInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
                this.versionName = pInfo.versionName;
                this.versionCode = pInfo.versionCode;

                NxLogcat.i(KEY_APP_VERSION + " :" + this.versionName + ", " + KEY_APP_VERSION_CODE + ":" + this.versionCode);

                // Both values come from the JVM default locale at load time; a locale change
                // afterwards is not picked up until this method runs again.
                this.appLocale = Locale.getDefault().toString();
                this.countryName = Locale.getDefault().getCountry();

                NxLogcat.i(KEY_APP_LOCALE + ":" + this.appLocale + ", " + KEY_COUNTRY_NAME + ":" + this.countryName);

                // Copied once here, so a later change to the mid in `NxLogInfo` reaches the fill
                // map only after another `loadAppInfo`.
                this.uuid = NxLogInfo.getInstance().getMid();

                isLoadedAppInfo = true;
                isLoaded = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            NxLogcat.e("loadAppInfo NameNotFoundException : " + e.getMessage());
        }

        return isLoaded;
    }

    /**
     * Needs no context and cannot fail, so `fillDeviceInfo` always has values after one call.
     */
    public void loadDeviceInfo() {

        this.osName = "Android " + Build.VERSION.RELEASE;
        this.osPlatform = "android";
        this.deviceName = Build.MODEL;

        NxLogcat.i("OS name :" + this.osName + ", OS Platform : " + this.osPlatform + ", Device Model : " + this.deviceName);

        isLoadedDeviceInfo = true;
    }

    public void loadMemoryInfo() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager =
                (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        // Integer division by 1048576 (1024*1024) truncates; for example, totalMem 3,221,225,472
        // bytes gives 3072, stored as "3072MB".
        this.totalMem = (mi.totalMem / 1048576L) + "MB";
        this.freeMem = (mi.availMem / 1048576L) + "MB";
        // Usage is worked out from raw bytes before dividing, so it need not equal the total minus
        // free megabytes shown in the other two strings.
        this.usageMem = ((mi.totalMem - mi.availMem) / 1048576L) + "MB";
    }

    /**
     * Total and free are read by separate `StatFs` calls, so a write between them can shift usage
     * slightly.
     */
    public void loadStorageInfo() {
        long total = loadTotalStorage();
        long free = loadFreeStorage();

        this.totalStorage = total / 1048576L + "MB";
        this.freeStorage = free / 1048576L + "MB";
        // Example: total 32,000,000,000 bytes and free 8,000,000,000 give "30517MB" total,
        // "7629MB" free and "22888MB" used, each truncated on its own.
        this.usageStorage = (total - free) / 1048576L + "MB";
    }

    /**
     * True only while external storage reports `MEDIA_MOUNTED`; any other state makes both storage
     * readers fall back to the data directory.
     */
    private boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);


    }

    @SuppressWarnings("deprecation")
    private long loadFreeStorage() {

        File path = null;

        if (externalMemoryAvailable()) {
            path = Environment.getExternalStorageDirectory();
        } else {
            path = Environment.getDataDirectory();
        }

        StatFs stat = new StatFs(path.getPath());

        long blockSize, availableBlocks;

        // Below API 18 only the int getters exist; their values are widened into the long locals
        // before the multiply, so the product is computed in long.
        if (Build.VERSION.SDK_INT < 18) {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        } else {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        }
        return availableBlocks * blockSize;
    }

    @SuppressWarnings("deprecation")
    private long loadTotalStorage() {

        File path = null;

        if (externalMemoryAvailable()) {
            path = Environment.getExternalStorageDirectory();
        } else {
            path = Environment.getDataDirectory();
        }

        StatFs stat = new StatFs(path.getPath());

        long blockSize, totalBlocks;

        if (Build.VERSION.SDK_INT < 18) {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        } else {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        }
        // Counts every block on the filesystem, including reserved ones, whereas `loadFreeStorage`
        // counts only blocks available to the app.
        return totalBlocks * blockSize;
    }

    /**
     * Wi-Fi wins when both are up, mobile is used only without Wi-Fi, and "not" covers everything
     * else, including an empty network list.
     */
    public void loadConnectState() {
        boolean wifiConnect = false;
        boolean mobileConnect = false;

        ConnectivityManager connMgr = (ConnectivityManager)
                applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Newer releases walk `Network` handles and look up each one's info; older ones use the
        // flat `getAllNetworkInfo` array.
        if (Build.VERSION.SDK_INT > 21) {
            for (Network network : connMgr.getAllNetworks()) {
                NetworkInfo networkInfo = connMgr.getNetworkInfo(network);
                // null once the network has gone since it was listed
                if (networkInfo == null) continue;
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // The OR-assignment keeps true once any network of the type is connected, so a
                    // second, disconnected Wi-Fi entry cannot clear it.
                    wifiConnect |= networkInfo.isConnected();
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    mobileConnect |= networkInfo.isConnected();
                }
            }
        } else {

            for (NetworkInfo info : connMgr.getAllNetworkInfo()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI)
                    wifiConnect |= info.isConnected();

                if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                    mobileConnect |= info.isConnected();
            }

        }

        // Reset first so that a previous "wifi" or "mobile" result does not survive a call in
        // which nothing is connected.
        this.networkType = VALUE_NETWORK_TYPE_NOT_CONNECT;

        if (wifiConnect) {
            this.networkType = VALUE_NETWORK_TYPE_WIFI_CONNECT;
        } else if (!wifiConnect && mobileConnect) {
            this.networkType = VALUE_NETWORK_TYPE_MOBILE_CONNECT;
        }

    }

    /**
     * Writes into and returns the caller's map, replacing any existing entries under these keys;
     * versionCode goes in as a boxed Integer.
     */
    public Map<String, Object> fillAppInfo(Map<String, Object> body) {

        if (!isLoadedAppInfo) {
            loadAppInfo();
        }

        body.put(KEY_APP_VERSION, this.versionName);
        body.put(KEY_APP_VERSION_CODE, this.versionCode);
        body.put(KEY_APP_LOCALE, this.appLocale);
        body.put(KEY_COUNTRY_NAME, this.countryName);
        body.put(KEY_UUID, this.uuid);
        return body;
    }

    /**
     * Same pattern as `fillAppInfo`, but loading cannot fail here, so the values are never null
     * after the first call.
     */
    public Map<String, Object> fillDeviceInfo(Map<String, Object> body) {
        if (!isLoadedDeviceInfo) {
            loadDeviceInfo();
        }

        body.put(KEY_OS_NAME, this.osName);
        body.put(KEY_OS_PLATFORM, this.osPlatform);
        body.put(KEY_DEVICE_NAME, this.deviceName);

        return body;
    }

    public String getTotalMem() {
        return totalMem;
    }

    public String getUsageMem() {
        return usageMem;
    }

    public String getFreeMem() {
        return freeMem;
    }

    public String getTotalStorage() {
        return totalStorage;
    }

    public String getUsageStorage() {
        return usageStorage;
    }

    public String getFreeStorage() {
        return freeStorage;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getOsName() {
        return osName;
    }

    public String getOsPlatform() {
        return osPlatform;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getAppLocale() {
        return appLocale;
    }

    public String getCountryName() {
        return countryName;
    }
}
