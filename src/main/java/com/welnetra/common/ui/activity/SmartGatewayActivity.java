/*
 * Shows the detail screen of one gateway. The gateway arrives as a serialized CameraBean under
 * "intent_bean". The screen shows the gateway's online state and a pull-to-refresh list of its
 * child devices, and the list reloads on every resume and on every network reconnect. Nav bar
 * buttons open the settings screen, which can return an updated gateway, or the add-sensor screen.
 * Tapping a child device stores that device's id and type on the shared gateway bean and opens a
 * screen chosen by the device type. onResume clears those two child fields again.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.bean.NetResultType;
import com.welnetra.common.R;
import com.welnetra.common.adapter.GatewayDeviceAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.Map;

/**
 * @describe    智慧网关详情
 */
public class SmartGatewayActivity extends BaseActivity implements GatewayDeviceAdapter.DeviceItemClickListener {

    private CameraBean gatewayBean;
    private GatewayDeviceAdapter deviceAdapter;
    private UniversalRVWithPullToRefresh recyclerView;
    private ListParams listConfig;
    private CommonNavBar navBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_gateway;
    }

    @Override
    protected void loadData() {
        initList();
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.windows_bg);
        // initViews and initList use gatewayBean without a null check, so this read in setupWindow
        // has to happen before they run. The null check in onResume is the only guard.
        gatewayBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    protected void initViews() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupIconsAndTitle(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera, R.drawable.select_add,
                gatewayBean.getCameraName());
        navBar.setBG(R.color.windows_bg);
        // The first left button closes the screen. The second right button opens sensor selection.
        // The first right button opens settings with request code 100, and onActivityResult
        // handles the result of that request.
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_SECOND) {
                Intent intent1 = new Intent(SmartGatewayActivity.this, SelectSensorActivity.class);
                intent1.putExtra("intent_bean", gatewayBean);
                startActivity(intent1);
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                Intent intent = new Intent(SmartGatewayActivity.this, DeviceSettingsActivity.class);
                intent.putExtra("intent_bean", gatewayBean);
                startActivityForResult(intent, 100);
            }
        });
        recyclerView = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycle_view);
        //网关在线状态显示
        String statusText = "1".equals(gatewayBean.getOnline()) ? getString(R.string.online) :
                ("2".equals(gatewayBean.getOnline()) ? getString(R.string.device_sleep) : getString(R.string.offline));
        // An online value of "1" shows online, "2" shows sleep, and any other value, including
        // null, shows offline.
        viewFinder.setText(R.id.tv_gateway_status, statusText);
    }


    private void initList() {
        //无设备
        listConfig=new ListParams();
        listConfig.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        listConfig.setMessage(ApiClient.getInstance().deviceListUrl);
        // The request extras are built from the gateway id followed by two empty strings.
        listConfig.setExtras(ApiClient.getInstance().buildGatewayTimeParams(gatewayBean.getCameraId(),"",""));
        listConfig.setTexts("data");
        listConfig.setTitle("SmartGatewayActivity");
        listConfig.setHint("page");

        deviceAdapter = new GatewayDeviceAdapter(this);
        deviceAdapter.setItemClickListener(this);
        // stopPlayback runs for every result code, success or failure, when the list request
        // completes.
        listConfig.setOptions(entity -> ApiClient.getInstance().handleResult(entity, code -> {
            stopPlayback();
            if (code == ApiResult.ResultCode.SUCCESS) {
            }
        }));
        // The media listener is registered before the list is bound, and the callback above stops
        // the playback once the first result arrives.
        registerMediaListener();
        recyclerView.bindAdapterFlagged(listConfig, deviceAdapter, false);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(Map<String, Object> itemView) {
        // The type is looked up from the row's "device_type" string. The child id and type are
        // written onto the shared gatewayBean, so every target screen receives the gateway with
        // the selected child attached.
        DeviceType deveiceType = DeviceType.getDeveiceType((String) itemView.get("device_type"));
        deveiceType.setCameraName((String) itemView.get("device_name"));
        gatewayBean.setChildDeviceId( (String) itemView.get("device_id"));
        gatewayBean.setChildDeviceType(deveiceType);
        Intent intent = new Intent();
        // Branches are tested in order: switch types, then GC1, then the I9P series, then GCM. Any
        // other type falls through to the sensor screen. The Serializable cast throws
        // ClassCastException if the row map's runtime class does not implement Serializable.
        if (DeviceType.isSwitchDevice(DeviceType.getDeveiceType((String) itemView.get("device_type")))) {
            intent.setClass(this, SmartSwitchActivity.class);
            intent.putExtra("intent_bean", gatewayBean);
            intent.putExtra("DEVICE_ITEM", (Serializable) itemView);
            startActivity(intent);
        }else if (DeviceType.GC1.getDeviceTAG().equals(itemView.get("device_type"))) {
            intent.setClass(this, SmartSocketActivity.class);
            intent.putExtra("intent_bean", gatewayBean);
            intent.putExtra("DEVICE_ITEM", (Serializable) itemView);
            startActivity(intent);
        }
        else if (DeviceType.isI9PSeries(DeviceType.getDeveiceType((String) itemView.get("device_type")))) {
            //I9P
            intent = new Intent(this, LockDetailActivity.class);
            intent.putExtra("intent_bean", gatewayBean);
            intent.putExtra("DEVICE_ITEM", (Serializable) itemView);
            startActivity(intent);
        } else if (DeviceType.GCM.getDeviceTAG().equals(itemView.get("device_type"))) {
            intent = new Intent(this, DoorCurtainActivity.class);
            intent.putExtra("intent_bean", gatewayBean);
            intent.putExtra("DEVICE_ITEM", (Serializable) itemView);
            startActivity(intent);
        } else {
            intent.setClass(this, SensorActivity.class);
            intent.putExtra("intent_bean", gatewayBean);
            intent.putExtra("DEVICE_ITEM", (Serializable) itemView);
            startActivity(intent);
        }
    }

    @Override
    public void onNetEntity(NetEntity event) {
        super.onNetEntity(event);
        // After a reconnect the list is reloaded so it does not show stale data.
        if (event.getNetResultType() == NetResultType.NET_CONNECT_SUCCESS) {
            recyclerView.startRefresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 100 replaces gatewayBean, and the returned data
        // must then carry a CameraBean, because its name becomes the new title.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                gatewayBean = (CameraBean) data.getSerializableExtra("intent_bean");
                navBar.setTitle(gatewayBean.getCameraName());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        recyclerView.startRefresh();

        // This clears the child fields that onItemClick set, so the bean passed to settings or
        // sensor selection afterwards carries no leftover child device.
        if (gatewayBean != null) {
            gatewayBean.setChildDeviceId("");
            gatewayBean.setChildDeviceType(null);
        }
    }
}
