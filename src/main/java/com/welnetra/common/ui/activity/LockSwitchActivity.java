/*
 * Shows and sets one on/off device field, chosen by the "intent_string" extra: VIRTUAL_PASSWORD
 * maps to c_pwd_switch, CHAOS_KEYBOARD to c_kb_switch, and DOOR_NOTIFY to gateway_bell_switch.
 * initView reads the extras and sets the title and tips, and initData reads the current value
 * through ApiClient. initData depends on switchType, which initView assigns, so initView must run
 * first. Toggling uploads the new value and closes the screen on success. DOOR_NOTIFY also shows a
 * volume row that opens SettingVolumeActivity.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.ApiResult;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

/**
 * 门锁开关设置
 */

public class LockSwitchActivity extends BaseActivity implements EntryView.SwitchListener {

    private CommonNavBar navBar;
    private CameraBean cameraBean;
    private EntryView switchEntry;
    /**
     * Null or an unrecognised value leaves every branch in this class inert: no title, no request
     * and no upload.
     */
    private String switchType;
    /**
     * Shown only for DOOR_NOTIFY, though its click listener is bound for every type.
     */
    private EntryView volumeEntry;

    /**
     * Reads one field by name. Only a value of 1 turns the switch on, and Integer.valueOf needs
     * the returned value to be numeric text.
     */
    private void loadSwitchState(String index) {
        registerMediaListener();
        String uri = CommandBuilder.getSimpleField(index);
        ApiClient.getInstance().setDeviceData(LockSwitchActivity.class.getSimpleName(), //set获取单个
                cameraBean.getCameraId(), uri, entity -> {
                    ApiClient.getInstance().handleResult(entity, resultCode -> {
                        stopPlayback();
                        if (resultCode == ApiResult.ResultCode.SUCCESS) {
                            String value = MapUtils.getValue(entity.getResultMap(), index);
                            int state = Integer.valueOf(value);
                            switchEntry.setSwitchIsOpen(1 == state);
                        } else {
                            showToast(resultCode.getMessage());
                        }
                    });
                });

    }

    /**
     * Writes the field as 1 or 0. On success it sets the switch and finishes, so the screen closes
     * after one change; on failure it shows a toast and stays open.
     */
    private void updateSwitch(View view, String index, int state) {
        registerMediaListener();
        String simpleField = CommandBuilder.setSimpleField(index, state);
        ApiClient.getInstance().uploadDeviceData(LockSwitchActivity.class.getSimpleName(),
                cameraBean.getCameraId(), simpleField, entity -> {
                    ApiClient.getInstance().handleResult(entity, resultCode -> {
                        stopPlayback();
                        if (resultCode == ApiResult.ResultCode.SUCCESS) {
                            ((EntryView) view).setSwitchIsOpen(1 == state ? true : false);
                            finish();
                        } else {
                            showToast(resultCode.getMessage());
                        }
                    });
                });
    }

    @Override
    protected void initData() {
        // Each type string maps to the same device field that onChanged writes, so the value read
        // here and the value written stay in step.
        if ("VIRTUAL_PASSWORD".equals(switchType)) {
            loadSwitchState("c_pwd_switch");
        } else if ("CHAOS_KEYBOARD".equals(switchType)) {
            loadSwitchState("c_kb_switch");
        } else if ("DOOR_NOTIFY".equals(switchType)) {
            loadSwitchState("gateway_bell_switch");
        }
    }

    @Override
    protected void initView() {
        // The bean is read here rather than in initData because initData and the switch callbacks
        // need cameraBean and switchType.
        cameraBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        switchType = getIntent().getStringExtra("intent_string");
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });

        switchEntry = (EntryView) viewFinder.getView(R.id.ev_lock_switch);
        volumeEntry = (EntryView) viewFinder.getView(R.id.ev_lock_second);
        // Clicks reach onClick, which acts only on the volume row.
        volumeEntry.setOnClickListener(this);
        switchEntry.setListener(this);
        if ("VIRTUAL_PASSWORD".equals(switchType)) {
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.virtual_password));
            switchEntry.setLeftText(getString(R.string.virtual_password));
            viewFinder.setText(R.id.tv_switch_tips, getString(R.string.virtual_password_tips));
        } else if ("CHAOS_KEYBOARD".equals(switchType)) {
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.chaos_keyboard));
            switchEntry.setLeftText(getString(R.string.chaos_keyboard));
            viewFinder.setText(R.id.tv_switch_tips, getString(R.string.chaos_keyboard_tips));
        } else if ("DOOR_NOTIFY".equals(switchType)) {
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.gateway_door_notify));
            switchEntry.setLeftText(getString(R.string.gateway_door_notify));
            switchEntry.setDividerVisible(true);
            viewFinder.setVisible(R.id.ev_lock_second, true);
            volumeEntry.setLeftText(getString(R.string.volume));
            viewFinder.setText(R.id.tv_switch_tips, getString(R.string.gateway_door_notify_tips));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_switch;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ev_lock_second) {
            Intent intent = new Intent(this, SettingVolumeActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            startActivity(intent);
        }
    }

    @Override
    public void onChanged(View view, boolean isChecked) {
        // isChecked maps to 1 or 0 for the field that matches switchType; an unknown type sends
        // nothing.
        if ("VIRTUAL_PASSWORD".equals(switchType)) {
            updateSwitch(view, "c_pwd_switch", isChecked ? 1 : 0);
        } else if ("CHAOS_KEYBOARD".equals(switchType)) {
            updateSwitch(view, "c_kb_switch", isChecked ? 1 : 0);
        } else if ("DOOR_NOTIFY".equals(switchType)) {
            updateSwitch(view, "gateway_bell_switch", isChecked ? 1 : 0);
        }
    }
}
