/*
 * Robolectric tests of the account's web screens: notices, FAQ, forum, any given page, event page,
 * the daily "today" page, the web shop and the offerwall. Each call shows a dialog fragment in the
 * activity; the helpers find its web view, read the URL it loaded, and fetch that URL over HTTPS
 * with the web view's extra headers so the test can check what the page server returns. Pages from
 * the page server carry the client id, so most tests call enterToy first; without it the today
 * screen loads no page. All listeners add to one list, and its size shows how many times each
 * listener was called.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.await;
import static com.callalin.test.TestSupport.awaitLogin;
import static com.callalin.test.TestSupport.dialogView;
import static com.callalin.test.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyWebShopResult;
import kr.co.callalin.toy.android.ui.board.NPWebDialog;

@RunWith(RobolectricTestRunner.class)
public class NPAccountBoardTest {

    /**
     * Base of the page server's URLs; CLIENT_ID is the client id those pages are expected to be
     * asked with.
     */
    private static final String PAGE = "https://m-page.platform.example";
    private static final String CLIENT_ID = "NDg1MaY5dDUz";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(activity);
    /**
     * Shared by every listener in a test, so the expected sizes count calls across screens.
     */
    private final List<NXToyResult> results = new ArrayList<>();

    private void enterToy() {
        await(l -> account.enterToy(activity, l));
    }

    private void signIn() {
        NXToyLoginResult login = awaitLogin(activity, l -> account.loginForKakao(activity, "kakao-boards", "kakao-token", l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), login.errorCode);
    }

    /**
     * Expects the web view to be the container's first child.
     */
    private static WebView webViewOf(View dialog) {
        return (WebView) ((ViewGroup) dialog.findViewById(R.id.webViewContainer)).getChildAt(0);
    }

    private static String pageOf(View dialog) {
        // Null when the page was not loaded by a GET, as with posted data, and "" when an empty
        // URL was loaded.
        return shadowOf(webViewOf(dialog)).getLastLoadedUrl();
    }

    /** The page as the dialog's web view asks for it: its URL with the headers it sends. */
    private static String fetch(WebView webView) throws Exception {
        // Opens the URL the web view loaded and copies its extra headers, so the server sees the
        // same request, such as the npsn header the shop sends.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Checked before reading, since a failing status would make getInputStream throw instead.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private boolean shown(String tag) {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // A dismissed fragment may be gone or have no dialog, and both count as not shown.
        return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
    }

    private void pressBack(String tag) {
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().onBackPressed();
        // Idling the main looper lets the dismissal and the listener calls run before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showNoticeShowsTheServicesNoticesAndTellsItsCloseOnce() throws Exception {
        enterToy();
        // Closing this form must call its listener once, with a close result naming "notice" and
        // the ShowNotice tag.
        account.showNotice(activity, results::add);
        View dialog = dialogView(activity, "NPNoticeDialog");

        assertEquals(PAGE + "/notice?client_id=" + CLIENT_ID, pageOf(dialog));
        assertTrue(fetch(webViewOf(dialog)).contains("Notices of Stand-in Quest"));

        pressBack("NPNoticeDialog");
        assertEquals(1, results.size());
        NXToyCloseResult closed = (NXToyCloseResult) results.get(0);
        assertEquals("notice", closed.screenName);
        assertEquals(NXToyRequestTag.ShowNotice.getValue(), closed.requestTag);
        assertFalse(shown("NPNoticeDialog"));

        // the form with no listener
        account.showNotice(activity);
        click(dialogView(activity, "NPNoticeDialog").findViewById(R.id.btnClose));
        assertFalse(shown("NPNoticeDialog"));
        // Still one result: closing the listenerless form did not call the earlier listener again.
        assertEquals(1, results.size());
    }

    @Test
    public void faqAndForumAreTheServicesPages() throws Exception {
        enterToy();
        account.showFAQ(activity);
        View faq = dialogView(activity, NPWebDialog.TAG);
        assertEquals(PAGE + "/faq?client_id=" + CLIENT_ID, pageOf(faq));
        assertTrue(fetch(webViewOf(faq)).contains("Frequently asked questions about Stand-in Quest"));
        pressBack(NPWebDialog.TAG);
        assertFalse(shown(NPWebDialog.TAG));

        // The forum id goes into the page URL as forum_id.
        account.showForum(activity, 12);
        View forum = dialogView(activity, NPWebDialog.TAG);
        assertEquals(PAGE + "/forum?client_id=" + CLIENT_ID + "&forum_id=12", pageOf(forum));
        assertTrue(fetch(webViewOf(forum)).contains("Forum 12 of Stand-in Quest"));
    }

    @Test
    public void showWebAndShowEventWebShowTheGivenPage() {
        // The given title appears in the dialog's title view.
        account.showWeb(activity, "Patch notes", "https://example.com/patch");
        View web = dialogView(activity, NPWebDialog.TAG);
        assertEquals("https://example.com/patch", pageOf(web));
        assertEquals("Patch notes", ((TextView) web.findViewById(R.id.title)).getText().toString());
        // the session's headers are for the page server only
        assertTrue(shadowOf(webViewOf(web)).getLastAdditionalHttpHeaders().isEmpty());
        click(web.findViewById(R.id.btnClose));
        assertFalse(shown(NPWebDialog.TAG));

        account.showWeb(activity, "Coupon", "https://example.com/coupon", "code=ABC");
        // posted (which Robolectric's web view does not record), not loaded as a GET
        assertNull(pageOf(dialogView(activity, NPWebDialog.TAG)));
        pressBack(NPWebDialog.TAG);

        // The event form hides the title but keeps its space, as INVISIBLE.
        account.showEventWeb(activity, PAGE + "/event/9");
        View event = dialogView(activity, NPWebDialog.TAG);
        assertEquals(PAGE + "/event/9", pageOf(event));
        assertEquals(View.INVISIBLE, event.findViewById(R.id.title).getVisibility());
    }

    @Test
    public void showTodayIsSkippedForTheRestOfTheDayTheUserSaysNotToday() throws Exception {
        enterToy();
        // Group 5 goes into the page URL as its group code; true asks for the "not today" row.
        account.showToday(activity, 5, true, results::add);
        View dialog = dialogView(activity, "NPShowTodayDialog");
        assertEquals(PAGE + "/today?client_id=" + CLIENT_ID + "&gruopCode=5", pageOf(dialog));
        assertTrue(fetch(webViewOf(dialog)).contains("News of group 5"));
        // The row's visibility is checked only after a finished page load has been played to the
        // web view's client.
        shadowOf(webViewOf(dialog)).performSuccessfulPageLoadClientCallbacks();
        View notToday = dialog.findViewById(R.id.dontShowTodayLayout);
        assertEquals(View.VISIBLE, notToday.getVisibility());

        // Tapping the row closes the dialog and reports once with the ShowToday tag.
        click(notToday);
        assertFalse(shown("NPShowTodayDialog"));
        assertEquals(1, results.size());
        assertEquals(NXToyRequestTag.ShowToday.getValue(), results.get(0).requestTag);

        // the same day: nothing is shown, the listener hears at once
        account.showToday(activity, 5, true, results::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown("NPShowTodayDialog"));
        assertEquals(2, results.size());

        // another code is still shown, by the short form with the row
        account.showToday(activity, 6);
        View other = dialogView(activity, "NPShowTodayDialog");
        shadowOf(webViewOf(other)).performSuccessfulPageLoadClientCallbacks();
        assertEquals(View.VISIBLE, other.findViewById(R.id.dontShowTodayLayout).getVisibility());
    }

    @Test
    public void showTodayWithoutTheRowAndWithoutAServiceClientId() {
        // false hides the row entirely, as GONE.
        account.showToday(activity, 5, false, results::add);
        View dialog = dialogView(activity, "NPShowTodayDialog");
        shadowOf(webViewOf(dialog)).performSuccessfulPageLoadClientCallbacks();

        assertEquals(View.GONE, dialog.findViewById(R.id.dontShowTodayLayout).getVisibility());
        // no client id before enterToy: no page is asked for
        assertEquals("", pageOf(dialog));

        // Back still reports once to the listener even though no page was loaded.
        pressBack("NPShowTodayDialog");
        assertEquals(1, results.size());
    }

    /** The shop page's link with the given link type. */
    private static String shopLink(String page, String linkType) {
        Matcher link = Pattern.compile("href=\"(webshop://[^\"]*linktype=" + linkType + "[^\"]*)\"").matcher(page);
        assertTrue(page, link.find());
        return link.group(1);
    }

    @Test
    public void webShopHandsTheGameAMetaLinkAndOpensAUrlSchemeLinkOutside() throws Exception {
        enterToy();
        signIn();
        // Shop 9 is opened with a signed-in session, so the request carries that session's npsn.
        account.webShop(activity, 9, results::add);
        View dialog = dialogView(activity, "NPShopDialog");
        WebView webView = webViewOf(dialog);
        assertEquals("https://shop.platform.example?shopId=9&market=GOOGLE", pageOf(dialog));
        assertEquals(String.valueOf(NXToySessionManager.getInstance().getSession().getNpsn()), shadowOf(webView).getLastAdditionalHttpHeaders().get("npsn"));
        String page = fetch(webView);

        // true means the web view does not load the link; the account instead answers the game
        // with the link's meta and closes the shop.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, shopLink(page, "META")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        NXToyWebShopResult bought = (NXToyWebShopResult) results.get(0);
        assertEquals("shop:9:gems100:GOOGLE", bought.result.meta);
        assertEquals(NXToyRequestTag.WebShop.getValue(), bought.requestTag);
        assertFalse(shown("NPShopDialog"));

        // The shop closed after the META link, so it is opened again; the page fetched above is
        // reused for its links.
        account.webShop(activity, 9, results::add);
        WebView again = webViewOf(dialogView(activity, "NPShopDialog"));
        shadowOf(again).getWebViewClient().shouldOverrideUrlLoading(again, shopLink(page, "URL_SCHEME"));
        shadowOf(Looper.getMainLooper()).idle();
        // The URL_SCHEME link is opened outside the app as a view intent for the shop's terms
        // page, the shop closes, and the listener gets nothing, as the unchanged count shows.
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://shop.platform.example/terms?shopId=9", outside.getDataString());
        assertFalse(shown("NPShopDialog"));
        assertEquals(1, results.size());
    }

    @Test
    public void theOfferwallIsAvailableOnceTheServiceHasOneAndShowsItsOffersAndHelp() throws Exception {
        // false before enterToy and true after, so availability comes from the service's answer.
        assertFalse(account.isAvailableOfferwall());
        enterToy();
        assertTrue(account.isAvailableOfferwall());
        signIn();

        account.showOfferwall(activity, results::add);
        View dialog = dialogView(activity, "NXPOfferwallDialog");
        WebView webView = webViewOf(dialog);
        // The first load is a sign-in page whose redirect_uri leads to offerwall 11 with the
        // device's ad id.
        Uri auth = Uri.parse(pageOf(dialog));
        assertEquals("/auth", auth.getPath());
        assertTrue(auth.getQueryParameter("redirect_uri").startsWith("/offerwall?offerwall_id=11&adid="));
        // the sign-in sends the web view on to the offers
        String offers = fetch(webView);
        assertTrue(offers, offers.contains("Free gems") && offers.contains("Offers are tracked for this device."));

        // The help button is pressed only after a finished page load has been played to the web
        // view.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        click(dialog.findViewById(R.id.backBtn));
        assertEquals(PAGE + "/offerwall/help", pageOf(dialog));
        assertTrue(fetch(webView).contains("Finish an offer"));

        click(dialog.findViewById(R.id.closeBtn));
        // The close result arrives later than one idle, hence the wait.
        idleUntil(() -> !results.isEmpty());
        NXToyCloseResult closed = (NXToyCloseResult) results.get(0);
        assertEquals("offerwall", closed.screenName);
        assertEquals(NXToyRequestTag.ShowOfferwall.getValue(), closed.requestTag);
    }
}
