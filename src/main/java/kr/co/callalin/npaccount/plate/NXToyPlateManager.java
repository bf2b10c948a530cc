/*
 * Opens the account plate dialogs for a game: the base plate menu for a group, the terms list, the
 * user's account info and the game info. Each dialog is built from a JSON string taken either from
 * the locale's cached base plate list or from a server request sent through the shared request
 * postman. When a request fails, the server's error text is shown in an alert with a localized
 * confirm button, run on the activity's UI thread. One shared instance, obtained through
 * getInstance, holds the last plate listener passed to showPlate.
 */
package kr.co.callalin.npaccount.plate;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.NXPFinalizer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.plate.request.NXToyGetGameInfoRequest;
import kr.co.callalin.npaccount.plate.request.NXToyGetPlateRequest;
import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;
import kr.co.callalin.npaccount.plate.result.NXToyPlateInfoResult;
import kr.co.callalin.toy.android.ui.baseplate.NPGameInfoDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPTermsListDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPUserInfoDialog;
import kr.co.callalin.toy.android.ui.baseplate.NXPBasePlateDialog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXToyPlateManager {

    /**
     * Lazily created by getInstance and set back to null by the finalizer, so the next getInstance
     * call builds a fresh manager with no stored plate listener.
     */
    private static NXToyPlateManager instance = null;

    /**
     * Its only action is to clear instance; the stored plateListener is dropped along with the old
     * object.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    /**
     * Overwritten by every showPlate call, including with null from the overloads that take no
     * listener.
     */
    private NPPlateListener plateListener;

    /**
     * Private so that instances come only from getInstance.
     */
    private NXToyPlateManager(){

    }

    /**
     * The first null test skips the lock once an instance exists; the second test, inside the
     * lock, stops two threads that both saw null from each creating a manager.
     */
    public static NXToyPlateManager getInstance(){
        if (instance == null) {
            synchronized (NXToyPlateManager.class) {
                if (instance == null) {
                    instance = new NXToyPlateManager();
                }
            }
        }

        return instance;
    }

    public void showCustomerService(Activity activity){
        showCustomerService(activity, null);
    }

    public void showCustomerService(Activity activity, Map<String, Object> params) {
        showCustomerService(activity, params, null);
    }

    /**
     * The params become JSON only for the debug log; the plate itself always opens as group 0 with
     * the original map. A Gson failure is caught and leaves strParams null.
     */
    public void showCustomerService(Activity activity, Map<String, Object> params, NPPlateListener btnListener) {
        String strParams = null;
        if (params != null && params.size() > 0) {
            try {
                strParams = new Gson().toJson(params);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Appending an empty string makes the log line read "null" when params are null, empty or
        // failed to serialize.
        ToyLog.d(strParams + "");

        showPlate(activity, 0, params, btnListener);
    }

    /**
     * Opens group 0 without a listener, the same group that showCustomerService uses.
     */
    public void showPlate(final Activity activity, Map<String, Object> params) {
        showPlate(activity, 0, params, null);
    }

    public void showPlate(final Activity activity, final int group, final Map<String, Object> params) {
        showPlate(activity, group, params, null);
    }

    public void showPlate(final Activity activity, final int group, final Map<String, Object> params, final NPPlateListener listener) {
        showPlate(activity, group, params, null, null, null, listener);
    }

    /**
     * Uses the cached base plate list for the current locale when one exists, and falls back to a
     * server request otherwise. The listener is also kept in plateListener, replacing any earlier
     * one. The close, data-backup and data-restore listeners go to the plate's own actions.
     */
    public void showPlate(final Activity activity, final int group, final Map<String, Object> params, final NPCloseListener closeListener,
                          final NPListener dataBackupListener, final NPListener dataRestoreListener, final NPPlateListener listener) {

        plateListener = listener;

        // Unlike showCustomerService, null or empty params log as "{}", while a serialization
        // failure is swallowed and logs "null"; this string is only logged, and the dialog gets
        // its own serialization below.
        String strParams = null;
        if (params != null && params.size() > 0) {
            try {
                strParams = new Gson().toJson(params);
            } catch (Exception e) {
            }
        } else {
            strParams = "{}";
        }

        ToyLog.d(strParams + "");

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        // The cache is looked up by the current locale code, so the list used depends on the
        // locale active at call time.
        String basePlate = NXToyCommonPreferenceController.getInstance().getBasePlate(localeManager.getLocale().getLocaleCode());

        // When this check passes, no server request is made even if the list has no entry for the
        // requested group; the loop then ends and the method returns with no dialog shown.
        if(NXStringUtil.isNotNull(basePlate)){

            Type type = new TypeToken<ArrayList<NXToyBasePlate>>(){}.getType();
            // The TypeToken keeps the generic element type, so Gson builds NXToyBasePlate objects
            // rather than plain maps.
            List<NXToyBasePlate> basePlateList = NXJsonUtil.fromObject(basePlate, type);

            // Only the first entry whose group matches is shown before returning, so later entries
            // with the same group are ignored; for example, cached groups [0, 2, 2] with group 2
            // show the entry at index 1.
            for(int count = 0; count < basePlateList.size(); count++){

                NXToyBasePlate nxToyBasePlate = basePlateList.get(count);

                if(nxToyBasePlate.group == group){
                    String plateInfoString = new Gson().toJson(nxToyBasePlate);
                    // Gson writes a null map as the text "null", so in that case the dialog
                    // receives "null" rather than "{}".
                    String paramsString = new Gson().toJson(params);
                    NXPBasePlateDialog plateDialog = NXPBasePlateDialog.newInstance(activity, plateInfoString, paramsString);
                    plateDialog.setPlateListener(listener);
                    plateDialog.setActionListeners(closeListener, dataBackupListener, dataRestoreListener);
                    plateDialog.showDialog(activity, "NXPBasePlateDialog");
                    return;
                }
            }

        }else{
            // Reached only when no cached list was found; the request carries the group, and the
            // response supplies the items and title.
            NXToyGetPlateRequest getPlateRequest = new NXToyGetPlateRequest(group);
            NXToyRequestPostman.getInstance().postRequest(getPlateRequest, new NXToyRequestListener() {
                @Override
                public void onComplete(final NXToyResult result) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        NXToyPlateInfoResult.ResultSet plateInfo = ((NXToyPlateInfoResult) result).result;

                        // Rebuilt into the same NXToyBasePlate shape as a cached entry, with the
                        // group taken from the argument rather than the response, so the dialog
                        // reads both paths the same way.
                        NXToyBasePlate basePlateInfo = new NXToyBasePlate();
                        basePlateInfo.group = group;
                        basePlateInfo.items = plateInfo.items;
                        basePlateInfo.title = plateInfo.title;

                        String plateInfoString = new Gson().toJson(basePlateInfo);
                        String paramsString = new Gson().toJson(params);
                        NXPBasePlateDialog plateDialog = NXPBasePlateDialog.newInstance(activity, plateInfoString, paramsString);
                        plateDialog.setPlateListener(listener);
                        plateDialog.setActionListeners(closeListener, dataBackupListener, dataRestoreListener);
                        plateDialog.showDialog(activity, "NXPBasePlateDialog");

                    } else {
                        ToyLog.e(result.toString());
                        // The alert is built inside runOnUiThread, so it runs on the activity's
                        // main thread whatever thread delivers onComplete; result is final so the
                        // Runnable can read its errorText.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

                                new NXPAlertDialog.Builder(activity)
                                        .setMessage(result.errorText)
                                        .setPositiveButton(localeManager.getString(R.string.confirm), null)
                                        .create()
                                        .show();
                            }
                        });
                    }
                }
            });

        }
    }

    /**
     * Asks the server for the terms list under the fixed "baseplate" key on every call; on success
     * the dialog gets the returned terms along with the caller's title.
     */
    public void showTermsList(final Activity activity, final String title) {
        NXToyGetTermsListRequest getTermsListRequest = new NXToyGetTermsListRequest("baseplate");

        NXToyRequestPostman.getInstance().postRequest(getTermsListRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyTermsListResult.ResultSet termsList = ((NXToyTermsListResult) result).result;

                    NPTermsListDialog termsListDialog = NPTermsListDialog.newInstance(activity, title);
                    termsListDialog.setTermsList(termsList.terms);
                    termsListDialog.showDialog(activity, "NPTermsListDialog");

                } else {
                    ToyLog.e(result.toString());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

                            new NXPAlertDialog.Builder(activity)
                                    .setMessage(result.errorText)
                                    .setPositiveButton(localeManager.getString(R.string.confirm), null)
                                    .create()
                                    .show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the account dialog only when the session type is not -1; otherwise it returns silently
     * with no dialog or alert. The session is fetched once for the check and again for the values
     * passed to the dialog.
     */
    public void showMyAccount(final Activity activity, final String title) {
        NXToySessionManager sessionManager = NXToySessionManager.getInstance();

        if(sessionManager.getSession().getType() != -1){
            NXToySession session =  sessionManager.getSession();
            NPUserInfoDialog.newInstance(activity, title, session.getType(), session.getEmailId()).showDialog(activity, "NPUserInfoDialog");
        }
    }

    /**
     * Requests the game info on every call and hands the whole result set to the dialog as JSON; a
     * failure shows the server's error text in the same way as the other requests.
     */
    public void showGameInfo(final Activity activity){
        NXToyGetGameInfoRequest gameInfoRequest = new NXToyGetGameInfoRequest();

        NXToyRequestPostman.getInstance().postRequest(gameInfoRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyGameInfoResult.ResultSet gameInfo = ((NXToyGameInfoResult) result).result;
                    String gameInfoString = new Gson().toJson(gameInfo);
                    NPGameInfoDialog gameInfoDialog = NPGameInfoDialog.newInstance(activity, gameInfoString);
                    gameInfoDialog.showDialog(activity, "NPGameInfoDialog");
                } else {
                    ToyLog.e(result.toString());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

                            new NXPAlertDialog.Builder(activity)
                                    .setMessage(result.errorText)
                                    .setPositiveButton(localeManager.getString(R.string.confirm), null)
                                    .create()
                                    .show();
                        }
                    });
                }
            }
        });
    }
}
