/*
 * Carries the device's phone number in result.phoneNumber, or an error built with the
 * three-argument constructor.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The phone number read from the device.
 */
public class NXToyPhoneNumberResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyPhoneNumberResult() {
    }

    /**
     * Error form; phoneNumber stays null, so read the error code before the number.
     */
    public NXToyPhoneNumberResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public String phoneNumber;
    }
}
