/*
 * Treats null and "" alike, validates numbers and e-mail addresses, and masks addresses and phone
 * numbers inside free text. The e-mail checks and the masking share one pattern, so the two always
 * agree on what counts as an address.
 */
package com.callalin.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Null-safe string checks and masking.
 */
public class NXStringUtil {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    /**
     * True for null and "".
     */
    public static boolean isNull(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotNull(String value) {
        return !isNull(value);
    }

    /**
     * Character.isDigit also accepts digits of other scripts, not just 0-9.
     */
    public static boolean isNumeric(String value) {
        if (isNull(value)) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidEmail(String value) {
        // The whole string must be one address, unlike containsEmail, which finds one anywhere.
        return value != null && EMAIL_PATTERN.matcher(value).matches();
    }

    public static boolean containsEmail(String value) {
        return value != null && EMAIL_PATTERN.matcher(value).find();
    }

    /**
     * Every e-mail address in the text keeps the first two letters of its local part, the rest
     * of which becomes '*': "gamer@mail.com" gives "ga***@mail.com". Null gives null.
     */
    public static String getMaskedEmail(String value) {
        if (value == null) {
            return null;
        }
        Matcher matcher = EMAIL_PATTERN.matcher(value);
        StringBuffer masked = new StringBuffer();
        while (matcher.find()) {
            String email = matcher.group();
            int at = email.indexOf('@');
            int keep = Math.min(2, at);
            StringBuilder local = new StringBuilder(email.substring(0, keep));
            for (int i = keep; i < at; i++) {
                local.append('*');
            }
            // The replacement is quoted so that '$' or '\' are taken literally rather than as
            // group references.
            matcher.appendReplacement(masked, Matcher.quoteReplacement(local + email.substring(at)));
        }
        matcher.appendTail(masked);
        return masked.toString();
    }

    /**
     * All but the last four digits become '*'. Null gives null.
     */
    public static String getMaskedPhoneNumber(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder masked = new StringBuilder(value);
        int digits = 0;
        // Walks right to left, counting only digits. Separators stay in place: "010-1234-5678"
        // gives "***-****-5678".
        for (int i = masked.length() - 1; i >= 0; i--) {
            // The short-circuit keeps non-digits from incrementing the count.
            if (Character.isDigit(masked.charAt(i)) && ++digits > 4) {
                masked.setCharAt(i, '*');
            }
        }
        return masked.toString();
    }
}
