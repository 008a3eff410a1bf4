package com.norbenia.projectframe.utils;

/** Whether typed text is allowed in a name: letters, digits, spaces and punctuation, no emoji or control characters. */
public class StringCheckUtil {

    /** chineseAllowed: whether Chinese characters may be typed too. */
    public static boolean isLegal(CharSequence text, boolean chineseAllowed) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c) || Character.isISOControl(c) || (c >= 0x2600 && c <= 0x27BF)) return false;
            if (!chineseAllowed && Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) return false;
        }
        return true;
    }
}
