/*
 * Shows the verification screen and, on its start button, opens ApplyCertificationActivity. That
 * screen receives the IS_HOME flag given at launch along with fixed intent_string and loginType
 * extras. The nav bar's back icon finishes the screen.
 */
package com.selvomex.live.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.selvomex.live.R;

public class VerifiedActivity extends BaseActivity {

    private CommonNavBar navBar;
    private boolean isHome;

    private void initNavBar() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.Verified));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Defaults to false when the extra is absent, and is forwarded unchanged to the next
        // screen.
        isHome = getIntent().getBooleanExtra("IS_HOME",false);
    }

    @Override
    protected void initView() {
        initNavBar();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_verified;
    }

    @Override
    protected void setWindowStyle() {
        super.setWindowStyle();
        setStatusBarColor(com.welnetra.common.R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        // Only the start_Verified view is handled; clicks on any other view do nothing.
        if (v.getId() == R.id.start_Verified) {
            Intent intent = new Intent(this,ApplyCertificationActivity.class);
            intent.putExtra("intent_string","Verified");
            intent.putExtra("IS_HOME",isHome);
            intent.putExtra("loginType","bindPhone");
            startActivity(intent);
        }
    }
}
