/*
 * Static helpers for the store code: empty-string checks, random UUID text, Base64 text decoding
 * and the mapping of postman error codes.
 */
package com.callalin.platform.store.internal;

import android.text.TextUtils;
import android.util.Base64;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.platform.store.billing.Constants;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Utility {

    public static boolean isNullOrEmpty(String value) {
        // True for null as well as for a zero-length string.
        return TextUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static String base64DecodeStr(String value) {
        // Decodes with Base64.DEFAULT and reads the bytes as UTF-8.
        return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * The postman's network and parse codes become the store's; the store server's own codes pass
     * as they are.
     */
    public static int wrappingToyErrorToStoreErrorCode(int toyErrorCode) {
        // The int is turned into the postman's enum first; for example a timeout code becomes
        // NetworkError's value, while any code that no case matches returns unchanged.
        switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(toyErrorCode)) {
            case NETWORK_UNAVAILABLE:
            case NETWORK_CONNECTION_LOST:
            case NETWORK_TIMEOUT:
            case INVALID_NETWORK:
                return Constants.ErrorCode.NetworkError.getValue();
            case PARSE_ERR1:
            case PARSE_ERR2:
            case PARSE_ERR3:
            case PARSE_ERR5:
                return Constants.ErrorCode.ServerResponseInvalidError.getValue();
            default:
                return toyErrorCode;
        }
    }
}
