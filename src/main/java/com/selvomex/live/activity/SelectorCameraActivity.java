/*
 * Lets the user pick one online camera from the account's device list and hands the choice back to
 * the caller as an activity result. Each onResume builds a fresh adapter and list parameters and
 * binds them to the pull-to-refresh list. The response callback keeps only devices whose status is
 * "1" and switches between the list and an empty-state image and text. Row taps reach
 * onItemSelected, which stores the device id and name; the nav bar's right text then returns them
 * under DEVICE_ID and DEVICE_NAME and finishes.
 */
package com.selvomex.live.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.adapter.CameraSelectAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.selvomex.live.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectorCameraActivity extends BaseActivity implements CameraSelectAdapter.OnItemSelectListener {

    private static final String TAG = SelectorCameraActivity.class.getName();
    private UniversalRVWithPullToRefresh recycleList;
    private CommonNavBar navBar;

    /**
     * Set only by onItemSelected, so it stays null until a row is tapped, and until then the save
     * action does nothing.
     */
    private String deviceId;

    private String deviceName;

    private CameraSelectAdapter adapter;

    private void initNavBar() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.select_camera));
        navBar.setRightTextColor(R.color.button_unSelect_color);
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                // The back icon starts a new StartLiveActivity; it neither sets a result nor
                // finishes this screen.
                startActivity(new Intent(this, StartLiveActivity.class));
            } else if(position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                // Saving is blocked only when neither an id nor a name has come from a row.
                if (TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(deviceName)) {
                    return;
                } else {
                    Intent intent = new Intent();
                    // StartLiveActivity reads these extra keys when handling request code 10001.
                    intent.putExtra("DEVICE_ID", deviceId);
                    intent.putExtra("DEVICE_NAME", deviceName);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }


    @Override
    protected void initView() {
        initNavBar();
        recycleList = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycle_list);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_selector_camera;
    }

    @Override
    protected void setWindowStyle() {
        super.setWindowStyle();
        setStatusBarColor(com.welnetra.common.R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onItemSelected(View view, Map<String, Object> data) {
        // Both values are cast straight from the row map the adapter passes, so a missing key
        // leaves the field null.
        deviceId = (String) data.get("device_id");
        deviceName = (String) data.get("device_name");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMediaListener();
        recycleList.setLoadEnabled(true);
        ListParams params = new ListParams();
        params.setMessage(ApiClient.getInstance().deviceListUrl);
        params.setTexts("data");
        // The adapter and params are rebuilt and rebound on every resume, but deviceId and
        // deviceName are not reset, so a selection made before leaving the screen can still be
        // saved.
        adapter = new CameraSelectAdapter(this);
        adapter.setListener(this);
        params.setTitle(TAG);
        params.setShowFooter(false);
        params.setOptions(data -> {
            // The loading dialog is closed first, before the result code is examined.
            DialogHelper.getInstance().dismissDialog();
            ApiClient.getInstance().deliverResult(data, resultCode -> {
                if(resultCode == ApiResult.ResultCode.SUCCESS){
                        List<Map<String, Object>> devices = MapUtils.getList(data.getResultMap(),"data");
                        // The flag turns false on the first online device. It alone decides the
                        // empty-state layout below, which also covers an empty or missing device
                        // list.
                        boolean isEmpty = true;
                        List<Map<String, Object>> camereList = new ArrayList<>();
                        if (devices.size() > 0) {
                            for (Map<String, Object> device : devices) {
                                String device_id = MapUtils.getString(device,"device_id");
                                String device_type = MapUtils.getString(device,"device_type");
                                String is_share = MapUtils.getString(device,"is_share");
                                String device_status = MapUtils.getString(device,"device_status");
                                String device_name = MapUtils.getString(device,"device_name");
                                String icon = MapUtils.getString(device,"icon");
                                LogUtils.debug("Device:\n" +
                                        "deviceId=" + device_id
                                        + "\ndeviceType=" + device_type
                                        + "\nisShare=" + is_share
                                        + "\ndeviceStatus="+device_status
                                        + "\ndeviceName=" + device_name
                                        + "\nicon=" + icon);
                                // only online cameras can be selected
                                if (device_status.equals("1")) {
                                    // The whole device map is kept, so the adapter receives every
                                    // field and not just the logged ones.
                                    camereList.add(device);
                                    if (isEmpty) {
                                        isEmpty = false;
                                    }
                                }
                            }
                            LogUtils.debug("activeCameras=" + camereList.toString());
                            // setItems runs only when at least one camera is online; otherwise the
                            // list is hidden below.
                            if (camereList.size() > 0) {
                                adapter.setItems(camereList);
                            }
                        }

                        if (isEmpty) {
                            // The save label is left blank when there is no camera to confirm.
                            navBar.setRightText("");
                            recycleList.setVisibility(View.GONE);
                            viewFinder.setVisible(R.id.iv_no_camera,true);
                            viewFinder.setVisible(R.id.tv_no_camera,true);
                        } else {
                            navBar.setRightText(getString(R.string.Save_name));
                            recycleList.setVisibility(View.VISIBLE);
                            viewFinder.setVisible(R.id.iv_no_camera,false);
                            viewFinder.setVisible(R.id.tv_no_camera,false);
                        }
                }else{
                    // Any non-success code shows its message and leaves the views as they were.
                    showToast(resultCode.getMessage());
                }
            });

        });
        // Binding comes last, so the adapter and every parameter set above are in place when the
        // list uses them.
        recycleList.bindAdapterWithLayout(params, adapter, new LinearLayoutManager(this));

    }
}
