/*
 * Lets the user choose when something is in effect: either the whole day or a start and end time
 * picked from a bottom dialog, plus an optional repeat on chosen weekdays. Intent extras seed the
 * switches, times and ticked days in initView. The day boxes, the repeat switch and onWeekCheck
 * keep a counter and a saved day list in step, and onTimeSelected writes picked times back, routed
 * by isStartPick. Saving validates the choice and returns the day indices, times and both flags to
 * the caller with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.welnetra.common.R;
import com.welnetra.common.dialog.BottomTimeDialog;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.util.ArrayList;

/**
 * 有效时间段
 */
public class EffectiveTimeActivity extends BaseActivity implements BottomTimeDialog.OnTimeSelectedListener{
    /**
     * Raw intent extras read in initIntentData; startTime and endTime are later overwritten by
     * picks and sent back on save.
     */
    private String wholeFlag,repeatFlag,startTime,endTime,date;
    /**
     * isWholeDay follows the whole-day switch; repeat is refreshed from the repeat switch on save
     * and on each click of that switch.
     */
    private boolean isWholeDay,repeat;
    /**
     * Set in onClick before a picker opens, so onTimeSelected knows whether the picked time is the
     * start or the end.
     */
    private Boolean isStartPick = false;
    private String selectedTime;
    /**
     * The index in this array is the day value stored and returned: 0 for Sunday through 6 for
     * Saturday.
     */
    private final int[] weekCheckIds = {
            R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday,
            R.id.cb_wednesday, R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday
    };
    /**
     * Count of ticked days while repeat is on; reaching 7 or 0 in onWeekCheck sets the repeat
     * switch on or off.
     */
    private int repeatCount = 7;
    /**
     * Remembers the ticked day indices as "i," when repeat is turned off, so they can be restored
     * when it is turned back on.
     */
    private StringBuilder selectedDays = new StringBuilder();
    /**
     * Minutes since midnight of the latest picks, e.g. 08:30 gives 8 * 60 + 30 = 510.
     */
    private int startMinutes,endMinutes;



