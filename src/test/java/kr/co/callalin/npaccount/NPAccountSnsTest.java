/*
 * Tests NPAccount's SNS linking, with Facebook as the provider. After a Kakao sign-in, snsConnect
 * shows a confirm dialog, and its positive or negative button decides whether the link is made.
 * getSnsConnectionStatus then reports a Boolean for each login type. signIn sets ANDROID_ID to the
 * account name first, so each test's provider account belongs to a device of its own. Later tests
 * use the link to read the provider's user info, its token list and a paged friend list. They also
 * check that a guest, an unlinked type and a repeated disconnect each fail.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.await;
import static com.callalin.test.TestSupport.awaitAfterClick;
import static com.callalin.test.TestSupport.awaitLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyFriendsResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToySnsConnectionStatusResult;
import kr.co.callalin.npaccount.auth.result.NXToySnsTokenListResult;
import kr.co.callalin.npaccount.auth.result.NXToySnsUserInfoResult;

@RunWith(RobolectricTestRunner.class)
public class NPAccountSnsTest {

    /**
     * Facebook's login-type value, used both as the snsConnect argument and as the key into
     * snsStatus.
     */
    private static final int FACEBOOK = NXToyLoginType.LoginTypeFaceBook.getValue();
    /**
     * The error code the guest test expects from snsConnect; it is given as a number rather than
     * taken from NXToyErrorCode.
     */
    private static final int NOT_SUPPORTED = 90200;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(activity);

    /**
     * Signs in a new game account on a device of its own, so that the stand-in Facebook account
     * of the device is its own too.
     */
    private void signIn(String name) {
        // Each name becomes the device's ANDROID_ID, so tests with different names sign in from
        // different devices.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, name);
        NXToyLoginResult login = awaitLogin(activity, l -> account.loginForKakao(activity, name, "kakao-token", l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), login.errorCode);
    }

    private NXToyResult connectFacebook() {
        // Clicks positiveBtn on the dialog snsConnect shows, which confirms the provider sign-in;
        // the cancel test clicks negativeBtn instead.
        return awaitAfterClick(l -> account.snsConnect(activity, FACEBOOK, l), R.id.positiveBtn);
    }

    @Test
    public void snsConnectLinksTheProviderAccountAndFlagsTheSession() {
        signIn("sns-connect");
        NXToySnsConnectionStatusResult before = await(l -> account.getSnsConnectionStatus(activity, l));
        // Compared with Boolean.FALSE rather than null, so the map must hold an entry for an
        // unlinked type too.
        assertEquals(Boolean.FALSE, before.result.snsStatus.get(FACEBOOK));

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), connectFacebook().errorCode);

        NXToySnsConnectionStatusResult after = await(l -> account.getSnsConnectionStatus(activity, l));
        assertEquals(Boolean.TRUE, after.result.snsStatus.get(FACEBOOK));
        assertEquals(Boolean.FALSE, after.result.snsStatus.get(NXToyLoginType.LoginTypeGoogle.getValue()));
    }

    @Test
    public void theConnectionsStayWithTheirAccountWhenAnotherSignsIn() {
        signIn("sns-first-account");
        connectFacebook();
        // Signing in again as the same account keeps its Facebook link.
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), awaitLogin(activity, l -> account.loginForKakao(activity, "sns-first-account", "kakao-token", l)).errorCode);
        assertEquals(Boolean.TRUE, ((NXToySnsConnectionStatusResult) await(l -> account.getSnsConnectionStatus(activity, l))).result.snsStatus.get(FACEBOOK));

        // another account on the same device, with no logout
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), awaitLogin(activity, l -> account.loginForKakao(activity, "sns-second-account", "kakao-token", l)).errorCode);
        // The second account sees no Facebook link, although it uses the same device as the first.
        NXToySnsConnectionStatusResult status = await(l -> account.getSnsConnectionStatus(activity, l));
        assertEquals(Boolean.FALSE, status.result.snsStatus.get(FACEBOOK));
    }

    @Test
    public void snsDisconnectUnlinksSoASecondOneFails() {
        signIn("sns-disconnect");
        connectFacebook();

        NXToyResult disconnect = await(l -> account.snsDisconnect(activity, FACEBOOK, l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), disconnect.errorCode);
        NXToySnsConnectionStatusResult status = await(l -> account.getSnsConnectionStatus(activity, l));
        assertEquals(Boolean.FALSE, status.result.snsStatus.get(FACEBOOK));

        NXToyResult again = await(l -> account.snsDisconnect(activity, FACEBOOK, l));
        // Only a non-success answer is checked; the exact code for a second disconnect is not
        // pinned down.
        assertFalse(again.errorCode == NXToyErrorCode.SUCCESS.getCode());
    }

    @Test
    public void cancelledProviderSignInConnectsNothing() {
        signIn("sns-cancel");

        NXToyResult connect = awaitAfterClick(l -> account.snsConnect(activity, FACEBOOK, l), R.id.negativeBtn);

        // A negative click returns FACEBOOK_USER_CANCEL and leaves the status unlinked.
        assertEquals(NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode(), connect.errorCode);
        NXToySnsConnectionStatusResult status = await(l -> account.getSnsConnectionStatus(activity, l));
        assertEquals(Boolean.FALSE, status.result.snsStatus.get(FACEBOOK));
    }

    @Test
    public void aGuestCantConnectAnSnsWhereTheSettingForbidsIt() {
        // The guest signs in through the generic login with a type value instead of a Kakao id.
        NXToyLoginResult guest = awaitLogin(activity, l -> account.login(activity, NXToyLoginType.LoginTypeGuest.getValue(), l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), guest.errorCode);

        // No dialog button is clicked, so this answer comes back without any provider sign-in.
        NXToyResult connect = await(l -> account.snsConnect(activity, FACEBOOK, l));

        assertEquals(NOT_SUPPORTED, connect.errorCode);
    }

    @Test
    public void getSnsUserInfoGivesTheProviderAccount() {
        signIn("sns-user-info");
        connectFacebook();

        NXToySnsUserInfoResult info = await(l -> account.getSnsUserInfo(FACEBOOK, activity, l));

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), info.errorCode);
        assertEquals(FACEBOOK, info.result.snsType);
        assertNotNull(info.result.id);
        // The e-mail must contain the provider id, which ties both fields to the same provider
        // account.
        assertTrue(info.result.email.contains(info.result.id));
    }

    @Test
    public void getSnsTokenListGivesTheTokenOfEachSignedInProvider() {
        signIn("sns-tokens");
        connectFacebook();

        NXToySnsTokenListResult tokens = await(l -> account.getSnsTokenList(activity, l));

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), tokens.errorCode);
        // Keeps the last token whose type is Facebook; a null left after the loop means none was
        // returned.
        NXToySnsTokenListResult.SnsToken facebook = null;
        for (NXToySnsTokenListResult.SnsToken token : tokens.result.tokens) {
            if (token.snsType == FACEBOOK) {
                facebook = token;
            }
        }
        assertNotNull(facebook);
        assertFalse(facebook.accessToken.isEmpty());
    }

    @Test
    public void getFriendsPagesToTheEndThroughTheLinkedAccounts() {
        signIn("sns-friends");
        connectFacebook();

        List<String> names = new ArrayList<>();
        // An empty token asks for the first page, and each nextToken is sent back until an empty
        // one ends the loop.
        String token = "";
        int pages = 0;
        do {
            // The lambda can't capture token because it is reassigned, so this final copy is
            // captured instead.
            final String next = token;
            // At most two friends per page, so three or more friends must span at least two pages.
            NXToyFriendsResult page = await(l -> account.getFriends(2, next, l));
            assertEquals(NXToyErrorCode.SUCCESS.getCode(), page.errorCode);
            assertTrue(page.result.friends.size() <= 2);
            for (NXToyFriendsResult.Friend friend : page.result.friends) {
                assertEquals(FACEBOOK, friend.memType);
                names.add(friend.name);
            }
            token = page.result.nextToken;
            pages++;
        } while (!token.isEmpty());

        assertTrue(pages >= 2);
        assertTrue(names.containsAll(java.util.Arrays.asList("Mina", "Joon", "Hana")));
        // Paging must take at least two pages, reach the three known friends, and never repeat a
        // name across pages.
        assertEquals(names.size(), new HashSet<>(names).size());
    }

    @Test
    public void getFriendsOfAnSnsTypeNeedsItsLink() {
        signIn("sns-friends-type");
        connectFacebook();

        // Type-specific overload: the type comes first, then the page size and an empty start
        // token.
        NXToyFriendsResult facebook = await(l -> account.getFriends(FACEBOOK, 10, "", l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), facebook.errorCode);
        assertTrue(facebook.result.friends.size() >= 3);

        NXToyFriendsResult google = await(l -> account.getFriends(NXToyLoginType.LoginTypeGoogle.getValue(), 10, "", l));
        // Google was never linked, so its friend list is refused.
        assertFalse(google.errorCode == NXToyErrorCode.SUCCESS.getCode());
    }
}
