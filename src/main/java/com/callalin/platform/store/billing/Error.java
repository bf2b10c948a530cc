/*
 * Carries one billing failure as a code, a message and a description. It is built only through the
 * two static factories and cannot be changed once made.
 */
package com.callalin.platform.store.billing;

/**
 * A billing failure: the store's code, its message and a description.
 */
public class Error {

    private final int code;
    private final String message;
    private final String description;

    private Error(int code, String message, String description) {
        this.code = code;
        this.message = message;
        this.description = description;
    }

    public static Error createError(Constants.ErrorCode code) {
        // From an ErrorCode, both message and description take its fixed text; for example,
        // UserCanceled gives code 70005 with the same sentence twice.
        return new Error(code.getValue(), code.getMessage(), code.getMessage());
    }

    public static Error createError(int code, String message, String description) {
        return new Error(code, message, description);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }
}
