/*
 * Shows the pet-feeding settings screen: a nav bar whose back icon closes it, and two entries that
 * open CameraInfoActivity and SelectedVoiceActivity. The right-hand save text is shown, but
 * tapping it does nothing in this code.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

/**
 * Title: PetFeedSettingActivity
 * <p>
 * Description: 宠物喂食细节设置
 * </p>
 */

public class PetFeedSettingActivity extends BaseActivity {


  private CommonNavBar navBar;

  @Override
  protected void initView() {
    navBar = viewFinder.getView(R.id.navBar);
    navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getResources().getString(R.string.Save_name), getString(R.string.camera_setting));
    navBar.setOnNavBarClick(position -> {
      if (CommonNavBar.NavBarPosition.LEFT_FIRST == position) {
        finish();
      } else if (CommonNavBar.NavBarPosition.RIGHT_FIRST == position) {
      }
    });

    // Both entries route their taps to this activity's onClick, which dispatches on the view id.
    viewFinder.setClickListener(R.id.ev_device_info, this);
    viewFinder.setClickListener(R.id.ev_voice_selected, this);

  }


  @Override
  protected int getLayoutId() {
    return R.layout.activity_pet_feed_setting;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.ev_device_info) {
      viewFinder.openActivity(this, CameraInfoActivity.class, false);
    } else if (id == R.id.ev_voice_selected) {
      viewFinder.openActivity(this, SelectedVoiceActivity.class, false);
    }
  }

  @Override
  protected void initData() {
  }

  @Override
  protected void setupWindow() {
    super.setupWindow();
    setStatusBarColor(R.color.color_white);
    // With ADJUST_PAN the window does not resize when the soft keyboard opens; the focused view is
    // panned into sight instead.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
  }
}
