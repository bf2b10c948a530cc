/*
 * Shows the web shop in a full-screen web dialog and turns special in-page links into app actions.
 * newInstance stores the shop id, locale and country in the arguments, createView copies them into
 * fields, and getURL uses them to build the shop address and the extra request headers. The
 * WebViewClient leaves ordinary URLs to the base client and consumes those that start with the
 * webshop prefix: a URL_SCHEME link opens an ACTION_VIEW intent, a META link goes to the result
 * listener, and either success dismisses the dialog. onDestroy stops and destroys every WebView in
 * webViewList before the base teardown.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyWebShopResult;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 *
 * 웹샵을 표시하는 Dialog
 */
public class NPShopDialog extends NPWebDialogFullScreen {

	public static final String TAG = "NPShopDialog";

	private static final String NP_COMMON_PREFIX = "webshop://shop.mp.callalin.com?";
	private static final String NP_QUERY_PARAMETER_LINKTYPE = "linktype";
	private static final String NP_QUERY_PARAMETER_LINK = "link";
	private static final String NP_LINKTYPE_URL_SCHEME = "URL_SCHEME";
	private static final String NP_LINKTYPE_META = "META";
	/**
	 * 웹샵 ID 담음
	 */
	public static final String KEY_SHOP_ID = "shopid";
	/**
	 * 웹샵 로케일 코드 담음
	 */
	public static final String KEY_LOCALE_CODE = "nxpLocaleCode";
	/**
	 * 웹샵 국가 코드 담음
	 */
	public static final String KEY_COUNTRY_CODE = "nxpCountryCode";

	private int shopId;
	private String localeCode;
	private String countryCode;

	private NPListener resultListener;


	/**
	 * 웹샵 Dialog 생성
	 * @param activity 부모 액티비티
	 * @param shopId 웹샵 ID
	 * @param localeCode 로케일 코드
	 * @param countryCode 국가 코드
     * @return 웹샵 Dialog
     */
	public static NPShopDialog newInstance(Activity activity, int shopId, String localeCode, String countryCode) {
		NPShopDialog shopDialog = new NPShopDialog();
		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putInt(KEY_SHOP_ID, shopId);
		args.putString(KEY_LOCALE_CODE, localeCode);
		args.putString(KEY_COUNTRY_CODE, countryCode);
		shopDialog.setArguments(args);
		return shopDialog;
	}
	
	public NPShopDialog() {
	}
	
	@Override
	public View createView(){
		Bundle bundle = getArguments();		
		// Missing arguments fall back to shop id 0 and empty locale and country codes.
		shopId = bundle.getInt(KEY_SHOP_ID, 0);
		localeCode = bundle.getString(KEY_LOCALE_CODE, "");
		countryCode = bundle.getString(KEY_COUNTRY_CODE, "");
		return super.createView();
	}
	
	@Override
	public String getURL() {		
		// Besides building the URL, this call turns off wide viewport mode on the current WebView
		// and sets the headers below.
		currentWebView.getSettings().setUseWideViewPort(false);
		
		String domain = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.WebShop).getUrl();

		Map<String, String> extraHeader = new HashMap<String, String>();
		extraHeader.put("country", countryCode);
		extraHeader.put("locale", localeCode);
		// npsn and service id are read from the session held by NXToySessionManager.
		extraHeader.put("npsn", String.valueOf(NXToySessionManager.getInstance().getSession().getNpsn()));
		extraHeader.put("svcId", NXToySessionManager.getInstance().getSession().getServiceId());

		setExtraHeader(extraHeader);

		// NOTE 마켓 타입정보
		String url = domain + "?shopId=" + shopId + "&market=GOOGLE";

		return url;
	}

	private void showAlert(String message) {
		NXPAlertDialog.Builder alertDialog = new NXPAlertDialog.Builder(getActivity());
		alertDialog.setMessage(message).show();
	}
	
	@Override
	public void onDestroy() {
		// With no WebView list, only the base teardown runs.
		if(webViewList == null){
			super.onDestroy();
		}else{
			int listSize = webViewList.size();

			for(int count=0;count<listSize;count++){
				// Each WebView is detached, stopped, blanked with about:blank, cleared of cache
				// and destroyed, in that order, before the list is emptied.
				if(webViewContainer != null){
					webViewContainer.removeAllViews();
				}
				WebView webView = webViewList.get(count);		
				webView.stopLoading();
				webView.loadUrl("about:blank");
				webView.clearCache(true);
				webView.destroyDrawingCache();
				webView.removeAllViews();
				webView.destroy();			
			}

			webViewList.clear();
			
			if(resultListener!=null){
				// The listener reference is dropped so the destroyed dialog no longer holds it.
				resultListener = null;
			}			

			super.onDestroy();
		}			
	}


	@Override
	public WebViewClient getWebViewClient() {

		return new NPWebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Starts as true, so prefixed URLs handled here are consumed and never loaded by
				// the WebView.
				boolean result = true;
				ToyLog.d("webshop url:" + url);
				
				if(url.startsWith(NP_COMMON_PREFIX) == false){
					result = super.shouldOverrideUrlLoading(view, url);
				}else{
					
					Uri uri = Uri.parse(url);
					String linkType = uri.getQueryParameter(NP_QUERY_PARAMETER_LINKTYPE);
					
					// A command without a linktype gets an alert, and then the shop closes.
					if(NXStringUtil.isNull(linkType)){
						showAlert("Linktype is empty.");
						dismiss();
					}else{
	
						String link = uri.getQueryParameter(NP_QUERY_PARAMETER_LINK);
						if(linkType.equals(NP_LINKTYPE_URL_SCHEME)){
							// If startActivity throws, for example because nothing handles the
							// scheme, only an alert is shown and the shop stays open.
							try {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(link));
								intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
								
								dismiss();
								return result;
								
							} catch (Exception e) {
								showAlert("The scheme cannot be called.");
								return result;
							}					
						}else if(linkType.equals(NP_LINKTYPE_META)){
							
							// The link string is handed over as meta with the WebShop tag, then
							// the shop closes; without a listener only an alert appears and the
							// shop stays open.
							if(resultListener != null){
								NXToyWebShopResult netResult = new NXToyWebShopResult();
								netResult.result.meta = link;
								netResult.requestTag = NXToyRequestTag.WebShop.getValue();
								resultListener.onResult(netResult);
								
								dismiss();
								return result;
							}else{
								showAlert("The listener is not registered.");
								return result;
							}					
						}
						
						// Any other linktype falls through to the base client with the full URL.
						result = super.shouldOverrideUrlLoading(view, url);
					}
				}
					
				return result;		   
			 }
			
		};
		
	}

	/**
	 * 리스너 등록
	 * @param listener 웹샵 종료시 리스너
     */
	public void setResultListener(NPListener listener) {
		// This reference is cleared again in onDestroy.
		this.resultListener = listener;
	}
}
