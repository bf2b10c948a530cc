package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.os.Bundle;

import com.callalin.core.log.ToyLog;

/**
 * Native mode: with no game engine to hand messages to, every message handed here becomes a system
 * notification.
 */
public class NXPFcmNativeImpl implements NXPBaseFcmMessagingService.FcmInterface {
    /**
     * Every message is routed back through this service.
     */
    NXPBaseFcmMessagingService fcmMessagingService;

    public NXPFcmNativeImpl(NXPBaseFcmMessagingService fcmMessagingService) {
        this.fcmMessagingService = fcmMessagingService;
    }

    @Override
    public void notifyNotification(NXPBaseFcmMessagingService.NXNotification msg, Bundle extra) {
        ToyLog.d("NXFcm Notification : Native notifyNotification");
        // Apart from the context, the only difference from onLocalPush is the last argument: true
        // here, false there.
        fcmMessagingService.notifyNotification(fcmMessagingService, msg, extra, true);
    }

    /**
     * The service of a local push is made by hand, without a context of its own, so only the given
     * context is used.
     */
    @Override
    public void onLocalPush(Context context, Bundle msg, NXPBaseFcmMessagingService.NXNotification notification) {
        ToyLog.d("Received local notification on Native onLocalPush");
        fcmMessagingService.notifyNotification(context, notification, msg, false);
    }
}
