/*
 * Runs the Daum login page in a full-screen dialog holding a stack of WebViews and hands the OAuth
 * redirect back to NPDaum. newInstance stores the login URL and client ID as arguments, and
 * createView builds the first WebView, which clears cookies, then loads the URL. Pop-up windows
 * push a WebView onto webViewList and only the last one is shown; closing a pop-up or pressing
 * back pops it. A navigation to the "daum-" plus client ID scheme is posted to
 * NPDaum.mDaumOAuthLoginHandler and closes the dialog, while the close button or back on the first
 * page reports user cancel.
 */
package kr.co.callalin.android.sns.daum;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NPDaumLoginWebDialog extends NPDialogBase {

    public final static String TAG = "NPDaumLoginWebDialog";

    public static final String KEY_URL = "url";
    public static final String KEY_CLIENT_ID = "clientId";



    private LinearLayout webViewContainer;
    String locale;
    /**
     * Used as a stack: the last entry is the only view in webViewContainer, and earlier entries
     * are the pages that opened pop-ups.
     */
    private ArrayList<WebView> webViewList;
    private String clientId;
    private NPAuthListener resultListener;
    private boolean webViewErrorFlag;


    public static NPDaumLoginWebDialog newInstance(Activity activity, String loginUrl,String clientId){
        NPDaumLoginWebDialog dialog = new NPDaumLoginWebDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", NPDaumLoginWebDialog.getToyDefaultTheme(activity));
        args.putString(KEY_URL,loginUrl);
        args.putString(KEY_CLIENT_ID,clientId);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {

        final Dialog dialog = getDialog();
        dialog.setContentView(R.layout.login);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Must exist, and webViewContainer must be found, before createWebView runs, since
        // createWebView adds the view to both.
        webViewList = new ArrayList<WebView>();




        String loginUrl = getArguments().getString(KEY_URL);

        clientId = getArguments().getString(KEY_CLIENT_ID);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.closeBtn);
        ImageButton backBtn = (ImageButton) dialog.findViewById(R.id.backBtn);

        title.setText("Daum Login");

        locale = NXToyCommonPreferenceController.getInstance().getLocale();

        webViewContainer = (LinearLayout) dialog.findViewById(R.id.webViewContainer);
        final WebView webView = createWebView(dialog.getContext());

        // With the back arrow hidden, going back through pages is left to the system back key in
        // onBackPressed.
        backBtn.setVisibility(View.INVISIBLE);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(resultListener != null)
                    resultListener.onResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user cancel", null);
                dismiss();
            }
        });

        webView.loadUrl(loginUrl);
        return getView();
    }

    private WebView createWebView(Context context) {

        final WebView webView = new WebView(context);
        webView.setWebViewClient(new NPWebViewClient());
        webView.setWebChromeClient(new NXPWebChromeClient());


        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Multiple windows must be on for the page's window.open to reach onCreateWindow instead
        // of loading in this view.
        webSettings.setSupportMultipleWindows(true);


        // Runs for the first WebView only, so the login starts with no stored cookies and a
        // pop-up keeps those that the login page has set.
        if (webViewList.isEmpty()) removeCookie();

        webViewContainer.addView(webView);
        webViewList.add(webView);

        return webView;
    }

    /**
     * API 21 and above use removeAllCookies, which clears without waiting, here with no callback;
     * older versions use removeAllCookie. The cookies that the login sets afterwards are the ones
     * NPDaum.getUserInfo sends later.
     */
    private void removeCookie(){
        CookieManager cookieManager = CookieManager.getInstance();
        if(Build.VERSION.SDK_INT > 20) {
            cookieManager.removeAllCookies(null);
        }
        else {
            cookieManager.removeAllCookie();
        }
    }


    class NXPWebChromeClient extends WebChromeClient {


        public NXPWebChromeClient() {
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The opener is only detached from the container; it stays in webViewList so it can be
            // shown again when the pop-up closes.
            webViewContainer.removeAllViews();

            WebView webView = createWebView(view.getContext());

            // Handing the new view back through the WebViewTransport and sending the message makes
            // the page's new window load into it; returning true tells WebView that a window was
            // made.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(webView);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // At least one WebView must remain after the removal, since the new last entry is put
            // back on screen. The closed view is blanked, its cache cleared and then destroyed.
            webViewContainer.removeAllViews();
            webViewList.remove(window);

            window.loadUrl("about:blank");
            window.clearCache(true);
            window.destroy();

            // resume to pre-page
            webViewContainer.addView(webViewList.get(webViewList.size() - 1));
        }


        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            // Below API 21 the alert is drawn with NXPAlertDialog and handled here; from 21 up
            // WebView's default is used. The JsResult is confirmed on the button and on
            // cancellation, since the page's script waits until it is answered.
            if (Build.VERSION.SDK_INT < 21) {


                NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(getActivity());

                builder.setMessage(message)
                        .setPositiveButton(NXLocalizedString.getText(getActivity(),locale, R.string.confirm), new View.OnClickListener() {
                            public void onClick(View view) {
                                result.confirm();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {


                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.confirm();
                            }
                        })
                        .create()
                        .show();


                return true;
            }else {
                return super.onJsAlert(view, url, message, result);
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

            // Split by API level as in onJsAlert. Yes confirms, while no or cancellation cancels,
            // so the script gets false. The negative label reads the locale fresh from
            // preferences, while the positive one uses the field set in createView.
            if (Build.VERSION.SDK_INT < 21) {

                NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(getActivity());

                builder.setMessage(message)
                        .setPositiveButton(NXLocalizedString.getText(getActivity(), locale, R.string.yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.no), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                result.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                        .create()
                        .show();

                return true;
            }else {
                return super.onJsConfirm(view, url, message, result);
            }
        }
    }

    class NPWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if(!getActivity().isFinishing()) {
                progressDialog.show();
            }
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if(!webViewErrorFlag){
                view.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // This is the callback scheme for this client. Returning true below keeps WebView from
            // trying to open it.
            if(url.startsWith("daum-"+clientId)){
                // The fragment becomes the query so getQueryParameter can read it. For
                // "#access_token=abc&expires_in=3600" the token is "abc" and reqCode stays 1. For
                // "#error=access_denied" reqCode is -1, which NPDaum's handler still passes to
                // handleUrlScheme because the URI is not null.
                url = url.replace("#","?");
                Uri uri = Uri.parse(url);

                String token =uri.getQueryParameter("access_token");
                String expire =uri.getQueryParameter("expires_in");
                String error = uri.getQueryParameter("error");

                ToyLog.v("access_token received:" + (token != null));
                ToyLog.d("expires_in:"+expire);

                int reqCode = 1;
                if(error != null){
                    reqCode = -1;
                }
                sendDaumChannelInfo(uri, reqCode);

                NPDaumLoginWebDialog.this.dismiss();
                return true;
            }

            // Other URLs get WebViewClient's default, which lets this WebView load them.
            return super.shouldOverrideUrlLoading(view, url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            ToyLog.e("errorCode " + errorCode + " description " + description + " url " + failingUrl);

            // On a load error only the spinner is hidden and no result is sent, so the user can
            // still close the dialog or go back.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }

    }
    /**
     * Carries reqCode in msg.what and the URI in msg.obj. With no handler the result is dropped
     * and no listener hears of it; the handler exists once an NPDaum has been constructed.
     */
    public void sendDaumChannelInfo(Uri resultUri, int reqCode) {
        if (NPDaum.mDaumOAuthLoginHandler != null) {
            Message msg = new Message();

            msg.obj = resultUri;
            msg.what = reqCode;

            NPDaum.mDaumOAuthLoginHandler.sendMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the progress dialog shows. Otherwise it first steps back in the
        // top WebView's history, then closes a pop-up as onCloseWindow does. Only on the first
        // page with no history does it report cancel and let the base class close.
        if ((progressDialog == null) || !progressDialog.isShowing()) {
            WebView webView = webViewList.get(webViewList.size() - 1);

            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if (webViewList.size() > 1) {
                    webViewContainer.removeAllViews();
                    webViewList.remove(webView);

                    webView.loadUrl("about:blank");
                    webView.clearCache(true);
                    webView.destroy();

                    // resume to pre-page
                    webViewContainer.addView(webViewList.get(webViewList.size() - 1));
                } else {
                    if(resultListener != null)
                    resultListener.onResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user cancel", null);
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Only cancellation is reported through this listener; success and OAuth errors go through
     * NPDaum's static handler. NPDaum.login sets it right after newInstance.
     */
    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }
}
