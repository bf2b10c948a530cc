/*
 * Holds a parsed list of achievements, each with its id, name, type, state, step counts and last
 * update time.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

public class NXToyAchievementsResult extends NXToyResult {
    /**
     * Starts as an empty ResultSet rather than null.
     */
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public List<Achievement> achievements = new ArrayList<>();
    }

    public static class Achievement {
        /**
         * The TYPE_ constants are the values of type, and the STATE_ constants are the values of
         * state.
         */
        public static final int TYPE_STANDARD = 0;
        public static final int TYPE_INCREMENTAL = 1;
        public static final int STATE_UNLOCKED = 0;
        public static final int STATE_REVEALED = 1;

        public String achievementId;
        public String name;
        public int type;
        public int state;
        /**
         * currentSteps and totalSteps together give the progress of an incremental achievement.
         */
        public int currentSteps;
        public int totalSteps;
        public long lastUpdatedTimestamp;
    }
}
