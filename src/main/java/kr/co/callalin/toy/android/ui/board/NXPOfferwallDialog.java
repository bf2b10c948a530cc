/*
 * Shows an offerwall web page inside a dialog built on NPWebDialogBase and bridges the page back
 * to the app. newInstance stores the offerwall JSON, the theme, the activity's requested
 * orientation and the ad-tracking flag as arguments. initContent then parses the JSON into an id
 * and a title, wires the layout views and registers a JavaScript bridge. getURL builds an auth URL
 * whose redirect_uri carries the encoded offerwall path. The WebView client records in
 * printedPageInfo whether the contents page or the help page finished loading, and the back,
 * header-button and configuration handlers all branch on that field. On dismiss the saved
 * orientation is restored and the close listener receives a result tagged with ShowOfferwall.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.model.NXPToyOfferwall;
import kr.co.callalin.npaccount.listener.NPCloseListener;

public class NXPOfferwallDialog extends NPWebDialogBase {
    public static final String TAG = "NXPOfferwallDialog";
    private static final String KEY_OFFERWALL_INFO = "offerwallInfo";
    private static final String KEY_SCREEN_ORIENTATION = "screenOrientation";
    private static final String KEY_LIMIT_AD_TRACKING_ENABLED = "limitAdTrackingEnabled";

    /**
     * The activity's requested orientation is captured here, at creation, so that onDismiss can
     * put it back after the dialog closes. The theme id from getToyDefaultTheme is stored under
     * the "android:theme" key.
     */
    public static NXPOfferwallDialog newInstance(Activity activity, String offerwallInfo, boolean limitAdTrackingEnabled) {
        NXPOfferwallDialog dialog = new NXPOfferwallDialog();

        Bundle args = new Bundle();
        args.putString(KEY_OFFERWALL_INFO, offerwallInfo);
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putInt(KEY_SCREEN_ORIENTATION, activity.getRequestedOrientation());
        args.putBoolean(KEY_LIMIT_AD_TRACKING_ENABLED, limitAdTrackingEnabled);
        dialog.setArguments(args);

        return dialog;
    }

    //offerwall parameters
    private int offerwallId;
    private String offerwallTitle;
    private String helpPageUrl;
    private TextView titleTextView;
    /**
     * Holds one of the two page constants below. It starts at 0, the contents page, and is only
     * changed in onPageFinished.
     */
    private int printedPageInfo;
    private static final int KEY_OFFERWALL_CONTENTS_PAGE = 0;
    private static final int KEY_OFFERWALL_HELP_PAGE = 1;
    private NPCloseListener closeListener;

    /**
     * creates the offerwall WebView before the base view is built
     *
     * @return the base view (null, since initContent sets the content view)
     */
    @Override
    public View createView() {
        currentWebView = new WebView(getActivity());
        currentWebView.setBackgroundResource(R.color.nxp_color_common_webview_background);
        // Pins the WebView text zoom at 100 percent for the offerwall pages.
        currentWebView.getSettings().setTextZoom(100);
        return super.createView();
    }

    @Override
    void initContent(Dialog dialog) {
        ToyLog.d("NXPOfferwallDialog initContent, Dialog dialog : " + dialog);

        // The layout must be set before the findViewById lookups below; otherwise they find
        // nothing.
        dialog.setContentView(R.layout.nxp_offerwall_web);

        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
        // Adds the WebView made in createView, so createView must already have run and set
        // currentWebView.
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        titleTextView = (TextView) dialog.findViewById(R.id.title);
        closeButton = (ImageButton) dialog.findViewById(R.id.closeBtn);
        backButton = (ImageButton) dialog.findViewById(R.id.backBtn);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);

        String offerwallInfo = getArguments().getString(KEY_OFFERWALL_INFO);

        // Only the id and the title of the parsed offerwall are kept; the id feeds getURL and the
        // title feeds the header.
        NXPToyOfferwall offerwall = NXJsonUtil.fromObject(offerwallInfo, NXPToyOfferwall.class);


        offerwallId = offerwall.id;
        offerwallTitle = offerwall.title;

        ((ImageButton) backButton).setImageResource(R.drawable.common_webview_question_btn_selector);

        // This string is used both to load the help page and, through contains(), to recognise
        // help URLs in the WebView client.
        helpPageUrl = getPageServerUrl() + "/offerwall/help";

        // Page scripts reach the bridge as Offerwall.CallOnTargetGame(scheme, packageName).
        currentWebView.addJavascriptInterface(new NXPOfferwallJavaScriptInterface(), "Offerwall");
    }

    /**
     * closes the dialog on the contents page, returns to the offerwall from the help page
     */
    @Override
    public void onBackPressed() {
        hideProgressbar();

        // From the help page, back rebuilds the full auth URL with getURL instead of popping
        // WebView history, so the contents page loads afresh.
        if (printedPageInfo == KEY_OFFERWALL_CONTENTS_PAGE) {
            onClose();
        } else if (printedPageInfo == KEY_OFFERWALL_HELP_PAGE) {
            loadURL(getURL());
        }
    }

    /**
     * restores the screen orientation and notifies the close listener
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Uses the orientation saved in the arguments by newInstance, not whatever orientation is
        // current.
        getActivity().setRequestedOrientation(getArguments().getInt(KEY_SCREEN_ORIENTATION));

        if (closeListener != null) {
            // The result identifies the screen as "offerwall" and carries the ShowOfferwall
            // request tag value, so the listener can tell which screen closed.
            NXToyCloseResult closeResult = new NXToyCloseResult();
            closeResult.screenName = "offerwall";
            closeResult.requestTag = NXToyRequestTag.ShowOfferwall.getValue();

            closeListener.onClose(closeResult);
        }

        // The listener is notified before the base dismiss handling runs.
        super.onDismiss(dialog);
    }

    /**
     * keeps the requested screen orientation across recreation
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        ToyLog.d("NXPOfferwallDialog, onSaveInstanceState");

        // Copies the orientation from the arguments into the saved state.
        outState.putInt(KEY_SCREEN_ORIENTATION, getArguments().getInt(KEY_SCREEN_ORIENTATION));

        super.onSaveInstanceState(outState);
    }

    /**
     * reloads the current page when the configuration changes
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The contents page reloads through getURL, which builds a new auth URL and header. The
        // help page reloads helpPageUrl directly.
        if (printedPageInfo == KEY_OFFERWALL_CONTENTS_PAGE) {
            loadURL(getURL());
        } else if (printedPageInfo == KEY_OFFERWALL_HELP_PAGE) {
            loadURL(helpPageUrl);
        }
    }

    /**
     * override to add listeners for the custom header buttons
     */
    @Override
    protected void setHeaderButtonClickListener() {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The left button has two roles. On the contents page it opens help; on the
                    // help page it acts as back, which reloads the contents page.
                    if (printedPageInfo == KEY_OFFERWALL_CONTENTS_PAGE) {
                        loadURL(helpPageUrl);
                    } else if (printedPageInfo == KEY_OFFERWALL_HELP_PAGE) {
                        onBackPressed();
                    }
                }
            });
        }


        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClose();
                }
            });
        }
    }

    /**
     * updates the title and the header button state while pages load
     */
    @Override
    protected NPWebViewClient getWebViewClient() {
        NPWebViewClient client = new NPWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Picks the title by substring. For example, "<page server>/offerwall/help?a=1"
                // gets the localized help title, and any other URL gets the offerwall title.
                if (url.contains(helpPageUrl)) {
                    setTitle(NXToyLocaleManager.getInstance().getString(R.string.npres_offerwall_help_view_title));
                } else {
                    setTitle(offerwallTitle);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {

                hideProgressbar();

                // The auth URL from getURL contains "redirect_uri", so while it loads the button
                // and printedPageInfo stay unchanged; they switch only when the redirected page
                // finishes.
                if (!url.contains("redirect_uri")) {
                    backButton.setVisibility(View.VISIBLE);

                    if (url.contains(helpPageUrl)) {
                        ((ImageButton) backButton).setImageResource(R.drawable.common_titlebar_back_btn_selector);
                        // Once help has loaded, the button shows a back arrow, and the next tap
                        // goes back to the contents page.
                        printedPageInfo = KEY_OFFERWALL_HELP_PAGE;
                    } else {
                        ((ImageButton) backButton).setImageResource(R.drawable.common_webview_question_btn_selector);
                        printedPageInfo = KEY_OFFERWALL_CONTENTS_PAGE;
                    }

                }
            }
        };

        return client;
    }

    /**
     * ids of the views whose state is kept across a configuration change, the title included
     */
    @Override
    List<Integer> getManagedViewIdList() {
        // Includes R.id.title, unlike the base header views, so the title's state is kept too.
        return Arrays.asList(
                R.id.closeBtn,
                R.id.backBtn,
                R.id.npcommon_progress_bar,
                R.id.webViewContainer,
                R.id.title);
    }

    /**
     * WebView URL
     *
     * @return Offerwall URL
     */
    @Override
    protected String getURL() {
        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        NXToySession session = NXToySessionManager.getInstance().getSession();

        StringBuilder tempUrl = new StringBuilder();
        // Builds a URL such as "<server>/auth?client_id=..&npsn=..&np_token=..&redirect_uri="
        // followed by the encoded offerwall path. The outer values are appended without encoding.
        tempUrl.append(getPageServerUrl()).append("/auth?");
        tempUrl.append("client_id=").append(commonPreferenceController.getServiceClientId());
        tempUrl.append("&npsn=").append(session.getNpsn());
        tempUrl.append("&np_token=").append(session.getNptoken());
        tempUrl.append("&redirect_uri=");


        StringBuilder internalUrl = new StringBuilder();
        internalUrl.append("/offerwall?");
        internalUrl.append("offerwall_id=").append(offerwallId);
        // When limit ad tracking is enabled, "0" is sent in place of the advertising id.
        internalUrl.append("&adid=").append(getArguments().getBoolean(KEY_LIMIT_AD_TRACKING_ENABLED)?"0":commonPreferenceController.getAdvertisingId());
        internalUrl.append("&language=").append(commonPreferenceController.getLocale());
        internalUrl.append("&country=").append(commonPreferenceController.getCountry());
        internalUrl.append("&uuid=").append(commonPreferenceController.getUUID());
        internalUrl.append("&uuid2=").append(commonPreferenceController.getUUID2());

        // Uri.encode escapes the inner "?", "=" and "&", so the whole
        // "/offerwall?offerwall_id=7&adid=.." path travels as the single value of redirect_uri.
        tempUrl.append(Uri.encode(internalUrl.toString()));

        //set default header
        setExtraHeader(getToyHeader());

        // Each call also resets the extra header as a side effect, so every load that goes through
        // getURL carries the toy header.
        return tempUrl.toString();
    }

    /**
     * set close listener
     *
     * @param listener
     */
    public void setCloseListener(NPCloseListener listener) {
        closeListener = listener;
    }

    /**
     * change Title
     *
     * @param titleStr
     */
    private void setTitle(String titleStr) {
        // titleTextView stays null until initContent runs, so earlier calls do nothing.
        if (titleTextView != null) {
            titleTextView.setText(titleStr);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////  JavaScriptInterface
    public class NXPOfferwallJavaScriptInterface {

        @JavascriptInterface
        public void CallOnTargetGame(String scheme, String packageName) {
            Activity activity = getActivity();
            PackageManager packageManager = activity.getPackageManager();

            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    // no app store on the device
                    ToyLog.d("No activity for the store page of " + packageName);
                }
            } else {
                startActivity(intent);
            }
        }
    }
}
