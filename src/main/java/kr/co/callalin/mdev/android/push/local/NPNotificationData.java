package kr.co.callalin.mdev.android.push.local;

/**
 * One local notification as the game gives it (JSON through the engine bridge): shown delay
 * seconds from now, under its notificationID, which cancels it while it waits.
 */
public class NPNotificationData {
    /**
     * Also the request code of the alarm's PendingIntent, so one id has at most one notification
     * waiting.
     */
    public int notificationID;
    public String title;
    public String message;
    /**
     * JSON that the engine gets when the notification fires in the foreground; its booleans
     * "force" and "openStore" work as in a remote push.
     */
    public String meta;
    /**
     * The message type, handed on as msgType.
     */
    public int type;
    /**
     * Seconds after dispatch; 0 fires at once.
     */
    public long delay;

    public NPNotificationData() {
    }
}
