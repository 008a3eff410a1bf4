/*
 * Gateway settings screen with three rows handled in onClick. The name row opens
 * AddMemberInformationActivity for a result, the info row opens DeviceInformationActivity, and the
 * delete row asks DeleteGroupDialog for a confirmation. A name returned under request code 1000
 * with RESULT_OK replaces the shown device name. The nav bar's back icon closes the screen, and
 * its save text has no action.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.devicectrl.DeleteGroupDialog;
import com.welnetra.common.widget.CommonNavBar;

/**
 * Description:网关设置
 */
public class GatewaySettingActivity extends BaseActivity implements DeleteGroupDialog.Listener {

    private TextView tvDeviceName;
    private DeleteGroupDialog presenter;

    private void initNavBar() {
        CommonNavBar commonNavBar = (CommonNavBar) ViewFinder.getView(R.id.CommonNavBar);
        commonNavBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back,
                getString(R.string.Save_name), getString(R.string.camera_setting));
        commonNavBar.setOnNavBarClick(navBarPosition -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            }
        });
    }

    @Override
    protected void initViews() {
        this.initNavBar();
        this.presenter = new DeleteGroupDialog(this);
        this.tvDeviceName = (TextView) ViewFinder.getView(R.id.tv_device_name);
    }

    @Override
    protected void setupData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gateway_setting;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1000 with RESULT_OK updates the name.
        if (resultCode == RESULT_OK){
            if (requestCode == 1000){
                // The key is read as spelled, "infomation", and must match the key the other
                // screen writes.
                String information = data.getStringExtra("infomation");
                // A null or empty extra keeps the current text.
                if (information != null && !TextUtils.isEmpty(information))
                    tvDeviceName.setText(information);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_device_name){
            Intent intent = new Intent(this, AddMemberInformationActivity.class);
            intent.putExtra("addNewUser", 7);
            // Request code 1000 is the one onActivityResult checks for the new name.
            startActivityForResult(intent, 1000);
        } else if (v.getId() == R.id.rl_device_info){
            // 设备信息
            ViewFinder.openActivity(this, DeviceInformationActivity.class, false);
        } else if (v.getId() == R.id.rl_delete_device){
            // presenter is assigned in initViews, so this check only matters for a click before
            // that.
            if (presenter != null)
                presenter.showDeleteConfirm(this, "");
        }
    }

}
