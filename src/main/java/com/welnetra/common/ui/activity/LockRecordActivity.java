/*
 * Hosts two tabs, a record list and a message list, for a lock device, and keeps sending a
 * keep-wakeup command while the screen exists. setupWindow reads the device and the requested
 * starting tab from the intent, and initView uses both to choose the first page. The tab bar and
 * the pager keep each other in sync. initData fetches the device's alarm setting into public
 * fields. From onResume until onDestroy, a handler sends the command every five seconds.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.adapter.MainPagerAdapter;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.ui.fragment.BaseFragment;
import com.welnetra.common.ui.fragment.LockMsgFragment;
import com.welnetra.common.ui.fragment.LockRecordFragment;
import com.welnetra.common.widget.NoScrollViewPager;

import java.util.ArrayList;

public class LockRecordActivity extends BaseActivity {

    private RadioGroup tabGroup;
    private RadioButton leftTab;
    private RadioButton rightTab;

    private LockRecordFragment recordFragment;
    private LockMsgFragment msgFragment;

    private NoScrollViewPager viewPager;

    private CameraBean deviceBean;

    /**
     * Filled by loadAlarmInfo from the response's "alarm" and "alarm_expire"; both stay null until
     * that request succeeds.
     */
    public String alarm;
    public String alarmExpire;
    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    /**
     * Pager index of the shown tab: 0 is the record list and 1 is the message list.
     */
    private int currentIndex = 0;

    /**
     * 1 starts on the left tab and any other value on the right; it is set to 2 by the "MSG"
     * intent string or by a B1 device.
     */
    private int defaultTab = 1;

    private Handler handler = new Handler();
    /**
     * Sends one command, then reposts itself 5000 ms later. For example, a resume at 0 s gives
     * commands at 1 s, 6 s, 11 s and so on. Only onDestroy ends the chain, by nulling the handler
     * so the check below fails.
     */
    private Runnable refreshTask = () -> {
        fetchRecords();
        if (handler != null)
            handler.postDelayed(this.refreshTask, 5000);
    };

    private void fetchRecords() {
        // The result is checked, but nothing is done on success or failure.
        ApiClient.getInstance().uploadDeviceData("LockRecordActivity", deviceBean.getCameraId(), CommandBuilder.setKeepWakeup(), entity -> {
            ApiClient.getInstance().handleResult(entity, (result -> {
                if (ApiResult.ResultCode.SUCCESS == result) {
                }
            }));
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_record;
    }

    @Override
    protected void initData() {
        loadAlarmInfo(deviceBean);
    }

    @Override
    protected void initView() {
        // B1 devices get no tab bar, a gateway-record title and the message tab first.
        if (DeviceType.B1 == deviceBean.getDeviceType()) {
            viewFinder.setVisible(R.id.fragment_rg, false);
            viewFinder.setText(R.id.NavBar_Title, getString(R.string.gateway_record));
            viewFinder.setVisible(R.id.NavBar_Title, true);
            defaultTab = 2;
        }

        viewPager = (NoScrollViewPager) viewFinder.getView(R.id.contentView);
        viewPager.setScroll(false);

        tabGroup = (RadioGroup) viewFinder.getView(R.id.fragment_rg);
        leftTab = (RadioButton) viewFinder.getView(R.id.fragment_rb_left);
        rightTab = (RadioButton) viewFinder.getView(R.id.fragment_rb_right);
        if (defaultTab == 1) {
            leftTab.setChecked(true);
            currentIndex = 0;
        } else {
            rightTab.setChecked(true);
            currentIndex = 1;
        }
        // Tab clicks move the pager, and PageChangeListener checks the matching tab when the page
        // changes, so either side can drive the other.
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.fragment_rb_left) {
                currentIndex = 0;
            } else if (checkedId == R.id.fragment_rb_right) {
                currentIndex = 1;
            }
            viewPager.setCurrentItem(currentIndex);
        });

        // List order fixes the page index: the record fragment is 0 and the message fragment 1,
        // matching currentIndex.
        recordFragment = new LockRecordFragment();
        msgFragment = new LockMsgFragment();

        fragments.add(recordFragment);
        fragments.add(msgFragment);

        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // Set after the adapter and listener so the chosen start page is shown and the tabs follow
        // it.
        viewPager.setCurrentItem(currentIndex);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Calls onPause and onResume on the fragments directly so the hidden one pauses and
            // the shown one resumes when the page changes.
            switch (position) {
                case 0://记录
                    leftTab.setChecked(true);
                    if (msgFragment != null) {
                        msgFragment.onPause();
                    }
                    if (recordFragment != null) {
                        recordFragment.onResume();
                    }
                    break;
                case 1://消息
                    rightTab.setChecked(true);
                    if (recordFragment != null) {
                        recordFragment.onPause();
                    }
                    if (msgFragment != null) {
                        msgFragment.onResume();
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // deviceBean and defaultTab are read here, and initView depends on both already being set.
        deviceBean = (CameraBean) this.getIntent().getSerializableExtra("intent_bean");
        String intent_string = getIntent().getStringExtra("intent_string");
        if ("MSG".equals(intent_string)) {
            defaultTab = 2;
        }
    }

    public void loadAlarmInfo(CameraBean bean) {
        registerMediaListener();
        ApiClient.getInstance().queryDeviceTask("LockRecordActivity", bean.getCameraId(), entity -> {
            ApiClient.getInstance().handleResult(entity, result -> {
                stopPlayback();
                if (ApiResult.ResultCode.SUCCESS == result) {
                    alarm = MapUtils.getString(entity.getResultMap(), "alarm");
                    alarmExpire = MapUtils.getString(entity.getResultMap(), "alarm_expire");
                }
            });
        });
    }

    @Override
    public void onBackPressed() {
        // Both back paths, this one and the nav-bar button in onClick, report RESULT_OK to the
        // caller.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.NavBar_LeftFirst) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
            // Clearing all callbacks and nulling the handler stops refreshTask from reposting
            // itself after the screen is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null) {
            // drop a pending run so repeated resumes keep a single refresh loop
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 1000);
        }
    }

}
