// Stand-in for Android-PickerView (com.bigkoo.pickerview): a date/time picker dialog built from the platform pickers.
package com.bigkoo.pickerview.a_2;

/** Which fields the time picker shows (TimePickerView.Type). */
public enum c_2 {
    ALL, YEAR_MONTH_DAY, YEAR_MONTH_DAY_HOUR_MIN, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH
}
