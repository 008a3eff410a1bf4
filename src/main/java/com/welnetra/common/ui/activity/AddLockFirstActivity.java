/*
 * First step of adding a lock: the nav bar's back icon closes the screen, its home icon returns to
 * MainActivity through ActivityStack, and the tv_next button moves on to BindLockActivity.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.util.ActivityStack;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class AddLockFirstActivity extends BaseActivity {

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, getString(R.string.add_lock));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                // Returns to the MainActivity already on the stack through ActivityStack rather
                // than starting a new one.
                ActivityStack.getInstance().returnToActivity(MainActivity.class);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_lock_first;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initView() {
        initNavBar();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_next) {
            // Opens the binding step and finishes this screen, so going back from it skips this
            // step.
            viewFinder.startActivityAndFinish(this, BindLockActivity.class, false);
        }
    }
}
