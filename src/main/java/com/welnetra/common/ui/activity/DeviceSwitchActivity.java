/*
 * Shows one on/off device setting, chosen by the intent's entry type, and sends each change to the
 * server before updating the screen. initView reads the camera, the current state and the alarm
 * sound URL from the intent. It then sets up labels for either the not-at-home push setting or the
 * automatic alarm; in the alarm case it also builds a bottom sheet for picking the alarm sound.
 * Toggling the switch goes through onChanged to updateSwitchState, and picking a sound goes
 * through onClick to setAlarmUrl. Both send one device attribute and change the shown state only
 * when the server reports success.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.ApiResult;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.dialog.BottomSheetSlideDialog;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

/**
 * 设备设置 开关
 */
public class DeviceSwitchActivity extends BaseActivity implements EntryView.SwitchListener {


    private EntryView lockSwitch;
    private boolean isOpen;
    /**
     * Expected to be "NOT_AT_HOME" or "AUTO_ALARM"; any other value leaves the layout's default
     * texts, and onChanged then sends nothing.
     */
    private String entryType;
    private CameraBean deviceBean;
    private CommonNavBar navBar;
    private BottomSheetSlideDialog sheetDialog;
    /**
     * Current alarm sound URL. Only the dog-voice URL selects the dog voice label; any other
     * value, including null, shows the alarm music label.
     */
    private String alarmUrl;


    @Override
    protected void initParams() {


    }

    @Override
    protected void initView() {
        deviceBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        isOpen = getIntent().getBooleanExtra("IS_OPEN", false);
        alarmUrl = getIntent().getStringExtra("ALARM_URL");
        entryType = getIntent().getStringExtra("intent_string");

        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        // The nav back button and onBackPressed both set RESULT_OK, so the caller gets the same
        // result however the screen is left.
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                setResult(RESULT_OK);
                finish();
            }
        });
        lockSwitch = (EntryView) viewFinder.getView(R.id.ev_lock_switch);
        lockSwitch.setListener(this);
        ((EntryView) viewFinder.getView(R.id.ev_lock_switch)).setSwitchIsOpen(isOpen);
        if ("NOT_AT_HOME".equals(entryType)) {
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.not_at_home));
            lockSwitch.setLeftText(getString(R.string.not_at_home));
            viewFinder.setText(R.id.tv_switch_tips, getString(R.string.not_at_home_tips));
        } else if ("AUTO_ALARM".equals(entryType)) {
            // The sound row is visible only while the alarm is on, and updateSwitchState keeps it
            // in step after each successful toggle.
            viewFinder.setVisible(R.id.auto_alarm_voice, isOpen);
            ((EntryView) viewFinder.getView(R.id.auto_alarm_voice)).setRightText(getString("http://api-iot.devicecloud.example/voices/dog.mp3".equals(alarmUrl) ? R.string.dog_voice : R.string.alarm_music));
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.auto_alarm));
            lockSwitch.setLeftText(getString(R.string.auto_alarm));
            lockSwitch.setDividerVisible(true);
            viewFinder.setOnClickListener(R.id.auto_alarm_voice, this);
            viewFinder.setText(R.id.tv_switch_tips, getString(R.string.auto_alarm_tips));
            // The sheet is built only in this branch, so sheetDialog stays null for the
            // not-at-home type; the sound row click that opens it is also wired only here.
            showSheetDialog();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_switch;
    }


    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.auto_alarm_voice) {
            sheetDialog.show();
        } else if (viewId == R.id.tv_item_1) {
            setAlarmUrl("alarm_url", "http://api-iot.devicecloud.example/voices/alarm.mp3");
            sheetDialog.dismiss();
        } else if (viewId == R.id.tv_item_2) {
            setAlarmUrl("alarm_url", "http://api-iot.devicecloud.example/voices/dog.mp3");
            sheetDialog.dismiss();
        }
    }

    @Override
    public void onChanged(View view, boolean isOpen) {
        if ("NOT_AT_HOME".equals(entryType)) {
            updateSwitchState(view, "leave_push", isOpen ? 1 : 0);
        } else if ("AUTO_ALARM".equals(entryType)) {
            updateSwitchState(view, "alarm_auto", isOpen ? 1 : 0);
        }
    }


    private void showSheetDialog() {
        // Height is a third of the screen height, and the width is set to the same value; for
        // example, a 1920-pixel screen gives a 640 by 640 dialog.
        int height = ScreenUtils.getScreenHeight(this) / 3 * 1;
        int width = height;
        sheetDialog = new BottomSheetSlideDialog(this, width, height);
        sheetDialog.setContentView(R.layout.sheet_dialog_base_layout);
        sheetDialog.setContainerColor(R.id.root_view, R.color.transparent);
        // Both items route to onClick, which stores the alarm sound URL or the dog voice URL and
        // dismisses the sheet; cancel only dismisses.
        sheetDialog.findViewById(R.id.tv_item_1).setOnClickListener(this);
        sheetDialog.findViewById(R.id.tv_item_2).setOnClickListener(this);
        sheetDialog.findViewById(R.id.tv_cancel).setOnClickListener(view -> sheetDialog.dismiss());
    }

    /**
     * 方法 请求网络数据
     */
    private void updateSwitchState(View view, String key, int status) {
        // registerMediaListener is paired with stopPlayback at the start of the callback, which
        // runs for success and failure alike.
        registerMediaListener();
        ApiClient.getInstance().setDeviceAttribute("DeviceSwitchActivity", deviceBean.getCameraId(),
                key,
                String.valueOf(status), result -> ApiClient.getInstance().handleResult(result, resultCode -> {
                    stopPlayback();
                    // The switch is set to the requested state only after the server accepts it;
                    // on failure only the server's message is shown. Only the alarm key also
                    // toggles the sound row.
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        ((EntryView) view).setSwitchIsOpen(1 == status);
                        if ("alarm_auto".equals(key))
                            viewFinder.setVisible(R.id.auto_alarm_voice, 1 == status);
                    } else {
                        showToast(resultCode.getMessage());
                    }
                }));
    }

    /**
     * 方法 请求网络数据
     */
    private void setAlarmUrl(String key, String value) {
        registerMediaListener();
        ApiClient.getInstance().setDeviceAttribute("DeviceSwitchActivity", deviceBean.getCameraId(),
                key,
                value, result -> ApiClient.getInstance().handleResult(result, resultCode -> {
                    stopPlayback();
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        // alarmUrl and the row label change only after the server accepts the new
                        // URL, so a failed request leaves the previous choice on screen.
                        alarmUrl = value;
                        ((EntryView) viewFinder.getView(R.id.auto_alarm_voice)).setRightText(getString("http://api-iot.devicecloud.example/voices/dog.mp3".equals(value) ? R.string.dog_voice : R.string.alarm_music));
                    } else {
                        showToast(resultCode.getMessage());
                    }
                }));
    }
}
