/*
 * Shows the push-notification switches of a lock or doorbell and keeps them in sync with the
 * server. readIntent stores the CameraBean from "intent_bean". initView then shows or hides rows
 * and sets hint texts by device type, and registers this activity as listener on all nine switch
 * rows. initData, when a bean is present, fetches the device settings and sets each switch from
 * its "_push" field. Toggling a row sends that row's field name with 1 or 0, and the switch is set
 * to the new state only after the server reports success.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public class LockMsgNotifyActivity extends BaseActivity implements EntryView.SwitchListener {


    private CommonNavBar navBar;
    private CameraBean deviceBean;

    /**
     * Request tag passed with every ApiClient call from this screen.
     */
    private String tag = LockMsgNotifyActivity.class.getName();

    /**
     * Each switch is on only when its field parses to 1; any other number turns it off.
     */
    private void loadSwitchStates(){
        registerMediaListener();
        // A non-empty child device id takes precedence over the camera id. updateSwitch picks the
        // id the same way, so reads and writes target the same device.
        String cameraId = TextUtils.isEmpty(deviceBean.getChildDeviceId()) ? deviceBean.getCameraId() : deviceBean.getChildDeviceId();
        ApiClient.getInstance().queryDeviceSetting(tag, cameraId,(entity -> {
            ApiClient.getInstance().handleResult(entity, (result) -> {
                stopPlayback();
                if(ApiResult.ResultCode.SUCCESS == result){
                    // Integer.valueOf throws NumberFormatException when a field's string is null,
                    // empty or not numeric, and the switches after it are then not set.
                    String openPush = MapUtils.getString(entity.getResultMap(), "open_push");
                    EntryView entryView = (EntryView) viewFinder.getView(R.id.ev_open_record);
                    entryView.setSwitchIsOpen((1 == Integer.valueOf(openPush)));


                    String batteryLowPush = MapUtils.getString(entity.getResultMap(), "battery_low_push");
                    EntryView lowPower = (EntryView) viewFinder.getView(R.id.ev_low_power);
                    lowPower.setSwitchIsOpen((1 == Integer.valueOf(batteryLowPush)));


                    String movePush = MapUtils.getString(entity.getResultMap(), "move_push");
                    EntryView moveNotify = (EntryView) viewFinder.getView(R.id.ev_move_notify);
                    moveNotify.setSwitchIsOpen((1 == Integer.valueOf(movePush)));

                    String offlinePush = MapUtils.getString(entity.getResultMap(), "offline_push");
                    EntryView lockOnline = (EntryView) viewFinder.getView(R.id.ev_lock_online);
                    lockOnline.setSwitchIsOpen((1 == Integer.valueOf(offlinePush)));

                    String failPush = MapUtils.getString(entity.getResultMap(), "fail_push");
                    EntryView openLockFail = (EntryView) viewFinder.getView(R.id.ev_open_lock_fail);
                    openLockFail.setSwitchIsOpen((1 == Integer.valueOf(failPush)));

                    String bellPush = MapUtils.getString(entity.getResultMap(), "bell_push");
                    EntryView doorVoice = (EntryView) viewFinder.getView(R.id.ev_door_voice);
                    doorVoice.setSwitchIsOpen((1 == Integer.valueOf(bellPush)));

                    String breakPush = MapUtils.getString(entity.getResultMap(), "break_push");
                    EntryView antiPrying = (EntryView) viewFinder.getView(R.id.ev_anti_prying);
                    antiPrying.setSwitchIsOpen((1 == Integer.valueOf(breakPush)));

                    String keyPush = MapUtils.getString(entity.getResultMap(), "key_push");
                    EntryView keyOpen = (EntryView) viewFinder.getView(R.id.ev_key_open);
                    keyOpen.setSwitchIsOpen((1 == Integer.valueOf(keyPush)));

                    String indoorPush = MapUtils.getString(entity.getResultMap(), "indoor_push");
                    EntryView indoorUnlock = (EntryView) viewFinder.getView(R.id.ev_combination_unlock);
                    indoorUnlock.setSwitchIsOpen((1 == Integer.valueOf(indoorPush)));

                } else {
                    showToast(result.getMessage());
                }
            });
        }));

    }

    /**
     * value is 1 or 0 from onChanged and is sent as the string "1" or "0" under key, the same
     * field name loadSwitchStates reads back.
     */
    private void updateSwitch(final View v, String key, int value){
        registerMediaListener();
        String cameraId = TextUtils.isEmpty(deviceBean.getChildDeviceId()) ? deviceBean.getCameraId() : deviceBean.getChildDeviceId();
        ApiClient.getInstance().updateDeviceField(tag, cameraId, key, String.valueOf(value), (entity -> {
            ApiClient.getInstance().handleResult(entity, result -> {
                stopPlayback();
                // The switch is set to the requested state only after success. On failure it is
                // not touched here, and a toast shows the server message.
                if(ApiResult.ResultCode.SUCCESS == result){
                    ((EntryView)v).setSwitchIsOpen((1 == value));
                } else {
                    showToast(result.getMessage());
                }
            });
        }));
    }

    @Override
    protected void initData() {
        // deviceBean comes from readIntent; with no bean, no settings are fetched.
        if(deviceBean == null) {
            return;
        }
        loadSwitchStates();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, null,
                getString(R.string.msg_notify));
        navBar.setOnNavBarClick(v -> {
            if (v == CommonNavBar.NavBarPosition.LEFT_FIRST){
                finish();
            }
        });
        // B1 devices hide the unlock-record, unlock-failure and doorbell rows, and word the
        // remaining hints with the door_voice_sel string instead of door_lock.
        if(DeviceType.B1== deviceBean.getDeviceType()) {
            viewFinder.setVisible(R.id.ev_open_record, false);
            viewFinder.setVisible(R.id.ev_open_lock_fail, false);
            viewFinder.setVisible(R.id.ev_door_voice, false);
            EntryView doorBellOfflineView = (EntryView) viewFinder.getView(R.id.ev_lock_online);
            doorBellOfflineView.showTwoTexts(getString(R.string.doorbell_offline), "");
            EntryView doorBellLifeView = (EntryView) viewFinder.getView(R.id.ev_low_power);
            doorBellLifeView.showTwoTexts("", getString(R.string.low_power_tips, getString(R.string.door_voice_sel)));
            EntryView doorThiefView = (EntryView) viewFinder.getView(R.id.ev_lock_online);
            doorThiefView.showTwoTexts("", getString(R.string.lock_online_tips, getString(R.string.door_voice_sel)));
            EntryView doorVampingView = (EntryView) viewFinder.getView(R.id.ev_anti_prying);
            doorVampingView.showTwoTexts("", getString(R.string.anti_prying_tips, getString(R.string.door_voice_sel)));
        } else {
            // The I10M series hides the doorbell row. Within it, the S50M series also hides
            // ev_lock_alarm_er and shows the key-open and indoor-unlock rows; in other cases those
            // keep the visibility the layout gives them.
            if(DeviceType.isI10MSeries(deviceBean.getDeviceType())) {
                //i10m系列
                viewFinder.setVisible(R.id.ev_door_voice,false);
                if(DeviceType.isS50MSeries(deviceBean.getDeviceType())){
                    viewFinder.setVisible(R.id.ev_lock_alarm_er,false);
                    viewFinder.setVisible(R.id.ev_key_open,true);
                    viewFinder.setVisible(R.id.ev_combination_unlock,true);
                }
            } else if(DeviceType.isI9MAX(deviceBean.getDeviceType())) {
                viewFinder.setVisible(R.id.ev_door_voice,false);
            }
            // For every non-B1 device, the low-power, offline and anti-prying hints name the door
            // lock.
            EntryView doorBellLifeView = (EntryView) viewFinder.getView(R.id.ev_low_power);
            doorBellLifeView.showTwoTexts("", getString(R.string.low_power_tips, getString(R.string.door_lock)));
            EntryView doorThiefView = (EntryView) viewFinder.getView(R.id.ev_lock_online);
            doorThiefView.showTwoTexts("", getString(R.string.lock_online_tips, getString(R.string.door_lock)));
            EntryView doorVampingView = (EntryView) viewFinder.getView(R.id.ev_anti_prying);
            doorVampingView.showTwoTexts("", getString(R.string.anti_prying_tips, getString(R.string.door_lock)));
        }

        // Listeners go on all nine rows whatever their visibility, so each row routes its toggles
        // to onChanged.
        EntryView entryView = (EntryView) viewFinder.getView(R.id.ev_open_record);
        entryView.setListener(this);
        EntryView lowPower = (EntryView) viewFinder.getView(R.id.ev_low_power);
        lowPower.setListener(this);
        EntryView lockOnline = (EntryView) viewFinder.getView(R.id.ev_lock_online);
        lockOnline.setListener(this);
        EntryView openLockFail = (EntryView) viewFinder.getView(R.id.ev_open_lock_fail);
        openLockFail.setListener(this);
        EntryView doorVoice = (EntryView) viewFinder.getView(R.id.ev_door_voice);
        doorVoice.setListener(this);
        EntryView antiPrying = (EntryView) viewFinder.getView(R.id.ev_anti_prying);
        antiPrying.setListener(this);
        EntryView moveNotify = (EntryView) viewFinder.getView(R.id.ev_move_notify);
        moveNotify.setListener(this);
        EntryView keyOpen = (EntryView) viewFinder.getView(R.id.ev_key_open);
        keyOpen.setListener(this);
        EntryView indoorUnlock = (EntryView) viewFinder.getView(R.id.ev_combination_unlock);
        indoorUnlock.setListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg_notify;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void readIntent() {
        super.readIntent();
        deviceBean = (CameraBean) this.getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
        }
    }

    /**
     * Nothing is reloaded on resume; the switch states come only from the request made in
     * initData.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Maps each row id to its server field. The field names match those read in loadSwitchStates,
     * so a new row needs an entry here, in loadSwitchStates and in the listener setup in initView.
     */
    @Override
    public void onChanged(View v, boolean isOpen) {
        if(v.getId() == R.id.ev_open_record){    //开锁记录
            updateSwitch(v, "open_push", (isOpen ? 1 : 0));
        } else if(v.getId() == R.id.ev_low_power){  //低电量告警
            updateSwitch(v, "battery_low_push", (isOpen ? 1 : 0));
        } else if(v.getId() == R.id.ev_move_notify){    //移动侦测
            updateSwitch(v, "move_push", (isOpen ? 1 : 0));
        } else if(v.getId() == R.id.ev_lock_online){ //锁离线
            updateSwitch(v, "offline_push", (isOpen ? 1 : 0));
        } else if(v.getId() == R.id.ev_open_lock_fail){ //开锁失败
            updateSwitch(v, "fail_push", (isOpen ? 1 : 0));
        } else if(v.getId() == R.id.ev_door_voice){ //门铃
            updateSwitch(v, "bell_push", (isOpen ? 1 : 0));
        } else if(v.getId() == R.id.ev_anti_prying){    //防撬
            updateSwitch(v, "break_push", (isOpen ? 1 : 0));
        } else if(v.getId() == R.id.ev_key_open){ //钥匙开门
            updateSwitch(v, "key_push", (isOpen ? 1 : 0));
        } else if(v.getId() == R.id.ev_combination_unlock){ //室内开门
            updateSwitch(v, "indoor_push", (isOpen ? 1 : 0));
        }
    }
}
