/*
 * Sends activity lifecycle events from the whole app to any number of registered observers.
 * Loading the class runs its static setup. That setup registers a callback with
 * NXPApplicationLifeCycleManager, so when the Application is created the singleton installs one
 * ActivityLifecycleCallbacks on it. That callback logs each event and passes it on, in insertion
 * order, to every observer in activityLifecycleObserverList. The class must therefore be loaded
 * before onCreateApplication runs, which NXPApplicationManager.loadClasses arranges through
 * Class.forName during attachBaseContext.
 */
package com.callalin.core.android;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.callalin.core.android.NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks;
import com.callalin.core.log.ToyLog;

import java.util.ArrayList;
import java.util.List;

public class NXPActivityLifecycleCallbackManager {
    /**
     * Observers receive events in the order they were added; the list is not synchronized.
     */
    private List<ActivityLifecycleCallbacks> activityLifecycleObserverList = new ArrayList<>();

    /**
     * Built during static initialization, before the static block below uses it; the singleton
     * itself is created only when onCreate fires.
     */
    private static ApplicationLifecycleCallbacks applicationLifecycleCallback = new ApplicationLifecycleCallbacks() {
        @Override
        public void onCreate(Application application) {
            ToyLog.dd("onCreate(Application) in NXPActivityLifecycleCallbackManager. application:" +
                    application);
            NXPActivityLifecycleCallbackManager.getInstance().registerToApplication(application);
        }
    };

    static {
        // Runs once, when the class is initialized. If the class is loaded only after the
        // Application's onCreate has dispatched its callbacks, this registration never fires for
        // that Application.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback);
    }

    /**
     * Non-null once installed on an Application; it guards against a second registration.
     */
    private Application.ActivityLifecycleCallbacks lifeCycleCallbacks;

    /**
     * Creates the instance lazily and checks again inside the class lock, so two threads racing
     * past the first check still create only one instance.
     */
    public static NXPActivityLifecycleCallbackManager getInstance() {
        if (instance == null) {
            synchronized (NXPActivityLifecycleCallbackManager.class) {
                if (instance == null) {
                    instance = new NXPActivityLifecycleCallbackManager();
                }
            }
        }
        return instance;
    }

    private static NXPActivityLifecycleCallbackManager instance;

    private NXPActivityLifecycleCallbackManager() {

    }

    /**
     * Installs the forwarding callback at most once per manager. A later call, even with a
     * different Application, only logs. A null argument only logs, despite the annotation.
     */
    public void registerToApplication(@NonNull Application application) {
        if (application == null) {
            ToyLog.d("In registerToApplication, application param is null.");
        } else if (lifeCycleCallbacks == null) {
            lifeCycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    ToyLog.d("onActivityCreated. activity:" + activity);
                    // Each method below follows the same pattern: log, then forward the same
                    // arguments to every observer, in list order.
                    for (Application.ActivityLifecycleCallbacks callbacks : activityLifecycleObserverList) {
                        callbacks.onActivityCreated(activity, savedInstanceState);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    ToyLog.d("onActivityStarted activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks callbacks : activityLifecycleObserverList) {
                        callbacks.onActivityStarted(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    ToyLog.d("onActivityResumed activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks callbacks : activityLifecycleObserverList) {
                        callbacks.onActivityResumed(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    ToyLog.d("onActivityPaused activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks callbacks : activityLifecycleObserverList) {
                        callbacks.onActivityPaused(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    ToyLog.d("onActivityStopped activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks callbacks : activityLifecycleObserverList) {
                        callbacks.onActivityStopped(activity);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    ToyLog.d("onActivitySaveInstanceState activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks callbacks : activityLifecycleObserverList) {
                        callbacks.onActivitySaveInstanceState(activity, outState);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    ToyLog.d("onActivityDestroyed activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks callbacks : activityLifecycleObserverList) {
                        callbacks.onActivityDestroyed(activity);
                    }
                }
            };
            ToyLog.d("register ActivityLifeCycle to application");
            // From here on, Android calls the callback above for every activity in the process.
            application.registerActivityLifecycleCallbacks(lifeCycleCallbacks);
        } else {
            ToyLog.d("lifecycleCallback is already added");
        }
    }

    /**
     * Duplicates are detected with equals via contains. Adding the same observer twice logs and
     * keeps a single entry, so it is not notified twice.
     */
    public void addActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        if (activityLifecycleObserverList.contains(callback)) {
            ToyLog.d("Already exist. callback:" + callback);
        } else {
            activityLifecycleObserverList.add(callback);
        }
    }

    public void removeActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
        // Removing an observer that was never added leaves the list unchanged.
        activityLifecycleObserverList.remove(callbacks);
    }
}
