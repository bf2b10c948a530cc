/*
 * Checks Google Play services, then makes sure an FCM registration token is cached in private
 * shared preferences, and reports the outcome to an NPGCMListener. When no usable token is cached,
 * it fetches one on a background thread. Each token is stored together with the app version code,
 * and a cached token is returned only while that version code still matches, so an app update
 * forces a new fetch. It also counts active notifications other than a given id, which the
 * messaging service uses to decide whether to post a group summary.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXStringUtil;

import java.io.IOException;

import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.mdev.android.util.NXPackageUtil;
import kr.co.callalin.npaccount.listener.NPGCMListener;

public class NPFcmUtil {
    /**
     * Preference keys for the cached token and for the app version code it was stored under;
     * storeRegistrationToken always writes both together.
     */
    private final String PROPERTY_REG_TOKEN = "registration_id";
    private final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Returns true only when Play services are usable and a token was either already cached or its
     * fetch was started. When a fetch is started, true is returned before the token exists, and
     * the listener fires later from the worker thread.
     */
    public boolean initializeFCM(final Activity activity, final NPGCMListener listener, boolean isSkipErrorDialog, final String senderID) {
        boolean result = false;
        int googleApiAvailabilityResultCode = NPGoogleSignIn.isAvailable(activity, false);
        // 1: Google Play services missing
        if (googleApiAvailabilityResultCode == 1) {
            // Code 1 returns here only when the Play Store package is absent; if the package is
            // installed, control falls through to the generic not-available branch below.
            try {
                final PackageManager pm = activity.getPackageManager();
                pm.getApplicationInfo("com.android.vending", 0);
            } catch (final PackageManager.NameNotFoundException e) {
                ToyLog.d("Google init fail, Android market is not installed.");
                if (listener != null) {
                    result = false;
                    listener.onResult(1);
                }
                return result;
            }
        }

        if (googleApiAvailabilityResultCode != 0) {
            ToyLog.d("Google sign-in not available.");
            // The availability check is called a second time, now with the dialog flag, and its
            // return value is ignored; the listener still receives the first result code.
            boolean isShowDialog = !isSkipErrorDialog;
            NPGoogleSignIn.isAvailable(activity, isShowDialog);
            if (listener != null)
                listener.onResult(googleApiAvailabilityResultCode);
        } else {
            final Context context = activity.getApplicationContext();
            // An empty string comes back when nothing is cached or the app version changed, and
            // either case sends control to the fetch below.
            String registrationToken = getRegistrationToken(context);
            if (NXStringUtil.isNotNull(registrationToken)) {
                if (listener != null)
                    listener.onResult(0);
                result = true;
            } else {
                // The token request is made off the caller's thread. Once the attempt ends, the
                // listener is called from this worker thread with the success code, even after a
                // caught exception. When an exception is thrown, nothing is stored.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ToyLog.d("Try to make registration Token");
                            String registrationToken = FirebaseInstanceId.getInstance().getToken(senderID, "FCM");
                            storeRegistrationToken(context, registrationToken);
                            ToyLog.d("Success to make registration token", "RegistrationToken", registrationToken);
                        } catch (IOException e) {
                            ToyLog.d("Fail to make registration Token, Error :" + e.getMessage());
                        } catch (IllegalStateException e) {
                            ToyLog.e(e.toString());
                        }

                        if (listener != null)
                            listener.onResult(NXToyErrorCode.SUCCESS.getCode());
                    }
                }).start();
                result = true;
            }
        }

        return result;
    }

    /**
     * Example: a token stored under version code 10 is rejected after an update to 11, returning
     * an empty string, so initializeFCM fetches again. A token stored with no version reads it as
     * Integer.MIN_VALUE and is rejected unless the current code equals that value.
     */
    public String getRegistrationToken(Context context) {
        final SharedPreferences prefs = getFcmPreferences(context);
        String registrationToken = prefs.getString(PROPERTY_REG_TOKEN, "");
        if (NXStringUtil.isNull(registrationToken)) {
            ToyLog.d("Registration Token is empty.");
            return "";
        }

        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = NXPackageUtil.getAppVersionCode(context);
        if (registeredVersion != currentVersion) {
            ToyLog.d("App version changed.");
            return "";
        }
        return registrationToken;
    }

    public void storeRegistrationToken(Context context, String registrationToken) {
        final int appVersion = NXPackageUtil.getAppVersionCode(context);
        ToyLog.d("Store registrationToken, app version " + appVersion);
        final SharedPreferences prefs = getFcmPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_TOKEN, registrationToken);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, so a later getRegistrationToken on the same thread already
        // sees the new token and its version.
        editor.commit();
    }

    private SharedPreferences getFcmPreferences(Context context) {
        // Reads and writes share this one private file; renaming it would make every previously
        // cached token unreachable.
        return context.getSharedPreferences("NPAccountGCMPref", Context.MODE_PRIVATE);
    }

    /**
     * 활성(보이는) 상태의 Notification 개수를 구한다. groupId에 해당하는 Notification은 개수에서 제외된다.
     *
     * @param groupId 개수에서 제외할 Notification id
     * @return 활성 상태의 Notification 개수. 지원하지 않는 SDK 버전이거나 조회할 수 없으면 -1
     */
    public int getValidNotificationCount(NotificationManager notificationManager, int groupId) {
        int numberOfNotifications = -1;

        // Only SDK levels above M query the manager; all others keep -1. Example: three active
        // notifications, one with id groupId, gives 3 - 1 = 2. The break means only the first
        // match is subtracted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
            if (activeNotifications != null) {
                numberOfNotifications = activeNotifications.length;
                for (StatusBarNotification notification : activeNotifications) {
                    if (notification.getId() == groupId) {
                        numberOfNotifications--;
                        break;
                    }
                }
            }
        }
        return numberOfNotifications;
    }
}
