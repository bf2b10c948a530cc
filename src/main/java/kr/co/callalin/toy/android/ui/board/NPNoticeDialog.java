/*
 * Shows the notice web page inside a dialog and reports to an optional close listener when the
 * user leaves it. createView builds the WebView, initContent places it in the nxp_common_web
 * layout, and getURL with loadURL points it at the notice page with the toy header. Back presses
 * walk the WebView history first, then pop extra windows from webViewList, and only on the last
 * window report the close. That back path and onClose send the same result, screen name "notice"
 * with the ShowNotice request tag, before handing over to the base class.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;

/**
 * 공지
 */
public class NPNoticeDialog extends NPWebDialogBase {

	/**
	 * Tag under which this dialog is shown; the shop and today dialogs have their own tags.
	 */
	public static final String TAG = "NPNoticeDialog";
	/**
	 * Optional; when it is null, closing the dialog reports nothing.
	 */
	private NPCloseListener closeListener;
	private TextView titleTextView;

	/**
	 * 공지를 보여주는 Dialog 생성
	 * @param activity 부모 Activity
     * @return 공지 Dialog
     */
	public static NPNoticeDialog newInstance(Activity activity) {
		NPNoticeDialog noticeDialog = new NPNoticeDialog();
		Bundle args = new Bundle();
		// The theme travels in the arguments under the "android:theme" key, as in the other board
		// dialogs.
		args.putInt("android:theme", getToyDefaultTheme(activity));
		noticeDialog.setArguments(args);
		return noticeDialog;
	}
	
	@Override
	public void onBackPressed() {
		hideProgressbar();
		if (currentWebView.canGoBack()) {
			currentWebView.goBack();
		} else if(webViewList.size()>1){
			closeWindow();
		} else{
			// On the last window with no history, the listener hears of the close before
			// super.onBackPressed runs.
			if(closeListener != null){
				NXToyCloseResult netResult = new NXToyCloseResult();
				netResult.screenName = "notice";
				netResult.requestTag = NXToyRequestTag.ShowNotice.getValue();
				this.closeListener.onClose(netResult);
			}
			super.onBackPressed();
		}
	}

	@Override
	public View createView() {
		// Created before super.createView so that currentWebView is set when initContent adds it
		// to the container.
		currentWebView = new WebView(getActivity());
		currentWebView.setBackgroundResource(R.color.nxp_color_common_webview_background);
		return super.createView();
	}

	@Override
    public void initContent(Dialog dialog) {
		dialog.setContentView(R.layout.nxp_common_web);		
		webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
		webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		closeButton = (Button) dialog.findViewById(R.id.btnClose);
		backButton = (Button) dialog.findViewById(R.id.btnBack);
		progressBar = (ProgressBar)dialog.findViewById(R.id.npcommon_progress_bar);
	}
	
	@Override
	List<Integer> getManagedViewIdList() {
		return Arrays.asList(R.id.btnClose,R.id.btnBack,R.id.npcommon_progress_bar,
				R.id.webViewContainer);
	}
	
	@Override
	public String getURL() {
		String url = this.getPageServerUrl() + "/notice?client_id=" + NXToyCommonPreferenceController.getInstance().getServiceClientId();
		return url;
	}

	@Override
	public void loadURL(String url) {
		currentWebView.loadUrl(url, getToyHeader());
	}

	@Override
	public void onClose() {
		if(closeListener != null){
			NXToyCloseResult netResult = new NXToyCloseResult();
			netResult.screenName = "notice";
			netResult.requestTag = NXToyRequestTag.ShowNotice.getValue();
			closeListener.onClose(netResult);
		}
		// The listener is called before the base close runs.
		super.onClose();
	}
	
	/**
	 * 리스너 등록
	 * @param closeListener 공지창 종료 리스너
     */
	public void setCloseListener(NPCloseListener closeListener) {
		this.closeListener = closeListener;
	}
}
