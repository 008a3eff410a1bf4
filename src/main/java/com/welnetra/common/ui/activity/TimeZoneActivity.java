/*
 * Lists time zones for one device, whose id arrives as the intent_string extra. initView binds the
 * nav bar and finds the list view. initData then builds the list request and hands it, with a
 * TimeZoneAdapter, to that view, so it relies on initView having assigned timeZoneView first.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.bean.NetEntity;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.TimeZoneAdapter;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

public class TimeZoneActivity extends BaseActivity {

    private static String TAG = TimeZoneActivity.class.getName();

    private String deviceId;

    private TimeZoneAdapter timeZoneAdapter;
    private UniversalRecycleView timeZoneView;

    @Override
    protected void initData() {
        deviceId = getIntent().getStringExtra("intent_string");
        ListParams params = new ListParams();
        params.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        // The zones come from the device time zone route, which also takes the chosen city (TimeZoneAdapter).
        params.setMessage(ApiClient.getInstance().deviceTimezoneUrl);
        // The query carries only the device id; the second argument is null.
        params.setExtras(ApiClient.getInstance().buildSensorQuery(deviceId, null));
        params.setTexts("data");
        // The adapter also receives the device id, so its rows can act for this device.
        timeZoneAdapter = new TimeZoneAdapter(this, deviceId);
        // The class name serves as the list's title value.
        params.setTitle(TAG);
        params.setShowFooter(false);
        // registerMediaListener is called just before loading, and the options callback calls
        // stopPlayback once a response entity arrives.
        params.setOptions((NetEntity entity) -> stopPlayback());
        registerMediaListener();
        timeZoneView.load(params, timeZoneAdapter);
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.time_zone));
        navBar.setOnNavBarClick((CommonNavBar.NavBarPosition position) -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
        timeZoneView = (UniversalRecycleView) viewFinder.getView(R.id.time_zone_lv);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_time_zone;
    }

    @Override
    protected void setupWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
    }
}
