/*
 * Shows the add-gateway page, whose next button opens DeviceScanCodeActivity with a gateway extra
 * of 1. The nav bar's left icon closes the page. Its right icon returns to MainActivity through
 * ActivityStack.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.util.ActivityStack;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class AddGatewayActivity extends BaseActivity {
    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home,
                getString(R.string.add_lock));
        navBar.setOnNavBarClick(navBarPosition -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                // Pops the stack back to MainActivity instead of finishing only this page.
                ActivityStack.getInstance().popToActivity(MainActivity.class);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        initNavBar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_gateway;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_next) {
            Intent intent = new Intent(this, DeviceScanCodeActivity.class);
            intent.putExtra("gateway", 1);
            startActivity(intent);
            // Finishing right after the start removes this page from the back stack, so going back
            // from scanning skips it.
            finish();
        }
    }
}
