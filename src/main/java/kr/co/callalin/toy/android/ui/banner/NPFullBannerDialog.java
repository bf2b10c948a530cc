/*
 * Shows a list of banners one at a time in a dialog whose content is an NXPBannerView with a
 * single WebView. setBannerInfoList must supply the list before activityCreated, because
 * loadNextBanner indexes bannerList at currentBannerIdx. Closing or pressing back advances that
 * index, loads the next banner or, after the last one, asks NXBannerManager to dismiss the dialog.
 * Banner clicks and the "don't show today" checkbox report to NXBannerManager for the banner at
 * the key or current index. On a configuration change the view is rebuilt, keeping the same
 * WebView and the backed-up view state.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.log.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.banner.view.NXPBannerView;
import kr.co.callalin.toy.android.ui.util.NXPUIBackupUtil;
import kr.co.callalin.toy.listener.NXPWebViewClientInterface;

public class NPFullBannerDialog extends NPDialogBase {
	public static final String TAG = "NPFullBannerDialog";

	private int currentBannerIdx;

	private List<NXToyBanner> bannerList;

	/**
	 * A landType equal to 2 hides the work-on button; it is compared as text with landType turned
	 * into a string.
	 */
	private static final int WORK_ON_BTN_TYPE_NONE = 2;

	private NXPBannerView bannerView;

	private NXBannerManager bannerManager;

	public static NPFullBannerDialog newInstance(Activity activity) {
		NPFullBannerDialog dialog = new NPFullBannerDialog();
		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));

		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public View createView() {
		// Every createView resets the index to 0, which is why onConfigurationChanged saves and
		// restores it around its own call.
		currentBannerIdx = 0;
		bannerManager = NXBannerManager.getInstance(applicationContext);

		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		String notShowDescription = localeManager.getString(R.string.dont_show_today);

		bannerView = (NXPBannerView) View.inflate(applicationContext, R.layout.nxp_banner_view, null);

		bannerView.setOnCloseButtonClickListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onBackPressed();
			}
		});

		bannerView.setOnBannerClickListener(new NXPBannerView.NXPBannerClickListener() {
			@Override
			public void onClick(int key, int which) {
				// The key is the banner index passed to loadUrl or setBannerKey, so it indexes
				// bannerList directly; negative keys are logged and ignored.
				if (key < 0) {
					ToyLog.d("key is invalid banner key:" + key);
				} else {
					// the work-on button (0) maps to click type 1, the banner image to 0
					int clickButtonType = which == 0 ? 1 : 0;

					bannerManager.clickBanner(getActivity(), NPFullBannerDialog.this, bannerList.get(key), clickButtonType);
				}
			}
		});

		bannerView.setOnCheckBoxChangeListener(new NXPBannerView.NXPBannerCheckBoxChangeListener() {
			@Override
			public void onChangeCheckBox(boolean isTodayNotSeeBanner) {
				// Guards against the index having moved past the list, for example after the last
				// banner was closed.
				if (currentBannerIdx >= bannerList.size()){
					ToyLog.d("banner currentIndex is invalid  curIndex:"+ currentBannerIdx+ "  , bannerSize:"+ bannerList.size());
					return;
				}

				if (isTodayNotSeeBanner) {
					// Stores today's date as eight digits in yyyyMMdd form; unchecking stores an
					// empty string in its place.
					bannerManager.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn, NXDateUtil.getCurrentTimeFormat("yyyyMMdd"));
				} else {
					bannerManager.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn, "");
				}
			}
		});

		bannerView.setCheckBoxButtonText(notShowDescription);

		WebView bannerWebView = createBannerWebView(bannerView);

		bannerView.addBannerWebView(bannerWebView);

		return bannerView;
	}

	/**
	 * The client forwards page events to the given interface, which is the banner view here.
	 */
	private WebView createBannerWebView(NXPWebViewClientInterface webViewClientInterface) {
		WebView bannerWebView = new WebView(getActivity());
		bannerWebView.setVerticalScrollbarOverlay(true);
		bannerWebView.setWebViewClient(new NXPBannerWebViewClient(webViewClientInterface));
		bannerWebView.setBackgroundColor(Color.TRANSPARENT);

		WebSettings settings = bannerWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		return bannerWebView;
	}

	@Override
	protected void activityCreated() {
		loadNextBanner();
	}

	@Override
	public synchronized void onBackPressed() {
		currentBannerIdx++;
		if (currentBannerIdx < bannerList.size()) {
			loadNextBanner();
		} else {
			bannerManager.dismissBannerDialog(getDialog());
		}
	}

	public void setBannerInfoList(List<NXToyBanner> bannerInfoList) {
		bannerList = bannerInfoList;
	}

	private void loadNextBanner() {
		// Assumes currentBannerIdx is within bannerList; both callers ensure this only if the list
		// is not empty.
		NXToyBanner bannerInfo = bannerList.get(currentBannerIdx);

		if (NXStringUtil.isNull(bannerInfo.buttonText) || TextUtils.equals(WORK_ON_BTN_TYPE_NONE + "", bannerInfo.landType + "")) {
			bannerView.setWorkOnButtonVisibility(View.GONE);
		} else {
			bannerView.setWorkOnButtonText(bannerInfo.buttonText);
			bannerView.setWorkOnButtonVisibility(View.VISIBLE);
		}

		// The checkbox is cleared for each banner so the previous banner's choice is not shown for
		// the new one.
		bannerView.setChecked(false);

		// The index is passed as the banner key that later comes back in onClick.
		bannerView.loadUrl(bannerInfo.imgURL, currentBannerIdx);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Dialog dialog = getDialog();

		if (dialog != null) {
			// 여기에 웹뷰 임시백업.
			WebView webView = bannerView.removeBannerWebView();
			// The listed views' state is read from the old hierarchy before it is replaced.
			List<Integer> bannerViewRIDList = bannerView.getBackupResourceIdList();
			List<NXPUIBackupUtil.ViewData> viewDataList = NXPUIBackupUtil.backupViewDataFromDialog(dialog, bannerViewRIDList);

			// createView resets currentBannerIdx to 0, so the shown index is kept across the call.
			int shownBannerIdx = currentBannerIdx;
			bannerView = (NXPBannerView) createView();
			currentBannerIdx = shownBannerIdx;

			// The existing WebView moves to the new view so the loaded page stays. It gets a new
			// client because the old one forwards to the discarded view.
			bannerView.addBannerWebView(webView);
			webView.setWebViewClient(new NXPBannerWebViewClient(bannerView));
			// Restores the key so clicks on the kept page still map to the right banner.
			bannerView.setBannerKey(currentBannerIdx);
			dialog.setContentView(bannerView);

			// Runs after setContentView so the saved resource ids resolve in the new hierarchy.
			NXPUIBackupUtil.restoreViewDataToDialog(dialog, viewDataList);
		}
	}

	/**
	 * Forwards the four WebView callbacks to an interface. With a null interface, URL loading
	 * falls back to the WebViewClient default and the other events are dropped.
	 */
	private class NXPBannerWebViewClient extends WebViewClient {
		private NXPWebViewClientInterface webViewClientInterface;

		public NXPBannerWebViewClient(NXPWebViewClientInterface webViewClientInterface) {
			this.webViewClientInterface = webViewClientInterface;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (webViewClientInterface != null) {
				webViewClientInterface.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (webViewClientInterface != null) {
				webViewClientInterface.onPageFinished(view, url);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return webViewClientInterface != null ? webViewClientInterface.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (webViewClientInterface != null) {
				webViewClientInterface.onReceivedError(view, errorCode, description, failingUrl);
			}
		}
	}
}
