/*
 * Checks NPAccount's local pushes. dispatchLocalPush schedules an alarm for the data's delay. When
 * the alarm fires, a backgrounded app shows a system notification with the title and message, and
 * a foreground app instead hands the meta string to the engine bridges (UnityPlayer and
 * NPAForUnreal) without posting anything. cancelLocalPush and cancelAllLocalPush remove alarms, so
 * nothing is shown for them.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.giveTheAppALauncher;
import static com.callalin.test.TestSupport.postedNotifications;
import static com.callalin.test.TestSupport.sendTheAppToTheBackground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.push.local.NPNotificationData;

@RunWith(RobolectricTestRunner.class)
public class NPAccountLocalPushTest {

    /**
     * Passed to giveTheAppALauncher in setUp, so that the app has a launcher activity while pushes
     * run.
     */
    public static class GameActivity extends Activity {
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(activity);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void setUp() {
        giveTheAppALauncher(GameActivity.class);
        // These message lists outlive a single test, so they are cleared and get(0) then means
        // this test's first message.
        UnityPlayer.sentMessages.clear();
        NPAForUnreal.sentMessages.clear();
    }

    private void dispatch(int id, String message) {
        NPNotificationData data = new NPNotificationData();
        data.notificationID = id;
        data.title = "Energy";
        data.message = message;
        // The meta is a JSON string carrying the id, for id 7 {"id":7}, which is exactly what the
        // foreground case forwards.
        data.meta = "{\"id\":" + id + "}";
        // The delay is in seconds: 600 gives a trigger at least 599 000 ms after the check's clock
        // reading, which allows a second to pass between dispatch and assertion.
        data.delay = 600;
        account.dispatchLocalPush(activity, data);
    }

    /** Fires every alarm still scheduled, as the clock reaching them would. */
    private void fireAlarms() {
        // Alarms are fired from a copy because firing may change the scheduled list while it is
        // being walked.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            alarms.fireAlarm(alarm);
        }
        // Runs the main-thread work that fired alarms post, so notifications or engine messages
        // exist before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLocalPushIsShownWhenItsTimeComes() {
        sendTheAppToTheBackground();
        dispatch(7, "Your energy is full");

        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(alarms.getScheduledAlarms().get(0).triggerAtTime >= System.currentTimeMillis() + 599_000);
        // Nothing is posted until the alarm fires.
        assertEquals(0, postedNotifications().size());

        fireAlarms();

        List<Notification> notifications = postedNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Energy", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your energy is full", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aLocalPushInTheForegroundGoesToTheEngine() {
        dispatch(7, "Your energy is full");
        fireAlarms();

        assertEquals(0, postedNotifications().size());
        // The UnityPlayer message is prefixed with the object and method
        // "NPAccount.OnReceiveNotification:", while NPAForUnreal receives the bare meta.
        assertEquals("NPAccount.OnReceiveNotification:{\"id\":7}", UnityPlayer.sentMessages.get(0));
        assertEquals("{\"id\":7}", NPAForUnreal.sentMessages.get(0));
    }

    @Test
    public void aCancelledLocalPushIsNeverShown() {
        sendTheAppToTheBackground();
        dispatch(1, "one");
        dispatch(2, "two");
        dispatch(3, "three");

        account.cancelLocalPush(activity, 2);
        // Cancelling id 2 leaves the alarms for 1 and 3, so only two notifications appear.
        assertEquals(2, alarms.getScheduledAlarms().size());
        fireAlarms();
        assertEquals(2, postedNotifications().size());

        dispatch(4, "four");
        dispatch(5, "five");
        account.cancelAllLocalPush(activity);
        // cancelAllLocalPush removes the alarms for 4 and 5, and the count stays at the 2
        // notifications already posted.
        assertEquals(0, alarms.getScheduledAlarms().size());
        fireAlarms();
        assertEquals(2, postedNotifications().size());
    }
}
