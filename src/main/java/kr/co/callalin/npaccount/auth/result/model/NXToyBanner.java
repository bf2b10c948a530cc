package kr.co.callalin.npaccount.auth.result.model;

/**
 * A banner of the banner list, or the ending banner kept as JSON in the common preferences.
 * landType (and imgLandType for the ending banner's image): 0 opens landURL in the browser, 2 does
 * nothing, 3 opens landURL in a web dialog, any other hands landInfo to the game.
 */
public class NXToyBanner {
    /**
     * sn is the value the click count request sends, together with groupCode and type.
     */
    public int sn;
    public String imgURL;
    public String buttonText;
    public int landType;
    public String landURL;
    public String landInfo;
    public int imgLandType;
    public String imgLandURL;
    public String imgLandInfo;
}
