/*
 * Lists the devices that can be added as a condition, loaded by UniversalRecycleView from the
 * mission-devices address. The request parameters are type "1" and the incoming device id.
 * initData uses deviceId, conditionList and conditionListView, so it depends on initIntentData and
 * initView having set them first. A loading dialog is shown before the request and closed by the
 * callback given to setOptions.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.adapter.AddConditionDeviceAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.ArrayList;
import java.util.Map;

public class AddConditionActivity extends BaseActivity {

    /**
     * Class name given to the list params through setTitle.
     */
    private static final String TAG = AddConditionActivity.class.getName();
    private UniversalRecycleView conditionListView;
    private String deviceId;
    private ArrayList<Map<String, Object>> conditionList;

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "",
                getString(R.string.add_condition));
        navBar.setOnNavBarClick(navBarPosition -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        DialogHelper.getInstance().showLoadingDialog(this);
        ListParams params = new ListParams();
        params.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        params.setMessage(ApiClient.getInstance().missionDevicesUrl);
        params.setExtras(ApiClient.getInstance().buildTypeDeviceParams("1", deviceId));
        params.setTexts("data");
        // The adapter starts from the condition list passed in the intent, which is null when the
        // extra is absent.
        AddConditionDeviceAdapter mAdapter = new AddConditionDeviceAdapter(this, conditionList);
        params.setTitle(TAG);
        params.setShowFooter(false);
        // Closes the loading dialog opened at the top of this method.
        params.setOptions(entity -> {
            DialogHelper.getInstance().dismissDialog();
        });
        conditionListView.load(params, mAdapter);
    }

    @Override
    protected void initView() {
        initNavBar();
        conditionListView = (UniversalRecycleView) viewFinder.getView(R.id.condition_list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_condition;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initIntentData() {
        super.initIntentData();
        // Unchecked cast: a value of another type under this key throws ClassCastException here.
        conditionList = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("conditionlist");
        deviceId = getIntent().getStringExtra("device_id");
    }

    @Override
    public void onClick(View v) {

    }
}
