/*
 * Two-tab screen for a device's cloud storage: an alarm tab and a video tab, both built in
 * getFragments. initData reads the mac id and the days with recordings and with alarms from the
 * launching intent, and the fragments can reach them through the public getters. The video
 * fragment is resumed when its page is selected and paused otherwise. Leaving by the left button
 * or by back releases its player first. The right button opens the cloud service page in a browser
 * and is shown only when either day list has entries.
 */
package device.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welnetra.common.app.BaseContext;
import com.welnetra.common.ui.activity.BrowserActivity;
import commonbase.ui.activity.CommonTabActivity;
import commonbase.ui.activity.TabSide;
import commonbase.ui.fragment.BaseFragment;

import device.R;
import device.ui.fragment.DeviceCloudAlarmFragment;
import device.ui.fragment.DeviceCloudVideoFragment;
import device.ui.widget.Calendar.CalendarDay;

import java.util.ArrayList;

public class DeviceCloudStorage extends CommonTabActivity {

    /**
     * 设备录像响应日期
     */
    private ArrayList<CalendarDay> recordDays;
    /**
     * 设备告警响应日期
     */
    private ArrayList<CalendarDay> warnDays;
    /**
     * 对应视频播放页
     */
    DeviceCloudVideoFragment videoFragment;
    private String macId;

    /**
     * Index 0 is the alarm fragment and index 1 is the video fragment; onPageSelected depends on
     * this order.
     */
    @Override
    protected ArrayList<BaseFragment> getFragments() {

        // 修改右键键布局
        setRightBtnText(R.drawable.selector_device_cloudstorage_info);

        DeviceCloudAlarmFragment alarmFragment = new DeviceCloudAlarmFragment();
        // Kept in a field because page changes and exit both act on it directly.
        videoFragment = new DeviceCloudVideoFragment();

        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(alarmFragment);
        fragments.add(videoFragment);

        return fragments;
    }

    @Override
    protected String[] getTabTitles() {
        return BaseContext.resources.getStringArray(R.array.DeviceCloudStorageTab);
    }

    @Override
    protected void handleTabClick(TabSide tab) {
        switch (tab) {
            case LEFT:
                videoFragment.releasePlayer();
                finish();
                break;
            case RIGHT:
                Intent intent = new Intent(this, BrowserActivity.class);
                // The page address is the ApiClient cloud server URL with the mac id added as a
                // query parameter.
                intent.putExtra("intent_string", com.welnetra.common.api.ApiClient.getInstance().cloudServerUrl + "?mac_id=" + macId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getDefaultTab() {
        // Opens on the alarm tab.
        return 0;
    }

    @Override
    protected void initData() {
        macId = getIntent().getStringExtra("intent_string");
        recordDays = (ArrayList<CalendarDay>) getIntent().getSerializableExtra("recordCalendar");
        warnDays = (ArrayList<CalendarDay>) getIntent().getSerializableExtra("warnCalendar");
        // Called after both lists are read, so the right button reflects what the intent supplied.
        refreshTabs();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    videoFragment.onResume();
                } else {
                    videoFragment.onPause();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public String getMacId() {
        return macId;
    }

    public ArrayList<CalendarDay> getRecordDays() {
        return recordDays;
    }

    public ArrayList<CalendarDay> getWarnDays() {
        return warnDays;
    }

    public void refreshTabs() {
        // 是否显示右侧按钮
        boolean canVisible = false;
        // Shows the right button when either list has at least one day. For example, a null
        // recordDays with one warn day still shows it, and two null lists hide it.
        if (!(null == recordDays || recordDays.isEmpty())) {
            canVisible = true;
        } else if (!(null == warnDays || warnDays.isEmpty())) {
            canVisible = true;
        }
        setRightBtnVisible(canVisible);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBackPressed() {
        // Releases the player before finishing, as the left tab does.
        videoFragment.releasePlayer();
        finish();
    }
}
