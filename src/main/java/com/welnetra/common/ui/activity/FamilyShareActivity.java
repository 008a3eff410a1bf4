/*
 * Shows a fixed share screen from its layout, with a white status bar and a nav bar whose back
 * icon closes it; initData and onClick are empty, so nothing else reacts.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class FamilyShareActivity extends BaseActivity {
    private CommonNavBar navBar;

    @Override
    protected void initView() {

        navBar = viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.DeviceInfoActivity_text_up_03));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST)
                finish();
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_share;
    }

    @Override
    protected void initWindow() {
        // Unlike FamilyListActivity, this calls the base initWindow before applying its own status
        // bar colour and input mode.
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
