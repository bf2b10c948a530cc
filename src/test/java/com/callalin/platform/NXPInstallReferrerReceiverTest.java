/*
 * Checks that an install-referrer broadcast sent to NXPInstallReferrerReceiver reaches the
 * receiver classes named in its component meta-data. The test writes meta-data naming HostReceiver
 * and a class that does not exist, sends the broadcast, and drains the main looper. It then
 * expects HostReceiver to have recorded exactly one referrer string.
 */
package com.callalin.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NXPInstallReferrerReceiverTest {

    /** A receiver of the host game's, named in the referrer receiver's meta-data. */
    public static class HostReceiver extends BroadcastReceiver {
        /**
         * Static, so the instance the framework creates for the broadcast records into a list the
         * test can read. It outlives a single test, which is why it is cleared before sending.
         */
        static final List<String> referrers = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            referrers.add(intent.getStringExtra("referrer"));
        }
    }

    @Test
    public void referrerReachesTheReceiversNamedInMetaData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(context, NXPInstallReferrerReceiver.class);
        PackageManager packageManager = context.getPackageManager();
        ActivityInfo info = packageManager.getReceiverInfo(component, PackageManager.GET_META_DATA);
        // The meta-data is replaced and written back to the shadow package manager. A lookup of
        // this receiver's info with GET_META_DATA then returns these two entries.
        info.metaData = new Bundle();
        info.metaData.putString("forward.host", HostReceiver.class.getName());
        // A class name with no class behind it; the broadcast must still reach the other entry.
        info.metaData.putString("forward.missing", "com.example.NoSuchReceiver");
        shadowOf(packageManager).addOrUpdateReceiver(info);
        HostReceiver.referrers.clear();

        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setComponent(component).putExtra("referrer", "utm_source=store"));
        // The broadcast is delivered on the paused main looper, so nothing runs until the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one entry means the host receiver got the broadcast once.
        assertEquals(1, HostReceiver.referrers.size());
        assertEquals("utm_source=store", HostReceiver.referrers.get(0));
    }
}
