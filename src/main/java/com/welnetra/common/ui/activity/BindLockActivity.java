/*
 * Opening step for adding a lock: it only sets up the nav bar and has no data to load. Back
 * finishes this screen, the home icon keeps only MainActivity, and onClick handles tv_next by
 * opening SettingLockPwdActivity.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.util.ActivityStack;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class BindLockActivity extends BaseActivity {


    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        initNavBar();
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back,
                R.drawable.select_btn_nav_icon_home,
                getString(R.string.add_lock));
        navBar.setOnNavBarClick(new CommonNavBar.OnNavBarClick() {
            @Override
            public void onClickResult(CommonNavBar.NavBarPosition position) {
                if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                    finish();
                }
                else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                    // The home icon closes every activity on the stack except MainActivity.
                    ActivityStack.getInstance().finishAllExcept(MainActivity.class);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_lock;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_next) {
            viewFinder.startActivityAndFinish(this, SettingLockPwdActivity.class, false);
        }
    }
}
