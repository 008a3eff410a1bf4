/*
 * Camera settings screen whose only behavior is a navigation bar with a back button that closes
 * it; the layout supplies the rest.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class DeviceInformationActivity extends BaseActivity {

    private CommonNavBar navBar;

    @Override
    protected void initView() {
        setupNavBar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_information;
	}

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
	
	private void setupNavBar() {
		navBar = ViewFinder.getView(R.id.CommonNavBar);

		// Passing 0 for the right icon leaves only the back icon and the title.
		navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.camera_setting));

		navBar.setOnNavBarClick(new CommonNavBar.CommonNavBarClickListener() {
					@Override
					public void onNavBarClicked(CommonNavBar.NavBarPosition navBarPosition) {
						// The right-text branch does nothing, so only the back button reacts.
						if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
							//返回键
							finish();
						} else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
						}
					}
				});
	}

    @Override
    protected void initData() {
    }
 
    @Override
    public void onClick(View v) {
    }
}
