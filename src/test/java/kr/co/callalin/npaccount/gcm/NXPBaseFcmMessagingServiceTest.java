/*
 * Drives NXPBaseFcmMessagingService with the intents an FCM message or token refresh arrives as,
 * through Robolectric's ServiceController. Each test checks where a message ends up: a posted
 * notification whose tap opens the launcher activity, messages to the Unity and Unreal bridges, or
 * nowhere. The route depends on whether the app was sent to the background, on the service's
 * constructor arguments, and on the senderNPSN, msgType and meta extras. setUp registers the
 * launcher and empties the bridges' static message lists before each test.
 */
package kr.co.callalin.npaccount.gcm;

import static com.callalin.test.TestSupport.giveTheAppALauncher;
import static com.callalin.test.TestSupport.postedNotifications;
import static com.callalin.test.TestSupport.sendTheAppToTheBackground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.unity3d.player.UnityPlayer;

import kr.co.callalin.npaccount.NPAForUnreal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The messaging service as Android starts it for an FCM message or a new token.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPBaseFcmMessagingServiceTest {

    /**
     * Registered as the app's launcher in setUp, so the notification's tap intent has an activity
     * to name. The first test checks that name.
     */
    public static class GameActivity extends Activity {
    }

    private static final String META = "{\"event\":\"gift\"}";

    @Before
    public void setUp() {
        giveTheAppALauncher(GameActivity.class);
        // sentMessages are static lists that outlive a test, so they are emptied to keep one
        // test's messages from counting in the next.
        UnityPlayer.sentMessages.clear();
        NPAForUnreal.sentMessages.clear();
    }

    /**
     * A null sender leaves the senderNPSN extra out entirely rather than setting it to null, which
     * is the case onlyASendersPushOfTheAppsGroupIsShown expects to be dropped. The message id
     * "m-1" is checked later in the tap data.
     */
    private static Intent message(String sender, String msgType) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        if (sender != null) {
            intent.putExtra("senderNPSN", sender);
        }
        intent.putExtra("msgType", msgType);
        intent.putExtra("title", "Gift");
        intent.putExtra("body", "A <b>gift</b> is waiting");
        intent.putExtra("meta", META);
        intent.putExtra("google.message_id", "m-1");
        return intent;
    }

    private static void deliver(NXPBaseFcmMessagingService service, Intent intent) {
        // Runs the service's create and start-command steps, with flags 0 and start id 1, for each
        // delivery. A new service object is passed in every time.
        ServiceController.of(service, intent).create().startCommand(0, 1);
    }

    @Test
    public void aPushInTheBackgroundIsANotificationThatOpensTheGame() {
        // Only with the app in the background is a push expected to become a notification. The
        // foreground test expects none.
        sendTheAppToTheBackground();

        deliver(new NXPBaseFcmMessagingService(), message("1001", "0"));

        assertEquals(1, postedNotifications().size());
        Notification notification = postedNotifications().get(0);
        assertEquals("Gift", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The body was sent as "A <b>gift</b> is waiting", so the text is expected with the markup
        // tags taken out.
        assertEquals("A gift is waiting", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Robolectric's shadow gives back the intent wrapped in the notification's PendingIntent,
        // which is what a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), tap.getComponent().getClassName());
        // The extras of the push come back in a bundle under TOY_PUSH_CLICK_EVENT_EXTRA, including
        // senderNPSN and google.message_id.
        Bundle data = tap.getBundleExtra(NXPBaseFcmMessagingService.TOY_PUSH_CLICK_EVENT_EXTRA);
        assertEquals("1001", data.getString("senderNPSN"));
        assertEquals("m-1", data.getString("google.message_id"));
    }

    @Test
    public void aPushInTheForegroundGoesToTheEngineAndToNoNotification() {
        // The Unity player is there, so the default service runs in engine mode.
        deliver(new NXPBaseFcmMessagingService(), message("1001", "0"));

        // Unity gets one message made of the method path, a colon and the meta JSON. Unreal gets
        // the meta JSON alone.
        assertEquals(1, UnityPlayer.sentMessages.size());
        assertEquals("NPAccount.OnReceiveNotification:" + META, UnityPlayer.sentMessages.get(0));
        assertEquals(META, NPAForUnreal.sentMessages.get(0));
        assertEquals(0, postedNotifications().size());
    }

    @Test
    public void aNativeAppInTheForegroundShowsOnlyAForcedPush() {
        // In the foreground the native-mode service posts nothing for a plain push. Only the same
        // push with meta {"force":true} is posted, and Unity receives nothing either way.
        deliver(new NXPBaseFcmMessagingService("native", false), message("1001", "0"));
        assertEquals(0, postedNotifications().size());

        Intent forced = message("1001", "0").putExtra("meta", "{\"force\":true}");
        deliver(new NXPBaseFcmMessagingService("native", false), forced);
        assertEquals(1, postedNotifications().size());
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void onlyASendersPushOfTheAppsGroupIsShown() {
        sendTheAppToTheBackground();

        // Both of these deliveries must be dropped: this one has no senderNPSN, and the next has
        // msgType "3".
        deliver(new NXPBaseFcmMessagingService(), message(null, "0"));
        // With no group in the manifest the group is 2: other types are not this app's.
        deliver(new NXPBaseFcmMessagingService(), message("1001", "3"));
        assertEquals(0, postedNotifications().size());

        // The same sender with msgType "2" is posted, which makes the count one.
        deliver(new NXPBaseFcmMessagingService(), message("1001", "2"));
        assertEquals(1, postedNotifications().size());
    }

    @Test
    public void aRefreshedTokenReplacesTheKeptOne() {
        NPFcmUtil fcmUtil = new NPFcmUtil();
        // A token is stored first, so the assertion can only pass if the ACTION_NEW_TOKEN delivery
        // overwrote it.
        fcmUtil.storeRegistrationToken(RuntimeEnvironment.getApplication(), "old-token");

        Intent newToken = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "new-token");
        deliver(new NXPBaseFcmMessagingService(), newToken);

        assertEquals("new-token", fcmUtil.getRegistrationToken(RuntimeEnvironment.getApplication()));
    }
}
