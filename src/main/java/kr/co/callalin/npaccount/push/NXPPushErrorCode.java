package kr.co.callalin.npaccount.push;

/**
 * Error codes of the push module. NotRegisteredNpsn is the Push server's code for an npsn that has
 * no registration there; the others are the client's own.
 */
public enum NXPPushErrorCode {
    /**
     * 3001 is the Push server's value and must match what it sends. 90701 and 90702 are defined by
     * this client alone.
     */
    NotRegisteredNpsn(3001, "This user is not registered for push."),
    ParameterInvalid(90701, "The parameter is not valid."),
    UnSupportedVersionError(90702, "This push service version does not support the call.");

    private final int value;
    private final String message;

    NXPPushErrorCode(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }
}
