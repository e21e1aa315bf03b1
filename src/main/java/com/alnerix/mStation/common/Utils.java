/*
 * Stateless static helpers, so no instance is needed.
 */
package com.alnerix.mStation.common;

/**
 * Checks on numbers the user types in.
 */
public class Utils {

    /**
     * Whether isdn (without the "855" country code and the leading "0") is a mobile number of the
     * country: 8 or 9 digits, the first not 0 (the rule ChangeSim4GActivity checks phone numbers by).
     */
    public static boolean checkMetPhone(String isdn) {
        // String.matches requires the whole string to fit the pattern, so 12345678 passes while
        // 012345678, 1234567 and 123-456789 fail; a null isdn returns false before the match is
        // tried.
        return isdn != null && isdn.matches("[1-9][0-9]{7,8}");
    }
}
