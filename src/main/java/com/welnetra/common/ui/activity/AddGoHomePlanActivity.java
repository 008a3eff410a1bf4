/*
 * Screen for creating or editing a plan made of a family member, a start and end time of day, and
 * a set of weekdays. A non-empty "ITEM" map in the launching intent selects edit mode: initData
 * fills the form from it and submitPlan sends updateSchedule with the plan id. Otherwise
 * loadMemberInfo preselects the device's first member and submitPlan sends updateLockPlan for the
 * child device id, or the camera id when that is empty. The selectingStart flag tells the shared
 * time callback which field to fill. repeatCount and cycleBuilder tie the repeat switch to the
 * weekday checkboxes.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.VoiceAdapter;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.dialog.BottomTimeDialog;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddGoHomePlanActivity extends BaseActivity implements VoiceAdapter.OnVoiceListener, EntryView.SwitchListener,
        BottomTimeDialog.OnTimeSelectedListener {
    private CommonNavBar navBar;
    private CameraBean device;
    private String sensorId;
    private String beginTime;
    /**
     * Running count of ticked weekdays, kept while the repeat switch is open; it starts at 7 to
     * match the switch being opened in initView, and onWeekCheckedChanged flips the switch when it
     * reaches 0 or 7.
     */
    private int repeatCount = 7;
    /**
     * Set by onClick just before a time dialog opens, because both dialogs share one callback and
     * the same "0" tag.
     */
    private boolean selectingStart = false;

    /**
     * Plan passed in for editing; null or empty means a new plan is being added.
     */
    private Map planItem;
    /**
     * Weekday indices saved as "i," pairs when the repeat switch is turned off, so turning it back
     * on restores them.
     */
    private StringBuilder cycleBuilder;
    /**
     * Chosen member id; 0 means none, which submitPlan rejects.
     */
    private int userId;

    /**
     * Array position is the weekday number sent and parsed in cycle strings: Sunday is 0 and
     * Saturday is 6.
     */
    int[] weekCheckBoxIds = new int[]{R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday,
            R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_go_home_plan;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initParams() {
        super.initParams();
        cycleBuilder = new StringBuilder();
        device = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        sensorId = getIntent().getStringExtra("intent_sensor_id");
        planItem = (Map) getIntent().getSerializableExtra("ITEM");
    }

    /*************
     * 选择时间
     **************************/
    @Override
    public void onTimeSelected(String tag, int hour, int minute) {
        // Zero-pads both parts, e.g. hour 9 and minute 5 give "09:05", so the text parses with the
        // "HH:mm" pattern.
        String hh = hour < 10 ? "0" + hour : hour + "";
        String mm = minute < 10 ? "0" + minute : minute + "";
        String time = hh + ":" + mm;
        if (selectingStart) {
            beginTime = time; // ✅ 缓存起始时间
            ((EntryView) viewFinder.getView(R.id.ev_start_time)).setRightText(time);
            // A chosen end time that is no longer later than the new start is cleared.
            EntryView endView = (EntryView) viewFinder.getView(R.id.ev_end_time);
            String endTime = endView.getRightText();
            // Only a real time is compared; empty text, the sel_tips text or the end placeholder
            // are skipped. E.g. new start 18:00 against end 17:30 clears the end.
            if (!StringChecks.isEmptyOrNullString(endTime) && !endTime.contains(getString(R.string.sel_tips))
                    && !endTime.equals(getString(R.string.Please_select_end_time))
                    && DateUtils.parseTime(time, "HH:mm") >= DateUtils.parseTime(endTime, "HH:mm")) {
                endView.setRightText(getString(R.string.Please_select_end_time));
                showToast(getString(R.string.plan_time_tips));
            }
        } else {
            // An end time needs a start to compare with, and it is accepted only when strictly
            // later; equal times are refused.
            if (StringChecks.isEmptyOrNullString(beginTime)) {
                showToast(getString(R.string.plan_sel_start_time_tips));
            } else if (DateUtils.parseTime(beginTime, "HH:mm") < DateUtils.parseTime(time, "HH:mm")) {
                ((EntryView) viewFinder.getView(R.id.ev_end_time)).setRightText(time);
            } else {
                showToast(getString(R.string.plan_time_tips));
            }
        }
    }

    private void addPlan(String sensorId, int memberId, String begin, String end, List<String> cycle) {
        registerMediaListener();
        // On success the caller gets RESULT_OK and the screen closes; any other result code keeps
        // the form open and shows its message.
        ApiClient.getInstance().updateLockPlan("AddAlarmClockActivity", sensorId, memberId, begin, end, cycle, entity -> {
            ApiClient.getInstance().deliverResult(entity, (resultCode) -> {
                stopPlayback();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    private void updatePlan(String planId, int memberId, String startTime, String endTime, List<String> weekDays) {
        registerMediaListener();
        ApiClient.getInstance().updateSchedule("AddAlarmClockActivity", planId, memberId, startTime, endTime, weekDays, entity -> {
            ApiClient.getInstance().deliverResult(entity, (resultCode) -> {
                stopPlayback();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the member picker started from onClick; its USER_ID defaults to 0 when
        // absent, which leaves no member selected.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 100 && data != null){
            userId = data.getIntExtra("USER_ID", 0);
            ((EntryView) viewFinder.getView(R.id.ev_members)).setRightText(data.getStringExtra("NICK_NAME"));
        }
    }

    private void submitPlan() {
        // Checks run in order member, start, end, and stop at the first failure, so only one toast
        // shows.
        if (this.userId == 0) {
            showToastRes(R.string.sel_user_tips);
            return;
        }
        String startTime = ((EntryView) viewFinder.getView(R.id.ev_start_time)).getRightText();
        if (StringChecks.isEmptyOrNullString(startTime) || startTime.contains(getString(R.string.sel_tips))) {
            showToastRes(R.string.begin_time_tips);
            return;
        }
        String endTime = ((EntryView) viewFinder.getView(R.id.ev_end_time)).getRightText();
        if (StringChecks.isEmptyOrNullString(endTime) || endTime.contains(getString(R.string.sel_tips))) {
            showToastRes(R.string.end_time_tips);
            return;
        }
        List<String> cycle = new ArrayList<>();
        // Ticked boxes become their array index as text, e.g. Monday and Friday give ["1", "5"];
        // an empty list is sent when none are ticked.
        for (int i = 0; i < weekCheckBoxIds.length; i++) {
            CheckBox checkBox = (CheckBox) viewFinder.getView(weekCheckBoxIds[i]);
            if (checkBox.isChecked()) {
                cycle.add(String.valueOf(i));
            }
        }
        if (planItem != null && !planItem.isEmpty()) {
            ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).isSwitchOpen();
            updatePlan(String.valueOf(planItem.get("id")), this.userId, startTime, endTime, cycle);
        } else {
            // A child device id takes precedence over the camera id as the target of a new plan.
            addPlan(TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(),
                    this.userId, startTime, endTime, cycle);
        }

    }

    @Override
    protected void initData() {
        if (planItem != null && !planItem.isEmpty()){
            // Edit mode reads the keys lock_user_id, begin, nickname, end and cycle from the plan
            // map; beginTime is seeded so a new end time can be checked against the saved start.
            this.userId = (int)planItem.get("lock_user_id");
            this.beginTime = (String) planItem.get("begin");
            ((EntryView) viewFinder.getView(R.id.ev_members)).setRightText((String) planItem.get("nickname"));
            ((EntryView) viewFinder.getView(R.id.ev_start_time)).setRightText((String) planItem.get("begin"));
            ((EntryView) viewFinder.getView(R.id.ev_end_time)).setRightText((String) planItem.get("end"));

            // All boxes are cleared first so only the saved weekdays end up ticked; setChecked
            // does not fire the click listeners, so repeatCount is not touched here.
            for (int week : weekCheckBoxIds) {
                ((CheckBox)viewFinder.getView(week)).setChecked(false);
            }
            String cycle = (String) planItem.get("cycle");
            // A two-character cycle such as "[]" holds no weekdays, so the switch is closed and
            // parsing is skipped.
            if (StringChecks.isEmptyOrNullString(cycle) || cycle.length() == 2) {
                ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(false);
                return;
            } else {
                this.repeatCount = 0;
                ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);
            }
            // Drops the enclosing brackets: "[1, 3, 5]" becomes "1, 3, 5", splits to "1", " 3", "
            // 5", ticks Monday, Wednesday and Friday, and leaves repeatCount at 3.
            cycle = cycle.substring(1, cycle.length() -1);
            String[] times = cycle.split(",");
            for (String week: times) {
                if (week.length() == 1) {
                    if (0 < weekCheckBoxIds.length) {
                        ((CheckBox)viewFinder.getView(weekCheckBoxIds[Integer.valueOf(week)])).setChecked(true);
                        repeatCount++;
                    }
                } else if (1 < week.length()) {
                    // entries after the first carry a leading space
                    if (0 < weekCheckBoxIds.length) {
                        ((CheckBox)viewFinder.getView(weekCheckBoxIds[Integer.valueOf(week.substring(1))])).setChecked(true);
                        repeatCount++;
                    }
                }
            }

        } else {
            loadMemberInfo();
        }
    }

    /**
     * For a new plan, preselects the first member in the "data" list of the device query; with an
     * empty list userId stays 0 and the user must pick one.
     */
    private void loadMemberInfo() {
        registerMediaListener();
        ApiClient.getInstance().queryDeviceByRef("AddAlarmClockActivity", TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(), entity -> {
            ApiClient.getInstance().deliverResult(entity, (resultCode) -> {
                stopPlayback();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    List<Map<String, Object>> ds = MapUtils.getList(entity.getResultMap(), "data");
                    if (ds != null && !ds.isEmpty()) {
                        this.userId = (int) ds.get(0).get("id");
                        ((EntryView) viewFinder.getView(R.id.ev_members)).setRightText((String) ds.get(0).get("nickname"));
                    }
                }
            });
        });
    }

    @Override
    protected void initView() {
        ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setListener(this);
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.add_go_home_tips));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT){
                submitPlan();
            }
        });

        viewFinder.setOnClickListener(R.id.ev_members, this);
        viewFinder.setOnClickListener(R.id.ev_start_time, this);
        viewFinder.setOnClickListener(R.id.ev_end_time, this);

        ((EntryView) viewFinder.getView(R.id.ev_start_time)).setRightText(getString(R.string.Please_select_start_time));
        ((EntryView) viewFinder.getView(R.id.ev_end_time)).setRightText(getString(R.string.Please_select_end_time));
        ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);

        for (int week : weekCheckBoxIds) {
            // Click listeners, not checked-change listeners, are used so that only user taps reach
            // onWeekCheckedChanged, while programmatic setChecked calls leave repeatCount alone.
            viewFinder.getView(week).setOnClickListener(view -> {
                CheckBox checkBox = (CheckBox) view;
                onWeekCheckedChanged(checkBox, checkBox.isChecked());
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ev_members) {
            Intent intent = new Intent(this, FamilyMemberActivity.class);
            intent.putExtra("intent_bean", device);
            intent.putExtra("IS_SELECT", true);
            // Passes the current member so the picker can mark it; the result returns through
            // onActivityResult with request code 100.
            intent.putExtra("LOCK_USER_ID", userId);
            if (!StringChecks.isEmptyOrNullString(sensorId)) intent.putExtra("intent_sensor_id", this.sensorId);
            startActivityForResult(intent, 100);
        } else if (id == R.id.ev_start_time) {
            selectingStart = true;
            BottomTimeDialog startDialog = new BottomTimeDialog(this, "0");
            startDialog.show();
            startDialog.setListener(this);
        } else if (id == R.id.ev_end_time) {
            selectingStart = false;
            BottomTimeDialog endDialog = new BottomTimeDialog(this, "0");
            endDialog.show();
            endDialog.setListener(this);
        }

    }

    public void onWeekCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With the switch open, each tap moves repeatCount; e.g. unticking all seven days one by
        // one reaches 0 and closes the switch.
        if (((EntryView) viewFinder.getView(R.id.ev_add_repeat)).isSwitchOpen()) {
            if (isChecked) {
                repeatCount++;
            } else {
                repeatCount--;
            }
            if (7 == repeatCount) {
                ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);
            } else if (repeatCount == 0) {
                ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(false);
            }
        } else {
            // With the switch closed a tick is undone at once, so weekdays can only be chosen
            // after repeat is turned on.
            buttonView.setChecked(false);
            showToast(getString(R.string.open_repeat_tips));
        }
    }


    @Override
    public void onChanged(View view, boolean isOn) {
        ((EntryView) view).setSwitchIsOpen(isOn);
        if (isOn) {
            repeatCount = 7;
            // Turning the switch on restores the days saved by the last switch-off, or ticks all
            // seven when none were saved. Splitting "1,5," yields "1" and "5", because
            // String.split drops trailing empty strings.
            if (cycleBuilder.toString().length() == 0) {
                for (int week : weekCheckBoxIds) {
                    ((CheckBox)viewFinder.getView(week)).setChecked(true);
                }
            } else {
                String[] times = cycleBuilder.toString().split(",");
                for (String time: times) {
                    ((CheckBox)viewFinder.getView(weekCheckBoxIds[Integer.valueOf(time)])).setChecked(true);
                }
            }
        } else {
            // Turning it off records the ticked days into cycleBuilder first, e.g. Monday and
            // Friday as "1,5,", then unticks every box.
            repeatCount = 0;
            cycleBuilder.setLength(0);
            for (int i = 0; i < weekCheckBoxIds.length; i++) {
                CheckBox checkBox = (CheckBox) viewFinder.getView(weekCheckBoxIds[i]);
                if (checkBox.isChecked()) {
                    cycleBuilder.append(i);
                    cycleBuilder.append(",");
                }
            }
            for (int week : weekCheckBoxIds) {
                ((CheckBox)viewFinder.getView(week)).setChecked(false);
            }
        }
    }
}
