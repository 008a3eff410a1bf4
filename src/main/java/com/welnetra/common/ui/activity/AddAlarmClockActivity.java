/*
 * Builds the add-alarm page: a time row that opens a bottom time picker, a repeat row with an
 * on/off switch, and seven day checkboxes from Sunday to Saturday. onChanged writes the
 * selectedDays buffer that initIntentData creates, so it relies on initIntentData having run
 * first. Turning repeat off records which day indexes were checked, clears the boxes and makes
 * later checks revert with a hint. Turning it back on restores the recorded days, or checks all
 * seven when none were recorded. While repeat is on, box changes move repeatCount, and reaching
 * seven opens the switch.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welnetra.common.R;
import com.welnetra.common.adapter.VoiceAdapter;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.dialog.BottomTimeDialog;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

/**
 * 添加闹钟
 */

public class AddAlarmClockActivity extends BaseActivity implements VoiceAdapter.OnVoiceListener,
        CompoundButton.OnCheckedChangeListener, EntryView.SwitchListener, BottomTimeDialog.OnTimeSelectedListener {
    private CommonNavBar navBar;
    /**
     * Starts as 00:00 and after a pick always holds a two-digit HH:MM string.
     */
    private String time = "00:00";
    private boolean repeatSwitchOn;
    /**
     * Count of day boxes checked while repeat is on; reset to zero when repeat is turned off.
     */
    private int repeatCount;
    /**
     * Set when repeat is turned off so user checks are undone; cleared at the start of every
     * switch change.
     */
    private boolean repeatDisabled;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        viewFinder.setOnClickListener(R.id.ev_add_time, this);
        ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setListener(this);
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn,
                getString(R.string.alarm_clock));
        navBar.setOnNavBarClick(navBarPosition -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
        // All seven boxes share this activity as listener, so onCheckedChanged learns only whether
        // a box became checked, not which day it was.
        for (int i = 0; i < dayCheckboxIds.length; i++) {
            ((CheckBox) viewFinder.getView(dayCheckboxIds[i])).setOnCheckedChangeListener(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_alarm_clock;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Order matters: index 0 is Sunday through 6 for Saturday, and these indexes are what
     * selectedDays stores and parses back.
     */
    int[] dayCheckboxIds = {R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday,
            R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday};

    private StringBuilder selectedDays;

    @Override
    protected void initIntentData() {
        super.initIntentData();
        selectedDays = new StringBuilder();
        CameraBean scenario = (CameraBean) getIntent().getSerializableExtra("intent_string");

    }


    @Override
    public void onTimeSelected(String tag, int selectedHour, int selectedMin) {
        // Pads each part to two digits; e.g. hour 7 and minute 5 give 07:05, while 12 and 30 give
        // 12:30.
        time = (selectedHour < 10 ? "0" + selectedHour : "" + selectedHour) + ":"
                + (selectedMin < 10 ? "0" + selectedMin : "" + selectedMin);
        ((EntryView) viewFinder.getView(R.id.ev_add_time)).setRightText(time);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // While repeat is on, each check adds one and each uncheck subtracts one; a count of 7
        // means every day is checked, so the switch is set open.
        if (((EntryView) viewFinder.getView(R.id.ev_add_repeat)).isSwitchOpen()) {
            if (isChecked) {
                repeatCount++;
            } else {
                repeatCount--;
            }
            if (7 == repeatCount) {
                ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);
            } else if (repeatCount == 0 && !repeatSwitchOn) {
                repeatSwitchOn = false;
                ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(false);
            }
        } else {
            // With repeat off and disabled, a box the user checks is unchecked again and a hint is
            // shown.
            if (repeatDisabled) {
                buttonView.setChecked(false);
                showToast(getString(R.string.open_repeat_tips));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ev_add_time) {
            BottomTimeDialog timeDialog = new BottomTimeDialog(this, "0");
            timeDialog.show();
            // The picked time comes back through onTimeSelected.
            timeDialog.setListener(this);
        }
    }

    @Override
    public void onChanged(View view, boolean isOpen) {
        // EntryView leaves its switch as it was until the page sets it; nothing here waits for a reply.
        ((EntryView) view).setSwitchIsOpen(isOpen);
        repeatDisabled = false;
        if (!isOpen) {
            // The record is rebuilt each time repeat goes off; e.g. Monday and Friday checked give
            // "1,5,".
            selectedDays.setLength(0);
            for (int i = 0; i < dayCheckboxIds.length; i++) {
                if (((CheckBox) viewFinder.getView(dayCheckboxIds[i])).isChecked()) {
                    selectedDays.append(i).append(",");
                }
            }
            for (int checkboxId : dayCheckboxIds) {
                ((CheckBox) viewFinder.getView(checkboxId)).setChecked(false);
            }
            repeatCount = 0;
            // Set only after the boxes are cleared, so those programmatic unchecks reach
            // onCheckedChanged while it is still false and are neither reverted nor toasted.
            repeatDisabled = true;
        } else {
            // The switch is already open here, so each setChecked(true) below passes through
            // onCheckedChanged and counts repeatCount up again from zero.
            if (selectedDays.toString().length() == 0) {
                for (int checkboxId : dayCheckboxIds) {
                    ((CheckBox) viewFinder.getView(checkboxId)).setChecked(true);
                }
            } else {
                // split drops the trailing empty piece, so "1,5," yields just "1" and "5", each
                // used as an index into dayCheckboxIds.
                String[] strings = selectedDays.toString().split(",");
                for (String string : strings) {
                    ((CheckBox) viewFinder.getView(dayCheckboxIds[Integer.valueOf(string)])).setChecked(true);
                }
            }
        }

    }

}
