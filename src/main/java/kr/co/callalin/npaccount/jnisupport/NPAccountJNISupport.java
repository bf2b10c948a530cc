/*
 * Static pass-through layer over an NPAccount instance: every method takes that instance as its
 * first argument, and nearly all of them forward straight to the instance method of the same or a
 * close name. Callers need no object of this class, and no state is kept here. Methods that take
 * an Activity mostly wrap the forwarded call in runOnUiThread, which runs it at once when already
 * on the UI thread and otherwise queues it, so those methods can return before the work starts.
 * Methods without an Activity run on the caller's thread. Structured arguments arrive as JSON text
 * and are turned into maps, lists or typed objects with NXJsonUtil before forwarding, and a few
 * listeners are wrapped so results reach the caller in a different shape. Outcomes come back only
 * through the listener objects or, for the getters, as ints, booleans and strings.
 */
package kr.co.callalin.npaccount.jnisupport;

import android.app.Activity;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;

import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.push.local.NPNotificationData;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResultExt;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPGCMListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.result.v1.NXToyOffPushResult;
import kr.co.callalin.npaccount.push.result.v1.NXToyOnPushResult;
import kr.co.callalin.npaccount.push.result.v1.NXToyPushStatusResult;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Has no fields and only static methods, so concurrent calls share nothing here beyond the
 * NPAccount instance and listeners the caller passes in.
 */
public class NPAccountJNISupport {

	/**
	 * Runs on the caller's thread with no thread hop, and returns the instance's answer for the
	 * given code unchanged.
	 */
	public static boolean isAuthCrashError(NPAccount instance, int errorCode) {
		return instance.isAuthCrashError(errorCode);
	}
	
	/**
	 * Push registration is forwarded directly on the caller's thread; only the listener reports
	 * the outcome.
	 */
	public static void registerPush(NPAccount instance, NPListener npListener) {
		instance.registerPush(npListener);
	}
	
	public static void unregisterPush(NPAccount instance, NPListener npListener) {
		instance.unregisterPush(npListener);
	}
	
