package com.welnetra.common.widget.wheelview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The item lists of the wheel styles that {@link LoopView#setWheelStyle(int)} takes. Number
 * wheels hold plain numbers, so a picked item's text is also its value.
 */
final class WheelDataProvider {

    /** Hours 00 to 23. */
    static final int STYLE_HOURS = 1;
    /** Minutes 00 to 59. */
    static final int STYLE_MINUTES = 2;
    /** Pet-feeder portions 1 to 10. */
    static final int STYLE_PORTIONS = 8;
    /** Clothes-hanger drying time, 10 to 120 minutes in steps of 10. */
    static final int STYLE_DRY_MINUTES = 9;
    /** Pet-feeder food weight, 10 to 200 grams in steps of 10. */
    static final int STYLE_FOOD_GRAMS = 10;
    /** Clothes-hanger disinfection time, 5 to 60 minutes in steps of 5. */
    static final int STYLE_DISINFECT_MINUTES = 11;

    private WheelDataProvider() {
    }

    /**
     * The items of a style; an unknown style gives null.
     */
    static List<String> getItemsByStyle(Context context, int style) {
        switch (style) {
            case STYLE_HOURS:
                return range(0, 23, 1, true);
            case STYLE_MINUTES:
                return range(0, 59, 1, true);
            case STYLE_PORTIONS:
                return range(1, 10, 1, false);
            case STYLE_DRY_MINUTES:
                return range(10, 120, 10, false);
            case STYLE_FOOD_GRAMS:
                return range(10, 200, 10, false);
            case STYLE_DISINFECT_MINUTES:
                return range(5, 60, 5, false);
            default:
                return null;
        }
    }

    private static List<String> range(int from, int to, int step, boolean twoDigits) {
        List<String> items = new ArrayList<>();
        for (int i = from; i <= to; i += step) {
            items.add(twoDigits ? String.format(Locale.US, "%02d", i) : String.valueOf(i));
        }
        return items;
    }
}
