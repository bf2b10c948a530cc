/*
 * Checks NPAccount.commonShare end to end. A ResolveInfo for a messenger activity is registered
 * for text/plain ACTION_SEND, and the share dialog must list it as its one target. Clicking that
 * target must start the activity with the title as the subject and the message plus URL as the
 * text. The dialog must then close.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.dialogView;
import static com.callalin.test.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.toy.android.ui.etc.NPShareDialog;

@RunWith(RobolectricTestRunner.class)
public class NPAccountShareTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(activity);

    @Test
    public void aTargetGetsTheTitleTheMessageAndTheUrl() {
        // Registered below for a text/plain ACTION_SEND intent, this entry is the one target the
        // grid is expected to hold.
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messenger";
        messenger.activityInfo.name = "com.example.messenger.ShareActivity";
        // nonLocalizedLabel is the text the grid item must show.
        messenger.nonLocalizedLabel = "Messenger";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, messenger);

        account.commonShare(activity, "Join me", "I reached level 30!", "https://game.example/invite/42");

        View dialog = dialogView(activity, NPShareDialog.TAG);
        assertEquals("Share", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Join me", ((TextView) dialog.findViewById(R.id.npshare_title)).getText().toString());
        GridView targets = dialog.findViewById(R.id.share_type_Info);
        // The grid fills after the dialog appears, so its child count is polled until the one
        // target is there.
        idleUntil(() -> targets.getChildCount() == 1);
        assertEquals("Messenger", ((TextView) targets.getChildAt(0).findViewById(R.id.npshare_item_label)).getText().toString());
        targets.getChildAt(0).performClick();

        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.example.messenger.ShareActivity", shared.getComponent().getClassName());
        assertEquals("Join me", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // EXTRA_TEXT holds the message and the URL joined by a single space.
        assertEquals("I reached level 30! https://game.example/invite/42", shared.getStringExtra(Intent.EXTRA_TEXT));
        // Choosing a target dismisses the share dialog.
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag(NPShareDialog.TAG) == null);
    }
}
