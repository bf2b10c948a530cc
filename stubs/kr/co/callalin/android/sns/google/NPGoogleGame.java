/*
 * Stand-in for the game platform's plugin over Google Play Games services, which can't be had
 * here. It keeps what the Play Games servers would keep, in memory: the player's sign-in, the
 * achievements (defined by the game's console, here by defineAchievement) with their state and
 * steps, the scores submitted to each leaderboard and the player's sessions. "show" calls put a
 * plain screen of that state up and answer when it is closed; a capture draws the activity's
 * window.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.util.NXJsonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.npaccount.auth.result.NXToyAchievementsResult;
import kr.co.callalin.npaccount.auth.result.NXToyLeaderboardScoreResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyGooglePlayerStats;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/**
 * Imitates Google Play Games in memory for one object: achievements exist only through
 * defineAchievement instead of a console, scores and sessions live in local lists, and nothing
 * reaches a server or outlasts the process. Sign-in never shows UI or fails, and logout and
 * disconnect both just clear the flag and answer success.
 */
public class NPGoogleGame {

    public static final int CODE_NOT_SIGNED_IN = 4;
    public static final int CODE_ACHIEVEMENT_UNKNOWN = 3001;
    public static final int CODE_ACHIEVEMENT_NOT_INCREMENTAL = 3002;
    public static final int CODE_CAPTURE_FAILED = 3003;

    private static final int TIME_SPAN_DAILY = 0;
    private static final int TIME_SPAN_WEEKLY = 1;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private boolean connected;
    private final Map<String, NXToyAchievementsResult.Achievement> achievements = new LinkedHashMap<>();
    /** Each leaderboard's submitted scores: {score, time}. */
    private final Map<String, List<long[]>> scores = new LinkedHashMap<>();
    private final List<long[]> sessions = new ArrayList<>();

    public NPGoogleGame(Context context) {
    }

    /** The stand-in's control: an achievement as the game's console defines it (0 steps: standard). */
    public synchronized void defineAchievement(String achievementId, String name, int totalSteps) {
        NXToyAchievementsResult.Achievement achievement = new NXToyAchievementsResult.Achievement();
        achievement.achievementId = achievementId;
        achievement.name = name;
        achievement.type = totalSteps > 0 ? NXToyAchievementsResult.Achievement.TYPE_INCREMENTAL : NXToyAchievementsResult.Achievement.TYPE_STANDARD;
        achievement.state = NXToyAchievementsResult.Achievement.STATE_REVEALED;
        achievement.totalSteps = totalSteps;
        achievements.put(achievementId, achievement);
    }

    public synchronized void login(Activity activity, NPAuthListener listener) {
        connected = true;
        sessions.add(new long[]{System.currentTimeMillis()});
        listener.onResult(0, "", null);
    }

    public synchronized void disconnect(NPAuthListener listener) {
        connected = false;
        listener.onResult(0, "", null);
    }

