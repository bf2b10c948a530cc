/*
 * Connects the Application's startup callbacks to SDK setup. In attachBaseContext it sets up
 * logging and force-loads a fixed list of class names, so their static initializers run early. In
 * onCreate it keeps the Application through a weak reference, initializes the config, preference,
 * session and request singletons in that order, and then notifies the application lifecycle
 * callbacks. The getters return null before onCreate or once the Application has been collected.
 */
package com.callalin.core.android;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.session.NXToySessionManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * {@link NXPToyApplication}, {@link NXPToyMultidexApplication}에서 사용하려는 application context를
 * 저장하기 위한 클래스
 * </p>
 */
public class NXPApplicationManager {

    public static NXPApplicationManager getInstance() {
        return Singleton.instance;
    }

    private NXPApplicationManager() {

    }

    private static class Singleton {
        private static final NXPApplicationManager instance = new NXPApplicationManager();
    }

    /**
     * Weak, so this singleton does not keep the Application reachable on its own.
     */
    private WeakReference<Application> weakApplication;

    public void onAttachBaseContext(@NonNull Application application) {
        // Runs before any other setup, so later steps can log.
        ToyLog.setupLogcatLogger(application.getPackageManager());
        // Must run before onCreate, so that classes registering lifecycle callbacks in static
        // blocks are registered before those callbacks are dispatched.
        loadClasses();
    }

    public void onCreate(@NonNull Application application) {
        // Replaces the reference only when a different Application instance is passed; repeat
        // calls with the same one keep it.
        if (weakApplication == null || weakApplication.get() != application) {
            if (weakApplication != null) {
                weakApplication.clear();
            }
            weakApplication = new WeakReference<>(application);
        }
        // Runs before the lifecycle callbacks below, so those callbacks find these singletons
        // already initialized.
        initialize(application);
        NXPApplicationLifeCycleManager.getInstance().onCreateApplication(application);
    }

    private void initialize(Application application) {
        Context context = application.getApplicationContext();
        NXPApplicationConfigManager.getInstance().initialize(context);
        NXToyCommonPreferenceController.getInstance().initialize(context);
        NXToySessionManager.getInstance().initialize(context);
        NXToyRequestPostman.getInstance().initialize(context);
    }

    private void loadClasses() {
        List<String> classNameList = Arrays.asList(
                "com.callalin.platform.test_support.NXPTestHelper",
                "kr.co.callalin.npaccount.stats.NXLog",
                "com.callalin.platform.auth.NXPVKontakte",
                NXPActivityLifecycleCallbackManager.class.getName());

        // Class.forName(String) initializes the class and runs its static blocks. A class that is
        // not on the classpath throws, and that exception is swallowed, so modules that are left
        // out are simply skipped.
        for (String className : classNameList) {
            try {
                Class.forName(className);
            } catch (Exception ignore) {
            }
        }
    }

    @Nullable
    public Application getApplication() {
        ToyLog.dd("NXPApplicationManager.getApplication() " + weakApplication);
        // Null before the first onCreate, or after the Application has been garbage-collected.
        return weakApplication == null ? null : weakApplication.get();
    }

    @Nullable
    public Context getApplicationContext() {
        Application application = getApplication();
        if (application == null) {
            ToyLog.dd("application is null in getApplicationContext()");
            return null;
        }
        Context context = application.getApplicationContext();
        // Only logs; a null context is still returned to the caller.
        if (context == null) {
            ToyLog.dd("applicationContext is null in getApplicationContext()");
        }
        return context;
    }
}
