/*
 * Shows the messages of one device passed in the intent. The device type decides between a plain
 * title and a two-tab radio group, and a pager holds an alarm-message fragment at index 0 and a
 * photo fragment at index 1. The radio group moves the pager and the page listener ticks the
 * matching button, so each follows the other; the listener also pauses the hidden fragment and
 * resumes the shown one. When the intent's int extra is 0, a timeline query for the camera is sent
 * on open.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welnetra.common.R;
import com.welnetra.common.adapter.MainPagerAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.ui.fragment.AlarmMsgFragment;
import com.welnetra.common.ui.fragment.BaseFragment;
import com.welnetra.common.ui.fragment.PhotoFragment;
import com.welnetra.common.widget.NoScrollViewPager;

import java.util.ArrayList;

/**
 *  事件动态管理页
 */
public class EventMessageActivity extends BaseActivity {

    /**
     * The order must match the tabs: index 0 is the left tab and index 1 the right.
     */
    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    private int currentTab = 0;
    /**
     * A value of 1 opens on the left tab; any other value opens on the right.
     */
    private int defaultTab = 1;
    private RadioGroup tabGroup;
    private RadioButton leftTab;
    private RadioButton rightTab;
    private CameraBean device;
    private NoScrollViewPager contentPager;
    private AlarmMsgFragment alarmFragment;
    private PhotoFragment photoFragment;
    /**
     * The DATE extra, exposed through getDate.
     */
    private String date;

    /**
     * Fires a queryDeviceTimeline request for the camera; the result callback does nothing with
     * the outcome.
     */
    private void markAlarmsRead(String cameraId) {
        ApiClient.getInstance().queryDeviceTimeline("EventMessageActivity", cameraId,
                entity -> ApiClient.getInstance().deliverResult(entity, value -> {
                }));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alert_msg;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        device = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        date = getIntent().getStringExtra("DATE");

        // Without a device the method returns before the pager, tabs and fragments are set up, so
        // those fields stay null.
        if (device == null) {
            return;
        }
        // OD devices get the feed-notice title, QT2 devices get the tab group instead of a title,
        // and all others get the device-message title; only QT2 shows the tabs that lead to the
        // photo page.
        if (DeviceType.OD == device.getDeviceType()) {
            viewFinder.setText(R.id.tv_title, getString(R.string.pet_feed_notify));
            viewFinder.setVisible(R.id.tv_title, true);
            viewFinder.setVisible(R.id.fragment_rg, false);
        } else if (DeviceType.isQT2(device.getDeviceType())) {
            viewFinder.setVisible(R.id.tv_title, false);
            viewFinder.setVisible(R.id.fragment_rg, true);
        } else {
            viewFinder.setVisible(R.id.tv_title, true);
            viewFinder.setVisible(R.id.fragment_rg, false);
            viewFinder.setText(R.id.tv_title, getString(R.string.device_msg));
        }
        contentPager = (NoScrollViewPager) viewFinder.getView(R.id.cotentView);
        contentPager.setScroll(false);
        tabGroup = (RadioGroup) viewFinder.getView(R.id.fragment_rg);
        leftTab = (RadioButton) viewFinder.getView(R.id.fragment_rb_left);
        rightTab = (RadioButton) viewFinder.getView(R.id.fragment_rb_right);
        if (defaultTab == 1) {
            leftTab.setChecked(true);
            currentTab = 0;
        } else {
            rightTab.setChecked(true);
            currentTab = 1;
        }
        // Tab changes are what move the pager to another page.
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.fragment_rb_left) {
                EventMessageActivity.this.currentTab = 0;
            } else if (checkedId == R.id.fragment_rb_right) {
                currentTab = 1;
            }
            contentPager.setCurrentItem(currentTab);
        });
        alarmFragment = new AlarmMsgFragment();
        photoFragment = new PhotoFragment();
        fragments.add(alarmFragment);
        fragments.add(photoFragment);
        contentPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        contentPager.addOnPageChangeListener(new EventMessageActivity.PageChangeListener());
        contentPager.setCurrentItem(currentTab);

        // With the default of 1, only an explicit 0 triggers the query.
        if (getIntent().getIntExtra("intent_int", 1) == 0) {
            markAlarmsRead(device.getCameraId());
        }


    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public String getDate() {
        return date;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.NavBar_LeftFirst){
            setResult(Activity.RESULT_OK);
            finish();
            // Called after finish, so the bottom_out animation applies to this screen's exit.
            overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
        }
    }


    /**
     * Writes tv_title rather than the window title; it overloads Activity.setTitle for a String
     * argument.
     */
    public void setTitle(String str) {
       viewFinder.setText(R.id.tv_title, str);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    // Checking the button fires the group listener, which sets the pager to the
                    // page that is already selected.
                    leftTab.setChecked(true);
                    // The fragments' onPause and onResume are called directly so that only the
                    // visible page is treated as active.
                    if (photoFragment != null) {
                        photoFragment.onPause();
                    }
                    if (alarmFragment != null) {
                        alarmFragment.onResume();
                    }
                    break;
                case 1:
                    rightTab.setChecked(true);
                    if (alarmFragment != null) {
                        alarmFragment.onPause();
                    }
                    if (photoFragment != null) {
                        photoFragment.onResume();
                    }
                    break;
            }
        }
    }
}
