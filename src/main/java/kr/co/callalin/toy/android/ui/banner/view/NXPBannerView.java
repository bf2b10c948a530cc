/*
 * Shows the starting banner and turns user actions into listener callbacks tagged with the current
 * banner key. A WebView is handed in through addBannerWebView and taken back with
 * removeBannerWebView. Through NXPWebViewClientInterface this view gets the page events: page
 * start and finish toggle the progress bar, and any link navigation is reported as a banner click
 * with which = 1 instead of being loaded. The work-on button reports which = 0. The check box
 * reports its changes, except while setChecked runs, which raises a flag around the programmatic
 * change.
 */
package kr.co.callalin.toy.android.ui.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.toy.listener.NXPWebViewClientInterface;

/**
 * The starting banner: the banner page in a web view, a work-on button, a "don't show today" box
 * and a close button. A link tapped on the banner page counts as a click on the banner image.
 */
public class NXPBannerView extends NXPLinearLayout implements NXPWebViewClientInterface {

    public interface NXPBannerClickListener {
        /**
         * @param key index of the banner shown
         * @param which 0 the work-on button, otherwise the banner image
         */
        void onClick(int key, int which);
    }

    public interface NXPBannerCheckBoxChangeListener {
        void onChangeCheckBox(boolean isTodayNotSeeBanner);
    }

    private View closeButton;
    private FrameLayout webViewContainer;
    private ProgressBar progressBar;
    private Button workOnButton;
    private CheckBox checkBox;
    private WebView bannerWebView;
    /**
     * Sent with every click callback. It is set by setBannerKey and again by loadUrl.
     */
    private int bannerKey;
    /**
     * True only during setChecked, so the change listener can tell a programmatic change from a
     * user tap.
     */
    private boolean settingChecked;
    private NXPBannerClickListener bannerClickListener;
    private NXPBannerCheckBoxChangeListener checkBoxChangeListener;

    public NXPBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        closeButton = findViewById(R.id.npbanner_close);
        webViewContainer = (FrameLayout) findViewById(R.id.npbanner_webview_container);
        progressBar = (ProgressBar) findViewById(R.id.npbanner_progress);
        workOnButton = (Button) findViewById(R.id.npbanner_work_on);
        checkBox = (CheckBox) findViewById(R.id.npbanner_dont_show_today);

        workOnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerClickListener != null) {
                    bannerClickListener.onClick(bannerKey, 0);
                }
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes made by setChecked are skipped, so only user taps reach the listener.
                if (!settingChecked && checkBoxChangeListener != null) {
                    checkBoxChangeListener.onChangeCheckBox(isChecked);
                }
            }
        });
    }

    public void setOnCloseButtonClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setOnBannerClickListener(NXPBannerClickListener listener) {
        bannerClickListener = listener;
    }

    public void setOnCheckBoxChangeListener(NXPBannerCheckBoxChangeListener listener) {
        checkBoxChangeListener = listener;
    }

    public void setCheckBoxButtonText(String text) {
        checkBox.setText(text);
    }

    /**
     * Shows the web view in place of the one shown before.
     */
    public void addBannerWebView(WebView webView) {
        // Only one banner web view sits in the container at a time. The earlier one is taken out
        // before the new one goes in.
        if (bannerWebView != null) {
            webViewContainer.removeView(bannerWebView);
        }
        // A view can have only one parent, and addView throws IllegalStateException for a view
        // that already has one, so the web view is first detached from any earlier container.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        // under the progress bar
        webViewContainer.addView(webView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        bannerWebView = webView;
    }

    /**
     * Detaches the current web view and hands it back so the caller can reuse it. The field still
     * refers to it afterwards.
     */
    public WebView removeBannerWebView() {
        webViewContainer.removeView(bannerWebView);
        return bannerWebView;
    }

    /**
     * Ids of the check box and the work-on button, the views of this banner whose state is meant
     * to be saved and restored.
     */
    public List<Integer> getBackupResourceIdList() {
        return Arrays.asList(R.id.npbanner_dont_show_today, R.id.npbanner_work_on);
    }

    public void setBannerKey(int key) {
        bannerKey = key;
    }

    public void setWorkOnButtonVisibility(int visibility) {
        workOnButton.setVisibility(visibility);
    }

    public void setWorkOnButtonText(String text) {
        workOnButton.setText(text);
    }

    /**
     * Sets the box without telling the listener, which would store or clear the hide date.
     */
    public void setChecked(boolean checked) {
        // The flag is raised before and lowered after the call because onCheckedChanged runs
        // synchronously inside setChecked. CompoundButton fires that callback only when the value
        // actually changes.
        settingChecked = true;
        checkBox.setChecked(checked);
        settingChecked = false;
    }

    /**
     * A web view must have been added first, since bannerWebView is used directly. The key is
     * stored before the load so clicks on this page report it.
     */
    public void loadUrl(String imgURL, int key) {
        bannerKey = key;
        bannerWebView.loadUrl(imgURL);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (bannerClickListener != null) {
            bannerClickListener.onClick(bannerKey, 1);
        }
        // Returning true stops the web view from following the link. The banner page stays in
        // place while the tap is reported as a click on the banner image.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        progressBar.setVisibility(View.GONE);
    }
}
