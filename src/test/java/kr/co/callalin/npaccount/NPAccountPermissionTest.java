/*
 * Checks NPAccount.requestPermissions in both its forms. The array form shows a rationale dialog
 * when the system asks for one, then starts the system prompt. The info form shows an
 * NXPPermissionDialog that lists each permission as necessary or optional, then asks the system
 * only for those not yet granted. The listener is called once with the request code, every
 * requested permission and one result each, and it merges earlier grants with the user's answers.
 * prompt() and answer() play the system's side by catching the started activity-for-result and
 * returning a result intent to the activity.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.dialogView;
import static com.callalin.test.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.toy.android.ui.permission.NXPPermissionDialog;

@RunWith(RobolectricTestRunner.class)
public class NPAccountPermissionTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(activity);
    /**
     * Each listener call is recorded as requestCode, permissions, grantResults in call order, so
     * tests can count the calls and read them by index.
     */
    private final List<Object[]> answers = new ArrayList<>();
    private final NPRuntimePermissionListener listener = (requestCode, permissions, grantResults) ->
            answers.add(new Object[]{requestCode, permissions, grantResults});

    /** The system's prompt that the SDK started, once it is there. */
    private Intent prompt() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        // getNextStartedActivityForResult removes what it returns, so a prompt once seen is kept
        // in started while the loop idles until one has appeared.
        idleUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null) {
                started.add(next);
            }
            return !started.isEmpty();
        });
        return started.get(0).intent;
    }

    /** The user answers the system's prompt. */
    private void answer(Intent prompt, String[] permissions, int[] grantResults) {
        Intent data = new Intent();
        // The result uses the platform's request-permission name and result extras, the keys the
        // real prompt returns, so the SDK reads it as the user's answer.
        data.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions);
        data.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grantResults);
        // Delivers the answer as if the prompt had finished with RESULT_OK, then runs the main
        // looper so the listener is called before the assertions.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rationaleThenPromptThenOneAnswer() {
        // With the rationale flag set for CAMERA, the SDK must show the message dialog before any
        // system prompt.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        String[] camera = {Manifest.permission.CAMERA};

        account.requestPermissions(activity, camera, 7, "The camera scans your card.", listener);
        // Lets the rationale dialog be posted before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals("The camera scans your card.", ((TextView) rationale.findViewById(R.id.message)).getText().toString());
        // the alert ends only through its button
        rationale.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Only the positive button moves on to the system prompt.
        rationale.findViewById(R.id.positiveBtn).performClick();

        Intent prompt = prompt();
        answer(prompt, camera, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(1, answers.size());
        // One answer arrives, carrying request code 7 and exactly the permissions and results the
        // prompt returned.
        assertEquals(7, answers.get(0)[0]);
        assertArrayEquals(camera, (String[]) answers.get(0)[1]);
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, (int[]) answers.get(0)[2]);
    }

    @Test
    public void grantedPermissionsAnswerWithoutPrompt() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // CAMERA is already granted, so the request is answered before any looper idling, with no
        // dialog and no prompt.
        account.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 8, "Not needed.", listener);

        assertEquals(1, answers.size());
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, (int[]) answers.get(0)[2]);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void dialogExplainsThenAsksOnlyWhatIsNotGrantedAndADenialComesBack() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Priority 1 is shown as "(Necessary)" and priority 2 as "(Optional)", one line per
        // permission in the order added; setVisibleImage(false) hides the image view.
        NXPRequestPermissionInfo info = new NXPRequestPermissionInfo.Builder()
                .setTitle("Before you play")
                .setCautionText("You can change this later.")
                .setVisibleImage(false)
                .addPermission(Manifest.permission.CAMERA, 1, "scans your card")
                .addPermission(Manifest.permission.RECORD_AUDIO, 2, "voice chat")
                .build();

        account.requestPermissions(activity, info, 9, listener);

        View dialog = dialogView(activity, NXPPermissionDialog.TAG);
        assertEquals("Before you play", ((TextView) dialog.findViewById(R.id.nppermission_title)).getText().toString());
        assertEquals("(Necessary) Camera : scans your card\n(Optional) Microphone : voice chat",
                ((TextView) dialog.findViewById(R.id.nppermission_contents)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.nppermission_image).getVisibility());
        // No answer is given while the dialog is open; only its confirm button goes on.
        assertEquals(0, answers.size());
        dialog.findViewById(R.id.nppermission_confirm_btn).performClick();

        Intent prompt = prompt();
        // CAMERA is granted already, so the prompt asks for RECORD_AUDIO alone.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        answer(prompt, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(1, answers.size());
        assertEquals(9, answers.get(0)[0]);
        // The listener gets both permissions in the order they were added: CAMERA keeps its
        // earlier grant and RECORD_AUDIO carries the denial from the prompt.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, (String[]) answers.get(0)[1]);
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, (int[]) answers.get(0)[2]);
        // Once the answer is given, the permission dialog fragment is gone or no longer added.
        assertFalse(activity.getFragmentManager().findFragmentByTag(NXPPermissionDialog.TAG) != null
                && activity.getFragmentManager().findFragmentByTag(NXPPermissionDialog.TAG).isAdded());
    }
}
