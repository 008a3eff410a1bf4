/*
 * Draws one month as rows of seven day cells and rebuilds the whole grid whenever the shown month,
 * the selected day or the selectable days change. The month is stored 0-11, as java.util.Calendar
 * counts, while the CalendarDay entries and the tap callback use 1-12. MonthListener is told after
 * a move to the previous or next month, so the owner can fetch that month's days.
 */
package device.ui.widget.Calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The older calendar's month grid (GridCalendarView): one row a week, Sunday first. Days in the
 * selectable list are shown dark and can be tapped; the others are grey. The month shown starts as
 * the current one (month 0-11 as java.util.Calendar counts).
 */
class MonthView extends LinearLayout {

    interface MonthListener {
        void onMonthChanged();
    }

    private int selYear;
    private int selMonth;
    private int selDay;
    /**
     * Compared against selMonth + 1, because its entries count months from 1.
     */
    private List<CalendarDay> selectable = new ArrayList<>();
    private DateClickListener dateClick;
    private MonthListener monthListener;

    MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        Calendar now = Calendar.getInstance();
        selYear = now.get(Calendar.YEAR);
        selMonth = now.get(Calendar.MONTH);
        selDay = now.get(Calendar.DAY_OF_MONTH);
        build();
    }

    void setDateClick(DateClickListener dateClick) {
        this.dateClick = dateClick;
    }

    void setMonthLisener(MonthListener listener) {
        monthListener = listener;
    }

    void setSelectable(List<CalendarDay> days) {
        // A null list becomes an empty one, so every day is drawn grey and none can be tapped.
        selectable = days == null ? new ArrayList<>() : days;
        build();
    }

    void setDate(int year, int month, int day) {
        selYear = year;
        selMonth = month;
        selDay = day;
        build();
    }

    int getSelYear() {
        return selYear;
    }

    int getSelMonth() {
        return selMonth;
    }

    void showPreviousMonth() {
        moveMonth(-1);
    }

    void showNextMonth() {
        moveMonth(1);
    }

    private void moveMonth(int by) {
        Calendar c = Calendar.getInstance();
        // Starting from day 1 keeps the move from overflowing on long months. Month 11 plus one
        // rolls to month 0 of the next year.
        c.set(selYear, selMonth, 1);
        c.add(Calendar.MONTH, by);
        selYear = c.get(Calendar.YEAR);
        selMonth = c.get(Calendar.MONTH);
        build();
        // The listener is told only after the grid is rebuilt, so it sees the new year and month.
        if (monthListener != null) monthListener.onMonthChanged();
    }

    private boolean isSelectable(int day) {
        for (CalendarDay d : selectable) {
            if (d.getYear() == selYear && d.getMonth() == selMonth + 1 && d.getDay() == day) return true;
        }
        return false;
    }

    private void build() {
        removeAllViews();
        Calendar c = Calendar.getInstance();
        c.set(selYear, selMonth, 1);
        // Sunday is DAY_OF_WEEK 1, so this gives the number of blank cells before day 1: 0 when
        // the month starts on a Sunday, 6 when it starts on a Saturday.
        int lead = c.get(Calendar.DAY_OF_WEEK) - 1;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        // The cell count rounds up to whole weeks. For example, lead 5 and 31 days gives (5 + 31 +
        // 6) / 7 × 7 = 42 cells, which is six rows.
        for (int cell = 0; cell < (lead + days + 6) / 7 * 7; cell++) {   // whole weeks, so the last one keeps its columns
            if (cell % 7 == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            // Converts 48 dp to pixels: at density 2 that is 96 px.
            text.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));   // a finger's height
            row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            // Cells before day 1 or after the last day stay blank and cannot be tapped.
            int day = cell - lead + 1;
            if (day < 1 || day > days) continue;
            text.setText(String.valueOf(day));
            boolean can = isSelectable(day);
            text.setTextColor(can ? (day == selDay ? Color.parseColor("#1E88E5") : Color.parseColor("#212121")) : Color.parseColor("#BDBDBD"));
            text.setEnabled(can);
            if (can) {
                text.setOnClickListener(v -> {
                    selDay = day;
                    // The day goes out with the month counted from 1.
                    if (dateClick != null) dateClick.onDateClick(selYear, selMonth + 1, day);
                });
            }
        }
    }
}
