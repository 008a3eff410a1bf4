/*
 * Edits a timed open-lock schedule for one camera device. loadLockSettings fetches the current
 * switch, time range and repeat days and writes them into the entry views and weekday check boxes.
 * The user edits them through the switch listeners, the time dialog and check box taps, and
 * saveSettings reads the views back and sends them with sendLockSchedule. The views are the shared
 * state, together with startTime, repeatCount and repeatText, which the handlers keep in step by
 * hand. The settings panel is measured once after layout and is then shown or hidden by animating
 * its height.
 */
package com.welnetra.common.ui.activity;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.dialog.BottomTimeDialog;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OpenLockActivity extends BaseActivity implements EntryView.SwitchListener, BottomTimeDialog.OnTimeSelectedListener {
    private CameraBean bean;
    private CommonNavBar navBar;
    /**
     * True when the last load returned an empty "switch" value; when saving, it picks SET_LOCK_OTL
     * instead of SET_CHANGE_LOCK_OTL.
     */
    private boolean isSwitchEmpty;
    /**
     * The start time as last picked or loaded. The end-time check in onTimeSelected compares
     * against it, so no end time can be accepted until this is set.
     */
    private String startTime;
    /**
     * Tells onTimeSelected which entry the dialog result belongs to; onClick sets it before
     * opening the dialog.
     */
    private boolean isEditingStart = false;
    /**
     * Comma-terminated indexes of the days that were checked when repeat was last switched off,
     * e.g. "1,5,". They are used to restore those days when repeat is switched back on.
     */
    private StringBuilder repeatText;
    /**
     * Number of checked weekdays, counted by hand because setChecked calls do not go through the
     * click listeners.
     */
    private int repeatCount;
    /**
     * Full height of the settings panel, read after its first layout; it stays 0 until then.
     */
    private int layoutHeight;


    /**
     * The array index is the day number that is sent and received: 0 is Sunday through 6 for
     * Saturday.
     */
    int[] weekdayCheckBoxIds = {
            R.id.cb_sunday,
            R.id.cb_monday,
            R.id.cb_tuesday,
            R.id.cb_wednesday,
            R.id.cb_thursday,
            R.id.cb_friday,
            R.id.cb_saturday
    };

    /**
     * On success, returns RESULT_OK to the caller and closes; otherwise shows the server's message
     * and stays open.
     */
    private void sendLockSchedule(String switchState, List<String> repeatDays, String startTime, String endTime) {
        registerMediaListener();
        String str = CommandBuilder.timeTask(isSwitchEmpty ? "SET_LOCK_OTL" : "SET_CHANGE_LOCK_OTL",
                switchState, repeatDays, startTime, endTime);
        ApiClient.getInstance().uploadDeviceData("OpenLockActivity", bean.getCameraId(), str,
                entity -> ApiClient.getInstance().deliverResult(entity, result -> {
                    stopPlayback();
                    if (result == ApiResult.ResultCode.SUCCESS) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast(result.getMessage());
                    }
                }));
    }

    private void animateHeight(View v, int from, int to) {
        // The view is made visible first so that a panel hidden with GONE takes part in layout
        // while its height grows from 0. Closing leaves it visible at height 0.
        v.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            // Each frame writes the height back through setLayoutParams so that the parent lays
            // the panel out again.
            layoutParams.height = (int) value;
            v.setLayoutParams(layoutParams);
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    private void toggleSettingPanel(boolean isOpen, ViewGroup v, int height) {
        if (isOpen) {
            animateHeight(v, 0, height);
        } else {
            animateHeight(v, height, 0);
        }
    }

    private void saveSettings() {
        String startTimeStr = ((EntryView) viewFinder.getView(R.id.ev_start_time)).getRightText();
        // Rejects a missing start time, including text that still contains the sel_tips prompt.
        if (StringChecks.isEmptyOrNullString(startTimeStr) || startTimeStr.contains(getString(R.string.sel_tips))) {
            showToastRes(R.string.begin_time_tips);
            return;
        }

        String endTimeStr = ((EntryView) viewFinder.getView(R.id.ev_end_time)).getRightText();
        if (StringChecks.isEmptyOrNullString(endTimeStr) || endTimeStr.contains(getString(R.string.sel_tips))) {
            showToastRes(R.string.end_time_tips);
            return;
        }

        List<String> repeatList = new ArrayList<>();
        // Collects the indexes of the checked days as strings, e.g. Monday and Friday checked
        // gives ["1", "5"].
        for (int i = 0; i < weekdayCheckBoxIds.length; i++) {
            CheckBox cb = (CheckBox) viewFinder.getView(weekdayCheckBoxIds[i]);
            if (cb.isChecked()) {
                repeatList.add(String.valueOf(i));
            }
        }

        // "1" when the open-lock switch is on, "0" when it is off.
        String switchState = ((EntryView) viewFinder.getView(R.id.ev_open_lock)).isSwitchOpen() ? "1" : "0";
        // Picked times are "HH:mm", so seconds are added: "08:30" becomes "08:30:00". A value that
        // already has eight characters is left as is.
        if (startTimeStr.length() < 8) {
            startTimeStr += ":00";
        }
        if (endTimeStr.length() < 8) {
            endTimeStr += ":00";
        }
        sendLockSchedule(switchState, repeatList, startTimeStr, endTimeStr);
    }

    private void applySchedule(Map<String, Object> map) {
        // Only the first entry of execute_time is shown.
        List<Map<String, String>> execTimeList = (List<Map<String, String>>) map.get("execute_time");
        if (execTimeList != null && !execTimeList.isEmpty()) {
            Map<String, String> firstExecTime = execTimeList.get(0);
            startTime = firstExecTime.get("start");
            ((EntryView) viewFinder.getView(R.id.ev_start_time)).setRightText(startTime);
            ((EntryView) viewFinder.getView(R.id.ev_end_time)).setRightText(firstExecTime.get("end"));
        }

        List<String> repeatList = (List<String>) map.get("repeat");
        if (repeatList != null && !repeatList.isEmpty()) {
            // Counting restarts from zero because each repeat entry checks exactly one box.
            repeatCount = 0;
            ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);
            for (int i = 0; i < repeatList.size(); i++) {
                String repeatDay = repeatList.get(i);
                // A one-character entry is the index itself. A longer entry has its first
                // character dropped, e.g. "05" gives index 5, Friday.
                if (repeatDay.length() == 1) {
                    ((CheckBox) viewFinder.getView(weekdayCheckBoxIds[Integer.valueOf(repeatDay)])).setChecked(true);
                    repeatCount++;
                } else {
                    ((CheckBox) viewFinder.getView(weekdayCheckBoxIds[Integer.valueOf(repeatDay.substring(1))])).setChecked(true);
                    repeatCount++;
                }
            }
        } else {
            ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(false);
        }
    }

    @Override
    protected void initData() {
        repeatText = new StringBuilder();
        loadLockSettings();
    }

    @Override
    protected void initView() {
        // The device whose id is used by every request on this screen.
        bean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.time_frame_open_lock));
        navBar.setOnNavBarClick(pos -> {
            if (pos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (pos == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                saveSettings();
            }
        });
        LinearLayout ll = ((LinearLayout) viewFinder.getView(R.id.ll_setting));
        // Posted so the height is read after the first layout pass, and only then is the panel
        // hidden. A toggle made before this runs animates to a height of 0.
        ll.post(() -> {
            layoutHeight = ll.getHeight();
            ll.setVisibility(View.GONE);
        });
        ((EntryView) viewFinder.getView(R.id.ev_open_lock)).setListener(this);
        ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setListener(this);
        viewFinder.setOnClickListener(R.id.ev_start_time, this);
        viewFinder.setOnClickListener(R.id.ev_end_time, this);
        ((EntryView) viewFinder.getView(R.id.ev_start_time)).setRightText(getString(R.string.Please_select_start_time));
        ((EntryView) viewFinder.getView(R.id.ev_end_time)).setRightText(getString(R.string.Please_select_end_time));

        // Click listeners are used so that only user taps reach onWeekdayChecked. Programmatic
        // setChecked calls leave repeatCount alone.
        for (int id : weekdayCheckBoxIds) {
            viewFinder.getView(id).setOnClickListener(v -> {
                CheckBox checkBox = (CheckBox) v;
                onWeekdayChecked(checkBox, checkBox.isChecked());
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_lock;
    }

    @Override
    public void onTimeSelected(String tag, int hour, int minute) {
        // Both parts are zero-padded, e.g. 7 and 5 give "07:05".
        String hourStr = hour < 10 ? "0" + hour : hour + "";
        String minuteStr = minute < 10 ? "0" + minute : minute + "";
        String timeStr = hourStr + ":" + minuteStr;
        if (isEditingStart) {
            // A start time must be strictly earlier than an end time already chosen.
            String endTimeStr = ((EntryView) viewFinder.getView(R.id.ev_end_time)).getRightText();
            // The end time counts as chosen only if it is neither empty nor one of the prompt
            // texts. The start must then be strictly earlier, so a start of 22:00 against an end
            // of 06:00 is refused.
            if (!StringChecks.isEmptyOrNullString(endTimeStr)
                    && !endTimeStr.equals(getString(R.string.Please_select_end_time))
                    && !endTimeStr.contains(getString(R.string.sel_tips))
                    && DateUtils.toTimeMillis(timeStr, "HH:mm") >= DateUtils.toTimeMillis(endTimeStr, "HH:mm")) {
                showToast(getString(R.string.plan_time_tips));
            } else {
                startTime = timeStr;
                ((EntryView) viewFinder.getView(R.id.ev_start_time)).setRightText(timeStr);
            }
        } else {
            // An end time needs a start time first and must be strictly later; equal times are
            // refused too.
            if (StringChecks.isEmptyOrNullString(startTime)) {
                showToast(getString(R.string.plan_sel_start_time_tips));
            } else if (DateUtils.toTimeMillis(startTime, "HH:mm") < DateUtils.toTimeMillis(timeStr, "HH:mm")) {
                ((EntryView) viewFinder.getView(R.id.ev_end_time)).setRightText(timeStr);
            } else {
                showToast(getString(R.string.plan_time_tips));
            }
        }
    }

    public void loadLockSettings() {
        registerMediaListener();
        // Asks the device for its current open-lock settings.
        ApiClient.getInstance().setDeviceData("OpenLockActivity", bean.getCameraId(), CommandBuilder.actionJson("GET_LOCK_OTL"),
                entity -> ApiClient.getInstance().deliverResult(entity, result -> {
                    stopPlayback();
                    if (result == ApiResult.ResultCode.SUCCESS) {
                        String switchStatus = MapUtils.getString(entity.getResultMap(), "switch");
                        // An empty switch value is taken to mean no schedule is stored yet, and
                        // this decides which command saving uses.
                        isSwitchEmpty = TextUtils.isEmpty(switchStatus);
                        ((EntryView) viewFinder.getView(R.id.ev_open_lock)).setSwitchIsOpen("1".equals(switchStatus));
                        // Opens the panel or keeps it closed to match the stored switch, using the
                        // layoutHeight captured by the post in initView.
                        toggleSettingPanel("1".equals(switchStatus), (ViewGroup) viewFinder.getView(R.id.ll_setting), layoutHeight);
                        applySchedule(MapUtils.getMap(entity.getResultMap(), "data"));
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ev_start_time) {
            isEditingStart = true;
            // Both entries use the same dialog; isEditingStart, set just before, routes the picked
            // time to the right entry.
            BottomTimeDialog dialog = new BottomTimeDialog(this, "0");
            dialog.show();
            dialog.setListener(this);
        } else if (id == R.id.ev_end_time) {
            isEditingStart = false;
            BottomTimeDialog dialog = new BottomTimeDialog(this, "0");
            dialog.show();
            dialog.setListener(this);
        }
    }

    public void onWeekdayChecked(CompoundButton buttonView, boolean isChecked) {
        // Day boxes only change while repeat is on; otherwise the tap is undone and a hint is
        // shown.
        if (((EntryView) viewFinder.getView(R.id.ev_add_repeat)).isSwitchOpen()) {
            if (isChecked) {
                repeatCount++;
            } else {
                repeatCount--;
            }

            // Reaching all seven days keeps repeat on, and unchecking the last day turns it off.
            if (7 == repeatCount) {
                ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);
            } else if (repeatCount == 0) {
                ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(false);
            }
        } else {
            buttonView.setChecked(false);
            showToast(getString(R.string.open_repeat_tips));
        }
    }

    @Override
    public void onChanged(View v, boolean isChecked) {
        if (v.getId() == R.id.ev_open_lock) {
            ((EntryView) viewFinder.getView(R.id.ev_open_lock)).setSwitchIsOpen(isChecked);
            // The lock switch only shows or hides the panel; nothing is sent until the user saves.
            toggleSettingPanel(isChecked, (ViewGroup) viewFinder.getView(R.id.ll_setting), layoutHeight);
        } else if (v.getId() == R.id.ev_add_repeat) {
            EntryView entryView = (EntryView) v;
            entryView.setSwitchIsOpen(isChecked);
            if (!isChecked) {
                // Turning repeat off zeroes the count. Below, Monday and Friday checked would be
                // saved as "1,5," before every box is cleared.
                repeatCount = 0;
                // remember the checked days so they can be restored when repeat is switched back on
                repeatText.setLength(0);
                for (int i = 0; i < weekdayCheckBoxIds.length; i++) {
                    CheckBox cb = (CheckBox) viewFinder.getView(weekdayCheckBoxIds[i]);
                    if (cb.isChecked()) {
                        repeatText.append(i);
                        repeatText.append(",");
                    }
                }
                for (int id : weekdayCheckBoxIds) {
                    CheckBox cb = (CheckBox) viewFinder.getView(id);
                    cb.setChecked(false);
                }
            } else {
                // Turning repeat on sets repeatCount to 7 and then either restores the saved days
                // or, when nothing was saved, checks all seven.
                repeatCount = 7;
                if (repeatText.toString().length() == 0) {
                    for (int id : weekdayCheckBoxIds) {
                        CheckBox cb = (CheckBox) viewFinder.getView(id);
                        cb.setChecked(true);
                    }
                } else {
                    // split drops the trailing empty piece, so "1,5," yields ["1", "5"].
                    String[] repeatArray = repeatText.toString().split(",");
                    for (int i = 0; i < repeatArray.length; i++) {
                        CheckBox cb = (CheckBox) viewFinder.getView(weekdayCheckBoxIds[Integer.valueOf(repeatArray[i])]);
                        cb.setChecked(true);
                    }
                }
            }
        }
    }
}
