/*
 * Tests the banner features of NPAccount: the full banner dialog for a group, the banner list, the
 * ending banner, and placement promotions, all answered by the server the tests reach. Banner
 * dialogs are found by fragment tag, and their pages are read from the WebView in the banner
 * container. Taps on a page go through the WebView client; closes go through the close button
 * after the looper clock passes its click guard. Listener events go into heard in order and
 * failures into their own list, so a test can assert the event sequence and wait on failures
 * separately.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.await;
import static com.callalin.test.TestSupport.dialogView;
import static com.callalin.test.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.promotion.result.NXToyBannerListResult;
import kr.co.callalin.toy.android.ui.board.NPWebDialog;

@RunWith(RobolectricTestRunner.class)
public class NPAccountBannerTest {

    /**
     * Fragment tag of the full banner dialog, used both to wait for it and to check that it is
     * gone.
     */
    private static final String BANNER_DIALOG = "NPFullBannerDialog";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(activity);
    /** What the banner listener heard, in order. */
    private final List<String> heard = new ArrayList<>();
    /**
     * Results passed to onFailed, kept apart from heard so that awaitFailure can wait on them.
     */
    private final List<NXToyResult> failures = new ArrayList<>();
    /**
     * One listener serves all showBanner calls in a test; each callback adds an entry to heard or
     * failures.
     */
    private final NPBannerListener bannerListener = new NPBannerListener() {
        @Override
        public void onFailed(NXToyResult result) {
            failures.add(result);
        }

        @Override
        public void onDismissBanner() {
            heard.add("dismiss");
        }

        @Override
        public void onBannerClick(Activity activity, String landInfo) {
            // Clicks are recorded with their landing info, for example "click shop:gems".
            heard.add("click " + landInfo);
        }
    };

    private View showBanner(int group) {
        // Waits until the dialog is showing and returns its view; the same view stays in use as
        // the banners change.
        account.showBanner(activity, group, bannerListener);
        return dialogView(activity, BANNER_DIALOG);
    }

    private static WebView bannerWebView(View dialog) {
        return (WebView) ((ViewGroup) dialog.findViewById(R.id.npbanner_webview_container)).getChildAt(0);
    }

    private static String bannerShown(View dialog) {
        return shadowOf(bannerWebView(dialog)).getLastLoadedUrl();
    }

    /** A tap on a link of the banner page. */
    private static void tapBanner(View dialog) {
        WebView webView = bannerWebView(dialog);
        // The tapped URL is fixed. What the tap does follows from the banner shown, not from this
        // URL, and the client must claim the URL by returning true.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m-page.platform.example/event/0"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The close button; its listener lets one click through per half second. */
    private static void close(View dialog) {
        // Advances the looper clock one second first, so the click is not dropped by the
        // half-second guard after the previous click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.npbanner_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shown(String tag) {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // A fragment still held but whose dialog is dismissed or missing counts as not shown.
        return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
    }

    private void awaitFailure() {
        // Failures come back from a network request, so the looper is run until one arrives.
        idleUntil(() -> !failures.isEmpty());
    }

    @Test
    public void showBannerShowsTheGroupsBannersInTurnAndEachLandingTypeLands() {
        // Group 1 holds four banners, shown in the order 601, 602, 604, 603 as each close moves on
        // to the next.
        View dialog = showBanner(1);

        // landType 0: the work-on button opens the landing page in the browser
        assertEquals("https://m-page.platform.example/banner/601", bannerShown(dialog));
        Button workOn = dialog.findViewById(R.id.npbanner_work_on);
        assertEquals(View.VISIBLE, workOn.getVisibility());
        assertEquals("See the event", workOn.getText().toString());
        // The browser intent is the next activity the banner's activity started.
        workOn.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://m-page.platform.example/event/601", browser.getDataString());

        // landType 3: the banner opens its landing page in a web dialog over the banner
        close(dialog);
        // A close moves the same dialog view on to the next banner rather than opening a new
        // dialog.
        assertEquals("https://m-page.platform.example/banner/602", bannerShown(dialog));
        tapBanner(dialog);
        View web = dialogView(activity, NPWebDialog.TAG);
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.webViewContainer)).getChildAt(0);
        assertEquals("https://m-page.platform.example/event/602", shadowOf(page).getLastLoadedUrl());
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(NPWebDialog.TAG)).dismiss();
        // With the web dialog gone, the banner dialog is still on 602 for the next close.
        shadowOf(Looper.getMainLooper()).idle();

        // landType 2: no work-on button, and a tap does nothing
        close(dialog);
        assertEquals("https://m-page.platform.example/banner/604", bannerShown(dialog));
        // Without a work-on button, landType 2 has nothing to land on.
        assertEquals(View.GONE, dialog.findViewById(R.id.npbanner_work_on).getVisibility());
        tapBanner(dialog);
        // Nothing was started and the dialog is still showing, so the tap had no effect.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shown(BANNER_DIALOG));

        // other landing types hand the landing info to the game and close the banners
        close(dialog);
        // This banner's landing info is "shop:gems". The tap hands it to onBannerClick and closes
        // the banners without a dismiss entry in heard.
        assertEquals("https://m-page.platform.example/banner/603", bannerShown(dialog));
        tapBanner(dialog);
        assertEquals(List.of("click shop:gems"), heard);
        assertTrue(!shown(BANNER_DIALOG));
        assertTrue(failures.isEmpty());
    }

    @Test
    public void afterARotationTheBannerShownIsStillTheOneClicked() {
        View dialog = showBanner(1);
        // The close moves to the second banner before the configuration change.
        close(dialog);
        DialogFragment banners = (DialogFragment) activity.getFragmentManager().findFragmentByTag(BANNER_DIALOG);
        // Delivers a configuration change to the fragment, as a rotation does, using a copy of the
        // current configuration.
        banners.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        shadowOf(Looper.getMainLooper()).idle();

        // the second banner (landType 3) opens its page; the first would have gone to the browser
        banners.getDialog().findViewById(R.id.npbanner_work_on).performClick();
        View web = dialogView(activity, NPWebDialog.TAG);
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.webViewContainer)).getChildAt(0);
        assertEquals("https://m-page.platform.example/event/602", shadowOf(page).getLastLoadedUrl());
        // No browser intent, which the first banner's landing would have started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closingTheLastBannerDismissesTheBanners() {
        // Group 3 has a single banner, so the first close is also the last.
        View dialog = showBanner(3);
        close(dialog);

        // Closing the last banner reports onDismissBanner once.
        assertEquals(List.of("dismiss"), heard);
        assertTrue(!shown(BANNER_DIALOG));
    }

    @Test
    public void aGroupWithNoBannersFailsAsNotRegistered() {
        // Group 2 has no banners, so the outcome is a failure through the listener and no dialog.
        account.showBanner(activity, 2, bannerListener);
        awaitFailure();

        assertEquals(NXToyErrorCode.NOT_REGISTERED_BANNER.getCode(), failures.get(0).errorCode);
        // The failure carries the tag of the banner list request that produced it.
        assertEquals(NXToyRequestTag.GetBannerList.getValue(), failures.get(0).requestTag);
        assertEquals("There is no banner to show.", failures.get(0).errorText);
        assertTrue(!shown(BANNER_DIALOG));
    }

    @Test
    public void aBannerHiddenTodayIsNotShownUntilTheNextDay() {
        View dialog = showBanner(3);
        // Ticking don't-show-today and then closing hides banner 301 for the rest of today.
        dialog.findViewById(R.id.npbanner_dont_show_today).performClick();
        close(dialog);

        // all the group's banners are hidden today
        account.showBanner(activity, 3, bannerListener);
        awaitFailure();
        // HAVENT_SHOW_BANNER, not NOT_REGISTERED_BANNER: the group has banners, but none may be
        // shown today.
        assertEquals(NXToyErrorCode.HAVENT_SHOW_BANNER.getCode(), failures.get(0).errorCode);

        // the next day: the date kept is yesterday's
        String yesterday = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        // The hidden date is kept per banner serial as yyyyMMdd. Setting it to yesterday's date
        // makes 301 showable again.
        NXToyCommonPreferenceController.getInstance().setNotShowDateForBanner(301, yesterday);
        assertEquals("https://m-page.platform.example/banner/301", bannerShown(showBanner(3)));
    }

    @Test
    public void getBannersListsTheGroupAsTheServerHasIt() {
        // getBanners returns the list without showing anything.
        NXToyBannerListResult banners = await(l -> account.getBanners(1, l));

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), banners.errorCode);
        // The four banners of group 1, the same ones showBanner walks through.
        assertEquals(4, banners.result.bannerList.size());
        NXToyBanner first = banners.result.bannerList.get(0);
        assertEquals(601, first.sn);
        assertEquals(0, first.landType);
        assertEquals("https://m-page.platform.example/event/601", first.landURL);

        // The empty group succeeds here with an empty list, while showBanner fails for the same
        // group.
        NXToyBannerListResult none = await(l -> account.getBanners(2, l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), none.errorCode);
        assertTrue(none.result.bannerList.isEmpty());
    }

    @Test
    public void theEndingBannerIsTheServicesAndItsButtonsReachTheListener() {
        await(l -> account.enterToy(activity, l));
        NPEndingBannerListener listener = new NPEndingBannerListener() {
            @Override
            public void onBannerClick(Activity activity, String landInfo) {
                heard.add("click " + landInfo);
            }

            @Override
            public void onExit(Activity activity) {
                heard.add("exit");
            }

            @Override
            public void onDismissBanner() {
                heard.add("dismiss");
            }
        };

        account.showEndingBanner(activity, listener);
        View dialog = dialogView(activity, "NXPClosingBannerDialog");
        Button custom = dialog.findViewById(R.id.npclosingbanner_custom);
        assertEquals("More games", custom.getText().toString());
        ImageView image = dialog.findViewById(R.id.npclosingbanner_image);
        // The image is loaded asynchronously, so the test waits until a bitmap drawable is set.
        idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        Button exit = dialog.findViewById(R.id.npclosingbanner_exit);
        assertEquals("Quit game", exit.getText().toString());
        exit.performClick();
        // onExit is heard at once, with no looper run between the click and the assertion.
        assertEquals(List.of("exit"), heard);

        // landType 1: the game gets the click, and the banner closes
        custom.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("exit", "click games:more"), heard);
        // The custom button closes the ending banner after reporting the click.
        assertTrue(!shown("NXPClosingBannerDialog"));

        // Shown a second time to check the back key.
        account.showEndingBanner(activity, listener);
        dialogView(activity, "NXPClosingBannerDialog");
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("NXPClosingBannerDialog")).getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The back key reports onDismissBanner.
        assertEquals(List.of("exit", "click games:more", "dismiss"), heard);
    }

    @Test
    public void getPromotionGivesThePlacementsBannersOrOneAtRandom() {
        NXToyBannerListResult all = await(l -> account.getPromotion(activity, "7", l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), all.errorCode);
        List<Integer> sns = new ArrayList<>();
        for (NXToyBanner banner : all.result.bannerList) {
            sns.add(banner.sn);
        }
        // All three banners of placement 7, in this order.
        assertEquals(List.of(701, 702, 703), sns);

        // Passing true asks for one banner. It is chosen at random, so the test only checks that
        // it is one of the three.
        NXToyBannerListResult one = await(l -> account.getPromotion(activity, "7", true, l));
        assertEquals(1, one.result.bannerList.size());
        assertTrue(sns.contains(one.result.bannerList.get(0).sn));

        NXToyResult unknown = await(l -> account.getPromotion(activity, "lobby", l));
        // The placement "lobby" is answered with INVALID_ARGS.
        assertEquals(NXToyErrorCode.INVALID_ARGS.getCode(), unknown.errorCode);
    }

    @Test
    public void showPromotionShowsThePlacementsBannersAndTellsWhenTheyClose() {
        List<NXToyResult> results = new ArrayList<>();
        account.showPromotion(activity, "7", results::add);
        View dialog = dialogView(activity, BANNER_DIALOG);
        assertEquals("https://m-page.platform.example/banner/701", bannerShown(dialog));
        // Three closes for placement 7's three banners; the close result arrives once, after the
        // last.
        close(dialog);
        close(dialog);
        close(dialog);

        assertEquals(1, results.size());
        // The close result names the screen "promotion".
        assertEquals("promotion", ((NXToyCloseResult) results.get(0)).screenName);

        NXToyResult none = await(l -> account.showPromotion(activity, "2", l));
        // Placement 2 has no banners, so showPromotion fails with NOT_REGISTERED_BANNER through
        // the same listener.
        assertEquals(NXToyErrorCode.NOT_REGISTERED_BANNER.getCode(), none.errorCode);
    }
}
