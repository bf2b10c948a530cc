/*
 * Logs in to Daum through the OAuth implicit grant (response_type=token), using a client ID read
 * from manifest metadata. login opens NPDaumLoginWebDialog on the authorize URL. The dialog posts
 * the redirect URI to the static mDaumOAuthLoginHandler, which passes it to handleUrlScheme
 * together with the listener that login saved. handleUrlScheme turns an error parameter into a
 * CODE_DAUM_* code, or stores the token in accessTokenStore and reports code 0. getUserInfo
 * replays the authorize request on a worker thread with the daum.net cookie, and the token queries
 * read accessTokenStore.
 */
package kr.co.callalin.android.sns.daum;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.callalin.core.log.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

import net.daum.mf.oauth.MobileOAuthLibrary;
import net.daum.mf.oauth.impl.AccessTokenStore;
import net.daum.mf.oauth.impl.OAuthUtils;

public class NPDaum extends NPAuthPlugin
{
	/**
	 * Error codes passed as the first onResult argument; 0 stands for success in the callbacks
	 * here.
	 */
	public static final int CODE_DAUM_INVALID_AUTH_REQUEST = 90701;
	public static final int CODE_DAUM_TOKEN_EXPIRED = 90702;
	public static final int CODE_DAUM_GET_TOKEN_FAILED = 90703;
	public static final int CODE_DAUM_NOT_CONNECTED = 90704;
	public static final int CODE_DAUM_UNAUTH_CLIENT = 90705;
	public static final int CODE_DAUM_ACCESS_DENIED = 90706;
	public static final int CODE_DAUM_UNSUPPORTED_RESPONSE_TYPE = 90707;
	public static final int CODE_DAUM_INVALID_SCOPE = 90708;
	public static final int CODE_DAUM_UNKNOWN = 90709;
	public static final int CODE_DAUM_NETWORK_FAIL = 90710;

	public static final int REQ_DAUM_CODE = 38951;

	/**
	 * Static and built only while null, so one handler serves the process. Its callback stays
	 * bound to the NPDaum instance that built it and reads that instance's mLoginListener.
	 */
	public static NPDaumOAuthLoginHandler mDaumOAuthLoginHandler;


	public static String SERVICE_NAME = "daum";
	
	private NPAuthListener mLoginListener;
	
	private String clientID;
	
	private AccessTokenStore accessTokenStore;
	
	
	/**
	 * Throws when the package info can't be found or when the DAUM_OAUTH_CLIENT_ID metadata fails
	 * NXStringUtil.isNull, so a constructed instance holds a client ID.
	 */
	public NPDaum(Context applicationContext) throws Exception 
	{
		super(applicationContext);
		
		try {
			ApplicationInfo ai = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			clientID = bundle.getString("DAUM_OAUTH_CLIENT_ID");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new Exception("Daum clientID CHECK!");
		}
		
		if(NXStringUtil.isNull(clientID)){
			throw new Exception("Daum clientID CHECK!");
		}
		
		init(applicationContext);
		
		CookieSyncManager.createInstance(applicationContext);
	}
	
	
	private void init(Context applicationContext)
	{
		makeOAuthLoginHandler();
		accessTokenStore = new AccessTokenStore(applicationContext, clientID);
	}
	private void makeOAuthLoginHandler(){
		if(mDaumOAuthLoginHandler == null) {
			mDaumOAuthLoginHandler = new NPDaumOAuthLoginHandler() {

				@Override
				public void run(int requestId, Uri resultUri) {
					// An id of 1, or any id with a non-null URI, goes to handleUrlScheme, so the
					// dialog's error id -1 still reaches the error mapping there. A null URI is
					// answered only for id -2, as token expired; otherwise no result is sent.
					if (requestId == 1) {
						handleUrlScheme(resultUri, mLoginListener);
					} else if (resultUri != null) {
						handleUrlScheme(resultUri, mLoginListener);
					} else if (requestId == -2) {
						if (mLoginListener != null)
							mLoginListener.onResult(NPDaum.CODE_DAUM_TOKEN_EXPIRED, "daum token expired", null);
					}
				}


			};
		}

	}

