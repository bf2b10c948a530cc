/*
 * Runs a WebView inside a dialog and manages the popup windows its pages open. createView creates
 * or reuses the main WebView and enables JavaScript and multiple windows on it. It then calls the
 * subclass's initContent to lay out the dialog, wires the header buttons and loads getURL with
 * extraHeader. NPWebChromeClient pushes each new window onto webViewList and shows it, and back or
 * onCloseWindow pops it. On a configuration change the dialog is laid out again with the same
 * WebViews put back, and view state is saved and restored through NXPUIBackupUtil.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.util.NXPUIBackupUtil;

/**
 * A dialog that shows a page of the page server (or another) in a WebView. Pages may open popup
 * windows: webViewList is the stack of windows, the last one being on screen. A subclass lays out
 * the dialog in initContent and gives its page in getURL.
 */
public abstract class NPWebDialogBase extends NPDialogBase {

    protected WebView currentWebView;
    protected ArrayList<WebView> webViewList;
    protected FrameLayout webViewContainer;
    protected View backButton;
    protected View closeButton;
    protected ProgressBar progressBar;
    protected NXToyLocaleManager localeManager;
    /**
     * Headers sent by loadURL. The map is empty unless a subclass calls setExtraHeader, which
     * replaces it rather than merging.
     */
    private Map<String, String> extraHeader = new HashMap<>();

    @Override
    public View createView() {
        localeManager = NXToyLocaleManager.getInstance(applicationContext);
        webViewList = new ArrayList<>();
        // A web view left from an earlier createView on this instance is reused. webViewList is
        // still rebuilt with it as the only entry, so earlier popups are no longer tracked.
        if (currentWebView == null) {
            currentWebView = new WebView(getActivity());
        }
        setUpWebView(currentWebView);
        webViewList.add(currentWebView);

        // initContent sets the content view itself, so nothing is returned for it.
        initContent(getDialog());
        setHeaderButtonClickListener();
        // getURL runs before loadURL reads extraHeader, so headers a subclass sets inside getURL
        // go out with this first load.
        loadURL(getURL());
        return null;
    }

    private void setUpWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // With multiple-window support on, target=_blank links and window.open reach
        // onCreateWindow instead of replacing the current page.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(new NPWebChromeClient());
    }

    abstract void initContent(Dialog dialog);

    /**
     * Ids of the views whose state is kept across a configuration change.
     */
    List<Integer> getManagedViewIdList() {
        // These views are saved before and restored after the relayout in onConfigurationChanged.
        return Arrays.asList(R.id.btnClose, R.id.btnBack, R.id.npcommon_progress_bar, R.id.webViewContainer);
    }

    protected abstract String getURL();

    public void loadURL(String url) {
        currentWebView.loadUrl(url, extraHeader);
    }

    protected WebViewClient getWebViewClient() {
        return new NPWebViewClient();
    }

    protected void setHeaderButtonClickListener() {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClose();
                }
            });
        }
    }

    public void onClose() {
        dismiss();
    }

    /**
     * Steps back in the page's history, then closes a popup window; on the first page of the
     * first window the dialog is dismissed (subclasses that report a close do it themselves).
     */
    @Override
    public void onBackPressed() {
        hideProgressbar();
        // Example: in a popup whose history holds two pages, the first back returns to its first
        // page and the second closes the popup. The third back then steps through the main
        // window's history, or dismisses the dialog if there is none.
        if (currentWebView.canGoBack()) {
            currentWebView.goBack();
        } else if (webViewList.size() > 1) {
            closeWindow();
        } else {
            super.onBackPressed();
        }
    }

    protected void showProgressbar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgressbar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the popup window on screen and shows the one under it.
     */
    protected void closeWindow() {
        // Removes the last entry, the window on screen. The callers in this class first check that
        // more than one entry exists, so they never remove the main window.
        WebView window = webViewList.remove(webViewList.size() - 1);
        webViewContainer.removeView(window);
        window.stopLoading();
        window.loadUrl("about:blank");
        // The window is stopped and blanked before destroy so nothing more loads into it.
        window.destroy();

        // The window underneath becomes current, and later back presses work on its history.
        currentWebView = webViewList.get(webViewList.size() - 1);
        currentWebView.setVisibility(View.VISIBLE);
    }

    protected String getPageServerUrl() {
        // The base URL of the page server from the application config. NPWebDialog compares page
        // addresses against it.
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page).getUrl();
    }

    /**
     * The headers that the page server reads: the same ones that every Bolt request carries.
     */
    protected Map<String, String> getToyHeader() {
        NXToyBoltRequest request = new NXToyBoltRequest();
        request.setRequestHeader(null);
        return request.getMessageHeader();
    }

    protected void setExtraHeader(Map<String, String> header) {
        extraHeader = header;
    }

    /**
     * The dialog is laid out again for the new configuration, with the same web views in it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Dialog dialog = getDialog();
        // Without a dialog there is nothing to lay out again.
        if (dialog == null) {
            return;
        }
        List<NXPUIBackupUtil.ViewData> viewData = NXPUIBackupUtil.backupViewDataFromDialog(dialog, getManagedViewIdList());
        // Every web view is detached before initContent rebuilds the layout, since a view that
        // still has a parent cannot be added to the new container.
        for (WebView webView : webViewList) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
        }
        WebView shown = currentWebView;
        // initContent sees the main window as currentWebView. The popups are then stacked over it
        // in list order, and the window that was on screen is made current again.
        currentWebView = webViewList.get(0);
        initContent(dialog);
        // subList(1, size) is empty when no popup is open.
        for (WebView popup : webViewList.subList(1, webViewList.size())) {
            webViewContainer.addView(popup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        currentWebView = shown;
        setHeaderButtonClickListener();
        // Restored only after the relayout, so the saved states land on the newly laid-out views.
        NXPUIBackupUtil.restoreViewDataToDialog(dialog, viewData);
    }

    protected class NPWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgressbar();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgressbar();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            ToyLog.e("errorCode " + errorCode + " description " + description + " url " + failingUrl);
            hideProgressbar();
        }
    }

    private class NPWebChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new window is set up like the main one and stacked on top of it. Handing it back
            // through the WebViewTransport in resultMsg and sending the message makes the page's
            // new window load into it. Returning true tells WebView that a window was created.
            WebView window = new WebView(getActivity());
            setUpWebView(window);
            webViewList.add(window);
            webViewContainer.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            currentWebView = window;

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(window);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // Only the window on screen is closed, and never the main one. A close request from
            // any other window is ignored.
            if (webViewList.size() > 1 && window == currentWebView) {
                closeWindow();
            }
        }
    }
}
