/*
 * Shows the activity_sensibility layout with a nav bar titled by detection_date_sens. The nav
 * bar's left button finishes the screen. The window gets a white status bar and pans when the soft
 * keyboard opens. initViews and onClick have empty bodies.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class SensibilityActivity extends BaseActivity {
    private CommonNavBar navBar;
    @Override
    protected void initView() {
        navBar = (CommonNavBar) ViewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.detection_date_sens));
        navBar.setOnNavBarClick(navBarPosition -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sensibility;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        // ADJUST_PAN shifts the window so the focused field stays visible, instead of resizing the
        // layout when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View v) {

    }

}
