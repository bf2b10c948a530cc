/*
 * Maps countries and locales between three forms: enum constants, text codes and the numbers the
 * bridges exchange. The number lookups return null when nothing matches. The text lookups always
 * return a constant.
 */
package com.callalin.core.locale;

/**
 * The countries and locales of the SDK. The code numbers are what the engine bridges exchange.
 */
public class NXLocale {

    public enum COUNTRY {
        /**
         * Its empty letter code and number 0 mean that getCountryFromCodeNumber(0) gives Unknown,
         * not null.
         */
        Unknown("", 0),
        Korea("KR", 1),
        Japan("JP", 2),
        UnitedStates("US", 3),
        China("CN", 4),
        Taiwan("TW", 5),
        Thailand("TH", 6);

        private final String letterCode;
        private final int codeNumber;

        COUNTRY(String letterCode, int codeNumber) {
            this.letterCode = letterCode;
            this.codeNumber = codeNumber;
        }

        public String getLetterCode() {
            return letterCode;
        }

        public int getCountryCodeNumber() {
            return codeNumber;
        }
    }

    /**
     * Numbers run from 1 to 6 with no Unknown constant, so getLocaleFromCodeNumber(0) gives null.
     */
    public enum LOCALE {
        Korean("ko_KR", 1),
        English("en_US", 2),
        Japanese("ja_JP", 3),
        ChineseSimplified("zh_CN", 4),
        ChineseTraditional("zh_TW", 5),
        Thai("th_TH", 6);

        private final String localeCode;
        private final int codeNumber;

        LOCALE(String localeCode, int codeNumber) {
            this.localeCode = localeCode;
            this.codeNumber = codeNumber;
        }

        public String getLocaleCode() {
            return localeCode;
        }

        public int getLocaleCodeNumber() {
            return codeNumber;
        }
    }

    /**
     * Null for a number with no country.
     */
    public static COUNTRY getCountryFromCodeNumber(int codeNumber) {
        for (COUNTRY country : COUNTRY.values()) {
            if (country.codeNumber == codeNumber) {
                return country;
            }
        }
        return null;
    }

    /**
     * Null for a number with no locale.
     */
    public static LOCALE getLocaleFromCodeNumber(int codeNumber) {
        for (LOCALE locale : LOCALE.values()) {
            if (locale.codeNumber == codeNumber) {
                return locale;
            }
        }
        return null;
    }

    /**
     * Unknown for a letter code with no country.
     */
    public static COUNTRY getCountryFromLetterCode(String letterCode) {
        for (COUNTRY country : COUNTRY.values()) {
            // The comparison ignores case, so "kr" gives Korea. A null letterCode matches nothing
            // and gives Unknown.
            if (country.letterCode.equalsIgnoreCase(letterCode)) {
                return country;
            }
        }
        return COUNTRY.Unknown;
    }

    /**
     * The locale of that code, else the first one of its language, else English.
     */
    public static LOCALE getLocaleFromLocaleCode(String localeCode) {
        // Null is treated as "". Hyphens become underscores, so "en-US" matches English exactly.
        String code = localeCode == null ? "" : localeCode.replace('-', '_');
        for (LOCALE locale : LOCALE.values()) {
            if (locale.localeCode.equalsIgnoreCase(code)) {
                return locale;
            }
        }
        for (LOCALE locale : LOCALE.values()) {
            // Compares only the first two letters, ignoring case, so declaration order decides
            // ties: "zh_HK" gives ChineseSimplified, which is declared before ChineseTraditional.
            // A code shorter than two characters never matches and falls to English.
            if (code.regionMatches(true, 0, locale.localeCode, 0, 2)) {
                return locale;
            }
        }
        return LOCALE.English;
    }
}
