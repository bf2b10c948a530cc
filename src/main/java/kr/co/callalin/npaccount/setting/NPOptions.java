package kr.co.callalin.npaccount.setting;

import java.util.List;

/**
 * Options the game sets: the login types to offer and two switches. A switch left at -1 is unset,
 * and setting the options keeps its stored value.
 */
public class NPOptions {
    /**
     * Null when built with the no-argument constructor. The list given to the other constructor is
     * kept as is, not copied.
     */
    private List<Integer> loginTypeList;
    /**
     * Values are -1 for unset, 1 for true and 0 for false. The setter takes a boolean, so once set
     * the switch can't go back to -1.
     */
    private int googleSignInInsteadOfGcidLogin = -1;
    /**
     * Same scheme as above: -1 unset, 1 enabled, 0 disabled, and no way back to -1 after a set.
     */
    private int ngsmEnabled = -1;

    public NPOptions() {
    }

    public NPOptions(List<Integer> loginTypeList) {
        this.loginTypeList = loginTypeList;
    }

    public List<Integer> getLoginTypeList() {
        return loginTypeList;
    }

    public int getGoogleSignInInsteadOfGcidLogin() {
        return googleSignInInsteadOfGcidLogin;
    }

    public void setGoogleSignInInsteadOfGcidLogin(boolean enabled) {
        googleSignInInsteadOfGcidLogin = enabled ? 1 : 0;
    }

    public int getNgsmEnabled() {
        return ngsmEnabled;
    }

    public void setNgsmEnabled(boolean enabled) {
        ngsmEnabled = enabled ? 1 : 0;
    }
}
