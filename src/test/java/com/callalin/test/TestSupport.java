package com.callalin.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.toy.android.ui.auth.NXPAgreeTermsDialog;
import kr.co.callalin.toy.listener.NPListener;

import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/**
 * Waits for answers that reach the paused main looper, and talks to the stand-in server.
 */
public final class TestSupport {

    private static final long TIME_LIMIT_MILLIS = 20000;

    private TestSupport() {
    }

    /** Runs the main looper until done holds, or fails after the time limit. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + TIME_LIMIT_MILLIS;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /**
     * Robolectric's device has no ANDROID_ID, which every device has and the NX ID sign-in needs:
     * gives it one, as the SDK reads it at the application start.
     */
    public static void giveDeviceAnId() {
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(application.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3a9c0e7d21b486");
        com.callalin.core.preference.NXToyCommonPreferenceController.getInstance().initialize(application);
    }

    /** Runs the SDK call until its listener gets a result, and gives that result. */
    @SuppressWarnings("unchecked")
    public static <T extends NXToyResult> T await(java.util.function.Consumer<NPListener> call) {
        waitForServer();
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        call.accept(result::set);
        idleUntil(() -> result.get() != null);
        return (T) result.get();
    }

    /**
     * Runs a login until its listener gets a result; a new account's terms are agreed to, as the
     * user would, when the login asks.
     */
    @SuppressWarnings("unchecked")
    public static <T extends NXToyResult> T awaitLogin(android.app.Activity activity, java.util.function.Consumer<NPListener> call) {
        waitForServer();
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        call.accept(result::set);
        agreeToTermsUntil(activity, () -> result.get() != null);
        return (T) result.get();
    }

    /** Runs the main looper until done holds, agreeing to all terms whenever they are asked. */
    public static void agreeToTermsUntil(android.app.Activity activity, BooleanSupplier done) {
        idleUntil(() -> {
            android.app.DialogFragment terms = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(NXPAgreeTermsDialog.TAG);
            if (terms != null && terms.getDialog() != null && terms.getDialog().isShowing()) {
                terms.getDialog().findViewById(com.callalin.npaccount.R.id.npterms_agree_all).performClick();
            }
            return done.getAsBoolean();
        });
    }

    /** The content of the dialog fragment shown under the tag, once it is shown. */
    public static android.view.View dialogView(android.app.Activity activity, String tag) {
        idleUntil(() -> {
            android.app.DialogFragment fragment = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
        });
        return ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** Posts a request through the postman and waits for its result. */
    @SuppressWarnings("unchecked")
    public static <T extends NXToyResult> T post(NXToyRequest request) {
        waitForServer();
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        NXToyRequestPostman.getInstance().postRequest(request, result::set);
        idleUntil(() -> result.get() != null);
        return (T) result.get();
    }

    /** The stand-in's own control call on the Bolt host. */
    public static int controlBolt(String path, String json) throws Exception {
        waitForServer();
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://m-api.platform.example" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }

    /** Maven starts the stand-in server beside the tests; it may still be coming up. */
    private static void waitForServer() {
        long end = System.currentTimeMillis() + TIME_LIMIT_MILLIS;
        while (System.currentTimeMillis() < end) {
            try (Socket ignored = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Makes the activity class the app's launcher entry, which a tapped notification opens, as a
     * game's manifest does.
     */
    public static void giveTheAppALauncher(Class<? extends android.app.Activity> launcher) {
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.ComponentName component = new android.content.ComponentName(application, launcher);
        android.content.IntentFilter filter = new android.content.IntentFilter(android.content.Intent.ACTION_MAIN);
        filter.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** The screen goes off, so the app is no longer in the foreground. */
    public static void sendTheAppToTheBackground() {
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf((android.os.PowerManager) application.getSystemService(android.content.Context.POWER_SERVICE)).setIsInteractive(false);
    }

    /** The notifications the app has posted, less the summary of their group. */
    public static java.util.List<android.app.Notification> postedNotifications() {
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        java.util.List<android.app.Notification> posted = new java.util.ArrayList<>();
        for (android.app.Notification notification : shadowOf((android.app.NotificationManager) application.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if ((notification.flags & android.app.Notification.FLAG_GROUP_SUMMARY) == 0) {
                posted.add(notification);
            }
        }
        return posted;
    }
}