    public synchronized void logout(Context context, NPAuthListener listener) {
        connected = false;
        listener.onResult(0, "", null);
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public void showAchievement(Activity activity, NPAuthListener listener) {
        StringBuilder text = new StringBuilder();
        synchronized (this) {
            for (NXToyAchievementsResult.Achievement achievement : achievements.values()) {
                text.append(achievement.name)
                        .append(achievement.state == NXToyAchievementsResult.Achievement.STATE_UNLOCKED ? "  unlocked" : "")
                        .append(achievement.totalSteps > 0 ? "  " + achievement.currentSteps + "/" + achievement.totalSteps : "")
                        .append('\n');
            }
        }
        showScreen(activity, "Achievements", text.toString(), listener);
    }

    public void setStepsAchievement(Activity activity, String achievementId, int steps) {
        setStepsAchievementImmediate(activity, achievementId, steps, (errorCode, errorDetail, bundle) -> { });
    }

    /** Steps only go up; reaching the total unlocks. */
    public synchronized void setStepsAchievementImmediate(Activity activity, String achievementId, int steps, NPAuthListener listener) {
        NXToyAchievementsResult.Achievement achievement = achievements.get(achievementId);
        int code = check(achievement, true);
        if (code == 0) {
            achievement.currentSteps = Math.min(achievement.totalSteps, Math.max(achievement.currentSteps, steps));
            updated(achievement, achievement.currentSteps == achievement.totalSteps);
        }
        answer(listener, code);
    }

    public void unlockAchievement(Activity activity, String achievementId) {
        unlockAchievementImmediate(activity, achievementId, (errorCode, errorDetail, bundle) -> { });
    }

    public synchronized void unlockAchievementImmediate(Activity activity, String achievementId, NPAuthListener listener) {
        NXToyAchievementsResult.Achievement achievement = achievements.get(achievementId);
        int code = check(achievement, false);
        if (code == 0) {
            achievement.currentSteps = achievement.totalSteps;
            updated(achievement, true);
        }
        answer(listener, code);
    }

    public void incrementAchievement(Activity activity, String achievementId, int numSteps) {
        incrementAchievementImmediate(activity, achievementId, numSteps, (errorCode, errorDetail, bundle) -> { });
    }

    public synchronized void incrementAchievementImmediate(Activity activity, String achievementId, int numSteps, NPAuthListener listener) {
        NXToyAchievementsResult.Achievement achievement = achievements.get(achievementId);
        int code = check(achievement, true);
        if (code == 0) {
            achievement.currentSteps = Math.min(achievement.totalSteps, achievement.currentSteps + Math.max(0, numSteps));
            updated(achievement, achievement.currentSteps == achievement.totalSteps);
        }
        answer(listener, code);
    }

    /**
     * forceReload is ignored, since the list is always the current in-memory state.
     */
    public synchronized void loadAchievementData(Activity activity, boolean forceReload, NPAuthListener listener) {
        if (!connected) {
            answer(listener, CODE_NOT_SIGNED_IN);
            return;
        }
        NXToyAchievementsResult.ResultSet list = new NXToyAchievementsResult.ResultSet();
        list.achievements.addAll(achievements.values());
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ACH_LIST", NXJsonUtil.toJsonString(list));
        listener.onResult(0, "", bundle);
    }

    public void showAllLeaderBoard(Activity activity, NPAuthListener listener) {
        StringBuilder text = new StringBuilder();
        synchronized (this) {
            for (String leaderboardId : scores.keySet()) {
                text.append(leaderboardId).append("  ").append(best(leaderboardId, Long.MIN_VALUE)[0]).append('\n');
            }
        }
        showScreen(activity, "Leaderboards", text.toString(), listener);
    }

    public void showLeaderBoard(Activity activity, String leaderboardId, NPAuthListener listener) {
        long[] best;
        synchronized (this) {
            best = best(leaderboardId, Long.MIN_VALUE);
        }
        showScreen(activity, leaderboardId, best == null ? "No score yet." : "1.  " + best[0], listener);
    }

    public void submitScore(Activity activity, String leaderboardId, long score) {
        submitScoreImmediate(activity, leaderboardId, score, (errorCode, errorDetail, bundle) -> { });
    }

    public synchronized void submitScoreImmediate(Activity activity, String leaderboardId, long score, NPAuthListener listener) {
        if (connected) {
            List<long[]> submitted = scores.get(leaderboardId);
            if (submitted == null) {
                submitted = new ArrayList<>();
                scores.put(leaderboardId, submitted);
            }
            submitted.add(new long[]{score, System.currentTimeMillis()});
        }
        answer(listener, connected ? 0 : CODE_NOT_SIGNED_IN);
    }

    /**
     * The player's best score in the time span (daily, weekly, all time); the player is the only
     * one here, so ranks first in any collection. No KEY_PLAYER_SCORE when there is no score.
     */
    public synchronized void loadCurrentPlayerLeaderboardScore(Activity activity, String leaderboardId, int span, int leaderboardCollection, NPAuthListener listener) {
        if (!connected) {
            answer(listener, CODE_NOT_SIGNED_IN);
            return;
        }
        long now = System.currentTimeMillis();
        // Daily and weekly are rolling windows of 24 hours and 7 days back from now, unlike Play
        // Games, whose daily and weekly leaderboards reset at fixed times. leaderboardCollection
        // is ignored, so the social and public collections give the same answer.
        long[] best = best(leaderboardId, span == TIME_SPAN_DAILY ? now - DAY_MILLIS : span == TIME_SPAN_WEEKLY ? now - 7 * DAY_MILLIS : Long.MIN_VALUE);
        Bundle bundle = new Bundle();
        if (best != null) {
            NXToyLeaderboardScoreResult.ResultSet score = new NXToyLeaderboardScoreResult.ResultSet();
            score.leaderboardId = leaderboardId;
            score.rank = 1;
            score.displayRank = "1";
            score.rawScore = best[0];
            score.displayScore = String.valueOf(best[0]);
            score.timestampMillis = best[1];
            bundle.putString("KEY_PLAYER_SCORE", NXJsonUtil.toJsonString(score));
        }
        listener.onResult(0, "", bundle);
    }

    public void screenCapture(Activity activity, NPAuthListener listener) {
        View window = activity.getWindow().getDecorView();
        if (window.getWidth() == 0 || window.getHeight() == 0) {
            listener.onResult(CODE_CAPTURE_FAILED, "Nothing is on the screen.", null);
            return;
        }
        Bitmap capture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(capture));
        listener.onResult(0, "", null);
    }

