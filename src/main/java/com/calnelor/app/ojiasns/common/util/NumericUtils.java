package com.calnelor.app.ojiasns.common.util;

/**
 * Checks on typed-in text.
 */
public class NumericUtils {

    /**
     * True for a non-empty text of the digits 0 to 9 only.
     */
    public static boolean isAllDigits(String text) {
        return text != null && text.matches("[0-9]+");
    }

    public static boolean isNumeric(String text) {
        return isAllDigits(text);
    }

    /**
     * A nickname holds 4 to 14 characters.
     */
    public static boolean isValidNickname(String nick) {
        return nick != null && nick.length() >= 4 && nick.length() <= 14;
    }
}
