/*
 * A calendar view that inflates the calendar dialog layout, labels the week-day header from the
 * calendar_title string array, and hands a date TextView to the month grid. The one-argument
 * constructor skips all of this, so only views created with attributes, such as from XML, get
 * content.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.common.R;

/**
 * 日历控件
 */

public class CalendarView extends LinearLayout {

    private TextView dateTextView;
    private WeekDayView weekView;
    private MonthDateView monthView;

    public CalendarView(Context context) {
        super(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates with attachToRoot set to true, so the layout's views become children of this
        // view and the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.dialog_calendar, this, true);
        weekView = (WeekDayView) findViewById(R.id.calendar_week_view);
        monthView = (MonthDateView) findViewById(R.id.calendar_month_view);
        weekView.setWeekString(context.getResources().getStringArray(R.array.calendar_title));
        monthView.setTextView(dateTextView);
    }

    /**
     * This constructor and the two-argument one call initView; the one-argument constructor does not inflate any content.
     */
    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
