package kr.co.callalin.npaccount.auth.result.model;

/**
 * One row of a plate: its title, the action it runs ("termsList", "myAccount", "gameInfo",
 * "dataBackup", "dataRestore"; any other action is handed to the game) and the value the game gets
 * with it.
 */
public class NXToyBasePlateItem {
    public String title;
    /**
     * An action outside the five listed ones goes to the game through NPPlateListener.
     */
    public String action;
    public String value;
}
