/*
 * Shows the gateway details screen, whose only wired behaviour is its navigation bar. The back
 * icon closes the screen, and the settings icon opens GatewaySettingActivity. setupData and
 * onClick do nothing.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

/**
 * Description:网关详情界面
 */
public class GatewayDetailsActivity extends BaseActivity {

    private void initNavBar() {
        CommonNavBar commonNavBar = (CommonNavBar) ViewFinder.getView(R.id.CommonNavBar);
        commonNavBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back,
                R.drawable.big_list_icon_setting, getString(R.string.gateway_details));
        // Clicks at any other bar position have no effect.
        commonNavBar.setOnNavBarClick(navBarPosition -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                ViewFinder.openActivity(this, GatewaySettingActivity.class, false);
            }
        });
    }

    @Override
    protected void initViews() {
        this.initNavBar();
    }

    @Override
    protected void setupData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gateway_details;
    }


    @Override
    protected void setupWindow() {
        // Runs the base window setup first, then sets the status bar colour. Pan mode makes the
        // window pan rather than resize when the keyboard opens.
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    
    @Override
    public void onClick(View view) {
        
    }
    
}
