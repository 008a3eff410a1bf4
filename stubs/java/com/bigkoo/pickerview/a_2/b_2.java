// Stand-in for Android-PickerView (com.bigkoo.pickerview): a date/time picker dialog built from the platform pickers.
package com.bigkoo.pickerview.a_2;

import android.view.View;

import java.util.Date;

/** Told the picked date when the user confirms (OnTimeSelectListener.onTimeSelect is a). */
public interface b_2 {
    void a(Date date, View v);
}
