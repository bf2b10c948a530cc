package kr.co.callalin.npaccount.push;

import com.callalin.core.util.NXJsonUtil;

/**
 * The push service's (v2) receiving choices of a user: ad pushes, and pushes at night. A flag left
 * null is not sent, so the server keeps what it has for it. The same JSON is the game's argument,
 * the Push server's "policies" and the cached copy.
 */
public class NXPPushPolicies {
    /**
     * These are Boolean rather than boolean so that "not set" differs from false. The setters take
     * a primitive, so once a flag is set it can't go back to null.
     */
    private Boolean enableAdPolicy;
    private Boolean enableNightPolicy;

    public NXPPushPolicies() {
    }

    public Boolean getEnableAdPolicy() {
        return enableAdPolicy;
    }

    public void setEnableAdPolicy(boolean enableAdPolicy) {
        this.enableAdPolicy = enableAdPolicy;
    }

    public Boolean getEnableNightPolicy() {
        return enableNightPolicy;
    }

    public void setEnableNightPolicy(boolean enableNightPolicy) {
        this.enableNightPolicy = enableNightPolicy;
    }

    @Override
    public String toString() {
        // Printing or concatenating the policies yields the JSON form, not an object id.
        return NXJsonUtil.toJsonString(this);
    }
}
