package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.callalin.core.log.ToyLog;

import kr.co.callalin.mdev.android.util.NXApplicationUtil;
import kr.co.callalin.npaccount.jnisupport.NXPUnity;
import kr.co.callalin.npaccount.jnisupport.NXPUnreal;

public class NXPFcmMessagingService extends NXPBaseFcmMessagingService {

    public NXPFcmMessagingService() {
        super("NXPFcmMessagingService", true);
        ToyLog.d("Init NXPFcmMessagingService");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        ToyLog.d("Engine onMessageReceived");
    }

    @Override
    protected void notify(NXNotification msg, Bundle extra) {
        ToyLog.d("NXFcm Notification : Engine notifyNotification");

        // When isForce is set the notification is always posted after the engine hand-off, whether
        // or not delivery succeeded; otherwise it is posted only as a fallback when delivery
        // throws.
        boolean isForce = msg.isForce;

        try {
            ToyLog.d("Notify Engine sendMessage");

            // Both engine bridges are called in turn; a game built on just one engine still
            // reaches it, since the other bridge's class is absent and its call does nothing.
            NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", msg.metaString);

            NXPUnreal.sendMessageToUnreal(msg.metaString);

        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            if (!isForce) {
                notifyNotification(this, msg, extra, true);
            }
        } catch(Exception e) {
            e.printStackTrace();
            if (!isForce) {
                notifyNotification(this, msg, extra, true);
            }
        }

        if (isForce) {
            notifyNotification(this, msg, extra, true);
        }

    }

    @Override
    public void onLocalPush(Context context, Bundle bundle) {

        ToyLog.d("Received local notification on Engine onLocalPush");

        NXNotification msg = new NXNotification(context, bundle);

        // In the foreground the payload goes to the engines only and no system notification is
        // posted, unless a native bridge is not linked; in the background only the notification
        // is posted.
        if (NXApplicationUtil.isRunningForeground(context)) {
            ToyLog.d("Received local notification on foreground at Engine.");

            try {
                NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", msg.metaString);

                NXPUnreal.sendMessageToUnreal(msg.metaString);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                notifyNotification(context, msg, bundle, false);
            }

        } else {
            notifyNotification(context, msg, bundle, false);
        }
    }

}