	public void handleUrlScheme(Uri resultUri, NPAuthListener listener)
	{
		String scheme = resultUri.getScheme();

		if (OAuthUtils.isAuthrizationCallbackUrl(scheme, clientID, null)) {

			String urlStr = resultUri.toString();
			urlStr = urlStr.replace("#", "?");
			Uri uri = Uri.parse(urlStr);
			String error = uri.getQueryParameter("error");
			// An error value not listed below is told as unknown.
			if (error != null) {
				if (error.equals("invalid_request")) {
					listener.onResult(CODE_DAUM_INVALID_AUTH_REQUEST, "", null);
				} else if (error.equals("unauthorized_client")) {
					listener.onResult(CODE_DAUM_UNAUTH_CLIENT, "", null);
				} else if (error.equals("access_denied")) {
					listener.onResult(CODE_DAUM_ACCESS_DENIED, "", null);
				} else if (error.equals("unsupported_response_type")) {
					listener.onResult(CODE_DAUM_UNSUPPORTED_RESPONSE_TYPE, "", null);
				} else if (error.equals("invalid_scope")) {
					listener.onResult(CODE_DAUM_INVALID_SCOPE, "", null);
				} else {
					listener.onResult(CODE_DAUM_UNKNOWN, error, null);
				}
			} else {
				// The new store replaces the field, so later getAccessToken, isConnect and
				// isConnected read this token.
				accessTokenStore = new AccessTokenStore(applicationContext, clientID, uri);
				Bundle bundle = new Bundle();
				bundle.putString("KEY_ID", "DAUM_CHANNEL_LOGIN");
				bundle.putString("KEY_ACCESSTOKEN", accessTokenStore.getAccessToken());
				listener.onResult(0, "", bundle);
			}
		} else {
			// getUserInfo matches this exact message to turn the failure into
			// CODE_DAUM_TOKEN_EXPIRED, so the two texts must stay the same.
			listener.onResult(CODE_DAUM_INVALID_AUTH_REQUEST, "AuthrizationCallbackUrl invalid", null);
		}
	}
	@Override
	public void login(Activity activity, NPAuthListener listener) {
		// Kept for the shared handler, which reports the login result. The same listener goes to
		// the dialog, which reports only user cancellation.
		mLoginListener = listener;

		String loginUrl;
		try {
			String redirectUrl = OAuthUtils.getAuthrizationCallbackUrl(clientID, null);
			final String loginUrlFormat = "https://apis.daum.net/oauth2/authorize?response_type=token&client_id=%s&redirect_uri=%s";
			loginUrl = String.format(loginUrlFormat, clientID, URLEncoder.encode(redirectUrl, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			listener.onResult(CODE_DAUM_INVALID_AUTH_REQUEST, "invaild auth request", null);
			return;
		}

		NPDaumLoginWebDialog daumLoginWebDialog = NPDaumLoginWebDialog.newInstance(activity,loginUrl,clientID);
		daumLoginWebDialog.setResultListener(listener);
		daumLoginWebDialog.showDialog(activity,NPDaumLoginWebDialog.TAG);
	}

	@Override
	public void logout(Context applicationContext, NPAuthListener listener) {
		// The token is removed and the library authorization expired only when a store exists; a
		// given listener gets 0 in either case.
		if (accessTokenStore != null) {
			accessTokenStore.removeToken(applicationContext);
			MobileOAuthLibrary.getInstance().expireAuthorization();
		}

		if(listener != null){
			listener.onResult(0, null, null);
		}

	}

	/**
	 * Checks without any UI whether the browser session still grants a token. The result arrives
	 * on the worker thread, not the calling thread.
	 */
	@Override
	public void getUserInfo(Context applicationContext, final NPAuthListener listener) {

		String loginUrl;
		try {
			String redirectUrl = OAuthUtils.getAuthrizationCallbackUrl(clientID, null);
			final String loginUrlFormat = "https://apis.daum.net/oauth2/authorize?response_type=token&client_id=%s&redirect_uri=%s";
			loginUrl = String.format(loginUrlFormat, clientID, URLEncoder.encode(redirectUrl, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			listener.onResult(CODE_DAUM_INVALID_AUTH_REQUEST, "invaild auth request", null);
			return;
		}

		final String url = loginUrl;

		// Read on the calling thread before the worker starts; these are the cookies that the
		// login WebView left for daum.net.
		final String cookie = CookieManager.getInstance().getCookie(".daum.net");

		Thread requestThread = new Thread(new Runnable() {


			@Override
			public void run() {

				try {
					URL getUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();

					conn.setReadTimeout(30000);
					conn.setConnectTimeout(30000);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Cookie", cookie);

					conn.connect();

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

						// getURL gives the address after any redirects that HttpURLConnection
						// followed, which shows where the authorize request ended.
						String resultUrl = conn.getURL().toString();
						ToyLog.d("resultUrl:" + resultUrl);
						// Landing on the login host means the cookie no longer signs the user in,
						// which is reported as an expired token.
						if(resultUrl.startsWith("https://logins.daum.net")){
							listener.onResult(CODE_DAUM_TOKEN_EXPIRED, "daum token expired", null);
						}else {
							// Takes the text after the first "redirect_uri=" as the callback URI.
							// With no such text the split yields one element, index 1 throws, and
							// the catch reports CODE_DAUM_UNKNOWN with the exception message.
							String[] checkArray = resultUrl.split("redirect_uri=");
							resultUrl = checkArray[1];
							resultUrl = resultUrl.replace("#", "?");

							Uri resultUri = Uri.parse(resultUrl);

							handleUrlScheme(resultUri, new NPAuthListener() {
								@Override
								public void onResult(int errorCode, String message, Bundle
										               data) {
									// A scheme mismatch here means no callback URI came back, so
									// it is told as token expired; other results pass through
									// unchanged.
									if (errorCode == CODE_DAUM_INVALID_AUTH_REQUEST && message.contains("AuthrizationCallbackUrl invalid")) {
										listener.onResult(CODE_DAUM_TOKEN_EXPIRED, message, null);

									} else {
										listener.onResult(errorCode, message, data);
									}
								}
							});

						}
					} else {
						listener.onResult(CODE_DAUM_NETWORK_FAIL,"Request failed. Please check your network settings", null);
					}
				} catch (Exception e) {
					listener.onResult(CODE_DAUM_UNKNOWN,e.getMessage(),null);
				}
			}
		});

		requestThread.start();

	}

	@Override
	public void getFriends(Context applicationContext, boolean isNextList, final NPAuthFriendsListener listener) {
		// Answers at once with code 90200 and no data, without making any request.
		listener.onResult(90200, null, false, null);
	}

	@Override
	public void getAccessToken(Context applicationContext, NPAuthListener listener) {

		String accessToken = "";

		if (accessTokenStore != null)
			accessToken = accessTokenStore.getAccessToken();

		if(NXStringUtil.isNotNull(accessToken)) {
			Bundle bundle = new Bundle();
			// The token is returned with a Bearer prefix, so "abc" becomes "Bearer abc".
			bundle.putString("KEY_ACCESSTOKEN", "Bearer " + accessToken);
			listener.onResult(0, null, bundle);
		}else {
				listener.onResult(CODE_DAUM_GET_TOKEN_FAILED, null, null);
		}
	}

	@Override
	public void isConnect(Context applicationContext, NPAuthListener listener) {
		// Only a null token counts as not connected. With no store the value stays the empty
		// string, which is not null, so 0 is reported; isConnected applies the same test.
		String accessToken = "";

		if (accessTokenStore != null)
			accessToken = accessTokenStore.getAccessToken();

		if(accessToken != null){
			listener.onResult(0, null, null);
		}else {
			listener.onResult(CODE_DAUM_NOT_CONNECTED, null, null);
		}
	}

	@Override
	public boolean isConnected() {
		String accessToken = "";

		if (accessTokenStore != null)
			accessToken = accessTokenStore.getAccessToken();

		if(accessToken != null){
			return true;
		}else {
			return false;
		}
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}
}
