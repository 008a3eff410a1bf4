/*
 * Shows and edits a camera's human detection settings: a master switch, plus entries for message
 * push mode, auto alarm, power saving and, for doorbells only, response sensitivity. The camera,
 * the starting switch value and the push mode come from the launching intent. Power saving and
 * alarm state are fetched from the device in initData, and sensitivity and switch state on every
 * onResume. Each entry opens a sub-page with its own request code, and onActivityResult writes the
 * returned value into the shared fields and entry labels. Toggling the switch writes pri_switch to
 * the device and expands or collapses the animated layout when the write succeeds.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.AnimatorLinearLayout;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

/**
 * @描述 人体检测开关页
 */
public class HumanBodyNotifyActivity extends BaseActivity implements EntryView.SwitchListener {
    private CommonNavBar navBar;
    /**
     * Camera read from the intent extra "intent_bean". Every device request and every sub-page
     * launch uses it. initViews reads its device type, so parseIntent must have set it before
     * then.
     */
    private CameraBean cameraBean;
    /**
     * Starting switch value from "PRI_SWITCH"; any non-zero value shows the switch as open.
     */
    private int moveDetectSwitch;
    private int powerStatus;
    /**
     * Alarm URL from the device or from the alarm sub-page. Null or empty makes the alarm entry
     * read closed, and only a non-empty value is passed on when that sub-page opens.
     */
    private String alarmUrl;
    private AnimatorLinearLayout animatorLayout;
    /**
     * Push mode: 1 is move, 2 is stay and 3 is long stay; any other value shows no notification.
     */
    private int pushType;
    /**
     * Sensitivity level from 1 to 3. It stays at 1 until the device reports move_sensitive, and it
     * is also the fallback when the sensitivity page returns no value.
     */
    private int sensitivity = 1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_human_body_notify;
    }

    @Override
    protected void initViews() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back,null, getString(R.string.rip_detection));
        navBar.setOnNavBarClick(navPosition -> {
            if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        animatorLayout = viewFinder.getView(R.id.animator_layout);
        animatorLayout.setAutoAnimator(false);
        // Shown as open until initData posts the value taken from the intent.
        viewFinder.<EntryView>getView(R.id.ev_move_detection).setSwitchIsOpen(true);
        viewFinder.<EntryView>getView(R.id.ev_move_detection).setListener(this);
        viewFinder.setClickListener(R.id.ev_msg_notify, this);
        viewFinder.setClickListener(R.id.ev_auto_alarm_notify, this);
        viewFinder.setClickListener(R.id.ev_ele_notify, this);
        // Only doorbells get the sensitivity entry and its click listener, so other devices never
        // open the sensitivity page.
        if (DeviceType.isDoorbell(cameraBean.getDeviceType())) {
            viewFinder.setVisible(R.id.ev_set_sensitivity, true);
            viewFinder.setClickListener(R.id.ev_set_sensitivity, this);
        }
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void parseIntent() {
        super.parseIntent();
        cameraBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        moveDetectSwitch = getIntent().getIntExtra("PRI_SWITCH",0);
        pushType = getIntent().getIntExtra("PRI_PUSH",0);
    }

    @Override
    protected void initData() {
        // Posted to the layout's message queue, so the switch state is applied after the current
        // setup finishes rather than inline.
        animatorLayout.post(new Runnable() {
            @Override
            public void run() {
                viewFinder.<EntryView>getView(R.id.ev_move_detection).setSwitchIsOpen(moveDetectSwitch!=0);
            }
        });
        // Maps pushType to its label. For example, pushType 2 shows stay_notify, and pushType 0
        // falls through to not_notify.
        viewFinder.<EntryView>getView(R.id.ev_msg_notify).setRightText(3 == pushType ? getString(R.string.long_time_stay_notify) :
                2 == pushType ? getString(R.string.stay_notify) :
                        1 == pushType ? getString(R.string.move_notify_lay) :
                                getString(R.string.not_notify));
        loadPowerSettings();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are applied; a cancelled sub-page leaves fields
        // and labels as they were. Request codes 1 to 4 match the launches in onClick.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1 && null != data) {
                pushType = data.getIntExtra("MOVE_SELECTED",0);
                // Same pushType-to-label mapping as in initData.
                viewFinder.<EntryView>getView(R.id.ev_msg_notify).setRightText(3 == pushType ? getString(R.string.long_time_stay_notify) :
                        2 == pushType ? getString(R.string.stay_notify) :
                                1 == pushType ? getString(R.string.move_notify_lay) :
                                        getString(R.string.not_notify));
            } else if (requestCode == 2 && null != data) {
                alarmUrl = data.getStringExtra("ALARM_URL");
                // An empty or missing URL marks the alarm as closed.
                if (StringChecks.isEmptyOrNullString(alarmUrl)) {
                    viewFinder.<EntryView>getView(R.id.ev_auto_alarm_notify).setRightText(getString(R.string.switch_close));
                } else {
                    viewFinder.<EntryView>getView(R.id.ev_auto_alarm_notify).setRightText(getString(R.string.is_open));
                }
            } else if (requestCode == 3 && null != data) {
                powerStatus = data.getIntExtra("POWER_STATUS",0);
                // Only 1 counts as on; any other value reads closed.
                viewFinder.<EntryView>getView(R.id.ev_ele_notify).setRightText(1 == powerStatus ? getString(R.string.is_open) : getString(R.string.switch_close));
            }else if (requestCode == 4 && null != data) {
                // Keeps the previous level if the extra is absent. The label isn't changed here;
                // onResume, which runs after this, reloads move_sensitive from the device and sets
                // the label.
                sensitivity = data.getIntExtra("SENSITIVITYSTATUS",sensitivity);
            }
        }
    }

    /**
     * 返回键消息处理
     */
    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with no data, the same as the nav bar back button.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ev_msg_notify) {
            // Each launch passes the current value so the sub-page starts from it, and uses the
            // request code that onActivityResult checks.
            Intent intent = new Intent(this, MoveDetectActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            intent.putExtra("PRI_PUSH",pushType);
            startActivityForResult(intent, 1);
        } else if (viewId == R.id.ev_auto_alarm_notify) {
            Intent intent = new Intent(this, AutoAlarmActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            if (!StringChecks.isEmptyOrNullString(alarmUrl)) {
                intent.putExtra("ALARM_URL", alarmUrl);
            }
            startActivityForResult(intent, 2);
        } else if (viewId == R.id.ev_ele_notify) {
            Intent intent = new Intent(this, PowerModeActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            intent.putExtra("POWER_STATUS",powerStatus);
            startActivityForResult(intent, 3);
        } else if (viewId == R.id.ev_set_sensitivity) {
            Intent intent = new Intent(this, SelResponseRateActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            intent.putExtra("SENSITIVITYSTATUS",sensitivity);
            startActivityForResult(intent, 4);
        }
    }

    private void loadPowerSettings() {
        // Reads both fields in one request; the get command is sent through setDeviceData.
        String getCmd = CommandBuilder.getSimpleField("power_save, stay_voice");
        ApiClient.getInstance().setDeviceData("HumanBodyNotifyActivity", cameraBean.getCameraId(), getCmd, entity -> {
            ApiClient.getInstance().handleResult(entity, code -> {
                if (code == ApiResult.ResultCode.SUCCESS) {
                    String powerStatusStr=MapUtils.getValue(entity.getResultMap(), "power_save");
                    // power_save is applied only when present, and it must parse as an integer.
                    if(!StringChecks.isEmptyOrNullString(powerStatusStr)){
                        powerStatus=Integer.valueOf(powerStatusStr);
                        viewFinder.<EntryView>getView(R.id.ev_ele_notify).setRightText(1 == powerStatus ? getString(R.string.is_open) : getString(R.string.switch_close));
                    }
                    // stay_voice overwrites alarmUrl even when the field is absent, so a missing
                    // field turns the label to closed.
                    alarmUrl = MapUtils.getValue(entity.getResultMap(), "stay_voice");
                    if (StringChecks.isEmptyOrNullString(alarmUrl)) {
                        viewFinder.<EntryView>getView(R.id.ev_auto_alarm_notify).setRightText(getString(R.string.switch_close));
                    } else {
                        viewFinder.<EntryView>getView(R.id.ev_auto_alarm_notify).setRightText(getString(R.string.is_open));
                    }
                } else {
                    // On failure only a toast is shown, and the fields keep their current values.
                    showToast(code.getMessage());
                }
            });
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including on return from a sub-page, so the sensitivity label
        // follows the device.
        loadDetectionSettings("move_sensitive");
    }

    private void loadDetectionSettings(String str) {
        String getCmd = CommandBuilder.getSimpleField(str);
        ApiClient.getInstance().setDeviceData("HumanBodyNotifyActivity", cameraBean.getCameraId(), getCmd, entity -> {
            ApiClient.getInstance().handleResult(entity, code -> {
                if (code == ApiResult.ResultCode.SUCCESS) {
                    // pri_switch is applied only if the response includes it. A value of 1 opens
                    // the switch and any other number closes it.
                    String s =MapUtils.getValue(entity.getResultMap(), "pri_switch");
                    if(!StringChecks.isEmptyOrNullString(s)) {
                        viewFinder.<EntryView>getView(R.id.tv_detection_notify).setSwitchIsOpen(1 == Integer.valueOf(s));
                    }
                    String move_sensitive = MapUtils.getValue(entity.getResultMap(), "move_sensitive");
                    // Values "1", "2" and "3" map to low, middle and high. Any other value, or
                    // none, leaves both sensitivity and the label unchanged.
                    if ("1".equals(move_sensitive)) {
                        viewFinder.<EntryView>getView(R.id.ev_set_sensitivity).setRightText(getString(R.string.low_response_rate));
                        sensitivity = 1;
                    } else if ("2".equals(move_sensitive)) {
                        sensitivity = 2;
                        viewFinder.<EntryView>getView(R.id.ev_set_sensitivity).setRightText(getString(R.string.middle_response_rate));
                    } else if ("3".equals(move_sensitive)) {
                        sensitivity = 3;
                        viewFinder.<EntryView>getView(R.id.ev_set_sensitivity).setRightText(getString(R.string.high_response_rate));
                    }
                } else {
                    showToast(code.getMessage());
                }
            });
        });
    }

    @Override
    public void onChanged(View v, boolean isOpen) {
        // Open writes 2 and closed writes 0. Since 2 is non-zero, it also counts as open when
        // passed back as PRI_SWITCH.
        saveSwitchSetting(v, "pri_switch", isOpen ? 2 : 0);
    }

    private void saveSwitchSetting(final View v, final String setStr, final int targetValue) {
        // Paired with stopPlayback in the response callback, which runs before the result is
        // checked.
        registerMediaListener();
        String setCmd = CommandBuilder.setSimpleField(setStr, targetValue);
        ApiClient.getInstance().uploadDeviceData("HumanBodyNotifyActivity", cameraBean.getCameraId(), setCmd, entity -> {
            stopPlayback();
            ApiClient.getInstance().handleResult(entity, code -> {
                // The switch and the expanded state follow targetValue only on success; on failure
                // only a toast is shown.
                if (code == ApiResult.ResultCode.SUCCESS) {
                    ((EntryView)v).setSwitchIsOpen(2 == targetValue);
                    animatorLayout.setExpanded(2 == targetValue);
                } else {
                    showToast(code.getMessage());
                }
            });
        });
    }

}
