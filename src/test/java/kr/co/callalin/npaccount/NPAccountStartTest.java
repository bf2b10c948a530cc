/*
 * Checks that the first NPAccount.getInstance call starts the SDK when the host is a plain
 * android.app.Application that starts nothing itself. After that call, a second call gives back
 * the same instance, the config manager reports service id "2003", and the account's UUID is the
 * one the common preferences hold.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NPAccountStartTest {

    @Test
    public void firstInstanceStartsTheSdkWhenTheHostApplicationDidNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        NPAccount account = NPAccount.getInstance(activity);

        assertSame(account, NPAccount.getInstance(activity));
        assertEquals("2003", NXPApplicationConfigManager.getInstance(true).getServiceId());
        assertEquals(NXToyCommonPreferenceController.getInstance().getUUID(), account.getUUID());
        // 36 is the length of a UUID in its usual text form: 32 hex digits and four hyphens.
        assertEquals(36, account.getUUID().length());
    }
}
