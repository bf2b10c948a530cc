package com.callalin.core.requestpostman.constants;

/**
 * Login types; the value is the server's memType and the session's type.
 */
public enum NXToyLoginType {
    /**
     * The fallback of every conversion below.
     */
    LoginTypeNotLogined(-1),
    LoginTypeDefault(0),
    /**
     * The guest type, 1, is what the example login sends over the bridge.
     */
    LoginTypeGuest(1),
    LoginTypeNXCom(2),
    LoginTypeFaceBook(3),
    LoginTypeGoogle(4),
    LoginTypeTwitter(5),
    LoginTypeNaver(6),
    LoginTypeNaverChannel(7),
    LoginTypeNXNet(8),
    LoginTypeGameCenter(9),
    LoginTypeDaumChannel(10),
    LoginTypeEmail(11),
    LoginTypeVKontakte(12),
    LoginTypeKakao(13);

    private final int value;

    NXToyLoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values give LoginTypeNotLogined.
     */
    public static NXToyLoginType convertIntLoginTypeToEnumLoginType(int value) {
        // Values must stay unique, since the first match wins.
        for (NXToyLoginType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return LoginTypeNotLogined;
    }

    /**
     * A login type a user can sign in with: neither the default marker nor "not logged in".
     */
    public static boolean isValidLoginType(int value) {
        // -1, 0 and any value with no constant all give false.
        NXToyLoginType type = convertIntLoginTypeToEnumLoginType(value);
        return type != LoginTypeNotLogined && type != LoginTypeDefault;
    }
}