	/**
	 * Posts gcmInit to the UI thread with cycleRetry and senderID passed through untouched;
	 * because the call may run after this method returns, the listener is the only way to learn
	 * the outcome.
	 */
	public static void pushInit(final NPAccount instance, final Activity activity, final NPGCMListener npgcmListener, final boolean cycleRetry, final String senderID)
	{	
		// Parameters are declared final so the anonymous Runnable may capture them; the same
		// capture pattern repeats in every UI-thread method below, and any new captured parameter
		// must stay unassigned.
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{	
				instance.gcmInit(activity, npgcmListener, cycleRetry, senderID);
			}		
		});
	}
		
	/**
	 * Plain login overload: no login type is chosen here, and the instance decides how to proceed.
	 */
	public static void login(final NPAccount instance, final Activity activity, final NPListener npListener)
	{	
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{	
				instance.login(activity, npListener);
			}		
		});
	}
	
	/**
	 * The int loginType is passed through unchecked, so its range and meaning are whatever
	 * NPAccount.login accepts.
	 */
	public static void login(final NPAccount instance, final Activity activity, final int loginType, final NPListener listener)
	{	
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{	
				instance.login(activity, loginType, listener);
			}		
		});
	}
	
	/**
	 * The user ID and access token strings are forwarded as given on the UI thread, with no
	 * validation or trimming in this layer.
	 */
	public static void loginForKakao(final NPAccount instance, final Activity activity, final String kakaoUserID, final String kakaoAccessToken, final NPListener listener)
	{	
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{	
				instance.loginForKakao(activity, kakaoUserID, kakaoAccessToken, listener);
			}		
		});
	}
	
	/**
	 * Runs on the caller's thread, since no Activity is involved.
	 */
	public static void unregisterService(final NPAccount instance, final NPListener npListener)
	{	
		instance.unregisterService(npListener);
	}
	
	/**
	 * User recovery is posted to the UI thread, and its result arrives only through npListener.
	 */
	public static void recoverUser(final NPAccount instance, final Activity activity, final NPListener npListener)
	{	
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{	
				instance.recoverUser(activity, npListener);
			}		
		});
	}
	
	/**
	 * Logout runs on the caller's thread; completion is reported through npListener.
	 */
	public static void logout(final NPAccount instance, final NPListener npListener)
	{	
		instance.logout(npListener);
	}
	
	/**
	 * Fetches user info on the caller's thread, with the answer delivered through npListener.
	 */
	public static void getUserInfo(final NPAccount instance, final NPListener npListener)
	{	
		instance.getUserInfo(npListener);
	}
	
	/**
	 * size and token are passed unchanged; token is a string here, so any paging cursor stays
	 * opaque to this layer.
	 */
	public static void getFriends(final NPAccount instance, final int size, final String token, final NPListener npListener)
	{	
		instance.getFriends(size, token, npListener);
	}
	
	/**
	 * Same as the overload above, but with snsType placed first so the instance can pick which
	 * friend source to query.
	 */
	public static void getFriends(final NPAccount instance, final int snsType, final int size, final String token, final NPListener npListener)
	{	
		instance.getFriends(snsType, size, token, npListener);
	}
	
	/**
	 * Forwards to commonShare rather than a method named share; title, message and url are passed
	 * unchanged.
	 */
	public static void share(final NPAccount instance, final Activity activity, final String title, final String message, final String url)
	{	
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{	
				instance.commonShare(activity, title, message, url);
			}		
		});
	}
	
	/**
	 * Showing a banner needs the UI thread, so it is posted there.
	 */
	public static void showBanner(final NPAccount instance, final Activity activity, final int group, final NPBannerListener npBannerListener)
	{	
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{	
				instance.showBanner(activity, group, npBannerListener);
			}		
		});
	}
	
	/**
	 * getBanners needs no Activity and runs on the caller's thread, unlike showBanner.
	 */
	public static void getBanners(final NPAccount instance, final int group, final NPListener listener)
	{	
		instance.getBanners(group, listener);
	}
	
	/**
	 * id and pw are forwarded as plain strings on the UI thread; this layer neither stores nor
	 * transforms them.
	 */
	public static void NXLogin(final NPAccount instance, final Activity activity, final String id, final String pw, final NPListener npListener)
	{	
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{	
				instance.NXLogin(activity, id, pw, npListener);
			}		
		});
	}
	
	/**
	 * Overload without the status flag; the instance chooses its default behaviour.
	 */
	public static void getNexonSN(final NPAccount instance, final Activity activity, final NPListener npListener){
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{	
				instance.getNexonSN(activity, npListener);
			}		
		});
	}
	
	/**
	 * Adds a boolean status that is passed through to the instance unchanged.
	 */
	public static void getNexonSN(final NPAccount instance, final Activity activity, final boolean status, final NPListener listener)
	{	
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{	
				instance.getNexonSN(activity, status, listener);
			}		
		});
	}
	
	/**
	 * Separate entry point, posted to the UI thread like the other getNexonSN calls.
	 */
	public static void getNexonSNByNaverChannel(final NPAccount instance, final Activity activity, final NPListener listener)
	{	
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{	
				instance.getNexonSNByNaverChannel(activity, listener);
			}		
		});
	}
	
	/**
	 * Login using the last stored serial, posted to the UI thread with the outcome reported
	 * through npListener.
	 */
	public static void loginByLastNexonSN(final NPAccount instance, final Activity activity, final NPListener npListener){
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{	
				instance.loginByLastNexonSN(activity, npListener);
			}		
		});
	}
	
	/**
	 * Returns the instance's login type as a raw int on the caller's thread.
	 */
	public static int getLoginType(final NPAccount instance) {
		return instance.getLoginType();
	}
	
	/**
	 * Overload without a listener, so the caller is not told when the notice closes.
	 */
	public static void showNotice(final NPAccount instance, final Activity activity) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{	
				instance.showNotice(activity);
			}		
		});
	}
	
	/**
	 * Same as above, plus a close listener that is passed through to the instance.
	 */
	public static void showNotice(final NPAccount instance, final Activity activity, final NPCloseListener listener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{	
				instance.showNotice(activity, listener);
			}		
		});
	}
	
	/**
	 * FAQ screen posted to the UI thread with no listener, so nothing reports back.
	 */
	public static void showFAQ(final NPAccount instance, final Activity activity) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{	
				instance.showFAQ(activity);
			}		
		});
	}
	
	/**
	 * forumId is forwarded as given.
	 */
	public static void showForum(final NPAccount instance, final Activity activity, final int forumId) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				instance.showForum(activity, forumId);
			}		
		});
	}
	
	/**
	 * Opens a web view with a title and url; no request body is sent.
	 */
	public static void showWeb(final NPAccount instance, final Activity activity, final String title, final String url) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				instance.showWeb(activity, title, url);
			}		
		});
	}
	
	/**
	 * Adds postData, passed through unchanged, so the instance can send it with the page request.
	 */
	public static void showWeb(final NPAccount instance, final Activity activity, final String title, final String url, final String postData) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				instance.showWeb(activity, title, url, postData);
			}		
		});
	}
	
	/**
	 * Only a url is passed; the instance supplies everything else.
	 */
	public static void showEventWeb(final NPAccount instance, final Activity activity, final String url) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				instance.showEventWeb(activity, url);
			}		
		});
	}
	
	/**
	 * Posted to the UI thread, and the ending-banner listener is handed over as is.
	 */
	public static void showEndingBanner(final NPAccount instance, final Activity activity, final NPEndingBannerListener endingBannerListener)
	{	
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{	
				instance.showEndingBanner(activity, endingBannerListener);
			}		
		});
	}
	
	/**
	 * The parameter JSON is parsed into a Map on the caller's thread before posting. If parsing
	 * throws, the stack trace is printed, map stays null, and the null map is still forwarded.
	 */
	public static void showCustomerService(final NPAccount instance, final Activity activity, final String parameter) {
		Map<String, Object> map = null;
		
		try
		{
			map = NXJsonUtil.fromObject(parameter, Map.class);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// map is assigned inside the try block and so cannot be captured by the Runnable; copying
		// it to a final local makes the capture legal.
		final Map<String, Object> parameterMap = map;	
		
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{	
				instance.showCustomerService(activity, parameterMap);
			}		
		});
	}
	
	/**
	 * Same parse-then-post flow as the overload above, with the plate listener handed through
	 * unchanged.
	 */
	public static void showCustomerService(final NPAccount instance, final Activity activity, final String parameter, final NPPlateListener plateListener) {
		Map<String, Object> map = null;
		
		try
		{
			map = NXJsonUtil.fromObject(parameter, Map.class);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Final copy for the Runnable, as in the overload above.
		final Map<String, Object> parameterMap = map;
		
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				instance.showCustomerService(activity, parameterMap, plateListener);
			}
		});
	}
	
	/**
	 * Uses the same JSON-to-Map step as showCustomerService, so a bad parameter string still
	 * reaches showHelpCenter as a null map.
	 */
	public static void showHelpCenter(final NPAccount instance, final Activity activity, final String parameter) {
		Map<String, Object> map = null;
		
		try
		{
			map = NXJsonUtil.fromObject(parameter, Map.class);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		final Map<String, Object> parameterMap = map;
		
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				instance.showHelpCenter(activity, parameterMap);
			}		
		});
	}
	
	/**
	 * The int is mapped to a country through NXLocale.getCountryFromCodeNumber before being set;
	 * this layer does not check the number.
	 */
	public static void setCountry(final NPAccount instance, final int countryCodeNumber) {
		instance.setCountry(NXLocale.getCountryFromCodeNumber(countryCodeNumber));
	}
	
	/**
	 * The reverse direction: the instance's country object is turned back into its numeric code,
	 * so callers only ever deal in ints.
	 */
	public static int getCountry(final NPAccount instance) {
		return instance.getCountry().getCountryCodeNumber();
	}
	
	/**
	 * Returns the letter code string straight from the instance.
	 */
	public static String getCountryLetterCode(final NPAccount instance) {
		return instance.getCountryLetterCode();
	}
	
	/**
	 * Like setCountry, the numeric code is converted through NXLocale, here with
	 * getLocaleFromCodeNumber.
	 */
	public static void setLocale(final NPAccount instance, final int localeCodeNumber) {
		instance.setLocale(NXLocale.getLocaleFromCodeNumber(localeCodeNumber));
	}
	
	/**
	 * Reads the instance's locale and returns its numeric code.
	 */
	public static int getLocale(final NPAccount instance) {
		return instance.getLocale().getLocaleCodeNumber();
	}
	
	/**
	 * Unlike the Map-parsing methods, this parses on the UI thread inside the Runnable.
	 */
	public static void dispatchLocalPush(final NPAccount instance, final Activity activity, final String notificationDataString) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// There is no try block here, so an exception from parsing is thrown from the
				// Runnable on the UI thread instead of reaching this method's caller.
				NPNotificationData notificationData = NXJsonUtil.fromObject(notificationDataString, NPNotificationData.class);				
				instance.dispatchLocalPush(activity, notificationData);
			}		
		});
	}
	
	/**
	 * Cancels a single local notification by its int id, on the UI thread.
	 */
	public static void cancelLocalPush(final NPAccount instance, final Activity activity, final int notificationID) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				instance.cancelLocalPush(activity, notificationID);
			}		
		});
	}
	
	/**
	 * Cancels every local notification the instance manages, on the UI thread.
	 */
	public static void cancelAllLocalPush(final NPAccount instance, final Activity activity) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				instance.cancelAllLocalPush(activity);
			}		
		});
	}
	
	/**
	 * Achievement UI posted to the UI thread, with the result delivered through npListener.
	 */
	public static void showAchievement(final NPAccount instance, final Activity activity, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				instance.showAchievement(activity, npListener);
			}		
		});
	}
	
	/**
	 * Has no listener, so the caller gets no result; the listener-taking variant is
	 * setStepsAchievementImmediate.
	 */
	public static void setStepsAchievement(final NPAccount instance, final Activity activity, final String achievementID, final int steps) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				instance.setStepsAchievement(activity, achievementID, steps);
			}		
		});
	}
	
	/**
	 * Same values as setStepsAchievement, plus a listener that reports the outcome.
	 */
	public static void setStepsAchievementImmediate(final NPAccount instance, final Activity activity, final String achievementID, final int steps, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				instance.setStepsAchievementImmediate(activity, achievementID, steps, npListener);
			}		
		});
	}
	
	/**
	 * Unlock request with no listener.
	 */
	public static void unlockAchievement(final NPAccount instance, final Activity activity, final String achievementID){
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				instance.unlockAchievement(activity, achievementID);
			}		
		});
	}
	
	/**
	 * Unlock variant whose outcome reaches npListener.
	 */
	public static void unlockAchievementImmediate(final NPAccount instance, final Activity activity, final String achievementID, final NPListener npListener){
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				instance.unlockAchievementImmediate(activity, achievementID, npListener);
			}
		});
	}
	
	/**
	 * numSteps is passed as given, so the increment is whatever the instance applies.
	 */
	public static void incrementAchievement(final NPAccount instance, final Activity activity, final String achievementID, final int numSteps) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				instance.incrementAchievement(activity, achievementID, numSteps);
			}		
		});
	}
	
	/**
	 * Listener-reporting version of incrementAchievement.
	 */
	public static void incrementAchievementImmediate(final NPAccount instance, final Activity activity, final String achievementID, final int numSteps, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				instance.incrementAchievementImmediate(activity, achievementID, numSteps, npListener);
			}		
		});
	}
	
	/**
	 * forceReload is passed through so the instance decides whether to reuse cached data.
	 */
	public static void loadAchievementData(final NPAccount instance, final Activity activity, final boolean forceReload, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.loadAchievementData(activity, forceReload, npListener);
			}		
		});
	}
	
	/**
	 * Shows every leaderboard on the UI thread.
	 */
	public static void showAllLeaderBoard(final NPAccount instance, final Activity activity, final NPListener npListener){
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.showAllLeaderBoard(activity, npListener);
			}		
		});
	}
	
	/**
	 * Shows one leaderboard, chosen by its string id.
	 */
	public static void showLeaderBoard(final NPAccount instance, final Activity activity, final String leaderBoardID, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.showLeaderBoard(activity, leaderBoardID, npListener);
			}		
		});
	}
	
	/**
	 * The score is a long and is forwarded without any check; there is no listener, so nothing
	 * reports back.
	 */
	public static void submitScore(final NPAccount instance, final Activity activity, final String leaderboardID, final long score) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.submitScore(activity, leaderboardID, score);
			}		
		});
	}
	
	/**
	 * Same as submitScore, but with a listener for the outcome.
	 */
	public static void submitScoreImmediate(final NPAccount instance, final Activity activity, final String leaderboardID, final long score, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.submitScoreImmediate(activity, leaderboardID, score, npListener);
			}		
		});
	}
	
	/**
	 * timeSpan and leaderboardCollection are raw ints passed straight through, so their meaning
	 * belongs to the instance method.
	 */
	public static void loadCurrentPlayerLeaderboardScore(final NPAccount instance, final Activity activity, final String leaderBoardID, final int timeSpan, final int leaderboardCollection, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.loadCurrentPlayerLeaderboardScore(activity, leaderBoardID, timeSpan, leaderboardCollection, npListener);
			}		
		});
	}
	
	/**
	 * Connection attempt posted to the UI thread, with the result reported through npListener.
	 */
	public static void connectGamePlatform(final NPAccount instance, final Activity activity, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.connectGamePlatform(activity, npListener);
			}		
		});
	}
	
	/**
	 * Disconnect is posted to the UI thread like connect.
	 */
	public static void disconnectGamePlatform(final NPAccount instance, final Activity activity, final NPListener npListener){
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.disconnectGamePlatform(activity, npListener);
			}		
		});
	}
	
	/**
	 * The Activity is used only to reach the UI thread; logoutGamePlatform itself receives just
	 * the listener.
	 */
	public static void logoutGamePlatform(final NPAccount instance, final Activity activity, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.logoutGamePlatform(npListener);
			}		
		});
	}
	
	/**
	 * Returns the instance's flag directly on the caller's thread.
	 */
	public static boolean isEnableGamePlatform(final NPAccount instance) {
		return instance.isEnableGamePlatform();
	}
	
	/**
	 * Capture request posted to the UI thread, with the result delivered through npListener.
	 */
	public static void screenCapture(final NPAccount instance, final Activity activity, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.screenCapture(activity, npListener);
			}		
		});
	}
	
	/**
	 * Runs on the caller's thread; forceReload is forwarded unchanged.
	 */
	public static void getPlayerStats(final NPAccount instance, final boolean forceReload, final NPListener npListener) {
		instance.getPlayerStats(forceReload, npListener);
	}
	
	/**
	 * Takes a plain NPListener, while the instance wants an NPPlateListener, so an adapter is
	 * built below. The JSON parse falls back to a null map on failure.
	 */
	public static void showPlate(final NPAccount instance, final Activity activity, final int plateType, final String parameter, final NPListener plateListener) {
		Map<String, Object> map = null;
		
		try
		{
			map = NXJsonUtil.fromObject(parameter, Map.class);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Final copy so the Runnable can capture the parsed map.
		final Map<String, Object> parameterMap = map;
		
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				// The adapter forwards each onActionPerformedResult to plateListener.onResult with
				// the same result object, so the caller sees plate actions through its ordinary
				// listener.
				instance.showPlate(activity, plateType, parameterMap, new NPPlateListener() {
					@Override
					public void onActionPerformedResult(NXToyResult result) {
						plateListener.onResult(result);
					}
				});
			}		
		});
	}
	
	/**
	 * Unlike the overload above, all four listeners are already the types the instance expects and
	 * are passed through without wrapping.
	 */
	public static void showPlate(final NPAccount instance, final Activity activity, final int plateType, final String parameter, 
												final NPCloseListener closeListener, final NPListener dataBackupListener, final NPListener dataRestoreListener, final NPPlateListener plateListener) {
		Map<String, Object> map = null;
		
		try
		{
			map = NXJsonUtil.fromObject(parameter, Map.class);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Final copy of the possibly null map for capture by the Runnable.
		final Map<String, Object> parameterMap = map;
		
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.showPlate(activity, plateType, parameterMap, closeListener, dataBackupListener, dataRestoreListener, plateListener);
			}		
		});
	}
	
	/**
	 * Terms screen posted to the UI thread, with the result reported through npListener.
	 */
	public static void showTermsOfAgree(final NPAccount instance, final Activity activity, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.showTermsOfAgree(activity, npListener);
			}		
		});
	}
	
	/**
	 * socialType is forwarded as a raw int.
	 */
	public static void snsConnect(final NPAccount instance, final Activity activity, final int socialType, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.snsConnect(activity, socialType, npListener);
			}		
		});
	}
	
	/**
	 * Mirror of snsConnect with the same socialType int.
	 */
	public static void snsDisconnect(final NPAccount instance, final Activity activity, final int socialType, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.snsDisconnect(activity, socialType, npListener);
			}		
		});
	}
	
	/**
	 * Connection status for all social types comes back through npListener.
	 */
	public static void getSnsConnectionStatus(final NPAccount instance, final Activity activity, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.getSnsConnectionStatus(activity, npListener);
			}		
		});
	}
	
	/**
	 * The argument order here is activity, then socialType; the NPAccount method being called takes
	 * socialType first.
	 */
	public static void getSnsUserInfo(final NPAccount instance, final Activity activity, final int socialType, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.getSnsUserInfo(socialType, activity, npListener);
			}		
		});
	}
	
	/**
	 * Token list request posted to the UI thread.
	 */
	public static void getSnsTokenList(final NPAccount instance, final Activity activity, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.getSnsTokenList(activity, npListener);
			}		
		});
	}
	
	/**
	 * Runs on the caller's thread, and the located country arrives through npListener.
	 */
	public static void loadLocatedCountry(final NPAccount instance, final NPListener npListener)
	{	
		instance.loadLocatedCountry(npListener);
	}
	
	/**
	 * Returns the instance's UUID string on the caller's thread.
	 */
	public static String getUUID(final NPAccount instance)
	{
		return instance.getUUID();
	}
	
	/**
	 * Backup screen without a token.
	 */
	public static void showDataBackup(final NPAccount instance, final Activity activity, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.showDataBackup(activity, npListener);
			}		
		});
	}
	
	/**
	 * Adds a token string passed through unchanged.
	 */
	public static void showDataBackup(final NPAccount instance, final Activity activity, final String token, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.showDataBackup(activity, token, npListener);
			}		
		});
	}
	
	/**
	 * Restore screen without a token.
	 */
	public static void showDataRestore(final NPAccount instance, final Activity activity, final NPListener npListener)
	{	
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.showDataRestore(activity, npListener);
			}		
		});
	}
	
	/**
	 * Restore variant carrying a token, forwarded as given.
	 */
	public static void showDataRestore(final NPAccount instance, final Activity activity, final String token, final NPListener npListener)
	{	
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.showDataRestore(activity, token, npListener);
			}		
		});
	}
	
	public static void setDisableLoginTypes(final NPAccount instance, final int[] loginTypes)
	{	
	}
	
	/**
	 * Posted to the UI thread, with the outcome reported through npListener.
	 */
	public static void resolveAlreadyLoginedUser(final NPAccount instance, final Activity activity, final NPListener npListener)
	{	
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.resolveAlreadyLoginedUser(activity, npListener);
			}		
		});
	}
	
	/**
	 * Posted to the UI thread like the other screen-showing calls.
	 */
	public static void enterToy(final NPAccount instance, final Activity activity, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.enterToy(activity, npListener);
			}		
		});
	}
	
	/**
	 * itemPrice is a string, so no numeric parsing or formatting happens in this layer.
	 */
	public static void showSettlementFund(final NPAccount instance, final Activity activity, final String itemName, final String itemPrice, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.showSettlementFund(activity, itemName, itemPrice, npListener);
			}		
		});
	}
	
	/**
	 * Adds productId to the values above; all strings go through unchanged.
	 */
	public static void showSettlementFund(final NPAccount instance, final Activity activity, final String itemName, final String itemPrice, final String productId, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.showSettlementFund(activity, itemName, itemPrice, productId, npListener);
			}		
		});
	}
	
	/**
	 * Wraps npListener so the caller always gets an NXToyPushStatusResult, whatever result type
	 * the instance reports.
	 */
	public static void showPushNSmsSetting(final NPAccount instance, final Activity activity, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				// The wrapper is built inside the Runnable, so both it and the forwarded call are
				// created on the UI thread.
				NPListener resultWrapperListener = new NPListener() {
					@Override
					public void onResult(NXToyResult result) {
						// A fresh result object receives the error fields and request tag from
						// whatever the instance returned.
						NXToyPushStatusResult pushStatusResult = new NXToyPushStatusResult();
						pushStatusResult.errorCode = result.errorCode;
						pushStatusResult.errorText = result.errorText;
						pushStatusResult.errorDetail = result.errorDetail;
						pushStatusResult.requestTag = result.requestTag;
						// -1 is the default that marks a result which is neither an on nor an off
						// push result.
						pushStatusResult.result.pushStatus = -1;
			
						// An on result copies createdAt and status and sets pushStatus to 1.
						if(result instanceof NXToyOnPushResult)
						{
							NXToyOnPushResult onPushResult = (NXToyOnPushResult) result;
							pushStatusResult.result.createdAt = onPushResult.result.createdAt;
							pushStatusResult.result.status = onPushResult.result.status;
							pushStatusResult.result.pushStatus = 1;
						}
						else if(result instanceof NXToyOffPushResult)
						{
							// An off result copies the same two fields and sets pushStatus to 0.
							// For example, an NXToyOffPushResult with errorCode 0 reaches the
							// caller as errorCode 0 and pushStatus 0.
							NXToyOffPushResult offPushResult = (NXToyOffPushResult) result;
							pushStatusResult.result.createdAt = offPushResult.result.createdAt;
							pushStatusResult.result.status = offPushResult.result.status;
							pushStatusResult.result.pushStatus = 0;
						}
						
						// The caller never receives the original object, only the rebuilt status
						// result, including for the -1 case, where createdAt and status keep the
						// new object's defaults.
						npListener.onResult(pushStatusResult);
					}						
				};
				
				instance.showPushNSmsSetting(activity, resultWrapperListener);
			}		
		});
	}
	
	/**
	 * Push menu posted to the UI thread, with the outcome reported through npListener.
	 */
	public static void showPushMenu(final NPAccount instance, final Activity activity, final NPListener npListener) {
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.showPushMenu(activity, npListener);
			}		
		});
	}
	
	/**
	 * Runs on the caller's thread, and the info arrives through npListener.
	 */
	public static void getServiceInfo(final NPAccount instance, final NPListener npListener)
	{	
		instance.getServiceInfo(npListener);
	}
	
	/**
	 * Runs on the caller's thread, and the identifier arrives through npListener.
	 */
	public static void getAdvertisingId(final NPAccount instance, final NPListener npListener)
	{	
		instance.getAdvertisingId(npListener);
	}
	
	/**
	 * Runs on the caller's thread. The JSON array of product ids is parsed into a List, and if
	 * parsing throws, the trace is printed and null is forwarded instead.
	 */
	public static void billingRequestProducts(final NPAccount instance, final String productIdsJson, final NPListener npListener)
	{
		List<String> list = null;
		
		try
		{
			list = NXJsonUtil.fromObject(productIdsJson, List.class);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		instance.billingRequestProducts(list, npListener);
	}
	
	/**
	 * Parsing happens on the UI thread inside the try block. Note that the instance method takes
	 * paymentInfo before activity.
	 */
	public static void billingPayment(final NPAccount instance, final Activity activity, final String paymentInfoJson, final NPListener npListener)
	{	
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				try
				{
					NXPPaymentInfo paymentInfo = NXJsonUtil.fromObject(paymentInfoJson, NXPPaymentInfo.class);
					// Because this call sits inside the try block, a parse failure skips
					// billingPayment entirely, and this method never invokes npListener in that
					// case.
					instance.billingPayment(paymentInfo, activity, npListener);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}		
		});
	}
	
	/**
	 * Runs on the caller's thread with no Activity.
	 */
	public static void billingRestore(final NPAccount instance, final NPListener npListener)
	{	
		instance.billingRestore(npListener);
	}
	
	/**
	 * Adds restoreForce and needs the Activity, so it is posted to the UI thread.
	 */
	public static void billingRestore(final NPAccount instance, final Activity activity, final boolean restoreForce, final NPListener npListener)
	{	
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				instance.billingRestore(activity, restoreForce, npListener);
			}		
		});
	}

	/**
	 * If the JSON cannot be parsed, options stays null and setOptions still receives it.
	 */
	public static void setOptions(final NPAccount instance, final String optionsJson) {
		NPOptions options = null;
		try {
			options = NXJsonUtil.fromObject(optionsJson, NPOptions.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		instance.setOptions(options);
	}

	/**
	 * Serialises the instance's current options back to JSON, the reverse of setOptions.
	 */
	public static String getOptions(final NPAccount instance) {
		return NXJsonUtil.toJsonString(instance.getOptions());
	}

	/**
	 * parametersJson is handed over as raw text; unlike the other JSON inputs in this class, it is
	 * not parsed here.
	 */
	public static void fbLogPurchase(final NPAccount instance, final double purchaseAmount, final String currency, final String parametersJson) {
		instance.fbLogPurchase(purchaseAmount, currency, parametersJson);
	}

	/**
	 * The event name alone is forwarded on the caller's thread.
	 */
	public static void fbLogEvent(final NPAccount instance, final String eventName) {
		instance.fbLogEvent(eventName);
	}

	/**
	 * parametersJson goes through as a string, as in fbLogPurchase.
	 */
	public static void fbLogEvent(final NPAccount instance, final String eventName, final String parametersJson) {
		instance.fbLogEvent(eventName, parametersJson);
	}

	/**
	 * valueToSum is forwarded unchanged.
	 */
	public static void fbLogEvent(final NPAccount instance, final String eventName, final double valueToSum) {
		instance.fbLogEvent(eventName, valueToSum);
	}

	/**
	 * Combines valueToSum with raw parameter JSON.
	 */
	public static void fbLogEvent(final NPAccount instance, final String eventName, final double valueToSum, final String parametersJson) {
		instance.fbLogEvent(eventName, valueToSum, parametersJson);
	}

	/**
	 * Runs on the caller's thread.
	 */
	public static void fbActivateApp(final NPAccount instance) {
		instance.fbActivateApp();
	}

	/**
	 * Runs on the caller's thread.
	 */
	public static void fbDeactivateApp(final NPAccount instance) {
		instance.fbDeactivateApp();
	}

	/**
	 * Posted to the UI thread, with the link result delivered through the listener.
	 */
	public static void fbFetchDeferredAppLink(final NPAccount instance, final Activity activity, final NPListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				instance.fbFetchDeferredAppLink(activity, listener);
			}
		});
	}

	/**
	 * Although it takes an Activity, this runs on the caller's thread without runOnUiThread.
	 */
	public static void fbShare(final NPAccount instance, final Activity activity, final String title, final String description, final String url, final String imageUrl, final NPListener listener) {
		instance.fbShare(activity, title, description, url, imageUrl, listener);
	}

	/**
	 * next is a raw int passed straight to the instance.
	 */
	public static void fbGetFriends(final NPAccount instance, final int next, final NPListener listener) {
		instance.fbGetFriends(next, listener);
	}

	/**
	 * Flag forwarded on the caller's thread.
	 */
	public static void fbSetIsDebugEnabled(final NPAccount instance, final boolean isEnabled) {
		instance.fbSetIsDebugEnabled(isEnabled);
	}
	
	/**
	 * status is an int forwarded without range checks.
	 */
	public static void setPushAgreement(final NPAccount instance, final int status, final NPListener listener) {
		instance.setPushAgreement(status, listener);
	}
	
	/**
	 * Parses a JSON array of permission names into a String[] on the UI thread, then adapts the
	 * three-argument permission callback into one result object for runtimePermissionListener.
	 */
	public static void requestPermissions(final NPAccount instance, final Activity activity, final String permissionJson, final int requestCode,
			final String rationaleMessage, final NPRuntimePermissionListenerJNISupport runtimePermissionListener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				String[] permissionArray = null;
				
				try{
					List<String> list = NXJsonUtil.fromObject(permissionJson, List.class);
					// The array is sized exactly to the list. If the list is null, size() throws
					// inside the try block, the exception is caught, and permissionArray stays
					// null.
					permissionArray = list.toArray(new String[list.size()]);
				}catch(Exception e) {
					e.printStackTrace();
				}
				
				// A failed parse still reaches requestPermissions, with a null array.
				instance.requestPermissions(activity, permissionArray, requestCode, rationaleMessage, new NPRuntimePermissionListener() {
					
					@Override
					public void onResult(int requestCode, String[] permissions, int[] grantResults) {
						// The adapter stores the callback's arrays by reference, without copying.
						// For example, requestCode 5 with two permissions and two grant codes
						// becomes result.requestCode 5, with both arrays reachable from result.
						NXToyRuntimePermissionResultExt nxToyRuntimePermissionResult = new NXToyRuntimePermissionResultExt();
						nxToyRuntimePermissionResult.result.grantResults = grantResults;
						nxToyRuntimePermissionResult.result.permissions = permissions;
						nxToyRuntimePermissionResult.result.requestCode = requestCode;
						
						runtimePermissionListener.onResult(nxToyRuntimePermissionResult);
					}
				});
			}
		});
	}
	
	/**
	 * Same flow as the overload above, but the JSON describes a whole NXPRequestPermissionInfo
	 * object and there is no rationale message.
	 */
	public static void requestPermissions(final NPAccount instance, final Activity activity, final String permissionInfoJson, final int requestCode,
			final NPRuntimePermissionListenerJNISupport runtimePermissionListener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				NXPRequestPermissionInfo permissionInfo = null;
				
				try{
					// On failure permissionInfo stays null and is still forwarded.
					permissionInfo = NXJsonUtil.fromObject(permissionInfoJson, NXPRequestPermissionInfo.class);
				}catch(Exception e) {
					e.printStackTrace();
				}
				
				instance.requestPermissions(activity, permissionInfo, requestCode, new NPRuntimePermissionListener() {
					
					@Override
					public void onResult(int requestCode, String[] permissions, int[] grantResults) {
						// Identical packing to the other overload, so both reach
						// runtimePermissionListener in the same shape.
						NXToyRuntimePermissionResultExt nxToyRuntimePermissionResult = new NXToyRuntimePermissionResultExt();
						nxToyRuntimePermissionResult.result.grantResults = grantResults;
						nxToyRuntimePermissionResult.result.permissions = permissions;
						nxToyRuntimePermissionResult.result.requestCode = requestCode;
						
						runtimePermissionListener.onResult(nxToyRuntimePermissionResult);
					}
				});
			}
		});
	}

	/**
	 * Overload without isRandom; placementId is forwarded as is.
	 */
	public static void getPromotion(final NPAccount instance, final Activity activity, final String placementId,  final NPListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				instance.getPromotion(activity, placementId, listener);
			}
		});
	}

	/**
	 * Adds isRandom, passed through unchanged.
	 */
	public static void getPromotion(final NPAccount instance, final Activity activity, final String placementId, final boolean isRandom, final NPListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				instance.getPromotion(activity, placementId, isRandom, listener);
			}
		});
	}
	
	/**
	 * Shows the promotion for placementId on the UI thread.
	 */
	public static void showPromotion(final NPAccount instance, final Activity activity, final String placementId, final NPListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				instance.showPromotion(activity, placementId, listener);
			}
		});
	}

	/**
	 * Account menu posted to the UI thread, with the result delivered through the listener.
	 */
	public static void showAccountMenu(final NPAccount instance, final Activity activity, final NPListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				instance.showAccountMenu(activity, listener);
			}
		});
	}

	/**
	 * Overload with no listener and no display option.
	 */
	public static void showToday(final NPAccount instance, final Activity activity, final int todayCode) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				instance.showToday(activity, todayCode);
			}
		});
	}

	/**
	 * Adds the useDontShowToday flag and a listener, both forwarded unchanged.
	 */
	public static void showToday(final NPAccount instance, final Activity activity, final int todayCode, boolean useDontShowToday, final NPListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				instance.showToday(activity, todayCode, useDontShowToday, listener);
			}
		});
	}

	/**
	 * webShopID is forwarded as a raw int.
	 */
	public static void webShop(final NPAccount instance, final Activity activity, final int webShopID, final NPListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				instance.webShop(activity, webShopID, listener);
			}
		});
	}

	/**
	 * The permission list is parsed on the UI thread. Unlike billingPayment, the forwarding call
	 * sits outside the try block, so a parse failure still calls fbAddPermission with null perms.
	 */
	public static void fbAddPermission(final NPAccount instance, final Activity activity, final String permsJSON, final int audience, final NPListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				List<String> perms = null;

				try {
					perms = NXJsonUtil.fromObject(permsJSON, List.class);
				} catch (Exception e) {
					e.printStackTrace();
				}

				instance.fbAddPermission(activity, perms, audience, listener);
			}
		});
	}

	/**
	 * Posted to the UI thread, and the answer arrives through the listener.
	 */
	public static void getSmsEnabled(final NPAccount instance, final Activity activity, final NPListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				instance.getSmsEnabled(activity, listener);
			}
		});
	}
	
	/**
	 * Runs on the caller's thread.
	 */
	public static void getPushPolicy(final NPAccount instance, final NPListener listener) {
		instance.getPushPolicy(listener);
	}
	
	/**
	 * Parsing has no try block here, so a parse exception propagates to this method's caller and
	 * setPushPolicy is not called.
	 */
	public static void setPushPolicy(final NPAccount instance, final String requestPushPoliciesJSON, final NPListener listener) {
		NXPPushPolicies pushPolicies = NXJsonUtil.fromObject(requestPushPoliciesJSON, NXPPushPolicies.class);
		instance.setPushPolicy(pushPolicies, listener);
	}

	/**
	 * Returns the instance's boolean directly.
	 */
	public static boolean sendFunnel(final NPAccount instance, final String stateCode) {
		return instance.sendFunnel(stateCode);
	}
	
	/**
	 * Adds a params string, passed through unchanged.
	 */
	public static boolean sendFunnel(final NPAccount instance, final String stateCode, final String params) {
		return instance.sendFunnel(stateCode, params);
	}

	/**
	 * packet and referer are forwarded as strings, and the boolean result comes straight from the
	 * instance.
	 */
	public static boolean sendNXLog(NPAccount instance, String packet, String referer) {
		return instance.sendNXLog(packet, referer);
	}

	public static boolean sendLog(NPAccount instance, String packet, String referer) {
		return instance.sendLog(packet, referer);
	}

	/**
	 * Same signature as sendLog; forwards to sendOnlyOnceLog.
	 */
	public static boolean sendOnlyOnceLog(NPAccount instance, String packet, String referer) {
		return instance.sendOnlyOnceLog(packet, referer);
	}

	/**
	 * stageCode is an int forwarded unchanged.
	 */
	public static boolean sendStageLog(NPAccount instance, int stageCode, String referer) {
		return instance.sendStageLog(stageCode, referer);
	}
	
	/**
	 * errorCode and errorState are forwarded, and the instance's boolean is returned.
	 */
	public static boolean sendErrorLog(NPAccount instance, int errorCode, String errorState) {
		return instance.sendErrorLog(errorCode, errorState);
	}
	
	/**
	 * Both strings are forwarded on the caller's thread.
	 */
	public static void setNexonAnalyticsUserInfo(NPAccount instance, String uuid, String sessionKey){
		instance.setNexonAnalyticsUserInfo(uuid, sessionKey);
	}
	
	/**
	 * Returns the instance's availability flag directly.
	 */
	public static boolean isAvailableOfferwall(final NPAccount instance)
	{
		return instance.isAvailableOfferwall();
	}
	
	/**
	 * Posted to the UI thread, and npCloseListener is handed over as is.
	 */
	public static void showOfferwall(final NPAccount instance, final Activity activity, final NPCloseListener npCloseListener)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				instance.showOfferwall(activity, npCloseListener);
			}
		});
	}
	
	/**
	 * Posted to the UI thread, with the outcome reported through npListener.
	 */
	public static void verifySecondPassword(final NPAccount instance, final Activity activity, final NPListener npListener)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				instance.verifySecondPassword(activity, npListener);
			}
		});
	}
	
	/**
	 * Setup counterpart of verifySecondPassword, with the same UI-thread posting.
	 */
	public static void setupSecondPassword(final NPAccount instance, final Activity activity, final NPListener npListener)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				instance.setupSecondPassword(activity, npListener);
			}
		});
	}
}
