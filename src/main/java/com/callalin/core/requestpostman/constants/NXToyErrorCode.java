package com.callalin.core.requestpostman.constants;

/**
 * Error codes of results. 0 is success; the server's codes are below 90000, the client's and the
 * sign-in providers' are in the 90000 range.
 */
public enum NXToyErrorCode {
    /**
     * 0 is the default of an int errorCode, so an untouched result reads as success.
     */
    SUCCESS(0),

    // Bolt server
    TOYSERVER_AUTH_NOT_VALID(2001),
    /**
     * Token and auth codes come from the Bolt server and keep its text.
     */
    TOYSERVER_TOKEN_EXPIRED(2002),
    NEED_AUTH(2003),
    NPSN_NOT_FOUND(2004),
    WITHDRAWAL_PROCESSING_BY_THE_USER(2005),
    USING_NPSN_USER(2006),
    USING_NPSN_USER_NEED_RESOLVE(2007),
    NEED_CHANNELING_AGREE(2008),

    // Request layer
    NETWORK_UNAVAILABLE(90001),
    /**
     * Codes from here to UNKNOWN_ERROR get a localized text in NXNetworkUtil.
     */
    NETWORK_CONNECTION_LOST(90002),
    NETWORK_TIMEOUT(90003),
    INVALID_NETWORK(90004),
    TOYSERVER_INTERNAL_SERVER_ERROR(90005),
    NEED_ADDITIONAL_ACTION(90006),
    INVALID_ARGS(90007),
    PARSE_ERR1(90011),
    PARSE_ERR2(90012),
    PARSE_ERR3(90013),
    /**
     * No constant holds 90014, so that code converts to UNKNOWN_ERROR.
     */
    PARSE_ERR5(90015),
    UNKNOWN_ERROR(90099),

    // Sign-in providers and features
    LOGIN_USER_CANCELED(90201),
    GOOGLE_LOGIN_USER_CANCEL(90202),
    FACEBOOK_USER_CANCEL(90203),
    NAVERCHN_LOGIN_USER_CANCELED(90204),
    GOOGLE_GET_ADVERTISING_FAILED(90301),
    PERMISSION_DENIED(90302),
    FAILED_GET_PHONE_NUMBER(90303),
    RESTORE_CANCEL(90401),
    NOT_REGISTERED_BANNER(90501),
    HAVENT_SHOW_BANNER(90502);

    private final int code;

    NXToyErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes with no constant give UNKNOWN_ERROR.
     */
    public static NXToyErrorCode convertIntErrorCodeToEnumErrorCode(int code) {
        // The first constant with the code wins, so codes must stay unique.
        for (NXToyErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return UNKNOWN_ERROR;
    }
}
