/*
 * Static entry point of the store SDK, holding state for the whole process: the initialized flag,
 * application context, client id, ticket, market type, executor and a weakly held debug activity.
 * initialize must succeed before the getters guarded by Validate.isInitialized are used. It takes
 * the vendor from VendorHolder, resolves the client id from the argument or the manifest, and
 * checks permissions. It then marks itself initialized, makes a new ticket and asks the vendor to
 * set up in-app billing, reporting through the callback. A vendor failure, dispose or the
 * finalizer clear the flag again.
 */
package com.callalin.platform.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.internal.Validate;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class NexonStore {

    /**
     * Receives null on success, or an Error describing why initialization failed.
     */
    public interface InitializeCallback {
        void onInitialized(Error error);
    }

    /**
     * Both places in this class that build an Error pass the same text as message and description.
     */
    public static class Error {
        public final int code;
        public final String message;
        public final String description;

        public Error(int code, String message, String description) {
            this.code = code;
            this.message = message;
            this.description = description;
        }

        @Override
        public String toString() {
            return "{" +
                    "code:" + this.code +
                    ", message:" + this.message +
                    ", description:" + this.description +
                    "}";
        }
    }

    public static final String MARKET_TYPE_GOOGLE_STORE = "gps";
    public static final String MARKET_TYPE_ONE_STORE = "one";

    private final static String TAG = NexonStore.class.getName();
    private static final String CLIENT_ID_PROPERTY = "com.callalin.platform.store.NexonStoreClientId";
    public static final String USER_TYPE = "toy";
    /**
     * Prepended to a fresh UUID to form the session ticket in initialize.
     */
    private static final String TICKET_PREFIX = "ttc.ne1.";

    /**
     * Becomes true in initialize before the vendor has answered. It becomes false again on vendor
     * failure, in dispose and in the finalizer.
     */
    private static volatile Boolean initialized = false;
    private static final Object LOCK = new Object();
    private static Context applicationContext;
    private static volatile String clientId;
    private static volatile String ticket;
    private static volatile String marketType;
    private static volatile Executor executor;
    private static WeakReference<Activity> activityForDebug;


    /**
     * Resets the flag, context, market type, client id and debug activity; the ticket and executor
     * keep their values.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            initialized = false;
            applicationContext = null;
            marketType = null;
            clientId = null;
            if (activityForDebug != null) {
                activityForDebug.clear();
                activityForDebug=null;
            }
        }
    };

    /**
     * 넥슨 스토어 SDK 초기화
     *
     * @param clientId
     * @param applicationContext
     * @param callback
     */
    public synchronized static void initialize(String clientId, Context applicationContext, InitializeCallback callback) {
        Logger.d(TAG, "nexon-store initialize called" + " initialized:" + initialized);
        Logger.d(TAG, "nexon-store sdk version: [" + getSdkVersion() + "]");

        // A repeat call reports success at once, without checking the vendor or client id again or
        // making a new ticket.
        if (initialized) {
            if (callback != null) {
                callback.onInitialized(null);
            }
            return;
        }

        final VendorInterface vendorManager = VendorHolder.getInstance().getVendorInterface();
        // With no vendor library there is nothing to initialize; only the error is reported and no
        // state changes.
        if (vendorManager == null) {
            if (callback != null) {
                int errorCode = Constants.ErrorCode.StoreLibraryNotFound.getValue();
                String errorMessage = Constants.ErrorCode.StoreLibraryNotFound.getMessage();
                callback.onInitialized(new NexonStore.Error(errorCode, errorMessage, errorMessage));
            }
            return;
        }

        // A non-empty explicit id wins; a null or empty one falls back to the manifest meta-data,
        // which can throw NexonStoreException.
        String nexonStoreClientId = clientId;
        if (Utility.isNullOrEmpty(nexonStoreClientId)) {
            nexonStoreClientId = loadClientIdFromMetadata(applicationContext);
        }
        setClientId(nexonStoreClientId);

        Validate.notNull(applicationContext, "ApplicationContext");
        Validate.hasInternetPermissions(applicationContext);
        Validate.hasBillingPermission(applicationContext);

        // Only the application context is kept, so no Activity passed in is held statically.
        NexonStore.applicationContext = applicationContext.getApplicationContext();
        // Set before the asynchronous vendor setup, so isInitialized is already true, and a repeat
        // initialize already succeeds, while that setup is still running.
        initialized = true;

        // Each full pass through initialize replaces the ticket, for example "ttc.ne1." followed
        // by a new UUID.
        setTicket(TICKET_PREFIX.concat(Utility.getUUID()));

        marketType = vendorManager.getStoreType();
        vendorManager.initializeIAB(applicationContext, nexonStoreClientId, new VendorInterface.IABInitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onInitialized(null);
                }
            }

            @Override
            public void onFailedToRequest(int errCode, String msg) {
                // Clearing the flag makes the next initialize run the whole sequence again; the
                // client id, context and ticket stay as set.
                initialized = false;
                if (callback != null) {
                    callback.onInitialized(new NexonStore.Error(errCode, msg, msg));
                }
            }
        });
    }

    /**
     * Passes a null id, so the client id always comes from manifest meta-data.
     */
    public synchronized static void initialize(Context applicationContext, InitializeCallback callback) {
        NexonStore.initialize(null, applicationContext, callback);
    }

    /**
     * onActivityResult 핸들링
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Billing.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 넥슨 스토어 SDK disposing
     */
    public static void dispose() {
        VendorInterface vendorManager = VendorHolder.getInstance().getVendorInterface();
        if (vendorManager != null) {
            vendorManager.dispose();
        }
        // Only the flag is cleared here; the context, client id and ticket remain until initialize
        // overwrites them.
        initialized = false;
    }

    public synchronized static boolean isInitialized() {
        return initialized;
    }

    public static Context getApplicationContext() {
        Validate.isInitialized();
        return applicationContext;
    }

    public static String getSdkVersion() {
        return "1.3.2";
    }

    public static String getClientId() {
        Validate.isInitialized();

        return clientId;
    }

    public static void setClientId(String clientId) {
        NexonStore.clientId = clientId;
    }

    /**
     * Not guarded by the initialization check, so it returns null until initialize has run once.
     */
    public static String getTicket() {
        return ticket;
    }

    public static void setTicket(String ticket) {
        NexonStore.ticket = ticket;
    }

    public static String getMarketType() {
        Validate.isInitialized();

        return marketType;
    }

    /**
     * Falls back to AsyncTask.THREAD_POOL_EXECUTOR lazily under LOCK; once set, by default or by
     * setExecutor, it is only replaced by another setExecutor call.
     */
    public static Executor getExecutor() {
        synchronized (LOCK) {
            if (executor == null) {
                executor = AsyncTask.THREAD_POOL_EXECUTOR;
            }
        }

        return executor;
    }

    public static void setExecutor(Executor executor) {
        Validate.notNull(executor, "executor");

        synchronized (LOCK) {
            NexonStore.executor = executor;
        }
    }

    /**
     * The old reference is cleared first, so passing null simply forgets the debug activity.
     */
    public static void setActivityForDebug(@Nullable Activity activity) {
        if (activityForDebug != null) {
            activityForDebug.clear();
            activityForDebug = null;
        }

        if (activity != null) {
            activityForDebug = new WeakReference<>(activity);
        }
    }

    @Nullable
    public static Activity getActivityForDebug() {
        // Null when never set, cleared, or already garbage-collected.
        return (activityForDebug == null ? null : activityForDebug.get());
    }

    /*
       <meta-data
        android:name="com.callalin.platform.store.NexonStoreClientId"
        android:value="[YOUR_CLIENT_ID]" />
      */
    static String loadClientIdFromMetadata(Context context) {
        String clientId = null;
        ApplicationInfo ai;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return clientId;
        }
        if (ai != null && ai.metaData != null) {
            Object clientIdObject = ai.metaData.get(CLIENT_ID_PROPERTY);
            if (clientIdObject instanceof String) {
                clientId = (String) clientIdObject;
            }

            if (Utility.isNullOrEmpty(clientId)) {
                throw new NexonStoreException("Check the '" + CLIENT_ID_PROPERTY + "' meta-data in AndroidManifest.xml.");
            }
        }

        return clientId;
    }
}
