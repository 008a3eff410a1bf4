/*
 * Lists lock settings and opens a screen for each tapped row, passing the device along. initView
 * reads the CameraBean from "intent_bean", sets up the nav bar and routes five rows to onClick.
 * onClick starts the matching activity with the same bean under "intent_bean". The
 * virtual-password and chaos-keyboard rows share LockSwitchActivity and are told apart by the
 * "intent_string" extra.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;

public class LockSettingActivity extends BaseActivity{


    private CommonNavBar navBar;
    private CameraBean deviceBean;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The bean is read here because initData is empty; a missing extra leaves it null, and
        // that null is passed on to each opened screen.
        deviceBean = (CameraBean) this.getIntent().getSerializableExtra("intent_bean");
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0,
                getString(R.string.lock_setting));
        navBar.setOnNavBarClick(v -> {
            if (v == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });

        // Each row uses this activity as its click listener; any other id reaching onClick does
        // nothing.
        viewFinder.setOnClickListener(R.id.ev_lock_volume,this);
        viewFinder.setOnClickListener(R.id.ev_lock_back_light,this);
        viewFinder.setOnClickListener(R.id.ev_lock_virtual_password,this);
        viewFinder.setOnClickListener(R.id.ev_lock_chaos_keyboard,this);
        viewFinder.setOnClickListener(R.id.ev_lock_time_frame,this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_setting;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ev_lock_volume) {
            Intent intent = new Intent(LockSettingActivity.this, LockVolumeActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (id == R.id.ev_lock_back_light) {
            Intent intent = new Intent(LockSettingActivity.this, LockBackLightActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (id == R.id.ev_lock_virtual_password) {
            Intent intent = new Intent(LockSettingActivity.this, LockSwitchActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            // The two LockSwitchActivity rows differ only in this mode string.
            intent.putExtra("intent_string", "VIRTUAL_PASSWORD");
            startActivity(intent);
        } else if (id == R.id.ev_lock_chaos_keyboard) {
            Intent intent = new Intent(LockSettingActivity.this, LockSwitchActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("intent_string", "CHAOS_KEYBOARD");
            startActivity(intent);
        } else if (id == R.id.ev_lock_time_frame) {
            Intent intent = new Intent(LockSettingActivity.this, OpenLockActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        }
    }
}
