/*
 * Checks NXPAlertDialog.Builder with title, message, two buttons and a cancel listener set. The
 * texts must land in their views, and a positive click closes the dialog. The positive button, the
 * negative button and the back key must each reach only their own listener, in the order calls
 * records.
 */
package kr.co.callalin.toy.android.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NXPAlertDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Shared by the three dialogs shown in the test, so one list holds the order of all their
     * listener calls.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Sets every part of the builder and shows the dialog. Each listener appends its own name to
     * calls.
     */
    private NXPAlertDialog show(NXPAlertDialog.Builder builder) {
        return builder.setTitle("Title")
                .setMessage("Message")
                .setPositiveButton("Go", v -> calls.add("positive"))
                .setNegativeButton("Stop", v -> calls.add("negative"))
                .setOnCancelListener(dialog -> calls.add("cancel"))
                .show();
    }

    private static String text(NXPAlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void alertShowsItsTextsAndEachButtonCallsItsListener() {
        NXPAlertDialog dialog = show(new NXPAlertDialog.Builder(activity));

        assertEquals("Title", text(dialog, R.id.title));
        assertEquals("Message", text(dialog, R.id.message));
        assertEquals("Go", text(dialog, R.id.positiveBtn));
        assertEquals("Stop", text(dialog, R.id.negativeBtn));
        dialog.findViewById(R.id.positiveBtn).performClick();
        assertFalse(dialog.isShowing());

        dialog = show(new NXPAlertDialog.Builder(activity));
        dialog.findViewById(R.id.negativeBtn).performClick();
        dialog = show(new NXPAlertDialog.Builder(activity));
        // Back goes to the cancel listener, not the negative one. Android's Dialog.cancel posts
        // its cancel message through a handler, so the main looper is idled before calls is
        // checked.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // One entry per dialog means that no click also fired the cancel listener.
        assertEquals(List.of("positive", "negative", "cancel"), calls);
        assertFalse(dialog.isShowing());
    }
}
