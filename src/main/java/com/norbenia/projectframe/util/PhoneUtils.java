package com.norbenia.projectframe.util;

import java.util.regex.Pattern;

/**
 * Checks on user input: empty text, mainland-China mobile numbers, password format, Chinese
 * characters, resident ID card numbers.
 */
public class PhoneUtils {

    /** Mainland mobile number: 11 digits starting 13-19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** Password: 6 to 32 visible ASCII characters (letters, digits, symbols; no spaces). */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,32}$");
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    // region empty
    /** True for null or "". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True when there is no text at all: null/empty array, or every item null or "". */
    public static boolean isEmpty(CharSequence... texts) {
        if (texts == null) return true;
        for (CharSequence text : texts) {
            if (!isEmpty(text)) return false;
        }
        return true;
    }

    /** True for null or a value whose text is "". */
    public static boolean isEmpty(Object value) {
        return value == null || String.valueOf(value).isEmpty();
    }

    /** True for null, "" or the text "null" (as a missing JSON value may arrive). */
    public static boolean isEmptyString(String text) {
        return isEmpty(text) || "null".equals(text);
    }
    // endregion

    // region phone numbers
    public static boolean isMobileNumber(String number) {
        return number != null && MOBILE.matcher(number.trim()).matches();
    }

    public static boolean isPhoneNumber(String number) {
        return isMobileNumber(number);
    }

    public static boolean isMobile(String number) {
        return isMobileNumber(number);
    }

    public static boolean isPhoneValid(String number) {
        return isMobileNumber(number);
    }
    // endregion

    // region passwords and text
    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isPassword(String password) {
        return isValidPassword(password);
    }

    public static boolean isPasswordValid(String password) {
        return isValidPassword(password);
    }

    public static boolean containsChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }
    // endregion

    // region ID cards
    /**
     * Resident ID number: 18 characters (17 digits and a check digit or X, checksum verified)
     * or the old 15-digit form.
     */
    public static boolean isIdCard(String id) {
        if (id == null) return false;
        String s = id.trim().toUpperCase();
        if (s.matches("\\d{15}")) return true;
        if (!s.matches("\\d{17}[\\dX]")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK_CODES[sum % 11] == s.charAt(17);
    }

    public static boolean isValidIdCard(String id) {
        return isIdCard(id);
    }
    // endregion
}
