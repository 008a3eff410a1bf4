/*
 * Builds a month calendar widget by stacking a header inflated from a layout, a WeekView and a
 * MonthView vertically. The header's left and right buttons page the MonthView back or forward,
 * and a listener registered on the MonthView rewrites the header's year and month text after each
 * change. Date clicks, selectable days and the shown date are all passed straight through to the
 * MonthView.
 */
package device.ui.widget.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import device.R;

import java.util.Calendar;
import java.util.List;

public class GridCalendarView extends LinearLayout implements View.OnClickListener {
    private MonthView monthView;
    private WeekView weekView;
    private TextView yearText;
    private TextView monthText;


    public GridCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Inflated without a parent, so the header takes its size from the layoutParams given to
        // addView below.
        View gridDate = LayoutInflater.from(context).inflate(R.layout.display_grid_date,
                null);

        weekView = new WeekView(context, null);
        monthView = new MonthView(context, null);
        addView(gridDate, layoutParams);
        addView(weekView, layoutParams);
        addView(monthView, layoutParams);
        gridDate.findViewById(R.id.left).setOnClickListener(this);
        gridDate.findViewById(R.id.right).setOnClickListener(this);
        yearText = (TextView) gridDate.findViewById(R.id.year);
        monthText = (TextView) gridDate.findViewById(R.id.month);
        Calendar nowTime = Calendar.getInstance();
        yearText.setText(nowTime.get(Calendar.YEAR) + "年");
        // Calendar.MONTH counts from zero and the int addition runs before the string join, so
        // March gives 2 + 1 = 3 followed by the suffix.
        monthText.setText(nowTime.get(Calendar.MONTH) + 1 + "月");
        // Keep the header in sync when the month view changes month
        monthView.setMonthLisener(() -> {
            yearText.setText(monthView.getSelYear() + "年");
            monthText.setText(monthView.getSelMonth() + 1 + "月");
        });
    }

    public void setDateClick(DateClickListener dateClick) {
        monthView.setDateClick(dateClick);
    }

    public void setSelectable(List<CalendarDay> selectable) {
        monthView.setSelectable(selectable);
    }

    public void setDate(int year, int month, int date) {
        monthView.setDate(year, month, date);
    }

    @Override
    public void onClick(View v) {
        // Only the left and right views get this listener, so any click that is not from left
        // moves to the next month.
        if (v.getId() == R.id.left) {
            monthView.showPreviousMonth();
        } else {
            monthView.showNextMonth();
        }
    }

}
