/*
 * Lists the sensor types that can be added to a camera in a four-column pull-to-refresh grid, and
 * opens a BrowserActivity page when one is tapped. initView reads the CameraBean passed under
 * intent_bean and sets up the nav bar. initViews then configures the list request and adapter.
 * Each response flattens the "type" lists nested in every "data" entry into one list, which
 * replaces the grid contents. onSensorClick reads the camera id from cameraBean, so the caller
 * must supply that extra.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.SensorSelectAdapter;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectSensorActivity extends BaseActivity implements SensorSelectAdapter.OnSensorClickListener {
    private CommonNavBar navBar;
    private UniversalRVWithPullToRefresh recyclerView;
    private ListParams listConfig;
    private SensorSelectAdapter adapter;
    /**
     * Set once in initView from the starting intent, and read on every sensor tap to build the
     * browser extras.
     */
    private CameraBean cameraBean;

    private void initNavBar() {
        navBar = (CommonNavBar) ViewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.add_sensor));
        navBar.setOnNavBarClick(navBarPosition -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (UniversalRVWithPullToRefresh) ViewFinder.getView(R.id.recycle_view);
        recyclerView.setISFirstDeal(false);
        recyclerView.setLoadEnabled(true);
        listConfig = new ListParams();
        listConfig.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        listConfig.setMessage(ApiClient.getInstance().sensorListUrl);
        listConfig.setExtras(ApiClient.getInstance().buildLevelParams("2"));
        listConfig.setTexts("data");
        adapter = new SensorSelectAdapter(this);
        adapter.setListener(this);
        listConfig.setTitle("SelectSensorActivity");
        listConfig.setShowFooter(false);
        // Runs on each list response. It stops media playback first, then lets handleResponse turn
        // the entity into a result code. Failures only show a toast and leave the current grid
        // unchanged.
        listConfig.setOptions(entity -> {
            stopPlayback();
            ApiClient.getInstance().handleResponse(entity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    // The result's "data" value is read as a list of maps, each holding a "type"
                    // list of sensor entries. For example, data = [{type:[a,b]}, {type:[c]}] gives
                    // orders = [a, b, c].
                    List<Map> list = (List<Map>) MapUtils.getList(entity.getResultMap(), "data");
                    List<Map<String, Object>> orders = new ArrayList<>();
                    for (Map<String, Object> item : list) {
                        orders.addAll((List)item.get("type"));
                    }
                    // Clearing before adding makes each response replace the grid rather than
                    // append to it, so a pull-to-refresh does not duplicate sensors.
                    adapter.clear();
                    adapter.addAll(orders);
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
        registerMediaListener();
        // A GridLayoutManager with span count 4 places the sensors four to a row.
        recyclerView.bindAdapterWithLayout(listConfig, adapter, new GridLayoutManager(this,4));
    }

    @Override
    protected void initViews() {
        initRecyclerView();
    }

    @Override
    protected void initView() {
        // The caller must put a serialized CameraBean under intent_bean, because onSensorClick
        // dereferences it to get the camera id.
        cameraBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");

        initNavBar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_sensor;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSensorClick(Map<String, Object> item) {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("intent_device_Id", cameraBean.getCameraId());
        // The page address is addSensorUrl followed by the tapped item's device_type, then "&pid="
        // and the camera id. With device_type X and camera id Y it becomes addSensorUrl +
        // "X&pid=Y". The same camera id is also sent as intent_device_Id.
        intent.putExtra("intent_string", ApiClient.getInstance().addSensorUrl + item.get("device_type") + "&pid=" + cameraBean.getCameraId());
        startActivity(intent);
    }
}
