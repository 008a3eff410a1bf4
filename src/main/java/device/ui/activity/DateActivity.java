/*
 * Shows a month calendar where the user picks one day, then returns that day to the caller. The
 * caller passes the selectable days under "TIME_DATA" and a start time in milliseconds under
 * "intent_string". The calendar opens on that time's date, and a tap sends back the chosen day as
 * milliseconds under the same key with RESULT_OK.
 */
package device.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.util.DateUtils;

import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;

import device.R;
import device.ui.widget.Calendar.GridCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import commonbase.widget.NavBarType;

public class DateActivity extends BaseActivity {

    private CommonNavBar navBar;
    private GridCalendarView calendarView;
    private Long timeMillis;//传入时间


    @Override
    protected int getLayoutId() {
        return R.layout.activity_date;
    }

    @Override
    protected void initView() {

        navBar = (CommonNavBar) viewHolder.getView(R.id.CommonNavBar);
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setTitle(getString(R.string.DateActivity_text_01));
        navBar.setOnNavBarClick(null);

        ArrayList arrayList = (ArrayList) getIntent().getSerializableExtra("TIME_DATA");
        // A missing extra reads as 0, and a time of 0 or less ends the screen.
        timeMillis = getIntent().getLongExtra("intent_string", 0);
        if (timeMillis <= 0){
            finish();
        }
        if (null == arrayList) {
            finish();
        }

        calendarView = (GridCalendarView) findViewById(R.id.gridMonthView);
        Calendar calendar = Calendar.getInstance();
        calendarView.setSelectable(arrayList);
        calendarView.setDateClick((year, month, day) -> {
            Intent intent = new Intent();
            // The picked date is rebuilt as a year-month-day string and parsed back to
            // milliseconds by DateUtils.
            Long time = DateUtils.parseDate(year + "-" + month + "-" + day);
            intent.putExtra("intent_string", time);
            setResult(RESULT_OK, intent);
            finish();
        });
        calendar.setTime(new Date(timeMillis));
        // Calendar.MONTH counts from zero, so the view receives the month as 0 to 11.
        calendarView.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
