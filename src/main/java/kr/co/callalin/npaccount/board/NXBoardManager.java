/*
 * Opens each web board as a dialog on the activity given to the call. These are the notice, the
 * FAQ and forum pages built from the page server URL and the service's client id, any web page,
 * the show-today popup, the web shop and the offerwall. Each show method builds its dialog,
 * attaches the caller's listener and shows it under that dialog class's tag. showOfferwall shows
 * its dialog only from the callback of the advertising id lookup. The one instance holds only the
 * application context passed to the first getInstance call.
 */
package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyAdIdResult;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NPNoticeDialog;
import kr.co.callalin.toy.android.ui.board.NPShopDialog;
import kr.co.callalin.toy.android.ui.board.NPShowTodayDialog;
import kr.co.callalin.toy.android.ui.board.NPWebDialog;
import kr.co.callalin.toy.android.ui.board.NXPOfferwallDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Process-wide singleton that opens the web boards: notice, FAQ, forum, web pages, show today,
 * web shop and offerwall.
 */
public class NXBoardManager {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static NXBoardManager instance;

    /**
     * The context from the first getInstance call; contexts passed later are ignored. It is used
     * for the locale and advertising id lookups.
     */
    private final Context applicationContext;

    /**
     * Locking on the class makes concurrent first calls share one instance; the context argument
     * matters only on the first call.
     */
    public static NXBoardManager getInstance(Context applicationContext) {
        synchronized (NXBoardManager.class) {
            if (instance == null) {
                instance = new NXBoardManager(applicationContext);
            }
        }
        return instance;
    }

    private NXBoardManager(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public void showNotice(Activity activity, NPCloseListener closeListener) {
        NPNoticeDialog dialog = NPNoticeDialog.newInstance(activity);
        // Attached before showDialog, so the dialog has its listener from the moment it appears.
        dialog.setCloseListener(closeListener);
        dialog.showDialog(activity, NPNoticeDialog.TAG);
    }

    /**
     * The code names no page for the FAQ and the forum: they are the page server's /faq and
     * /forum, for the service's client id as the notice is.
     */
    public void showFAQ(Activity activity) {
        showWeb(activity, null, getPageServerUrl() + "/faq?client_id=" + NXToyCommonPreferenceController.getInstance().getServiceClientId(), null);
    }

    public void showForum(Activity activity, int forumId) {
        // For example, forumId 7 gives the page server URL plus /forum?client_id=<client
        // id>&forum_id=7. The number is appended as is.
        showWeb(activity, null, getPageServerUrl() + "/forum?client_id=" + NXToyCommonPreferenceController.getInstance().getServiceClientId() + "&forum_id=" + forumId, null);
    }

    /**
     * title and postData may be null, as in the FAQ, forum and showWebNoTitle calls; all four
     * values go straight to NPWebDialog.newInstance.
     */
    public void showWeb(Activity activity, String title, String url, String postData) {
        NPWebDialog.newInstance(activity, title, url, postData).showDialog(activity, NPWebDialog.TAG);
    }

    public void showWebNoTitle(Activity activity, String url) {
        showWeb(activity, null, url, null);
    }

    /**
     * Shows nothing on a day the user chose "don't show today" for the code; the listener then
     * gets the same result as when the dialog closes.
     */
    public void showToday(Activity activity, int todayCode, boolean useDontShowToday, NPListener listener) {
        // The saved date is compared as a string, so it must use the dialog's KEY_DATE_FORMAT. It
        // must not be null, because equals is called on it.
        String notShowDate = NXToyCommonPreferenceController.getInstance().getNotShowDateForShowToday(todayCode);
        // Example: if the saved date equals today's date formatted the same way, the dialog is
        // skipped. A date saved yesterday no longer matches, so the dialog shows again.
        if (notShowDate.equals(NXDateUtil.getCurrentTimeFormat(NPShowTodayDialog.KEY_DATE_FORMAT))) {
            // A null listener is allowed; the skip then happens without any callback.
            if (listener != null) {
                NXToyCloseResult result = new NXToyCloseResult();
                // Tagged ShowToday so that a listener shared by several requests can tell where
                // the result came from.
                result.requestTag = NXToyRequestTag.ShowToday.getValue();
                listener.onResult(result);
            }
            // Returns before building the dialog, so nothing appears on a skipped day.
            return;
        }
        // useDontShowToday only reaches the dialog; the date check above runs whether or not it is
        // set.
        NPShowTodayDialog dialog = NPShowTodayDialog.newInstance(activity, todayCode, useDontShowToday);
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NPShowTodayDialog.TAG);
    }

    public void webShop(Activity activity, int shopId, NPListener listener) {
        // Looked up with the stored application context, not with the activity.
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        // The shop gets the locale code and the country letter code that are current at the time
        // of the call.
        NPShopDialog dialog = NPShopDialog.newInstance(activity, shopId, localeManager.getLocale().getLocaleCode(), localeManager.getCountry().getLetterCode());
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NPShopDialog.TAG);
    }

    public boolean isAvailableOfferwall() {
        // True when the common preferences hold an offerwall value; showOfferwall passes that same
        // stored value to its dialog.
        return NXStringUtil.isNotNull(NXToyCommonPreferenceController.getInstance().getOfferwall());
    }

    /**
     * The offerwall page is told no advertising id when the user limits ad tracking.
     */
    public void showOfferwall(final Activity activity, final NPCloseListener closeListener) {
        // The dialog is created only inside this callback, so it appears after the advertising id
        // lookup finishes. activity and closeListener are final so the anonymous listener can use
        // them.
        NXAdsUtil.getAdvertisingIdAfterCaching(applicationContext, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // The cast requires the lookup to deliver an NXToyAdIdResult; only the
                // limit-tracking flag is read from it.
                boolean limitAdTrackingEnabled = ((NXToyAdIdResult) result).result.isLimitAdTrackingEnabled;
                // The offerwall is read from preferences again when the callback runs, not when
                // showOfferwall was called.
                NXPOfferwallDialog dialog = NXPOfferwallDialog.newInstance(activity, NXToyCommonPreferenceController.getInstance().getOfferwall(), limitAdTrackingEnabled);
                dialog.setCloseListener(closeListener);
                dialog.showDialog(activity, NXPOfferwallDialog.TAG);
            }
        });
    }

    /**
     * Resolves the Page server entry of the application config on every call, so the FAQ and forum
     * URLs follow the current config.
     */
    private static String getPageServerUrl() {
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page).getUrl();
    }
}
