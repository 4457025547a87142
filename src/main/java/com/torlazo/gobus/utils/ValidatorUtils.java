package com.torlazo.gobus.utils;

import java.util.regex.Pattern;

/**
 * Input checks for the passenger form.
 */
public class ValidatorUtils {

    // 09 followed by 7 to 9 digits, e.g. 09123456789 (the form shows +959 numbers as 09).
    private static final Pattern MOBILE_NO = Pattern.compile("^09\\d{7,9}$");
    // State 1-14 / township letters (type) 6 digits, e.g. 12/OuKaMa(N)123456.
    private static final Pattern NRC = Pattern.compile("^(1[0-4]|[1-9])/[A-Za-z]+\\([A-Za-z]+\\)\\d{6}$");
    // One or two letters and 6 to 8 digits, e.g. MA123456.
    private static final Pattern PASSPORT_NO = Pattern.compile("^[A-Za-z]{1,2}\\d{6,8}$");

    /**
     * Null is invalid rather than an error. The whole string must match, so spaces, dashes or a
     * leading +959 fail.
     */
    public static boolean isValidMobileNo(String mobileNo) {
        return mobileNo != null && MOBILE_NO.matcher(mobileNo).matches();
    }

    /**
     * State 0 or 15 and above fail, and the type letters in parentheses are required.
     */
    public static boolean isValidNrc(String nrc) {
        return nrc != null && NRC.matcher(nrc).matches();
    }

    public static boolean isValidPassportNo(String passportNo) {
        return passportNo != null && PASSPORT_NO.matcher(passportNo).matches();
    }
}
