/*
 * Shows a paged list from the lock-user-forces URL for one camera and sensor. The TYPE extra
 * switches both the adapter and the title. initView reads the extras and initData builds the
 * request from them, so the request depends on initView having run first. Leaving through the nav
 * bar returns RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.adapter.ForceUnlockAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

public class StressActivity extends BaseActivity {
    private CommonNavBar navBar;
    private UniversalRVWithPullToRefresh recyclerView;
    private CameraBean camera;
    private ForceUnlockAdapter adapter;
    private String sensorId;
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_go_home_plan;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initData() {
        loadStressList();
    }

    @Override
    protected void initView() {
        camera = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        sensorId = getIntent().getStringExtra("intent_sensor_id");
        // TYPE defaults to 0. Only 1 selects the et_stress_password title; any other value shows
        // stress_finger.
        type = getIntent().getIntExtra("TYPE", 0);
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "",(type == 1?getString(R.string.et_stress_password):getString(R.string.stress_finger)));
        navBar.setOnNavBarClick(position -> {
            if(position == CommonNavBar.NavBarPosition.LEFT_FIRST){
                // Only the nav-bar back sets RESULT_OK before finishing, so the caller gets that
                // result from this path.
                setResult(RESULT_OK);
                finish();
            }
        });
        recyclerView = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycle_list);
    }

    private void loadStressList() {
        // The same type goes to the adapter and to the request parameters built below.
        adapter = new ForceUnlockAdapter(this, type);
        ListParams listRequest = new ListParams();
        listRequest.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        listRequest.setMessage(ApiClient.getInstance().lockUserForcesUrl);
        // Camera id, type and sensor id all come from the intent, read in initView.
        listRequest.setExtras(ApiClient.getInstance().buildSensorParams(camera.getCameraId(),type,sensorId));
        listRequest.setTexts("data");
        listRequest.setTitle("StressActivity");
        listRequest.setHint("page");
        // After each load the callback only calls stopPlayback.
        listRequest.setOptions(entity -> {
            stopPlayback();
        });
        recyclerView.bindAdapter(listRequest, adapter);
    }

    @Override
    public void onClick(View v) {
    }
}
