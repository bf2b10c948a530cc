/*
 * Turns an NPNotificationData into an alarm. Its fields ride as extras on a broadcast Intent for
 * NPLocalPushReceiver, wrapped in a PendingIntent whose request code is the notification id, so
 * the id alone finds the alarm again when it is cancelled. Beside the alarms, a string set of
 * waiting ids lives in private SharedPreferences. dispatch adds to that set, cancel and the
 * receiver's call to forget take out of it, and cancelAll walks it.
 */
package kr.co.callalin.mdev.android.push.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.callalin.core.log.ToyLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Schedules local notifications with the AlarmManager; NPLocalPushReceiver shows each when its
 * alarm fires. The ids still waiting are kept, so that all of them can be cancelled.
 */
public class NPLocalPushManager {
    /**
     * Extra keys written here and read back by NPLocalPushReceiver; both sides depend on the same
     * names, so a rename must touch both.
     */
    static final String EXTRA_ID = "notificationID";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_META = "meta";
    static final String EXTRA_TYPE = "msgType";

    /**
     * File name and key of the stored set of waiting ids; any Context reaches the same file
     * through preferences().
     */
    private static final String PREFERENCES = "NPLocalPushPref";
    private static final String KEY_IDS = "scheduledIds";

    /**
     * A notification with the id of one still waiting takes its place.
     */
    public static void dispatch(Context context, NPNotificationData data) {
        Intent intent = new Intent(context, NPLocalPushReceiver.class);
        intent.putExtra(EXTRA_ID, data.notificationID);
        intent.putExtra(EXTRA_TITLE, data.title);
        intent.putExtra(EXTRA_MESSAGE, data.message);
        intent.putExtra(EXTRA_META, data.meta);
        // The type is sent as a String because the receiver reads every extra with getStringExtra.
        intent.putExtra(EXTRA_TYPE, String.valueOf(data.type));
        // FLAG_UPDATE_CURRENT makes a dispatch with the id of a waiting alarm replace that alarm's
        // extras; for example, a second dispatch with id 7 leaves one alarm with the second title
        // and time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, data.notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT | immutable());

        // delay is in seconds and is widened to long before the multiply. A delay of 60 fires
        // 60000 ms after now, in wall-clock time, and RTC_WAKEUP wakes the device for it.
        long fireAt = System.currentTimeMillis() + data.delay * 1000;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, fireAt, pendingIntent);
        ToyLog.d("Local push " + data.notificationID + " scheduled at " + fireAt);
        // The id is saved after the alarm is set; a re-dispatched id stays a single entry because
        // the store is a set.
        Set<String> ids = scheduledIds(context);
        ids.add(String.valueOf(data.notificationID));
        saveIds(context, ids);
    }

    public static void cancel(Context context, int notificationID) {
        // The Intent has no extras because PendingIntent matching ignores them, so the component
        // and request code are enough. FLAG_NO_CREATE returns null when no such alarm waits,
        // instead of making one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationID, new Intent(context, NPLocalPushReceiver.class), PendingIntent.FLAG_NO_CREATE | immutable());
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            // Cancelling the PendingIntent itself as well means a later FLAG_NO_CREATE lookup with
            // this id finds nothing.
            pendingIntent.cancel();
        }
        // The id leaves the set even when no alarm was found, so a stale id is cleaned up as well.
        forget(context, notificationID);
    }

    public static void cancelAll(Context context) {
        // scheduledIds returns a separate copy, so each cancel writing the set back does not
        // disturb this loop; an empty set cancels nothing.
        for (String id : scheduledIds(context)) {
            cancel(context, Integer.parseInt(id));
        }
    }

    /**
     * A fired notification no longer waits.
     */
    static void forget(Context context, int notificationID) {
        // Read, change and write back: each call rewrites the whole set, and removing an id that
        // is not there changes nothing.
        Set<String> ids = scheduledIds(context);
        ids.remove(String.valueOf(notificationID));
        saveIds(context, ids);
    }

    private static Set<String> scheduledIds(Context context) {
        // The set from getStringSet must not be modified in place, so it is copied into a new
        // HashSet; an absent key gives an empty set.
        return new HashSet<>(preferences(context).getStringSet(KEY_IDS, new HashSet<String>()));
    }

    private static void saveIds(Context context, Set<String> ids) {
        // commit writes synchronously, so a read right after it, as in cancelAll's loop, sees the
        // change.
        preferences(context).edit().putStringSet(KEY_IDS, ids).commit();
    }

    private static SharedPreferences preferences(Context context) {
        // The application context is used so that an Activity or the receiver's context open the
        // same preferences.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static int immutable() {
        // FLAG_IMMUTABLE exists from API 23 on; on older versions no flag is added, and callers OR
        // the result in.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }
}
