// Stand-in for Android-PickerView (com.bigkoo.pickerview): a date/time picker dialog built from the platform pickers.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/** A dialog with a date picker and, for types with hours, a time picker; show() shows it. */
public class TimePickerView {
    /** Which fields the time picker shows. */
    public enum Type {
        ALL, YEAR_MONTH_DAY, YEAR_MONTH_DAY_HOUR_MIN, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH
    }

    private final Context context;
    private final OnTimeSelectListener listener;
    private final Type type;
    private final int buttonColor;
    private AlertDialog dialog;

    public TimePickerView(Context context, OnTimeSelectListener listener, Type type, int buttonColor) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.buttonColor = buttonColor;
    }

    /** Shows the picker, starting at now; confirming hands the picked date to the listener. */
    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(context);
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        // Every type but HOURS_MINS gets the platform's full date picker, so YEAR_MONTH and
        // MONTH_DAY_HOUR_MIN also show and return the day or year, where the library shows only
        // the fields the type names; HOURS_MINS keeps today's date.
        boolean withDate = type != Type.HOURS_MINS;
        boolean withTime = type == Type.ALL || type == Type.YEAR_MONTH_DAY_HOUR_MIN
                || type == Type.HOURS_MINS || type == Type.MONTH_DAY_HOUR_MIN;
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
                    listener.onTimeSelect(calendar.getTime(), layout);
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
