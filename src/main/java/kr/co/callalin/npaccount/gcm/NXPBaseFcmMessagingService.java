/*
 * Receives FCM data messages, copies their key/value data into a Bundle and parses it into an
 * NXNotification. It then filters by the manifest's notification group and the message type, and
 * passes the message to NXPPush, to a system notification, or to both, depending on foreground
 * state and engine mode. Engine mode, fixed at construction, chooses the FcmInterface
 * implementation that handles engine deliveries and local pushes; those implementations call back
 * into notifyNotification. notifyNotification posts each message under a rising static id, with a
 * store or launcher intent and a channel on Android O and later, and keeps a group summary while
 * two or more are showing. New tokens are saved through NPFcmUtil so its version-checked cache
 * sees them.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.util.NXApplicationUtil;
import kr.co.callalin.npaccount.jnisupport.NXPUnity;
import kr.co.callalin.npaccount.jnisupport.NXPUnreal;
import kr.co.callalin.npaccount.push.NXPPush;

import org.json.JSONException;
import org.json.JSONObject;

public class NXPBaseFcmMessagingService extends FirebaseMessagingService {
    /**
     * Keys read from the incoming data message; meta holds a JSON object whose force and openStore
     * booleans steer how the message is shown.
     */
    public static final String KEY_TYPE = "msgType";
    public static final String KEY_SENDER = "senderNPSN";
    public static final String KEY_META = "meta";
    public static final String KEY_SUBJECT = "title";
    public static final String KEY_MESSAGE = "body";
    public static final String KEY_LOCAL_MESSAGE = "message";
    public static final String KEY_FORCE = "force";
    public static final String KEY_OPEN_STORE = "openStore";
    /**
     * Keys of AndroidManifest meta-data; each one has a fallback in the code when it is missing.
     */
    public static final String KEY_NOTIFICATION_SUMMARY_CONTENT = "com.callalin.nxgcmnoti.summary";
    public static final String KEY_NOTI_GROUP = "com.callalin.nxgcmnoti.group";
    public static final String KEY_NOTI_ICON = "com.callalin.nxgcmnoti.icon";
    public static final String KEY_NOTI_COLOR = "com.callalin.nxgcmnoti.color";
    public static final String KEY_STORE_URL = "com.callalin.nxgcmnoti.store.url";
    /**
     * Appended to the configured service id to form the notification channel id used on Android O
     * and later.
     */
    public static final String NOTIFICATION_CHANNEL_ID_POSTFIX = "_general_default";
    /**
     * Intent extra under which the whole remote message bundle rides on the click intent.
     */
    public static final String TOY_PUSH_CLICK_EVENT_EXTRA = "toy_push_click_event_extra";
    /**
     * The summary always uses id 1, and per-message ids start at 2 and only grow, so a message
     * never replaces the summary. NOTIFICATION_ID is static and in memory, so it restarts at 2
     * with each new process.
     */
    public static final int NOTIFICATION_GROUP_SUMMARY_ID = 1;
    public static int NOTIFICATION_ID = 2;
    /**
     * Chooses the engine or native FcmInterface and, in onMessageReceived, how foreground messages
     * are delivered.
     */
    private boolean isEngine;
    FcmInterface fcmInterface;

    /**
     * A game engine is assumed when either the Unity or the Unreal bridge class is found; isEngine
     * must be set before createImplOfFcmInterface reads it.
     */
    public NXPBaseFcmMessagingService() {
        ToyLog.d("NXFcmNoti : NXPBaseFcmMessagingService");
        if (NXPUnity.getUnityPlayerClass() != null || NXPUnreal.getNPAForUnrealClass() != null) {
            isEngine = true;
        }
        createImplOfFcmInterface();
    }

    /**
     * @param messagingServiceName : name shown in the log
     * @param isEngine             : whether running on a game engine
     */
    public NXPBaseFcmMessagingService(String messagingServiceName, boolean isEngine) {
        ToyLog.d("Init FCM Notification : " + messagingServiceName + " / isEngine : " + isEngine);
        // Assigned before the implementation is created, because createImplOfFcmInterface branches
        // on it.
        this.isEngine = isEngine;
        createImplOfFcmInterface();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        ToyLog.d("Notification onNewToken", "token", token);
        // Storing with the current version code lets NPFcmUtil.getRegistrationToken return this
        // token later without a new fetch.
        NPFcmUtil fcmUtil = new NPFcmUtil();
        fcmUtil.storeRegistrationToken(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Push support is set up lazily when it was not initialized in this process. The core
        // singletons are initialized only when no session exists, with the logger set up first so
        // later steps can log.
        if (NXPPush.isInitialized() == false) {
            NXPPush.initialize(this);
            NXToySession session = NXToySessionManager.getInstance().getSession();
            if (session == null) {
                ToyLog.e("In onMessageReceived, NXToySession is null.");
                ToyLog.setupLogcatLogger(getPackageManager());
                NXToyRequestPostman.getInstance().initialize(this);
                NXToySessionManager.getInstance().initialize(this);
                NXToyCommonPreferenceController.getInstance().initialize(this);
                NXPActivityLifecycleCallbackManager.getInstance().registerToApplication(this.getApplication());
            }

        }
        // NXNotification and NXPPush both work on a Bundle, so each data entry is copied across as
        // a string.
        Bundle messageData = new Bundle();
        Map<String, String> messageDataMap = remoteMessage.getData();
        for (Map.Entry<String, String> entry : messageDataMap.entrySet()) {
            messageData.putString(entry.getKey(), entry.getValue());
        }

        String messageId = remoteMessage.getMessageId();
        if (NXStringUtil.isNotNull(messageId)) {
            messageData.putString("google.message_id", messageId);
        }
        // Only messages carrying a sender key are handled; anything else is dropped and only
        // logged.
        if (!messageData.isEmpty() && messageData.containsKey(KEY_SENDER)) {
            NXNotification notification = new NXNotification(this, messageData);
            // -1 means the manifest value is absent, and the group then defaults to 2.
            int notificationGroup = NXApplicationUtil.getAppMetaDataTypeInteger(this, KEY_NOTI_GROUP);
            if (notificationGroup == -1) {
                notificationGroup = 2;
                ToyLog.d("Missing " + KEY_NOTI_GROUP + " value in AndroidManifest.xml");
            }

            // A type of 0 or below is always accepted; a non-numeric msgType parses to 0. Example
            // with group 2: msgType "2" and "abc" pass, "3" is dropped.
            if ((notification.type <= 0) || (notificationGroup == notification.type)) {
                // In the foreground, engine apps hand the message to the engine interface, while
                // native apps post a system notification only for forced messages. NXPPush is told
                // the message arrived in the foreground in both cases.
                if (NXApplicationUtil.isRunningForeground(this)) {
                    ToyLog.d("Received message on foreground.");
                    if (isEngine) {
                        ToyLog.d("Engine received notification. message is " + messageData);
                        this.notify(notification, messageData);
                        NXPPush.onPushReceive(this, messageData, true);
                    } else {
                        ToyLog.d("Native App received notification.");
                        if (notification.isForce) {
                            notifyNotification(this, notification, messageData, true);
                        }
                        NXPPush.onPushReceive(this, messageData, true);
                    }
                } else {
                    ToyLog.d("Received notification on Background. messageData length : " + messageData.keySet().size() + ",  messageData : " + messageData);
                    // In the background every accepted message is posted as a system notification
                    // and NXPPush is told it arrived in the background.
                    notifyNotification(this, notification, messageData, true);
                    NXPPush.onPushReceive(this, messageData, false);
                }
            } else {
                ToyLog.d("Check notification group. msgType > 0 && notificationGroup != msgType");
            }
        } else {
            ToyLog.d("Message bundle is empty");
        }
    }

    public void onLocalPush(Context context, Bundle msg) {
        // Local pushes use the same parsing as remote ones; an isLocalPush value of "true" makes
        // NXNotification read the local message key.
        NXNotification notification = new NXNotification(context, msg);
        fcmInterface.onLocalPush(context, msg, notification);
    }

    protected void notify(NXNotification msg, Bundle extra) {
        ToyLog.d("Call Engine notifyNotification");
        fcmInterface.notifyNotification(msg, extra);
    }

    protected void notifyNotification(Context context, NXNotification notification, Bundle bundle, boolean isRemotePush) {
        ToyLog.d("Context :" + context + ", notifyNotification notification:" + notification + ",  bundle:" + bundle + ", isRemotePush:" + isRemotePush);
        Intent intent = null;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // The current id is taken and the counter advanced, so each post gets its own notification
        // id and PendingIntent request code and does not replace an earlier message.
        int notificationID = NOTIFICATION_ID;
        NOTIFICATION_ID++;

        // The store page is opened only when meta asks for it and the manifest gives a store URL;
        // otherwise the app's launcher activity is used.
        if (notification.doOpenStore) {
            String storeUrl = NXApplicationUtil.getAppMetaDataTypeString(context, KEY_STORE_URL);
            if (storeUrl != null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
            } else {
                ToyLog.d("Missing " + KEY_STORE_URL + " value in AndroidManifest.xml");
            }
        }

        if (intent == null) {
            try {
                ToyLog.d("Intent is null.");
                ComponentName component = null;
                // The launcher intent is turned into an explicit intent for the same activity
                // class; if that class cannot be loaded, nothing is posted.
                Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (i != null)
                    component = i.getComponent();

                if (component != null)
                    intent = new Intent(context, Class.forName(component.getClassName()));

            } catch (ClassNotFoundException e) {
                ToyLog.d("Intent is null. catch ClassNotFoundException");
                return;
            }
        }

        // Only remote pushes carry the message bundle, so the launched activity can tell a push
        // click from a normal launch.
        if (isRemotePush) {
            intent.putExtra(TOY_PUSH_CLICK_EVENT_EXTRA, bundle);
        }

        // The PendingIntent request code is the notification id, because PendingIntent matching
        // ignores extras. With a shared code, a later message's extras would be delivered through
        // an earlier notification. The empty channel id is overwritten by setChannelIdIfNeed on
        // Android O and later.
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, "")
                .setSmallIcon(notification.iconResource)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.message))
                .setAutoCancel(true)
                .setLights(notification.color, 1000, 1000) // Set the argb value that you would like the LED on the device to blink, in milliseconds
                .setContentIntent(PendingIntent.getActivity(context, notificationID, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setContentTitle(notification.subject)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentText(notification.message);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // All message notifications share the package name as their group, which the summary
            // below also uses.
            notiBuilder.setGroup(context.getPackageName());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // setColor is absent from some support library builds, so the resulting
                // NoSuchMethodError is caught and the notification is still posted without a
                // color.
                notiBuilder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                        .setColor(notification.color);
            } catch (NoSuchMethodError e) {
                ToyLog.d("Current android-support-v4.jar is not included setColor Methods. upgrade v4 jar file.");
            }
        }
        // The channel must be set before build(); on Android O and later, a notification without a
        // valid channel is not shown.
        setChannelIdIfNeed(notificationManager, notiBuilder, context);
        if (notificationManager != null) {
            notificationManager.notify(notificationID, notiBuilder.build());
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            ToyLog.d("Build.VERSION.SDK_INT < Build.VERSION_CODES.N");
        } else {
            try {
                // The count is taken after the new notification is posted and leaves out the
                // summary. Example: two messages plus the summary give 2, so the summary is posted
                // or refreshed. One message plus the summary gives 1, so the summary is cancelled.
                int count = new NPFcmUtil().getValidNotificationCount(notificationManager, NOTIFICATION_GROUP_SUMMARY_ID);
                if (count > 1) {
                    // The summary text defaults to the app label and is replaced by the manifest
                    // summary value when present.
                    String summaryString = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

                    String summaryContent = NXApplicationUtil.getAppMetaDataTypeString(context, KEY_NOTIFICATION_SUMMARY_CONTENT);
                    if (summaryContent != null)
                        summaryString = summaryContent;
                    else
                        ToyLog.d("Missing " + KEY_NOTIFICATION_SUMMARY_CONTENT + " value in AndroidManifest.xml");

                    NotificationCompat.Builder notiGroupSummaryBuilder = new NotificationCompat.Builder(context, "")
                            .setSmallIcon(notification.iconResource)
                            .setStyle(new NotificationCompat.BigTextStyle().setSummaryText(summaryString))
                            .setGroup(context.getPackageName())
                            .setGroupSummary(true);

                    setChannelIdIfNeed(notificationManager, notiGroupSummaryBuilder, context);
                    if (notificationManager != null) {
                        notificationManager.notify(NOTIFICATION_GROUP_SUMMARY_ID, notiGroupSummaryBuilder.build());
                    }
                } else {
                    if (notificationManager != null) {
                        notificationManager.cancel(NOTIFICATION_GROUP_SUMMARY_ID);
                    }
                }
            } catch (Exception e) {
                ToyLog.d("Current android SDK version is not included setGroupSummary Methods.");
            }
        }
    }

    private void setChannelIdIfNeed(NotificationManager notificationManager, NotificationCompat.Builder notiBuilder, Context context) {
        // Below Android O the builder is left unchanged, since channels do not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NXPApplicationConfigManager configManager;
            try {
                // When getInstance(true) throws, the config manager is initialized here from the
                // context so a service id is still available.
                configManager = NXPApplicationConfigManager.getInstance(true);
            } catch (Exception e) {
                ToyLog.e("In setChannelIdIfNeed, NXPApplicationConfigManager is not initialized. " + e.toString());
                configManager = NXPApplicationConfigManager.getInstance();
                configManager.initialize(context);

            }

            String channelId = configManager.getServiceId() + NOTIFICATION_CHANNEL_ID_POSTFIX;
            // An existing channel with this id is reused; otherwise it is created once with high
            // importance, lights and vibration.
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            for (NotificationChannel channel : channels) {
                if (channel.getId().equals(channelId)) {
                    notiBuilder.setChannelId(channelId);
                    return;
                }
            }

            NotificationChannel notificationChannel = new NotificationChannel(channelId, "General Notifications", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);

            notiBuilder.setChannelId(channelId);
        }
    }

    private void createImplOfFcmInterface() {
        // The engine implementation forwards to Unity or Unreal and the native one handles the
        // rest; the choice is made once per service instance.
        if (isEngine) {
            fcmInterface = new NXPFcmEngineImpl(this);
        } else {
            fcmInterface = new NXPFcmNativeImpl(this);
        }
    }

    /**
     * Parsed view of one message bundle, remote or local. Missing or unparseable values fall back
     * to 0, false, the app label, the app icon or a default color.
     */
    protected class NXNotification {
        public Map<String, Object> metaMap = new HashMap();
        public Spanned subject;
        public Spanned message;
        public long sender;
        public int type;
        public boolean isForce;
        public boolean doOpenStore;
        public int iconResource;
        public int color;
        public String metaString;

        public NXNotification(Context context, Bundle bundle) {
            metaString = bundle.getString(KEY_META);

            // Each top-level meta key is copied into metaMap. A malformed meta string leaves the
            // map empty, and a value that cannot be read is skipped.
            if (NXStringUtil.isNotNull(metaString)) {
                try {
                    JSONObject metaJson = new JSONObject(metaString);
                    Iterator<?> keys = metaJson.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        try {
                            Object valueObj = metaJson.get(key);
                            metaMap.put(key, valueObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            color = getNotificationColor(context);
            iconResource = getNotificationIconResource(context);

            // A missing or non-numeric type becomes 0, which onMessageReceived always accepts.
            type = getIntFromString(bundle.getString(KEY_TYPE));

            // Missing meta flags read as false; the value must be a JSON boolean to be read as a
            // Boolean here.
            Boolean isForceObj = (Boolean) metaMap.get(KEY_FORCE);
            isForce = (isForceObj == null) ? false : isForceObj;

            Boolean openStore = (Boolean) metaMap.get(KEY_OPEN_STORE);
            doOpenStore = (openStore == null) ? false : openStore;

            String subjectString = bundle.getString(KEY_SUBJECT);
            if (NXStringUtil.isNotNull(subjectString)) {
                subject = fromHtml(subjectString);
            } else {
                // Without a title, the app's label is used as the subject.
                subject = new SpannableString(context.getApplicationInfo().loadLabel(context.getPackageManager()));
            }

            String messageString;
            // parseBoolean accepts only "true", ignoring case. Local pushes read the message key
            // and leave sender at 0, while remote pushes parse the sender and read the body key.
            boolean isLocalPush = Boolean.parseBoolean(bundle.getString("isLocalPush"));
            if (isLocalPush) {
                messageString = bundle.getString(KEY_LOCAL_MESSAGE, "");
            } else {
                sender = getLongFromString(bundle.getString(KEY_SENDER));
                messageString = bundle.getString(KEY_MESSAGE, "");
            }

            message = fromHtml(messageString);
        }

        private Spanned fromHtml(String html) {
            // From Android N the legacy mode keeps the same parsing as the single-argument call
            // used on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            } else {
                return Html.fromHtml(html);
            }
        }

        private int getNotificationColor(Context context) {
            int result = NXApplicationUtil.getAppMetaDataTypeInteger(context, KEY_NOTI_COLOR);
            // -1 means the manifest has no color, and a fixed default color is used instead.
            if (result == -1) {
                ToyLog.d("Missing " + KEY_NOTI_COLOR + " value in AndroidManifest.xml");
                result = Color.parseColor("#ff0aa0d2");
            }

            return result;
        }

        private int getNotificationIconResource(Context context) {
            Bundle applicationBundle = null;
            try {
                applicationBundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            int iconResource;
            if (applicationBundle != null) {
                Object iconResObj = applicationBundle.get(KEY_NOTI_ICON);
                // The manifest value is expected to be an Integer resource id; without it, the
                // application icon is used.
                if (iconResObj != null) {
                    iconResource = (Integer) iconResObj;
                } else {
                    ToyLog.d("Missing " + KEY_NOTI_ICON + " value in AndroidManifest.xml");
                    iconResource = context.getApplicationInfo().icon;
                }
            } else {
                iconResource = context.getApplicationInfo().icon;
            }

            return iconResource;
        }

        private int getIntFromString(String string) {
            int value = 0;
            // Null or non-numeric input throws inside parseInt, is caught, and yields 0.
            try {
                value = Integer.parseInt(string);
            } catch (Exception e) {
                ToyLog.d(e.getMessage());
            }
            return value;
        }

        private long getLongFromString(String string) {
            long value = 0;
            // Null or non-numeric input throws inside parseLong, is caught, and yields 0, the same
            // value a local push leaves in sender.
            try {
                value = Long.parseLong(string);
            } catch (Exception e) {
                ToyLog.d(e.getMessage());
            }
            return value;
        }
    }

    /**
     * The two hooks that differ between engine and native apps; implementations receive the parsed
     * NXNotification together with its raw bundle.
     */
    public interface FcmInterface {
        void notifyNotification(NXNotification msg, Bundle extra);

        void onLocalPush(Context context, Bundle msg, NXNotification notification);

    }
}
