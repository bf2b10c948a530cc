package kr.co.callalin.npaccount.push;

/**
 * The title and switch labels of the push and SMS setting dialog; a null one keeps the dialog's own
 * text.
 */
public class NXPPushMenuOption {
    /**
     * All three are fixed once built. Any of them may be null, which keeps the dialog's own text.
     */
    private final String title;
    private final String pushLabel;
    private final String smsLabel;

    public NXPPushMenuOption(String title, String pushLabel, String smsLabel) {
        this.title = title;
        this.pushLabel = pushLabel;
        this.smsLabel = smsLabel;
    }

    public String getTitle() {
        return title;
    }

    public String getPushLabel() {
        return pushLabel;
    }

    public String getSmsLabel() {
        return smsLabel;
    }
}
