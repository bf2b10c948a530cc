/*
 * Checks the clipboard bridge that works through UnityPlayer's current activity. With nothing
 * copied, getText returns the string "null" rather than a null reference, and text given to
 * setText is read back unchanged.
 */
package com.callalin.wander.ccclipboard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCClipBoardTest {

    @Test
    public void textSetIsTextGotAndAnEmptyClipboardGivesNull() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals("null", CCClipBoard.getText());
        CCClipBoard.setText("coupon-42");
        assertEquals("coupon-42", CCClipBoard.getText());
    }
}
