/*
 * Combines a month calendar, a week header, a title, prev and next arrows and a four-button radio
 * group into one view. A day tap is formatted into two-digit month and day strings and passed to
 * OnDateChangeListener unless DateUtils rejects the date. A radio check goes out as an index from
 * 0 to 3. Once a camera id is set, the first load and each month change query per-day alarm counts
 * for the shown month and mark days with nonzero counts on the month view.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.RecordInfo;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ZCalendarView extends LinearLayout implements View.OnClickListener {

    private MonthDateView monthView;
    private WeekDayView weekView;
    private TextView titleView;
    private RadioGroup radioGroup;
    private RadioButton radioBtnOne, radioBtnTwo, radioBtnThree, radioBtnFour;
    private OnDateChangeListener changeDateListener;
    /**
     * Empty or null means no alarm counts are fetched; setCameraID sets it and loads at once.
     */
    private String cameraId;

    public interface OnDateChangeListener {
        void onDateChanged(String year, String month, String day);

        void onRadioSelected(int index);
    }

    public ZCalendarView(Context context) {
        this(context, null);
    }

    public ZCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.dialog_calendar, this, true);
        this.titleView = (TextView) this.findViewById(R.id.calendar_month);
        this.weekView = (WeekDayView) this.findViewById(R.id.calendar_week_view);
        this.monthView = (MonthDateView) this.findViewById(R.id.calendar_month_view);
        radioGroup = (RadioGroup) this.findViewById(R.id.radio_layout);
        radioBtnOne = (RadioButton) this.findViewById(R.id.radio_btn_one);
        radioBtnTwo = (RadioButton) this.findViewById(R.id.radio_btn_two);
        radioBtnThree = (RadioButton) this.findViewById(R.id.radio_btn_three);
        radioBtnFour = (RadioButton) this.findViewById(R.id.radio_btn_four);

        this.findViewById(R.id.calendar_left).setOnClickListener(this);
        findViewById(R.id.calendar_right).setOnClickListener(this);

        weekView.setWeekString(context.getResources().getStringArray(R.array.calendar_title));

        monthView.setTextView(titleView);
        monthView.setDateClick(() -> {
            if (changeDateListener == null) {
                return;
            }
            // The month from monthView gets one added, as in loadBusinessData, and both parts are
            // padded to two digits: month value 2 and day 5 become "03" and "05".
            DecimalFormat df = new DecimalFormat("00");
            int year = monthView.getmSelYear();
            String month = df.format(monthView.getmSelMonth() + 1);
            String day = df.format(monthView.getmSelDay());
            // When DateUtils.isDateAfter returns true, a toast is shown instead and the listener
            // isn't told.
            if (DateUtils.isDateAfter(year + "", month, day)) {
                ToastUtils.show(context.getString(R.string.date_after));
            } else {
                changeDateListener.onDateChanged("" + year, month, day);
            }
        });

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // An id matching none of the four buttons leaves the index at 0.
            int checkedIndex = 0;
            if (checkedId == R.id.radio_btn_one) {
                checkedIndex = 0;
            } else if (checkedId == R.id.radio_btn_two) {
                checkedIndex = 1;
            } else if (checkedId == R.id.radio_btn_three) {
                checkedIndex = 2;
            } else if (checkedId == R.id.radio_btn_four) {
                checkedIndex = 3;
            }
            setSelection(checkedIndex);
            if (changeDateListener != null) {
                changeDateListener.onRadioSelected(checkedIndex);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.calendar_left)
            monthView.prevMonth();
        else if (id == R.id.calendar_right)
            monthView.nextMonth();
        // Navigation always moves the month, but the refetch of counts is skipped until a camera
        // id is set.
        if (TextUtils.isEmpty(cameraId)) {
            return;
        }

        loadBusinessData(monthView.getmSelYear(), monthView.getmSelMonth());
    }

    private void loadBusinessData(int year, int month) {
        // The ++ inside this log call is what makes the month one-based for the request below, so
        // removing or moving the log changes the month sent: a value of 0 goes out as "1".
        LogUtils.d("ZCalendarView", year + "--" + ++month);
        // The log runs even without a camera id; this check also covers setCameraID being given an
        // empty id.
        if (TextUtils.isEmpty(cameraId)) {
            return;
        }
        ApiClient.getInstance().queryDeviceStatus("getDayCount", cameraId, year + "",
                month + "", entity -> ApiClient.getInstance().deliverResult(entity, resultCode -> {
                    // A non-success result changes nothing on the calendar.
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        Map<String, Object> dateMap = new HashMap<>();
                        List<RecordInfo> dataList = MapUtils.getList(entity.getResultMap(), "data", RecordInfo.class);
                        if (dataList != null && dataList.size() > 0) {
                            // Records with zero alarms are removed from the list and skipped, so
                            // they never appear as marks.
                            for (Iterator<RecordInfo> iterator = dataList.iterator(); iterator.hasNext(); ) {
                                RecordInfo info = iterator.next();
                                if (info.getAlarmCount() == 0) {
                                    iterator.remove();
                                    continue;
                                }
                                // start is multiplied by 1000 in long arithmetic to get
                                // milliseconds, and only the date part before the space is kept as
                                // the key. If two records fall on the same day, the later count
                                // replaces the earlier one.
                                String date = DateUtils.format(info.getStart() * 1000L, "yyyy-MM-dd HH:mm:ss").split(" ")[0];
                                // Counts above 99 are stored as the string "99+" and others as the
                                // number, so the map's values mix types.
                                dateMap.put(date, info.getAlarmCount() > 99 ? "99+" : info.getAlarmCount());
                            }
                            // If every record had zero alarms, the map is empty and setBusinessMap
                            // ignores it.
                            setBusinessMap(dateMap);
                        }
                    }
                }));
    }

    /**
     * @param mapBusiness (yyyy-MM-dd, count)
     */
    public void setBusinessMap(Map<String, Object> mapBusiness) {
        // A null or empty map is ignored, so passing one can't clear existing marks.
        if (mapBusiness != null && mapBusiness.size() > 0) {
            monthView.setMarks(MonthDateView.MarkType.CIRCLE, mapBusiness);
        }
    }

    public void setCalendarInfo(List<String> date) {
        // The same rule applies here: a null or empty list leaves the month view as it is.
        if (date != null && date.size() > 0) {
            monthView.setDaysHasThingList(date);
        }
    }

    public void setCameraID(String cameraId) {
        this.cameraId = cameraId;
        // Loads at once for the month currently shown; an empty id is stopped inside
        // loadBusinessData.
        loadBusinessData(monthView.getmSelYear(), monthView.getmSelMonth());
    }

    public void setChangeDateListener(OnDateChangeListener changeDateListener) {
        this.changeDateListener = changeDateListener;
    }

    public void setRadioLayoutVisibility(boolean isVisibility) {
        radioGroup.setVisibility(isVisibility ? VISIBLE : GONE);
    }

    public void setSelection(int index) {
        // Indexes outside 0 to 3 change nothing.
        switch (index) {
            case 0:
                radioBtnOne.setChecked(true);
                break;
            case 1:
                radioBtnTwo.setChecked(true);
                break;
            case 2:
                radioBtnThree.setChecked(true);
                break;
            case 3:
                radioBtnFour.setChecked(true);
                break;
        }
    }

    public void setTime(String[] times) {
        // An array shorter than four leaves all labels unchanged, entries past the fourth are
        // ignored, and a null array throws.
        if (times.length >= 4) {
            radioBtnOne.setText(times[0]);
            radioBtnTwo.setText(times[1]);
            radioBtnThree.setText(times[2]);
            radioBtnFour.setText(times[3]);
        }
    }

}
