/*
 * createView inflates the layout, puts a JavaScript-enabled WebView into its container and wires
 * the title bar; subclasses call super.createView() first, because webView and titleView stay null
 * until then, and only then load their page. Every navigation passes through overrideUrlLoading,
 * where a subclass catches its own redirect links, and every page path is joined onto the Page
 * server URL from the application config.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * A page of the NX membership web site (on the page server) in a dialog, with a title bar whose
 * back button walks the page history and whose close button closes the dialog.
 */
public abstract class NPNXComWebDialog extends NPDialogBase {

    protected static final String PATH_SEARCH_ID = "/nxk/find-id";
    protected static final String PATH_SEARCH_PW = "/nxk/find-password";

    /**
     * May be null; subclasses check it before each call.
     */
    protected NPAuthListener resultListener;
    protected WebView webView;
    private TextView titleView;
    private TextView loadingView;

    @Override
    public View createView() {
        View view = View.inflate(getActivity(), R.layout.nxp_nxcom_web_view, null);
        titleView = (TextView) view.findViewById(R.id.title);
        loadingView = (TextView) view.findViewById(R.id.loadingText);
        // loadingMessage is public and may be overridden to change this text.
        loadingView.setText(loadingMessage());

        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the url.
                return overrideUrlLoading(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading text covers each page from its start to its finish, including pages
                // reached through links.
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
            }
        });
        ((FrameLayout) view.findViewById(R.id.webViewContainer)).addView(webView);

        view.findViewById(R.id.closeBtn).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Close goes through onBackPressed, so a subclass that reports a cancel there does
                // so on close too.
                onBackPressed();
            }
        });
        view.findViewById(R.id.backBtn).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // On the first page back does nothing and the dialog stays open.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        return view;
    }

    /**
     * Valid only after createView, which sets titleView and webView.
     */
    protected void initSearchID() {
        titleView.setText(R.string.nplogin_searchid_btn);
        loadPage(PATH_SEARCH_ID);
    }

    protected void initSearchPW() {
        titleView.setText(R.string.nplogin_searchpw_btn);
        loadPage(PATH_SEARCH_PW);
    }

    protected String getPageUrl(String path) {
        // The path is appended as it is; a base ending without a slash plus /nxk/find-id gives one
        // full page URL.
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page).getUrl() + path;
    }

    protected void loadPage(String path) {
        webView.loadUrl(getPageUrl(path));
    }

    /**
     * A link the dialog handles itself instead of loading it; none unless overridden.
     */
    protected boolean overrideUrlLoading(String url) {
        return false;
    }

    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

    public String loadingMessage() {
        return getString(R.string.progress_loading);
    }
}
