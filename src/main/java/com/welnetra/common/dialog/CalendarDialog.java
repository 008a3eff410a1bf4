/*
 * Shows a bottom sheet with a month calendar, a row of four radio buttons and optional "all" and
 * close buttons, and reports the user's choice through a CalendarListener. Once a device id is
 * set, each month change fetches that month's per-day alarm counts from the server and marks the
 * days that have alarms. The views are created only in onCreate, so setDeviceId, showMarks and
 * setDaysWithThings must run after the dialog has been shown. setSelectedDate simply returns if it
 * is called before the views exist.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.RecordInfo;
import com.welnetra.common.widget.MonthDateView;
import com.welnetra.common.widget.RadioGroup;
import com.welnetra.common.widget.WeekDayView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CalendarDialog extends Dialog implements View.OnClickListener {

    private MonthDateView monthView;
    private WeekDayView weekView;
    private RadioGroup radioGroup;
    private RadioButton radioOne, radioTwo, radioThree, radioFour;
    private TextView monthTitle;
    /**
     * Never assigned in this class, so it keeps its default of false, and a date tap goes on to
     * dismiss the dialog.
     */
    private boolean dismissAfterPick;
    /**
     * Read in initViews and also applied straight away by setShowAll, so the "all" button's
     * visibility is correct whether it is set before or after creation.
     */
    private boolean showAll = false;
    private String deviceId;
    private CalendarListener listener;
    private Context context;

    public CalendarDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_calendar);
        initViews();
        initWindow();
    }

    /**
     * Month is zero-based as MonthDateView reports it and is sent one-based, so January (0) is
     * requested as "1". Nothing is fetched while no device id is set.
     */
    private void loadAlarmCounts(final int year, final int month) {
        if (TextUtils.isEmpty(deviceId))
            return;
        ApiClient.getInstance().queryDeviceStatus("getDayCount", deviceId,
                year + "", (month + 1) + "",
                entity -> ApiClient.getInstance().handleResponse(entity, (resultCode) -> {
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        Map<String, Object> result = new HashMap<>();
                        List<RecordInfo> data = MapUtils.parseList(entity.getResultMap(), "data", RecordInfo.class);
                        // Days with a zero alarm count are dropped, and any count above 99 is
                        // stored as the string "99+". The map is keyed by each record's getData()
                        // value. An empty or failed response leaves the existing marks as they
                        // are.
                        if (data != null && data.size() > 0) {
                            for (Iterator<RecordInfo> iterator = data.iterator(); iterator.hasNext(); ) {
                                RecordInfo record = iterator.next();
                                if (record.getAlarmCount() == 0)
                                    iterator.remove();
                                else {
                                    result.put(record.getData(), record.getAlarmCount() > 99 ? "99+" : record.getAlarmCount());
                                }
                            }
                            showMarks(result);
                        }
                    }
                }));
    }

    private void initWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The sheet spans the full screen width and wraps its height, and gravity pins it to the
        // bottom edge.
        lp.width = ScreenUtils.getScreenWidth(context);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void initViews() {
        monthTitle = (TextView) findViewById(R.id.calendar_month);
        weekView = (WeekDayView) findViewById(R.id.calendar_week_view);
        monthView = (MonthDateView) findViewById(R.id.calendar_month_view);
        radioGroup = (RadioGroup) findViewById(R.id.radio_layout);
        radioOne = (RadioButton) findViewById(R.id.radio_btn_one);
        radioTwo = (RadioButton) findViewById(R.id.radio_btn_two);
        radioThree = (RadioButton) findViewById(R.id.radio_btn_three);
        radioFour = (RadioButton) findViewById(R.id.radio_btn_four);

        findViewById(R.id.calendar_close).setOnClickListener(this);
        findViewById(R.id.calendar_left).setOnClickListener(this);
        findViewById(R.id.calendar_right).setOnClickListener(this);
        // Applies the current showAll value, because setShowAll cannot reach this view before
        // onCreate has run.
        findViewById(R.id.tv_all).setVisibility(showAll ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_all).setOnClickListener(this);

        weekView.setWeekString(context.getResources().getStringArray(R.array.calendar_title));
        monthView.setTextView(monthTitle);
        monthView.setDateClick(() -> {
            if (listener == null)
                return;
            // Pads the month and day to two digits. Selected month index 2 becomes "03" (1-based),
            // and day 5 becomes "05".
            DecimalFormat df = new DecimalFormat("00");
            int selectedYear = monthView.getmSelYear();
            String selectedMonth = df.format(monthView.getmSelMonth() + 1d);
            String selectedDay = df.format((double) monthView.getmSelDay());
            // A future date shows a toast in place of the callback, and the dialog still closes
            // afterwards.
            if (DateUtils.isAfterToday(selectedYear + "", selectedMonth, selectedDay)) { // 不能选择未来的时间
                ToastUtils.show(context.getString(R.string.date_after));
            } else listener.onDateSelected(selectedYear + "", selectedMonth, selectedDay);
            if (!dismissAfterPick)
                dismiss();
        });
        // Maps the four button ids to indices 0 to 3 and treats any other id as 0. It then checks
        // the matching button, notifies the listener and closes the dialog.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            int type;
            if (checkedId == R.id.radio_btn_one) {
                type = 0;
            } else if (checkedId == R.id.radio_btn_two) {
                type = 1;
            } else if (checkedId == R.id.radio_btn_three) {
                type = 2;
            } else if (checkedId == R.id.radio_btn_four) {
                type = 3;
            } else type = 0;
            checkRadio(type);
            if (listener != null)
                listener.onTypeSelected(type);
            dismiss();
        });
    }

    /**
     * An empty or null map is ignored, so the marks already on the calendar stay in place.
     */
    public void showMarks(Map<String, Object> marks) {
        if (marks != null && marks.size() > 0)
            monthView.setMarks(MonthDateView.MarkType.CIRCLE, marks);
    }

    public void setDaysWithThings(List<String> things) {
        if (things != null && things.size() > 0)
            monthView.setDaysHasThingList(things);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        // Loads the alarm counts for the month currently selected, so monthView must already
        // exist.
        loadAlarmCounts(monthView.getmSelYear(), monthView.getmSelMonth());
    }

    public void setListener(CalendarListener listener) {
        this.listener = listener;
    }

    /**
     * Indices outside 0 to 3 leave the current check unchanged.
     */
    public void checkRadio(int index)
    {
        switch (index)
        {
            case 0:
                radioOne.setChecked(true);
                break;
            case 1:
                radioTwo.setChecked(true);
                break;
            case 2:
                radioThree.setChecked(true);
                break;
            case 3:
                radioFour.setChecked(true);
                break;
        }
    }

    public interface CalendarListener {
        void onDateSelected(String year, String month, String day);
        void onTypeSelected(int index);
        void onAllSelected();
    }

    public void setSelectedDate(int year, int month, int day) {

        if (monthView == null) {
            return;
        }
        // Takes a 1-based month and converts it to MonthDateView's zero-based month.
        monthView.setSelected(year,month - 1,day);
        monthView.invalidate();
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        View allView = findViewById(R.id.tv_all);
        if (allView != null) {
            allView.setVisibility(showAll ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.calendar_left) {
            monthView.prevMonth();
        }
        else if (v.getId() == R.id.calendar_right) {
            monthView.nextMonth();
        } else if (v.getId() == R.id.tv_all) {
            if (listener != null) {
                listener.onAllSelected();
            }
            dismiss();
        }
        else if (v.getId() == R.id.calendar_close) {
            dismiss();
        }
        // Every click, including close and "all", ends here. When a device id is set, the counts
        // for the year and month now selected are reloaded.
        if (TextUtils.isEmpty(deviceId))
            return;
        loadAlarmCounts(monthView.getmSelYear(), monthView.getmSelMonth());
    }
}
