/*
 * Lets the user choose a trigger time of day and a set of weekdays, then returns them to
 * AddTimeTaskActivity as an activity result. The weekday checkboxes are tied to the repeat switch.
 * Turning it off remembers and clears the checked days, turning it on restores them or checks all
 * seven, and ticking a day while repeat is off is undone. While repeat is on, repeatCount moves
 * with each day toggle and flips the switch when it reaches 0 or 7.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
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
 * 通过选择的时间来决定触发智能任务
 */
public class AddTimeActivity extends BaseActivity implements EntryView.SwitchListener, BottomTimeDialog.OnTimeSelectedListener {
    /**
     * The array index is the day value sent back, from Sunday as 0 to Saturday as 6.
     */
    private final int[] weekCheckBoxIds = {
            R.id.cb_sunday,
            R.id.cb_monday,
            R.id.cb_tuesday,
            R.id.cb_wednesday,
            R.id.cb_thursday,
            R.id.cb_friday,
            R.id.cb_saturday,
    };

    /**
     * Trigger time as zero-padded "HH:mm". It stays "08:00" unless the dialog reports a time.
     */
    private String time = "08:00";
    /**
     * Comma-terminated indexes of the days that were checked when repeat was last turned off, e.g.
     * "1,3,". An empty value means all seven are checked on restore.
     */
    private StringBuilder selectedDays;
    /**
     * Counter moved by day toggles while repeat is on. It starts at 7, the full week.
     */
    private int repeatCount;

    public AddTimeActivity() {
        repeatCount = 7;
        selectedDays = new StringBuilder();
    }

    /**
     * Sends back the days, the time and the repeat flag. -1 is RESULT_OK, which
     * AddTimeTaskActivity requires before it reads request 1000.
     */
    private void returnResult(ArrayList<String> list, boolean repeat) {
        Intent intent = new Intent(this, AddTimeTaskActivity.class);
        intent.putStringArrayListExtra("timeList", list);
        intent.putExtra("time", time);
        intent.putExtra("isRepeat", repeat);
        setResult(-1, intent);
        finish();
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.add_time));
        navBar.setOnNavBarClick((navBarPosition) -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                boolean isRepeat = ((Switch) viewFinder.getView(R.id.ev_repeat)).isChecked();
                ArrayList<String> timeList = new ArrayList<String>();
                // With repeat off no day is collected, so the empty-list check below always stops
                // the save.
                if (isRepeat) {
                    for (int i = 0; i < weekCheckBoxIds.length; i++) {
                        if (((CheckBox) viewFinder.getView(weekCheckBoxIds[i])).isChecked()) {
                            // Each checked day is stored as its index string, e.g. Monday and
                            // Friday give ["1", "5"].
                            timeList.add(i + "");
                        }
                    }
                }
                if (timeList.size() == 0) {
                    showToast("请选择重复时间");
                    return;
                }
                returnResult(timeList, isRepeat);
            }
        });
    }

    private void showTimePicker() {
        // The listener is attached right after show, and onTimeSelected below receives the pick.
        BottomTimeDialog dialog = new BottomTimeDialog(this, "0");
        dialog.show();
        dialog.setListener(this);
    }

    @Override
    protected void initView() {
        initNavBar();
        viewFinder.getView(R.id.ev_time).setOnClickListener(this);
        for (int i = 0; i < weekCheckBoxIds.length; i++)
            viewFinder.getView(weekCheckBoxIds[i]).setOnClickListener((View v) -> {
                CheckBox checkBox = (CheckBox) v;
                onWeekdayToggled(checkBox, checkBox.isChecked());
            });
        viewFinder.setOnClickListener(R.id.ev_repeat, (view) -> {
            Switch mSwitch = (Switch) view;
            // This runs after the switch toggles, so isChecked is the new state.
            boolean isRepeat = mSwitch.isChecked();
            if (!isRepeat) {
                repeatCount = 0;
                selectedDays.setLength(0);
                for (int i = 0; i < weekCheckBoxIds.length; i++) {
                    if (((CheckBox) viewFinder.getView(weekCheckBoxIds[i])).isChecked()) {
                        selectedDays.append(i);
                        selectedDays.append(",");
                    }
                }
                // setChecked doesn't fire the boxes' click listeners, so onWeekdayToggled isn't
                // called while the boxes are cleared or restored.
                for (int id : weekCheckBoxIds) {
                    ((CheckBox) viewFinder.getView(id)).setChecked(false);
                }
            } else {
                repeatCount = 7;
                if (selectedDays.toString().length() == 0) {
                    for (int id : weekCheckBoxIds) {
                        ((CheckBox) viewFinder.getView(id)).setChecked(true);
                    }
                } else {
                    // split drops the trailing empty piece left by the final comma, so "1,3,"
                    // yields only "1" and "3".
                    String[] days = selectedDays.toString().split(",");
                    for (int i = 0; i < days.length; i++) {
                        int position = Integer.valueOf(days[i]);
                        ((CheckBox) viewFinder.getView(weekCheckBoxIds[position])).setChecked(true);
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_time;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onTimeSelected(String tag, int hour, int min) {
        // Zero-pads both parts, e.g. 7 and 5 give "07:05".
        time = (hour < 10 ? "0" + hour : "" + hour)
                + ":" + (min < 10 ? "0" + min : "" + min);
        ((EntryView) viewFinder.getView(R.id.ev_time)).setRightText(time);
    }

    /**
     * With repeat on, moves the count by one per toggle and syncs the switch at either end of the
     * range. With repeat off, it reverts the box and shows a hint, so days can only be picked once
     * repeat is on.
     */
    public void onWeekdayToggled(CompoundButton buttonView, boolean isChecked) {
        boolean repeat = ((Switch) viewFinder.getView(R.id.ev_repeat)).isChecked();
        if (repeat) {
            if (isChecked) {
                repeatCount += 1;
            } else {
                repeatCount -= 1;
            }
            // Setting the switch here doesn't fire its click listener, so reaching 0 neither saves
            // nor clears any days.
            if (7 == repeatCount) {
                ((Switch) viewFinder.getView(R.id.ev_repeat)).setChecked(true);
            } else if (0 == repeatCount)
                ((Switch) viewFinder.getView(R.id.ev_repeat)).setChecked(false);
        } else {
            buttonView.setChecked(false);
            showToast(getString(R.string.open_repeat_tips));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ev_time) {
            showTimePicker();
        }
    }

    /**
     * Mirrors the switch state onto the repeat entry's own switch display.
     */
    @Override
    public void onChanged(View switchView, boolean isChecked) {
        if (switchView.getId() == R.id.ev_repeat) {
            ((EntryView) viewFinder.getView(R.id.ev_repeat)).setSwitchIsOpen(isChecked);
        }
    }
}