    public synchronized void getPlayerStats(boolean forceReload, NPAuthListener listener) {
        if (!connected) {
            answer(listener, CODE_NOT_SIGNED_IN);
            return;
        }
        NXToyGooglePlayerStats stats = new NXToyGooglePlayerStats();
        stats.numberOfSessions = sessions.size();
        long now = System.currentTimeMillis();
        // Sessions are this object's logins, each counted as lasting until now, so
        // averageSessionLength (in minutes) grows while the app runs and daysSinceLastPlayed
        // counts from the latest login. Play Games computes these stats on its servers from real
        // play, and forceReload is ignored here.
        long played = 0;
        for (long[] session : sessions) {
            played += now - session[0];
        }
        stats.averageSessionLength = played / 60000f / sessions.size();
        stats.daysSinceLastPlayed = (int) ((now - sessions.get(sessions.size() - 1)[0]) / DAY_MILLIS);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_PLAYER_STATS", NXJsonUtil.toJsonString(stats));
        listener.onResult(0, "", bundle);
    }

    private int check(NXToyAchievementsResult.Achievement achievement, boolean incremental) {
        if (!connected) {
            return CODE_NOT_SIGNED_IN;
        }
        if (achievement == null) {
            return CODE_ACHIEVEMENT_UNKNOWN;
        }
        return incremental && achievement.type != NXToyAchievementsResult.Achievement.TYPE_INCREMENTAL ? CODE_ACHIEVEMENT_NOT_INCREMENTAL : 0;
    }

    private static void updated(NXToyAchievementsResult.Achievement achievement, boolean unlocked) {
        if (unlocked) {
            achievement.state = NXToyAchievementsResult.Achievement.STATE_UNLOCKED;
        }
        achievement.lastUpdatedTimestamp = System.currentTimeMillis();
    }

    /** The best {score, time} submitted to the leaderboard since the time, or null. */
    private long[] best(String leaderboardId, long since) {
        long[] best = null;
        List<long[]> submitted = scores.get(leaderboardId);
        for (long[] score : submitted == null ? new ArrayList<long[]>() : submitted) {
            if (score[1] >= since && (best == null || score[0] > best[0])) {
                best = score;
            }
        }
        return best;
    }

    private static void answer(NPAuthListener listener, int code) {
        String text = code == 0 ? "" : code == CODE_NOT_SIGNED_IN ? "Sign in to the game platform first."
                : code == CODE_ACHIEVEMENT_UNKNOWN ? "No such achievement." : "The achievement is not incremental.";
        listener.onResult(code, text, null);
    }

    private static void showScreen(Activity activity, String title, String text, NPAuthListener listener) {
        // A plain dialog stands in for Play Games' own achievement and leaderboard screens, and
        // closing it in any way answers success.
        NXPAlertDialog screen = new NXPAlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text.isEmpty() ? "Nothing yet." : text)
                .setPositiveButton("Close", null)
                .show();
        screen.setOnDismissListener(dialog -> listener.onResult(0, "", null));
    }
}
