/*
 * Checks under Robolectric that the application class named in the manifest starts the SDK before
 * any test code touches it: the config manager's service id, store client id and analytics id, the
 * stored UUID and locale, and the session's service id are all already set. It then registers a
 * callback with the lifecycle callback manager and builds an Activity, which shows that the
 * manager already receives the application's activity events and hands them on.
 */
package com.callalin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPToyApplication;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestApplicationInitialisesTheSdk() {
        // RuntimeEnvironment.getApplication() is the Application that Robolectric built from the
        // manifest, so this checks which class the manifest names.
        assertEquals(NXPToyApplication.class, RuntimeEnvironment.getApplication().getClass());
        assertEquals("2003", NXPApplicationConfigManager.getInstance(true).getServiceId());
        assertEquals("NDg1MaY5dDUz", NXPApplicationConfigManager.getInstance().getStoreClientId());
        assertEquals("77", NXPApplicationConfigManager.getInstance().getAnalyticsServiceID());
        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        // Only emptiness is asserted; a null UUID or locale would end the test with a
        // NullPointerException rather than an assertion failure.
        assertFalse(preferences.getUUID().isEmpty());
        assertFalse(preferences.getLocale().isEmpty());
        assertEquals("2003", NXToySessionManager.getInstance().getSession().getServiceId());

        // the activity fan-out was registered with the application by the start-up callbacks
        List<Activity> created = new ArrayList<>();
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { created.add(activity); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        // create() runs the activity's onCreate, so the list must already hold the activity when
        // create() returns, with no idling in between.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        assertTrue(created.contains(activity));
    }
}
