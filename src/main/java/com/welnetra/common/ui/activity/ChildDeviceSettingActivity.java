/*
 * Lists the sub-devices of a camera in a pull-to-refresh list. initView reads the camera from
 * "intent_bean", then initList fills a ListParams with the GET_SUB_DEVICE_INFO request, parameters
 * built from the camera id and other list settings. initList then hands the ListParams and a
 * ChildDeviceAdminAdapter to the list view through bindAdapter.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.welnetra.common.R;
import com.welnetra.common.adapter.ChildDeviceAdminAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

/**
 * 区城名: com.welnetra.common.ui.activity
 */
public class ChildDeviceSettingActivity extends BaseActivity {
    private ChildDeviceAdminAdapter adapter;
    private ListParams listParams;
    private UniversalRVWithPullToRefresh listView;
    private CameraBean device;
    private CommonNavBar navBar;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        // Must be set before initList below, which builds the request parameters from the camera
        // id.
        device = (CameraBean) getIntent().getSerializableExtra("intent_bean");

        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupRightTextAndTitle(R.drawable.select_btn_nav_back, "", getString(R.string.child_device_admin));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }


        });

        listView = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycle_list);
        initList();

    }

    private void initList() {
        listParams = new ListParams();
        // An empty result shows the NO_LIST_DATA layout.
        listParams.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        listParams.setMessage(ApiClient.getInstance().GET_SUB_DEVICE_INFO);
        // Only the camera id is filled in; the other two parameters are passed as empty strings.
        listParams.setExtras(ApiClient.getInstance().buildGatewayTimeParams(device.getCameraId(),"",""));
        listParams.setTexts("data");
        listParams.setTitle("ChildDeviceSettingActivity");
        listParams.setHint("page");
        adapter = new ChildDeviceAdminAdapter(ChildDeviceSettingActivity.this);
        // The result callback runs stopPlayback, closing the pair opened by registerMediaListener
        // just before binding.
        listParams.setOptions(msg -> ApiClient.getInstance().deliverResult(msg, result -> {
            stopPlayback();
            if (result == ApiResult.ResultCode.SUCCESS) {

            }
        }));
        // Called right before bindAdapter so it precedes the request the list makes with these
        // params.
        registerMediaListener();
        listView.bindAdapter(listParams, adapter);

    }


    @Override
    protected int getLayoutId() {

        return R.layout.activity_child_device_admin;
    }

    @Override
    protected void setWindowStyle() {
        // super runs first, so the status bar colour and keyboard mode set here take effect after
        // whatever it applies.
        super.setWindowStyle();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    @Override
    public void onClick(View view) {

    }

}
