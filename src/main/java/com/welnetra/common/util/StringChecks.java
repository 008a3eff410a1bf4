/*
 * Treats null, the empty string and the literal text "null" as empty; a whitespace-only string
 * does not count as empty.
 */
package com.welnetra.common.util;

import android.text.TextUtils;

public class StringChecks {

    public static boolean isEmptyOrNullString(String input) {
        if (TextUtils.isEmpty(input))
            return true;
        else if ("null".equals(input))
            return true;
        return false;
    }

}
