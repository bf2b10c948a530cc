/*
 * Checks NPAccount's game-platform calls (achievements, leaderboards, player stats and
 * game-service screens) against the Google game provider held by NXPProviderManager. The @Before
 * hook disconnects the platform for every test, so each test starts from the same state. Calls
 * made while disconnected must still answer, with NOT_CONNECTED. Tests define achievements on the
 * provider before connecting, drive them through the account and read the state back with
 * loadAchievementData. Error codes from the provider must reach the game unchanged.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.await;
import static com.callalin.test.TestSupport.awaitAfterClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyAchievementsResult;
import kr.co.callalin.npaccount.auth.result.NXToyGooglePlayerStatsResult;
import kr.co.callalin.npaccount.auth.result.NXToyLeaderboardScoreResult;

@RunWith(RobolectricTestRunner.class)
public class NPAccountGamePlatformTest {

    /**
     * The error code every game-platform call here reports while the platform is not connected,
     * compared as a raw number.
     */
    private static final int NOT_CONNECTED = 90611;
    /**
     * Passed to loadCurrentPlayerLeaderboardScore as its time-span argument; COLLECTION_PUBLIC
     * below is passed as its collection argument.
     */
    private static final int TIME_SPAN_ALL_TIME = 2;
    private static final int COLLECTION_PUBLIC = 0;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(activity);
    /**
     * The tests define achievements and read error constants on this provider, and rely on the
     * account's calls reaching the same instance.
     */
    private final NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();

    @Before
    public void startDisconnected() {
        // Clears any connection left by an earlier test, since both objects come from getInstance
        // calls; callsBeforeConnectingGiveNotConnected depends on this.
        await(l -> account.disconnectGamePlatform(activity, l));
    }

    private void connect() {
        NXToyResult connect = await(l -> account.connectGamePlatform(activity, l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), connect.errorCode);
        // Checking requestTag as well as SUCCESS makes sure the result belongs to the connect
        // request and not to another call.
        assertEquals(NXToyRequestTag.ConnectGamePlatform.getValue(), connect.requestTag);
    }

    private Map<String, NXToyAchievementsResult.Achievement> achievements() {
        // Loads with the boolean argument true and fails the test at once on any error, so callers
        // only see a usable list.
        NXToyAchievementsResult loaded = await(l -> account.loadAchievementData(activity, true, l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), loaded.errorCode);
        // Indexing by achievementId makes the assertions independent of the order in which
        // achievements arrive; a repeated id keeps the last entry.
        Map<String, NXToyAchievementsResult.Achievement> byId = new HashMap<>();
        for (NXToyAchievementsResult.Achievement achievement : loaded.result.achievements) {
            byId.put(achievement.achievementId, achievement);
        }
        return byId;
    }

    @Test
    public void callsBeforeConnectingGiveNotConnected() {
        assertFalse(account.isEnableGamePlatform());

        // Each of these calls goes through await, so each must still call its listener when
        // refused; otherwise the test would wait and not pass.
        NXToyResult unlock = await(l -> account.unlockAchievementImmediate(activity, "ach-early", l));
        NXToyAchievementsResult load = await(l -> account.loadAchievementData(activity, false, l));
        NXToyLeaderboardScoreResult score = await(l -> account.loadCurrentPlayerLeaderboardScore(activity, "lb-early", TIME_SPAN_ALL_TIME, COLLECTION_PUBLIC, l));
        NXToyGooglePlayerStatsResult stats = await(l -> account.getPlayerStats(false, l));
        NXToyResult show = await(l -> account.showAchievement(activity, l));
        NXToyResult capture = await(l -> account.screenCapture(activity, l));

        assertEquals(NOT_CONNECTED, unlock.errorCode);
        // The refusal carries the tag of the request that was made, here
        // UnlockAchievementImmediate.
        assertEquals(NXToyRequestTag.UnlockAchievementImmediate.getValue(), unlock.requestTag);
        assertEquals(NOT_CONNECTED, load.errorCode);
        assertEquals(NOT_CONNECTED, score.errorCode);
        assertEquals(NOT_CONNECTED, stats.errorCode);
        assertEquals(NOT_CONNECTED, show.errorCode);
        assertEquals(NOT_CONNECTED, capture.errorCode);
    }

    @Test
    public void connectLogoutAndDisconnectSwitchThePlatform() {
        connect();
        assertTrue(account.isEnableGamePlatform());
        NXToyGooglePlayerStatsResult stats = await(l -> account.getPlayerStats(true, l));
        // After a connect, the stats report at least one session.
        assertTrue(stats.result.googlePlayerStats.numberOfSessions > 0);

        // logoutGamePlatform takes only the listener, so a method reference fits await directly.
        NXToyResult logout = await(account::logoutGamePlatform);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), logout.errorCode);
        assertEquals(NXToyRequestTag.LogoutGamePlatform.getValue(), logout.requestTag);
        // Logout turns isEnableGamePlatform off just as disconnect does, and connect works again
        // afterwards.
        assertFalse(account.isEnableGamePlatform());

        connect();
        NXToyResult disconnect = await(l -> account.disconnectGamePlatform(activity, l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), disconnect.errorCode);
        assertFalse(account.isEnableGamePlatform());
    }

    @Test
    public void achievementsKeepTheirStateAndSteps() {
        // A step count of 0 makes a standard achievement that can only be unlocked; 10 makes an
        // incremental one that needs ten steps.
        googleGame.defineAchievement("ach-first-win", "First win", 0);
        googleGame.defineAchievement("ach-ten-wins", "Ten wins", 10);
        connect();

        // The cast fixes await's generic result type, which can't be inferred inside assertEquals.
        assertEquals(0, ((NXToyResult) await(l -> account.unlockAchievementImmediate(activity, "ach-first-win", l))).errorCode);
        assertEquals(0, ((NXToyResult) await(l -> account.incrementAchievementImmediate(activity, "ach-ten-wins", 4, l))).errorCode);

        Map<String, NXToyAchievementsResult.Achievement> byId = achievements();
        assertEquals(NXToyAchievementsResult.Achievement.STATE_UNLOCKED, byId.get("ach-first-win").state);
        // Incrementing by 4 of 10 steps leaves currentSteps at 4; the achievement's state isn't
        // checked.
        assertEquals(4, byId.get("ach-ten-wins").currentSteps);
    }

    @Test
    public void theProvidersFailuresReachTheGame() {
        googleGame.defineAchievement("ach-standard", "Standard", 0);
        connect();

        // Unlocking an undefined id gives CODE_ACHIEVEMENT_UNKNOWN, and incrementing a standard
        // achievement gives CODE_ACHIEVEMENT_NOT_INCREMENTAL; both are compared with the
        // provider's own constants, so the account must pass them on unmapped.
        NXToyResult unknown = await(l -> account.unlockAchievementImmediate(activity, "ach-unknown", l));
        NXToyResult notIncremental = await(l -> account.incrementAchievementImmediate(activity, "ach-standard", 1, l));

        assertEquals(NPGoogleGame.CODE_ACHIEVEMENT_UNKNOWN, unknown.errorCode);
        assertEquals(NPGoogleGame.CODE_ACHIEVEMENT_NOT_INCREMENTAL, notIncremental.errorCode);
    }

    @Test
    public void leaderboardGivesThePlayersSubmittedScore() {
        connect();

        NXToyResult submitted = await(l -> account.submitScoreImmediate(activity, "lb-best", 1200, l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), submitted.errorCode);

        // The same leaderboard id, with the all-time span and public collection, returns the
        // submitted 1200 as rawScore.
        NXToyLeaderboardScoreResult score = await(l -> account.loadCurrentPlayerLeaderboardScore(activity, "lb-best", TIME_SPAN_ALL_TIME, COLLECTION_PUBLIC, l));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), score.errorCode);
        assertEquals(1200, score.result.rawScore);
        // the listener may be null on every call
        account.loadCurrentPlayerLeaderboardScore(activity, "lb-best", TIME_SPAN_ALL_TIME, COLLECTION_PUBLIC, null);
    }

    @Test
    public void screensAnswerWhenClosed() {
        connect();

        // Each screen call answers only after its dialog's positive button is pressed.
        NXToyResult achievementsScreen = awaitAfterClick(l -> account.showAchievement(activity, l), R.id.positiveBtn);
        NXToyResult allBoards = awaitAfterClick(l -> account.showAllLeaderBoard(activity, l), R.id.positiveBtn);
        NXToyResult board = awaitAfterClick(l -> account.showLeaderBoard(activity, "lb-best", l), R.id.positiveBtn);

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), achievementsScreen.errorCode);
        // The achievements screen reports the shared GameServiceScreen tag, not a tag of its own.
        assertEquals(NXToyRequestTag.GameServiceScreen.getValue(), achievementsScreen.requestTag);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), allBoards.errorCode);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), board.errorCode);
    }
}
