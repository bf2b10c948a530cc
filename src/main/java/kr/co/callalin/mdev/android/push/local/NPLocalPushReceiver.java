/*
 * Takes a fired local push alarm, drops its id from the waiting set, and repacks the title,
 * message, meta and type extras into a Bundle under the messaging service's keys. It then asks the
 * package manager for this app's services that handle the FCM messaging action. The first match is
 * instantiated by reflection and its onLocalPush gets the Bundle. With no match, or when that step
 * throws, the push is only logged.
 */
package kr.co.callalin.mdev.android.push.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.callalin.core.log.ToyLog;

import java.util.List;

import kr.co.callalin.npaccount.gcm.NXPBaseFcmMessagingService;

/**
 * Receives the alarm of a local notification and hands it, as the Bundle that onLocalPush reads,
 * to the app's messaging service: the one its manifest declares for FCM messages, which decides
 * between the engine and a notification.
 */
public class NPLocalPushReceiver extends BroadcastReceiver {
    /**
     * The action FCM messaging services declare in the manifest; used here only to find the
     * service class.
     */
    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The id is forgotten before anything else, so the waiting set stays right even if
        // delivery fails below; a missing id reads as 0.
        NPLocalPushManager.forget(context, intent.getIntExtra(NPLocalPushManager.EXTRA_ID, 0));

        Bundle msg = new Bundle();
        msg.putString("isLocalPush", "true");
        msg.putString(NXPBaseFcmMessagingService.KEY_SUBJECT, intent.getStringExtra(NPLocalPushManager.EXTRA_TITLE));
        msg.putString(NXPBaseFcmMessagingService.KEY_LOCAL_MESSAGE, intent.getStringExtra(NPLocalPushManager.EXTRA_MESSAGE));
        msg.putString(NXPBaseFcmMessagingService.KEY_META, intent.getStringExtra(NPLocalPushManager.EXTRA_META));
        msg.putString(NXPBaseFcmMessagingService.KEY_TYPE, intent.getStringExtra(NPLocalPushManager.EXTRA_TYPE));

        // setPackage limits the query to this app's own services.
        Intent messagingEvent = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(messagingEvent, 0);
        // No service found means no handler, so the Bundle is dropped and only a debug line is
        // written.
        if (services == null || services.isEmpty()) {
            ToyLog.d("No messaging service in AndroidManifest.xml for " + ACTION_MESSAGING_EVENT + "; local push dropped.");
            return;
        }
        try {
            // The class is built with its public no-argument constructor, not started by the
            // system, so onLocalPush works with the receiver's context. A class that is not an
            // NXPBaseFcmMessagingService, or one that can't be built, ends in the catch.
            NXPBaseFcmMessagingService service = (NXPBaseFcmMessagingService) Class.forName(services.get(0).serviceInfo.name).newInstance();
            service.onLocalPush(context, msg);
        } catch (Exception e) {
            ToyLog.e("Local push not delivered : " + e);
        }
    }
}
