/*
 * Drives promotional banners. It fetches the startup banner list, drops banners the user hid for
 * today, shows the rest in a full-screen dialog, and handles clicks on startup and ending banners.
 * showBanner and showEndingBanner store the listener they receive, and the later click and dismiss
 * handlers call that stored listener, so the show call must come first. Hide dates live in the
 * common preferences, keyed by banner serial number. The ending banner is built from JSON kept in
 * the same preferences, not fetched here. Each counted click posts a fire-and-forget count
 * request, then acts according to the banner's landing type.
 */
package kr.co.callalin.npaccount.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXDateUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.NXPFinalizer;

import java.util.ArrayList;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.promotion.request.NXToyGetBannerListRequest;
import kr.co.callalin.npaccount.promotion.request.NXToyIncrBannerClickCountRequest;
import kr.co.callalin.npaccount.promotion.result.NXToyBannerListResult;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NXPClosingBannerDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXBannerManager {
    /**
     * The one shared instance, created lazily under the class lock.
     */
    private static NXBannerManager instance;
    /**
     * Once finalize runs, the singleton is cleared, so the next getInstance builds a new manager;
     * listeners stored on the old instance do not carry over.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        public void finalize() {
            NXBannerManager.instance = null;
        }
    };

    /**
     * The context is used only when the instance is first created; later calls ignore their
     * argument.
     */
    public static NXBannerManager getInstance(Context applicationContext){
        synchronized (NXBannerManager.class){
            if(instance == null){
                instance = new NXBannerManager(applicationContext);
            }
            return instance;
        }
    }

    /**
     * Set by showBanner and read by dismissBannerDialog and clickBanner. It keeps only the latest
     * listener, so a second showBanner replaces the first one's.
     */
    private NPBannerListener _bannerListener;
    /**
     * Set by showEndingBanner and called by clickClosingBanner without a null check, so the ending
     * banner must be shown before its clicks are handled.
     */
    private NPEndingBannerListener _endingBannerListener;

    private NXToyCommonPreferenceController _commonPrefCtl = NXToyCommonPreferenceController.getInstance();

    private NXToyLocaleManager _localeManager;

    private NXBannerManager(Context applicationContext){
        _localeManager = NXToyLocaleManager.getInstance(applicationContext);
    }

    /**
     * Group codes sent with click counts to tell ending-banner clicks from startup-banner clicks.
     */
    public static final String BANNER_GROUPCODE_ENDING_BANNER = "0";
    public static final String BANNER_GROUPCODE_STARTING_BANNER = "1";

    /**
     * Click types passed in as btnType and sent as the count type. The ending-banner set adds end
     * and dismiss codes, which are handled locally and never counted.
     */
    public static final int REQ_BANNER_CLICK_IMG = 0;
    public static final int REQ_BANNER_CLICK_BTN = 1;
    public static final int REQ_ENDINGBANNER_CLICK_IMG = 0;
    public static final int REQ_ENDINGBANNER_CLICK_BTN = 1;
    public static final int REQ_ENDINGBANNER_CLICK_END = 2;
    public static final int REQ_ENDINGBANNER_DISMISS = 3;

    /**
     * 기동 배너 표시 관련기능
     * @param activity 액티비티
     * @param gameProCode 배너 그룹 코드
     * @param bannerListener 배너 리스너 인터페이스 객체
     */
    public void showBanner(final Activity activity, final int gameProCode, final NPBannerListener bannerListener) {
        // Stored before the request goes out, so a dismiss or click coming from the dialog can
        // reach it.
        _bannerListener = bannerListener;
        final NXToyGetBannerListRequest request = new NXToyGetBannerListRequest(gameProCode);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()){
                    bannerListener.onFailed(result);
                }
                else{
                    NXToyBannerListResult getBannerListResult = (NXToyBannerListResult)result;

                    // Filtering works on a copy; the filtered list later replaces the server
                    // result's own list.
                    ArrayList<NXToyBanner> bannerList = new ArrayList<>(getBannerListResult.result.bannerList);

                    if(bannerList.size() == 0){
                        // The server succeeded but returned no banners, so the caller gets a
                        // NOT_REGISTERED_BANNER failure tagged GetBannerList.
                        NXToyBannerListResult bannerResult = new NXToyBannerListResult(NXToyErrorCode.NOT_REGISTERED_BANNER.getCode(), _localeManager.getString(R.string.npres_banner_not_registered));
                        bannerResult.requestTag = NXToyRequestTag.GetBannerList.getValue();
                        bannerListener.onFailed(bannerResult);
                    }
                    else {
                        ArrayList<NXToyBanner> resultBannerList = new ArrayList<>();

                        // Today's date as a yyyyMMdd string. A banner is dropped only when its
                        // stored hide date equals this string (case ignored), so a date saved on
                        // an earlier day no longer hides it.
                        String currentTime = NXDateUtil.getCurrentTimeFormat("yyyyMMdd");
                        for(NXToyBanner banner : bannerList) {
                            String notshowDate =  _commonPrefCtl.getNotShowDateForBanner(banner.sn);

                            if(!notshowDate.equalsIgnoreCase(currentTime)){
                                resultBannerList.add(banner);
                            }
                        }

                        if(resultBannerList.size() == 0){
                            // Banners exist but all are hidden today; for example, three banners
                            // all hidden gives HAVENT_SHOW_BANNER, with the same message text as
                            // the not-registered case.
                            NXToyBannerListResult bannerResult = new NXToyBannerListResult(NXToyErrorCode.HAVENT_SHOW_BANNER.getCode(), _localeManager.getString(R.string.npres_banner_not_registered));
                            bannerResult.requestTag = NXToyRequestTag.GetBannerList.getValue();
                            bannerListener.onFailed(bannerResult);
                        }
                        else {
                            // The filtered list is written back into the server's result set, and
                            // the dialog reads its banners from there.
                            final NXToyBannerListResult.ResultSet resultSet = ((NXToyBannerListResult)result).result;
                            resultSet.bannerList = resultBannerList;

                            // The dialog is built on the activity's UI thread because the request
                            // callback is not assumed to run there.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NPFullBannerDialog fullBannerDialog = NPFullBannerDialog.newInstance(activity);
                                    fullBannerDialog.setBannerInfoList(resultSet.bannerList);
                                    fullBannerDialog.showDialog(activity, "NPFullBannerDialog");
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores the date under the banner's serial number; showBanner hides that banner whenever this
     * string matches the current yyyyMMdd date.
     */
    public void setNotShowDateForBanner(int sn, String notShowDate) {
        _commonPrefCtl.setNotShowDateForBanner(sn, notShowDate);
    }

    /**
     * Closes the dialog first, then notifies the stored startup-banner listener, if any.
     */
    public void dismissBannerDialog(Dialog dialog) {
        dialog.dismiss();
        if(_bannerListener != null){
            _bannerListener.onDismissBanner();
        }
    }

    /**
     * 배너 클릭시 카운트 지표관련 Api
     * @param groupcode groupcode 0:종료 배너, 1:기동 배너
     * @param sn 배너 sn
     * @param type 클릭한 종류 type(0:이미지, 1:버튼)
     */
    private void incrBannerClickCount(String groupcode, int sn, int type) {

        NXToyIncrBannerClickCountRequest request = new NXToyIncrBannerClickCountRequest(groupcode, sn, type);
        // A null listener means the count response, success or failure, is discarded.
        NXToyRequestPostman.getInstance().postRequest(request, null);
    }

    /**
     * 기동 배너 클릭
     */
    public void clickBanner(final Activity activity, NPFullBannerDialog dialog, NXToyBanner bannerInfo, int btnType) {

        // Landing type 0 counts the click and opens the URL in an external viewer. An empty URL
        // yields a null Uri, and any exception while building or starting the intent is logged and
        // swallowed, leaving the dialog open.
        if(bannerInfo.landType == 0){
            try{
                incrBannerClickCount(BANNER_GROUPCODE_STARTING_BANNER, bannerInfo.sn, btnType);

                Uri uri = parseUriFromUrlString(bannerInfo.landURL);
                Intent browserIntent = new Intent("android.intent.action.VIEW", uri);
                // Needed so the intent can start a task of its own.
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(browserIntent);
            }catch (Exception e){
                ToyLog.d("FullBanner uri moving failed. exception:"+e.toString());
            }
        }
        else if(bannerInfo.landType == 2){
            // landType 2: 아무 동작 없음
        }
        else if(bannerInfo.landType == 3){

            // Landing type 3 opens the URL in the board manager's untitled web view, and the
            // banner dialog stays open.
            incrBannerClickCount(BANNER_GROUPCODE_STARTING_BANNER, bannerInfo.sn, btnType);
            NXBoardManager.getInstance(activity.getApplicationContext()).showWebNoTitle(activity, bannerInfo.landURL);
        }
        else{
            // Every other landing type counts the click, closes the dialog and hands the banner's
            // landing info to the app's listener.
            incrBannerClickCount(BANNER_GROUPCODE_STARTING_BANNER, bannerInfo.sn, btnType);

            dialog.dismiss();
            if(_bannerListener != null){
                _bannerListener.onBannerClick(activity, bannerInfo.landInfo);
            }
        }
    }

    /**
     * 로컬 캐시 없이 서버에서 배너 정보를 받아오는 메소드
     */
    public void getBanners(int gamecode, final NPListener listener) {

        // Unlike showBanner, this forwards the raw server result: no hide-date filtering, no
        // empty-list check and no retagging.
        NXToyGetBannerListRequest request = new NXToyGetBannerListRequest(gamecode);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {

                if(listener != null) {

                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * 종료 배너 클릭
     */
    public void clickClosingBanner(Activity activity, NXPClosingBannerDialog bannerDialog, NXToyBanner bannerInfo, int btnType) {
        // Image clicks use the image landing fields (imgLandType, imgLandURL, imgLandInfo), while
        // button clicks below use the plain landing fields.
        if(btnType == REQ_ENDINGBANNER_CLICK_IMG){
            incrBannerClickCount(BANNER_GROUPCODE_ENDING_BANNER, bannerInfo.sn, btnType);

            if(bannerInfo.imgLandType == 0){
                // A null URL does nothing at all, while an empty one reaches parseUriFromUrlString
                // and produces a null Uri.
                if(bannerInfo.imgLandURL != null){
                    try{
                        Uri uri = parseUriFromUrlString(bannerInfo.imgLandURL);
                        Intent browserIntent = new Intent("android.intent.action.VIEW", uri);
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(browserIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToyLog.d("endingBanner image uri moving failed. exception:"+e.toString());
                    }
                }
            }
            else if(bannerInfo.imgLandType == 2){
                // imgLandType 2: 아무 동작 없음
            }
            else{
                // Landing types other than 0 and 2 close the dialog and pass the image landing
                // info to the ending-banner listener.
                bannerDialog.dismiss();
                _endingBannerListener.onBannerClick(activity, bannerInfo.imgLandInfo);
            }
        }
        else if(btnType == REQ_ENDINGBANNER_CLICK_BTN){
            incrBannerClickCount(BANNER_GROUPCODE_ENDING_BANNER, bannerInfo.sn, btnType);

            if(bannerInfo.landType == 0){
                if(bannerInfo.landURL != null){
                    try{
                        Uri uri = parseUriFromUrlString(bannerInfo.landURL);
                        Intent browserIntent = new Intent("android.intent.action.VIEW", uri);
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(browserIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToyLog.d("endingBanner button uri moving failed. exception:"+e.toString());
                    }
                }
            }
            else if(bannerInfo.landType == 2){
                // landType 2: 아무 동작 없음
            }
            else{
                bannerDialog.dismiss();
                _endingBannerListener.onBannerClick(activity, bannerInfo.landInfo);
            }
        }
        else if(btnType == REQ_ENDINGBANNER_CLICK_END){
            // End and dismiss are not counted; they only notify the listener and leave closing the
            // dialog to it.
            _endingBannerListener.onExit(activity);
        }
        else if(btnType == REQ_ENDINGBANNER_DISMISS){
            _endingBannerListener.onDismissBanner();
        }
    }

    /**
     * 종료 배너 표시 관련기능
     * @param activity 액티비티
     * @param endingBannerListener 종료 배너 리스너 인터페이스 객체
     */
    public void showEndingBanner(final Activity activity, NPEndingBannerListener endingBannerListener){
        _endingBannerListener = endingBannerListener;
        // The ending-banner JSON is read as stored in preferences; the dialog parses it.
        String endingBannerJson = _commonPrefCtl.getEndingBanner();

        NXPClosingBannerDialog closingBannerDialog = NXPClosingBannerDialog.newInstance(activity, endingBannerJson);
        closingBannerDialog.showDialog(activity, "NXPClosingBannerDialog");
    }

    /**
     * Returns null for a null or empty string. Otherwise the string is trimmed before parsing, so
     * one of only spaces is not empty and parses to an empty Uri rather than null.
     */
    public Uri parseUriFromUrlString(String urlString){

        Uri uri = null;
        if(urlString != null && !urlString.isEmpty()){
            uri = Uri.parse(urlString.trim());
        }
        else{
            ToyLog.d("In parseUriFromUrlString, url is emtpy string:[" + urlString + "]");
        }
        return uri;
    }
}
