/*
 * Looks up the device's Google advertising ID off the main thread and reports it to an NPListener
 * on the main thread. getAdvertisingId runs the lookup on a new thread and packs the id,
 * limit-tracking flag and an error code into an NXToyAdIdResult. It then posts the listener call
 * to the main looper. getAdvertisingIdAfterCaching wraps the caller's listener so that a
 * successful id is stored in common preferences before it is forwarded. getCachedAdvertisingId
 * reads that stored value back.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.io.IOException;

import kr.co.callalin.npaccount.auth.result.NXToyAdIdResult;
import kr.co.callalin.toy.listener.NPListener;

public class NXAdsUtil {

    public static void getAdvertisingId(final Context context, final NPListener listener) {
        // The Handler is bound to the main looper, so the listener runs on the main thread
        // whichever thread called this.
        final Handler adIdHandler = new Handler(Looper.getMainLooper());
        // AdvertisingIdClient.getAdvertisingIdInfo blocks and may not be called on the main
        // thread, so the lookup runs on a separate thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                String result = null;
                // These start as failure values: null id, limit tracking true and
                // GOOGLE_GET_ADVERTISING_FAILED. Only a non-null adInfo switches them to SUCCESS.
                // A null adInfo with no exception keeps the failure code and an empty errorText.
                boolean isLimitAdTrackingEnabled = true;
                int errorCode = NXToyErrorCode.GOOGLE_GET_ADVERTISING_FAILED.getCode();
                String errorText = "";

                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adInfo != null) {
                        result = adInfo.getId();
                        isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                        errorText = "success";
                        errorCode = NXToyErrorCode.SUCCESS.getCode();
                    }
                } catch (IOException exception) {
                    ToyLog.d("getAdvertisingId IOException:" + exception.getMessage());
                    errorText = "getAdvertisingId IOException :" + exception.getMessage();
                } catch (GooglePlayServicesNotAvailableException notAvailable) {
                    ToyLog.d("google play service not available!!");
                    errorText = "google play service not available!!";
                } catch (GooglePlayServicesRepairableException repairableException) {
                    ToyLog.d("Google Play Services is not installed, up-to-date, or enabled");
                    errorText = "Google Play Services is not installed, up-to-date, or enabled";
                } catch (Exception e) {
                    ToyLog.d("getAdvertisingId Exception :" + e.getMessage());
                    errorText = "getAdvertisingId Exception :" + e.getMessage();
                }

                // With a null listener the lookup still runs, but its result is discarded.
                if (listener != null) {
                    final NXToyAdIdResult toyResult = new NXToyAdIdResult();

                    toyResult.requestTag = NXToyRequestTag.GetAdId.getValue();
                    toyResult.errorCode = errorCode;
                    toyResult.errorText = errorText;
                    // errorDetail carries the same text as errorText.
                    toyResult.errorDetail = errorText;
                    toyResult.result.adId = result;
                    toyResult.result.isLimitAdTrackingEnabled = isLimitAdTrackingEnabled;

                    // postAtFrontOfQueue runs the callback ahead of messages already waiting on
                    // the main thread.
                    adIdHandler.postAtFrontOfQueue(new Runnable() {
                        public void run() {
                            listener.onResult(toyResult);
                        }
                    });
                }
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    public static void getAdvertisingIdAfterCaching(final Context context, final NPListener listener) {

        getAdvertisingId(context, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // Only a successful lookup is cached; a failure leaves the previously stored id
                // untouched. The cast relies on getAdvertisingId always delivering an
                // NXToyAdIdResult.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyAdIdResult toyAdIdResult = (NXToyAdIdResult) result;
                    NXToyCommonPreferenceController.getInstance().setAdvertisingId(toyAdIdResult.result.adId);
                }

                if (listener != null) {
                    // The caller is called after the caching step, with the unchanged result
                    // object, whether the lookup succeeded or failed.
                    listener.onResult(result);
                }
            }
        });
    }

    public static String getCachedAdvertisingId() {
        return NXToyCommonPreferenceController.getInstance().getAdvertisingId();
    }
}
