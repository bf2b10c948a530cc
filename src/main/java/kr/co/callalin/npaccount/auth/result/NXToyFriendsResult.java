package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of friends. The Bolt server's pages go on with nextToken (empty on the last page); the
 * Facebook plugin's with hasNext.
 */
public class NXToyFriendsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public List<Friend> friends = new ArrayList<>();
        /**
         * Starts as "", so a reply without nextToken reads as the last page; hasNext stays false
         * likewise.
         */
        public String nextToken = "";
        public boolean hasNext;
    }

    public static class Friend {
        /** The login type of the provider account that makes the friendship. */
        public int memType;
        /** The friend's id at that provider. */
        public String memID;
        /**
         * null when the reply leaves it out.
         */
        public String name;
        /** The friend's game account, 0 when not known (the Facebook plugin's list). */
        public long npSN;
    }
}
