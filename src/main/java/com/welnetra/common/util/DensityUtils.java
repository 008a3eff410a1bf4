package com.welnetra.common.util;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the given context's display.
 */
public class DensityUtils {

    private DensityUtils() {
    }

    /**
     * dp to px, rounded to the nearest pixel; e.g. 16 dp at density 2.0 gives 32.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** Same as {@link #dp2px(Context, float)}. */
    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** Same as {@link #dp2px(Context, float)}. */
    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}
