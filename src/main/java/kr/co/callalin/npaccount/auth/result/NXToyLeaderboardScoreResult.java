/*
 * One leaderboard score: the board id, the player's rank and score as raw numbers and as display
 * strings, and a millisecond timestamp.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyLeaderboardScoreResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String leaderboardId;
        public long rank;
        public String displayRank;
        public long rawScore;
        public String displayScore;
        public long timestampMillis;
    }
}
