/*
 * Engine-mode FcmInterface that passes a message's meta JSON to the Unity and Unreal bridges. It
 * falls back on the owning service's notifyNotification when those bridges cannot be reached, when
 * the app is in the background, or when a remote message is marked force. Remote messages keep
 * their click extras, while local pushes are posted without them.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.os.Bundle;

import com.callalin.core.log.ToyLog;

import kr.co.callalin.mdev.android.util.NXApplicationUtil;
import kr.co.callalin.npaccount.jnisupport.NXPUnity;
import kr.co.callalin.npaccount.jnisupport.NXPUnreal;

public class NXPFcmEngineImpl implements NXPBaseFcmMessagingService.FcmInterface {
    NXPBaseFcmMessagingService fcmMessagingService;

    public NXPFcmEngineImpl(NXPBaseFcmMessagingService fcmMessagingService) {
        this.fcmMessagingService = fcmMessagingService;
    }

    @Override
    public void onLocalPush(Context context, Bundle msg, NXPBaseFcmMessagingService.NXNotification notification) {
        ToyLog.d("Received local notification on Engine onLocalPush");
        boolean isForeground = NXApplicationUtil.isRunningForeground(context);
        // In the foreground a local push goes only to the engine, unless its native bridge is not
        // linked; in the background it becomes a system notification with no click extras
        // attached.
        if (isForeground) {
            ToyLog.d("Received local notification on foreground at Engine.");
            try {
                // Unity is called first; if its native link is missing, the UnsatisfiedLinkError
                // skips the Unreal call and falls through to a system notification.
                NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", notification.metaString);
                NXPUnreal.sendMessageToUnreal(notification.metaString);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                fcmMessagingService.notifyNotification(context, notification, msg, false);
            }
        } else {
            fcmMessagingService.notifyNotification(context, notification, msg, false);
        }
    }

    @Override
    public void notifyNotification(NXPBaseFcmMessagingService.NXNotification msg, Bundle extra) {
        ToyLog.d("NXFcm Notification : Engine notifyNotification");

        Context context = fcmMessagingService.getApplicationContext();
        // A forced message is always posted as a system notification below, whether or not the
        // engine received it.
        boolean isForce = msg.isForce;
        try {
            ToyLog.d("Notify Engine sendMessage");
            NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", msg.metaString);
            NXPUnreal.sendMessageToUnreal(msg.metaString);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            // Only non-forced messages fall back here, because forced ones are posted after the
            // try block and would otherwise appear twice.
            if (!isForce) {
                fcmMessagingService.notifyNotification(context, msg, extra, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure during engine delivery follows the same fallback rule as a missing
            // native link.
            if (!isForce) {
                fcmMessagingService.notifyNotification(context, msg, extra, true);
            }
        }

        if (isForce) {
            fcmMessagingService.notifyNotification(context, msg, extra, true);
        }
    }
}
