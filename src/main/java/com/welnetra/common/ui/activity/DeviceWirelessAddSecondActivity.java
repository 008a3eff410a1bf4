/*
 * Runs the second step of adding a wireless device. It shows the second-step animation for the
 * device type that an earlier step stored in the DeviceBindChecker singleton. Tapping the
 * WDevice_IC view moves on to the Wi-Fi setup screen. In the nav bar, the back icon closes only
 * this screen and the home icon unwinds the activity stack to HomeActivity.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.util.ActivityStack;
import com.welnetra.common.R;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.widget.CommonNavBar;

public class DeviceWirelessAddSecondActivity  extends BaseActivity {
	private DeviceType  currentDevice;

	public DeviceWirelessAddSecondActivity() {
		new MediaPlayer();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_wirelessdevice_addsecond;
	}

	@Override
	protected void initWindow() {
		setStatusBarColor(R.color.color_white);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected void initViews() {
		CommonNavBar commonNavBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
		commonNavBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home,
				context.getText(R.string.Text_W_DeviceAdd_Title).toString());
		commonNavBar.setOnNavBarClick(nav -> {
			if (nav == CommonNavBar.NavBarPosition.LEFT_FIRST) {
				this.finish();
			} else if (nav == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
				ActivityStack.getInstance().backToActivity(HomeActivity.class);
			}
		});
		// The click listener is registered before the null check below, so the next-step tap still
		// works when no device type is stored.
		viewFinder.setOnClickListener(R.id.WDevice_IC,this);
		// The device type comes from the shared DeviceBindChecker instance, so an earlier step
		// must have stored it. When it is null, only a log line is written and the step image
		// stays unset.
		currentDevice = DeviceBindChecker.getInstance().getDevice();
		if (currentDevice == null) {
			logMessage("\u8bbe\u5907\u7c7b\u578b\u4e3a\u7a7a");
			return;
		}
		viewFinder.setImageRes(R.id.WDevice_Image, currentDevice.getSecondStepGif());
		currentDevice.equals("RES");
	}

	@Override
	public void onClick(View v) {
		// Only WDevice_IC is registered with this listener in initViews, so taps on other views do
		// nothing here.
		if(v.getId()==R.id.WDevice_IC){
			Intent intent = new Intent(DeviceWirelessAddSecondActivity.this,DeviceWifiSetActivity.class);
			this.startActivity(intent);
		}
	}

	@Override
	protected void initData() {

	}
}
