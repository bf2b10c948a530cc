package kr.co.callalin.npaccount.auth.result.model;

/**
 * The game platform's statistics of the player.
 */
public class NXToyGooglePlayerStats {
    /**
     * averageSessionLength is a float; the counts are ints that read 0 when unset.
     */
    public float averageSessionLength;
    public int daysSinceLastPlayed;
    public int numberOfPurchases;
    public int numberOfSessions;
}