    /**
     * Returns the result through setResult: timeList holds day indices as strings, and isRepeat
     * and isCheck carry the repeat and whole-day flags.
     */
    private void returnResult(ArrayList<String> selectedWeekList) {

        Intent intent = new Intent(EffectiveTimeActivity.this, IntelligentLinkageActivity.class);
        intent.putStringArrayListExtra("timeList", selectedWeekList);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("isRepeat", repeat);//如果设置为false，则不重复；如果设置true，则重复
        intent.putExtra("isCheck", isWholeDay);//如果设置为true，则全天；如果设置false，则不是全天
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name),
                getString(R.string.effective_time_period));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                save();
            }
        });
    }

    private void save() {
        // Reads the switch itself, so the state at the moment of saving is used.
        repeat = ((Switch) viewFinder.getView(R.id.ev_repeat)).isChecked();
        ArrayList<String> selectedWeekList = new ArrayList<>();
        if (repeat) {
            // Example: Monday and Wednesday ticked gives ["1", "3"]; with repeat off the list
            // stays empty and is returned empty.
            for (int i = 0; i < weekCheckIds.length; i++) {
                CheckBox cb = (CheckBox) viewFinder.getView(weekCheckIds[i]);
                if (cb.isChecked()) {
                    selectedWeekList.add(String.valueOf(i));
                }
            }
        }

        if (repeat && selectedWeekList.size() == 0) {
            showToast("请选择重复时间");
            return;
        }
        // Outside whole-day mode both times are required. In whole-day mode they are not checked
        // at all, and whatever startTime and endTime hold is still sent.
        if (!isWholeDay && TextUtils.isEmpty(startTime)) {
            showToast("请选择开始时间");
            return;
        }

        if (!isWholeDay && TextUtils.isEmpty(endTime)) {
            showToast("请选择结束时间");
            return;
        }

        // Both checks are skipped in whole-day mode. The zero-padded HH:mm texts are compared, so
        // a range cannot cross midnight: 22:00 to 06:00 is rejected.
        if ((endTime != null && startTime != null)) {
            if (!isWholeDay) {
                // Equal start and end times are refused before the order check.
                if (endTime.equals(startTime)) {
                    showToast("开始和结束时间重复，请重新设定!");
                    return;
                }

                if (endTime.compareTo(startTime) < 0) {
                    showToast("结束时间不能小于开始时间，请重新设定!");
                    return;
                }
            }
        }
        returnResult(selectedWeekList);
    }

    @Override
    protected void initView() {
        initNavBar();
        // The start row, the end row and the whole-day switch share onClick; the repeat switch and
        // the day boxes get their own listeners below.
        viewFinder.getView(R.id.ev_start).setOnClickListener(this);
        viewFinder.getView(R.id.ev_end).setOnClickListener(this);
        viewFinder.setOnClickListener(R.id.switch_view, this);

        // wholeFlag "1" turns whole day on; "0", or both times present, turns it off and shows the
        // incoming times. With no flag and no times the switch keeps its layout state.
        if (!TextUtils.isEmpty(wholeFlag) && wholeFlag.equals("1")) {
            ((Switch) viewFinder.getView(R.id.switch_view)).setChecked(true);
        } else if ((!TextUtils.isEmpty(wholeFlag) && wholeFlag.equals("0")) || (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime))) {
            ((Switch) viewFinder.getView(R.id.switch_view)).setChecked(false);
            ((EntryView) viewFinder.getView(R.id.ev_start)).setRightText(startTime);
            ((EntryView) viewFinder.getView(R.id.ev_end)).setRightText(endTime);
        }

        // Decided by reading the switch, whatever state it ended in above; isWholeDay is set true
        // only here and otherwise keeps its default false until onClick.
        if (((Switch) viewFinder.getView(R.id.switch_view)).isChecked()) {
            ((EntryView) viewFinder.getView(R.id.ev_start)).setRightText("");
            ((EntryView) viewFinder.getView(R.id.ev_end)).setRightText("");
            ((EntryView) viewFinder.getView(R.id.ev_start)).setLeftTextColor(getResources().getColor(R.color.time_view_circle_Bg));
            ((EntryView) viewFinder.getView(R.id.ev_end)).setLeftTextColor(getResources().getColor(R.color.time_view_circle_Bg));
            isWholeDay = true;
        }

        // repeatFlag "1" turns repeat on, and "0" turns it off and clears every day box; any other
        // value leaves both as laid out.
        if (!TextUtils.isEmpty(repeatFlag) && repeatFlag.equals("1")) {
            ((Switch) viewFinder.getView(R.id.ev_repeat)).setChecked(true);
        } else if (!TextUtils.isEmpty(repeatFlag) && repeatFlag.equals("0")) {
            ((Switch) viewFinder.getView(R.id.ev_repeat)).setChecked(false);
            for (int i = 0; i < weekCheckIds.length; i++) {
                CheckBox cb = (CheckBox) viewFinder.getView(weekCheckIds[i]);
                cb.setChecked(false);
            }
        }

        // 初始化星期多选框状态
        if (!TextUtils.isEmpty(date)) {
            // 解析星期字符串并设置多选框状态
            String s = date.substring(1, date.length() - 1);
            // The first and last characters are dropped before splitting, so "[1, 3]" becomes "1,
            // 3", then ["1", " 3"], and trimming leaves days 1 and 3. Each entry must parse as an
            // integer from 0 to 6, or the parse or the array lookup throws.
            String[] split = s.split(",");
            // All boxes are cleared first so that only the listed days end up ticked.
            for (int i = 0; i < weekCheckIds.length; i++) {
                CheckBox cb = (CheckBox) viewFinder.getView(weekCheckIds[i]);
                cb.setChecked(false);
            }
            for (int i = 0; i < split.length; i++) {
                CheckBox cb = (CheckBox) viewFinder.getView(weekCheckIds[Integer.valueOf(split[i].trim())]);
                cb.setChecked(true);
            }
        }
        for (int weekCheckId : weekCheckIds) {
            // The click has already toggled the box, so isChecked is its new state.
            viewFinder.getView(weekCheckId).setOnClickListener(view -> {
                CheckBox v = (CheckBox) view;
                onWeekCheck(v, v.isChecked());
            });
        }

        // Turning repeat off saves the ticked days and then clears them; turning it on restores
        // the saved days, or ticks all seven when none were saved. Example: with Monday and Friday
        // ticked, switching off stores "1,5,", and switching on splits it into ["1", "5"] because
        // split drops the trailing empty entry.
        viewFinder.setOnClickListener(R.id.ev_repeat, view -> {
            repeat = ((Switch) viewFinder.getView(R.id.ev_repeat)).isChecked();
            boolean isChecked = ((Switch) view).isChecked();
            if (!isChecked) {
                repeatCount = 0;
                selectedDays.setLength(0); // 清空之前的记录
                for (int i = 0; i < weekCheckIds.length; i++) {
                    CheckBox cb = (CheckBox) viewFinder.getView(weekCheckIds[i]);
                    if (cb.isChecked()) {
                        selectedDays.append(i).append(",");
                    }
                }
                for (int weekCheckId : weekCheckIds) {
                    ((CheckBox) viewFinder.getView(weekCheckId)).setChecked(false);
                }
            } else {
                repeatCount = 7;
                if (selectedDays.toString().length() == 0) {
                    for (int weekCheckId : weekCheckIds)
                        ((CheckBox) viewFinder.getView(weekCheckId)).setChecked(true);
                } else {
                    String[] split = selectedDays.toString().split(",");
                    for (String s : split)
                        ((CheckBox) viewFinder.getView(weekCheckIds[Integer.valueOf(s)])).setChecked(true);
                }
            }
        });

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_effective_time;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * initView reads these fields, so they must be filled before it runs.
     */
    @Override
    protected void initIntentData() {
        super.initIntentData();
        wholeFlag = getIntent().getStringExtra("whole");
        repeatFlag = getIntent().getStringExtra("repeat");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        date = getIntent().getStringExtra("date");
    }

    @Override
    public void onTimeSelected(String tag, int hour, int minute) {
        // Zero-padding keeps every value in HH:mm form, e.g. 8 and 5 give "08:05", so the text
        // comparison in save follows time order.
        String hourStr = hour < 10 ? "0" + hour : "" + hour;
        String minuteStr = minute < 10 ? "0" + minute : "" + minute;
        selectedTime = hourStr + ":" + minuteStr;

        // 根据 flag 来设置不同的 Entryview 的值
        if (isStartPick) {
            ((EntryView) viewFinder.getView(R.id.ev_start)).setRightText(selectedTime);
            startTime = selectedTime;
            startMinutes = hour * 60 + minute;
        } else {
            ((EntryView) viewFinder.getView(R.id.ev_end)).setRightText(selectedTime);
            endTime = selectedTime;
            endMinutes = hour * 60 + minute;
        }
    }

    private void showEndTimePicker() {
        // Both pickers open the same dialog with tag "0"; the field that receives the time is
        // chosen only by isStartPick, which onClick sets before the call.
        BottomTimeDialog dialog = new BottomTimeDialog(this, "0");
        dialog.show();
        dialog.setListener(this);
    }

    private void showStartTimePicker() {
        BottomTimeDialog dialog = new BottomTimeDialog(this, "0");
        dialog.show();
        dialog.setListener(this);
    }

    /**
     * While repeat is on, each tick or untick moves repeatCount, and reaching 7 or 0 sets the
     * repeat switch. setChecked does not fire the switch's click listener, so selectedDays is not
     * touched here.
     */
    public void onWeekCheck(CompoundButton view, boolean isChecked) {
        if (((Switch) viewFinder.getView(R.id.ev_repeat)).isChecked()) {
            if (isChecked)
                repeatCount++;
            else
                repeatCount--;
            if (7 == repeatCount) {
                ((Switch) viewFinder.getView(R.id.ev_repeat)).setChecked(true);
            } else if (0 == repeatCount) {
                ((Switch) viewFinder.getView(R.id.ev_repeat)).setChecked(false);
            }
        } else {
            // With repeat off, the click is undone at once and a tip says repeat must be enabled
            // first.
            view.setChecked(false);
            showToast(getString(R.string.open_repeat_tips));
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.ev_start) {
            // The time rows ignore clicks in whole-day mode.
            if (!isWholeDay) {
                {
                    isStartPick = true;
                    showStartTimePicker();
                }
            }
        } else if (vId == R.id.ev_end) {
            if (!isWholeDay) {
                {
                    isStartPick = false;
                    showEndTimePicker();
                }
            }
        } else if (vId == R.id.switch_view) {
            // Turning whole day on blanks both time texts and greys their labels. Turning it off
            // restores the label colour but not the blanked texts.
            isWholeDay = ((Switch) viewFinder.getView(R.id.switch_view)).isChecked();
            if (isWholeDay) {
                ((EntryView) viewFinder.getView(R.id.ev_start)).setRightText("");
                ((EntryView) viewFinder.getView(R.id.ev_end)).setRightText("");
                ((EntryView) viewFinder.getView(R.id.ev_start)).setLeftTextColor(getResources().getColor(R.color.time_view_circle_Bg));
                ((EntryView) viewFinder.getView(R.id.ev_end)).setLeftTextColor(getResources().getColor(R.color.time_view_circle_Bg));
            } else {
                ((EntryView) viewFinder.getView(R.id.ev_start)).setLeftTextColor(getResources().getColor(R.color.main_text));
                ((EntryView) viewFinder.getView(R.id.ev_end)).setLeftTextColor(getResources().getColor(R.color.main_text));
            }
        }

    }
}
