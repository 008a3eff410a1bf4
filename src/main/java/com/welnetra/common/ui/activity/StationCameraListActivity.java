/*
 * Lists the cameras under one station camera passed in the intent, using a pull-to-refresh list
 * whose URL and parameters depend on whether the station is shared. After each load the "data"
 * entries are copied into cameraList, which backs item taps and long presses, and a P2P link is
 * started for them. A long press on an owned station deletes a camera locally and on the server,
 * then refreshes the list. A one-second tick runnable logs every fifth tick and is stopped on
 * pause.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.StationCameraAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.LinkController;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.db.DevicePwdDao;
import com.welnetra.common.service.P2PService;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.NetworkUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;

public class StationCameraListActivity extends BaseActivity implements StationCameraAdapter.OnCameraItemListener {
    public static final String TAG = StationCameraListActivity.class.getName();
    private UniversalRVWithPullToRefresh recyclerView;
    private StationCameraAdapter adapter;
    private CameraBean camera;
    private ListParams listRequest;
    /**
     * Filled by the load callback. Item positions index into it, so it must hold the same rows in
     * the same order as the adapter.
     */
    private ArrayList<CameraBean> cameraList = new ArrayList<>();
    /**
     * True only when the station's share field is exactly "1". It picks the list URL and request
     * parameters, and it blocks deletion.
     */
    private boolean isShared;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_station_list;
    }

    @Override
    protected void initWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initData() {
        camera = (CameraBean) getIntent().getSerializableExtra("intent_string");
        // Without a camera nothing can be requested, so the activity closes before the adapter is
        // created.
        if (camera == null) {
            finish();
            return;
        }
        isShared = "1".equals(camera.getShare());
        adapter = new StationCameraAdapter(this, this);
        // Uses recyclerView, which initView assigns, so this needs initView to have run first.
        loadCameraList();
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.nav_icon_setup, getString(R.string.title_station_camera));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST && camera != null) {
                Intent settingIntent = new Intent(this, CameraInfoActivity.class);
                // The settings icon opens CameraInfoActivity with IS_STATION set, passing the
                // station camera under the same "intent_string" key this page read.
                settingIntent.putExtra("IS_STATION", true);
                settingIntent.putExtra("intent_string", camera);
                startActivity(settingIntent);
            }
        });
        recyclerView = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycleView);
    }

    private void loadCameraList() {
        listRequest = new ListParams();
        listRequest.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        listRequest.setMessage(isShared ? ApiClient.getInstance().apiStationCameraListUrl : ApiClient.getInstance().stationCameraListUrl);
        listRequest.setExtras(ApiClient.getInstance().buildMacOrStationParams(camera.getCameraId(), isShared));
        listRequest.setTexts("data");
        listRequest.setTitle(TAG);
        recyclerView.setISFirstDeal(false);
        listRequest.setHint("page");
        listRequest.setOptions(entity -> {
            stopPlayback();
            // When the load leaves the adapter empty, cameraList keeps its previous contents and
            // no link is started.
            if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                // Read from the same "data" key the list parameters name, so cameraList matches
                // the rows the adapter shows.
                ArrayList<CameraBean> beans = MapUtils.getList(entity.getResultMap(), "data", CameraBean.class);

                cameraList.clear();
                cameraList.addAll(beans);
                startP2PService(beans);
            }
        });
        recyclerView.bindAdapter(listRequest, adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.network_error));
            return;
        }
        // The offline check uses the station camera's state, not the tapped camera's. A value of
        // "0" therefore blocks every item.
        if ("0".equals(camera.getCameraState())) {
            showToastRes(R.string.The_device_is_offline_and_cannot_be_operated);
            return;
        }
        Intent intent = new Intent(this, DeviceInfoActivity.class);
        // The tapped camera goes on as the bean the live page reads, with its position, and the
        // result comes back under request code 200.
        intent.putExtra("intent_bean", cameraList.get(position));
        intent.putExtra("intent_int", position);
        startActivityForResult(intent, 200);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (isShared) return; // 分享关系不能删除

        DialogHelper.getInstance().showCheckConfirm(this, getString(R.string.camera_delete_text),
                getString(R.string.delete_camera_hint_1), getString(R.string.delete_camera_hint_2),
                (buttonType, checked) -> {
                    if (buttonType == DialogHelper.ButtonType.RIGHT) {
                        // checked comes from the dialog's check box and is passed on as clearData.
                        deleteCamera(cameraList.get(position), checked);
                    }
                });
    }

    private void startP2PService(ArrayList<CameraBean> beans) {
        if (beans.isEmpty()) return;
        P2PService.startLink(this, beans);
    }

    private void deleteCamera(CameraBean cameraBean, boolean clearData) {
        // The local password record is removed before the server call, so it is gone even if the
        // server rejects the delete.
        new DevicePwdDao(this).delete(cameraBean.getCameraId());
        ApiClient.getInstance().clearStation(TAG, camera.getCameraId(), cameraBean.getCameraId(), clearData, entity -> {
            ApiClient.getInstance().deliverResult(entity, apiResult -> {
                stopPlayback();
                if (apiResult == ApiResult.ResultCode.SUCCESS) {
                    // On success the camera's link is torn down and the list is reloaded, which
                    // rebuilds cameraList through the load callback.
                    LinkController.getInstance().destroyLink(cameraBean.getCameraId());
                    recyclerView.startRefresh();
                } else {
                    showToast(apiResult.getMessage());
                }
            });
        });
    }

    @Override
    public void onNetResult(NetEntity entity) {
        super.onNetResult(entity);
        // A "camera_del" task result reloads the list the same way.
        if ("camera_del".equals(entity.getTaskId())) {
            registerMediaListener();
            recyclerView.startRefresh();
        }
    }

    @Override
    public void onClick(View v) {}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are dropped before the handler reference is cleared.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    private int tickCount = 0;
    private Handler handler = new Handler();
    private boolean isStopped = false;
    private Runnable tickRunnable = this::onTick;

    private void onTick() {
        tickCount++;
        // At one tick per second, every fifth tick (5, 10, 15…) writes the count to the debug log.
        if (tickCount % 5 == 0) {
            LogUtils.debug("time " + tickCount);
        }
        // Once isStopped is set, the runnable ends without queuing the next tick.
        if (!isStopped) {
            handler.postDelayed(tickRunnable, 1000);
        }
    }

    private void stopTicking() {
        isStopped = true;
        // Resets the count and removes any tick already queued, so none runs after pause.
        tickCount = 0;
        handler.removeCallbacks(tickRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTicking();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
