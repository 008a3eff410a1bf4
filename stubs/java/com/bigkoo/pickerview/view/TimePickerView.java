// Stand-in for Android-PickerView (com.bigkoo.pickerview): a date/time picker dialog built from the platform pickers.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.a_2.b_2;
import com.bigkoo.pickerview.a_2.c_2;

import java.util.Calendar;

/** A dialog with a date picker and, for types with hours, a time picker; s() shows it. */
public class TimePickerView {
    private final Context context;
    private final b_2 listener;
    private final c_2 type;
    private final int buttonColor;
    private AlertDialog dialog;

    public TimePickerView(Context context, b_2 listener, c_2 type, int buttonColor) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.buttonColor = buttonColor;
    }

    /** Shows the picker, starting at now; confirming hands the picked date to the listener. */
    public void s() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(context);
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        boolean withDate = type != c_2.HOURS_MINS;
        boolean withTime = type == c_2.ALL || type == c_2.YEAR_MONTH_DAY_HOUR_MIN
                || type == c_2.HOURS_MINS || type == c_2.MONTH_DAY_HOUR_MIN;
        if (withDate) {
            layout.addView(datePicker);
        }
        if (withTime) {
            layout.addView(timePicker);
        }
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    Calendar calendar = Calendar.getInstance();
                    if (withDate) {
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    }
                    if (withTime) {
                        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                        calendar.set(Calendar.MINUTE, timePicker.getMinute());
                    }
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    listener.a(calendar.getTime(), layout);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(buttonColor);
        }
    }
}
