/*
 * Shows today's notice for a group in a full-screen web dialog, with an optional "Don't show
 * today" row. newInstance stores the group code and whether the row is used; initContent inflates
 * nxp_showtoday_web, attaches the WebView and wires the row only when that flag is true. Tapping
 * the row flips the checkbox, saves today's date or an empty string for the group in the common
 * preferences, and closes the dialog. The row shows only on the first window with no back history:
 * page loads hide it, and displayDontShowToday checks it again after each load and back step.
 * Closing sends a ShowToday result to the optional listener.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 당일 공지
 */
public class NPShowTodayDialog extends NPWebDialogFullScreen {
	
	public static final String TAG = "NPShowTodayDialog";
	
	/**
	 * 그룹코드
	 */
	private static final String KEY_GROUP_CODE = "groupCode";
	/**
	 * Don't Show Today 사용 여부
	 */
	private static final String KEY_USE_DONTSHOWTODAY = "useDontShowToday";

	/**
	 * 날짜 포맷
	 */
	public static final String KEY_DATE_FORMAT = "yyyyMMdd";
	
	/**
	 * Optional; when it is null, onClose reports nothing.
	 */
	private NPListener resultListener;
	/**
	 * %s takes the client id and %d the group code.
	 */
	private static final String urlPath = "/today?client_id=%s&gruopCode=%d";

	/**
	 * Don't show today 그룹
	 */
	private LinearLayout dontShowTodayLayout;
	/**
	 * Don't show today 체크박스
	 */
	private CheckBox dontShowTodayCheckBox;
	
	/**
	 * 당일 공지 Dialog 생성
	 * @param activity 부모 Activity
	 * @param groupCode 그룹코드
	 * @param useDontShowToday "Don't show today" 사용 여부
     * @return 당일 공지 Dialog
     */
	public static NPShowTodayDialog newInstance(Activity activity, int groupCode, boolean useDontShowToday) {
		NPShowTodayDialog showTodayDialog = new NPShowTodayDialog();
		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putInt(KEY_GROUP_CODE, groupCode);
		args.putBoolean(KEY_USE_DONTSHOWTODAY, useDontShowToday);
		showTodayDialog.setArguments(args);
		return showTodayDialog;
	}
	
	@Override
	public void initContent(Dialog dialog) {
		dialog.setContentView(R.layout.nxp_showtoday_web);
		
		webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
		webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		backButton = (Button) dialog.findViewById(R.id.btnBack);
		closeButton = (Button) dialog.findViewById(R.id.btnClose);
		progressBar = (ProgressBar)dialog.findViewById(R.id.npcommon_progress_bar);

		// Bundle getBoolean returns false if the key is absent, so the row is left out by default.
		boolean useDontShowToday = getArguments().getBoolean(KEY_USE_DONTSHOWTODAY);

		if(!useDontShowToday){
			// NOTE "Don't Show Today" 노출 여부 값이 false 인 경우 그룹및 체크박스 숨김
			ToyLog.d("\"Don't Show Today\" is not Displayed. useDontShowToday : " + useDontShowToday);
		}else{
			dontShowTodayCheckBox = (CheckBox) dialog.findViewById(R.id.dontShowTodayCheckBox);

			TextView dontShowTodayText = (TextView) dialog.findViewById(R.id.dontShowTodayText);
			dontShowTodayText.setText(localeManager.getString(R.string.dont_show_today));

			dontShowTodayLayout = (LinearLayout) dialog.findViewById(R.id.dontShowTodayLayout);
			dontShowTodayLayout.setVisibility(View.VISIBLE);
			dontShowTodayLayout.setOnClickListener(new NXClickListener() {
				@Override
				protected void onSwallowClick(View v) {
					int groupCode = getArguments().getInt(KEY_GROUP_CODE, 0);
					NXToyCommonPreferenceController commonPrefCtl = NXToyCommonPreferenceController.getInstance();

					// The click lands on the whole row, so the checkbox is toggled by hand and its
					// new state is read back.
					dontShowTodayCheckBox.setChecked(!dontShowTodayCheckBox.isChecked());
					// Checked saves today as an eight-digit yyyyMMdd string for this group;
					// unchecked saves an empty string instead.
					if(dontShowTodayCheckBox.isChecked())
						commonPrefCtl.setNotShowDateForShowToday(groupCode, NXDateUtil.getCurrentTimeFormat(KEY_DATE_FORMAT));						
					else
						commonPrefCtl.setNotShowDateForShowToday(groupCode, "");
					// Every tap closes the dialog, checked or not.
					onClose();
				}
			});
		}
	}

	@Override
	public String getURL() {
		int groupCode = getArguments().getInt(KEY_GROUP_CODE, 0);
		// A null client id is turned into an empty string.
		String clientId = NXToyCommonPreferenceController.getInstance().getServiceClientId() == null ? "" : NXToyCommonPreferenceController.getInstance().getServiceClientId();
		String url = "";
		if(NXStringUtil.isNotNull(clientId)){
			url = String.format(this.getPageServerUrl() + urlPath, clientId, groupCode);
		}
		return url;
	}

	@Override
	public void loadURL(String url) {
		currentWebView.loadUrl(url,getToyHeader());
	}

	@Override
	public WebViewClient getWebViewClient() {
		return new NPWebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// An INVISIBLE view gets no taps, so the row is out of use while a page loads.
				if(dontShowTodayLayout != null)
					dontShowTodayLayout.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Visibility is decided again once loading ends.
				displayDontShowToday();
			}
		};
	}
	
	/**
	 * 리스너 등록
	 * @param closeListener  당일 공지 종료 시 실행될 리스너
     */
	public void setResultListener(NPListener closeListener){
		resultListener = closeListener;
	}
	
	@Override
	public void onBackPressed() {
		hideProgressbar();
		
		if (currentWebView.canGoBack()) {
			currentWebView.goBack();
			// After each back step, displayDontShowToday checks again whether the row may show.
			displayDontShowToday();
		} else if(webViewList.size()>1){	
			closeWindow();
			displayDontShowToday();
		} else{
			// On the last window the list is emptied, then onClose reports the result and closes.
			webViewList.clear();
			onClose();
		}
	}

	/**
	 * Don't show today 그룹 숨김 처리 하는 함수
     */
	private void displayDontShowToday() {
		if(dontShowTodayLayout != null){
			// Example: one window with no history shows the row; once a link is followed
			// (canGoBack true) or a child window opens (size 2), it is hidden.
			if(webViewList.size() == 1 && !currentWebView.canGoBack()){
				dontShowTodayLayout.setVisibility(View.VISIBLE);
			}else{
				dontShowTodayLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public void onClose() {
		
		if(resultListener != null){
			NXToyCloseResult netResult = new NXToyCloseResult();
			// Only the ShowToday tag is set; no screen name is given.
			netResult.requestTag = NXToyRequestTag.ShowToday.getValue();
			resultListener.onResult(netResult);
		}
		// The listener is called before the base close runs.
		super.onClose();
	}

}
