/*
 * Checks, under Robolectric, that NPAccount's Facebook methods reach the NPFacebook provider that
 * NXPProviderManager registers for the Facebook login type. App events and purchases must land in
 * the provider's logged-event list with their values and parsed parameters. A deferred app link
 * and friends set on the provider must come back through the account. Share and permission
 * requests must resolve by the button pressed in the dialog the provider shows, which
 * awaitAfterClick is given by id. Friends and permissions need signInToFacebook first, so that the
 * provider is connected.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.await;
import static com.callalin.test.TestSupport.awaitAfterClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyDeferredAppLinkResult;
import kr.co.callalin.npaccount.auth.result.NXToyFacebookPermissionResult;
import kr.co.callalin.npaccount.auth.result.NXToyFriendsResult;

@RunWith(RobolectricTestRunner.class)
public class NPAccountFacebookTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets a freshly created
     * and set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(activity);
    /**
     * The provider is looked up by the value of LoginTypeFaceBook and cast, so this field fails
     * with ClassCastException if another provider type is registered under that value.
     */
    private final NPFacebook facebook = (NPFacebook) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeFaceBook.getValue());

    /** Signs in to Facebook as the user would. */
    private void signInToFacebook() {
        // The login callback takes three arguments, so it is wrapped into an NXToyResult that the
        // generic await helper can hand back; the positive button accepts the login dialog.
        awaitAfterClick(l -> facebook.login(activity, (errorCode, message, data) -> l.onResult(new NXToyResult(errorCode, message, message))), R.id.positiveBtn);
        // Confirms the sign-in took, so later failures in friends or permission calls can't come
        // from a missing session.
        assertTrue(facebook.isConnected());
    }

    @Test
    public void appEventsAndPurchasesReachFacebookAsGiven() {
        // Only entries after the current size are read, so events already logged by earlier work
        // don't shift the indexes; with 3 entries before, subList(3, 8) holds exactly the five
        // calls below in order.
        int before = facebook.getLoggedEvents().size();

        account.fbLogEvent("level_up");
        account.fbLogEvent("tutorial", "{\"step\":\"3\"}");
        account.fbLogEvent("spent_gems", 40.0);
        account.fbLogEvent("spent_gold", 12.5, "{\"shop\":\"main\"}");
        account.fbLogPurchase(4.99, "USD", "{\"item\":\"gem_pack\"}");

        List<NPFacebook.AppEvent> events = facebook.getLoggedEvents().subList(before, before + 5);
        assertEquals("level_up", events.get(0).name);
        // An event logged without a value keeps valueToSum null rather than 0.
        assertNull(events.get(0).valueToSum);
        // The JSON parameter string is parsed into a map whose values stay strings, so "3" is
        // compared, not 3.
        assertEquals("3", events.get(1).parameters.get("step"));
        // A delta of 0 demands exact equality of the summed value.
        assertEquals(40.0, events.get(2).valueToSum, 0);
        assertEquals(12.5, events.get(3).valueToSum, 0);
        assertEquals("main", events.get(3).parameters.get("shop"));
        assertEquals(4.99, events.get(4).valueToSum, 0);
        assertEquals("USD", events.get(4).currency);
        assertEquals("gem_pack", events.get(4).parameters.get("item"));
    }

    @Test
    public void theDeferredAppLinkAndTheFriendsAreFacebooks() {
        // The link is preset on the provider, and the fetch returns it unchanged as targetUrl;
        // this part needs no sign-in.
        facebook.setDeferredAppLink("https://game.example/invite?from=mina");
        NXToyDeferredAppLinkResult link = await(l -> account.fbFetchDeferredAppLink(activity, l));
        assertEquals("https://game.example/invite?from=mina", link.result.targetUrl);

        signInToFacebook();
        facebook.addFriend("fb-friend-0", "Friend 0");
        // The friend added on the provider comes back with its id as memID, and the call reports
        // SUCCESS only after the sign-in above.
        NXToyFriendsResult friends = await(l -> account.fbGetFriends(0, l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), friends.errorCode);
        assertEquals("fb-friend-0", friends.result.friends.get(0).memID);
    }

    @Test
    public void fbSharePostsWhenTheUserConfirms() {
        NXToyResult share = awaitAfterClick(l -> account.fbShare(activity, "Stand-in Quest", "I reached level 10",
                "https://game.example", "https://game.example/icon.png", l), R.id.positiveBtn);

        // Pressing the positive button of the share dialog is what lets the share finish with
        // SUCCESS.
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), share.errorCode);
    }

    @Test
    public void cancelledFbShareGivesFacebooksCancel() {
        NXToyResult share = awaitAfterClick(l -> account.fbShare(activity, "Stand-in Quest", "I reached level 10",
                "https://game.example", "https://game.example/icon.png", l), R.id.negativeBtn);

        // A declined share reports the Facebook-specific cancel code, not a generic failure.
        assertEquals(NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode(), share.errorCode);
    }

    @Test
    public void fbAddPermissionGrantsWhatTheUserAllows() {
        signInToFacebook();

        NXToyFacebookPermissionResult allowed = awaitAfterClick(l -> account.fbAddPermission(activity, Arrays.asList("user_friends"), 0, l), R.id.positiveBtn);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), allowed.errorCode);
        // The granted list holds public_profile as well as the requested user_friends, so it
        // reports everything granted, not only the new permission.
        assertTrue(allowed.result.grantedPermissions.containsAll(Arrays.asList("public_profile", "user_friends")));

        // A second request, for a different permission and declined, gives FACEBOOK_USER_CANCEL
        // even though the user is still signed in.
        NXToyFacebookPermissionResult cancelled = awaitAfterClick(l -> account.fbAddPermission(activity, Arrays.asList("user_birthday"), 0, l), R.id.negativeBtn);
        assertEquals(NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode(), cancelled.errorCode);
    }
}
