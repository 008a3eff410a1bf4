/*
 * Shows the signed-in user's device grid, split into room tabs, and opens the right screen for
 * each tapped device. loadScenes fetches the rooms and rebuilds the tabs with an all-devices tab
 * first, and gives the same list to the grouping popup. The tab listener writes the room id into
 * the shared ListParams and refreshes the pull-to-refresh grid. The grid's response callback fills
 * HomeDeviceAdapter and requests links for some camera types on a background thread. Activity
 * results, network broadcasts and a preference flag read in onResume each lead to either a grid
 * refresh or a room reload. initSceneList runs from initData only for a logged-in user and needs
 * the views set in initViews.
 */
package com.welnetra.common.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.LinkController;
import com.welnetra.common.adapter.HomeDeviceAdapter;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.bean.SceneBean;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.util.NetworkUtils;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.ui.activity.AddSceneActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.ClothesHangerActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.ui.activity.DeviceListActivity;
import com.welnetra.common.ui.activity.DoorCurtainActivity;
import com.welnetra.common.ui.activity.EditSceneActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.IntelligentDoorLockDetailsActivity;
import com.welnetra.common.ui.activity.LockDetailActivity;
import com.welnetra.common.ui.activity.SensorActivity;
import com.welnetra.common.ui.activity.SmartGatewayActivity;
import com.welnetra.common.ui.activity.SmartSocketActivity;
import com.welnetra.common.ui.activity.SmartSwitchActivity;
import com.welnetra.common.ui.activity.StationCameraListActivity;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.ScenePopupWindow;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, ItemClickListener, ScenePopupWindow.OnScenePopupListener {

    private TabLayout tabLayout;
    private UniversalRVWithPullToRefresh recyclerView;

    /**
     * Holds the cameras shown in the grid; click positions index into its items, and unbindCameras
     * walks them to close links.
     */
    public HomeDeviceAdapter adapter;
    /**
     * The only request settings for the grid; tab selection rewrites its extras in place before
     * each refresh, so the room filter and the response handler live together here.
     */
    private ListParams sceneListManager;
    /**
     * Rooms from the last successful load; tabs are added in this list's order after the
     * all-devices tab, so room i sits at tab i + 1.
     */
    private ArrayList<SceneBean> sceneList;

    /**
     * 点击的位置
     */
    private int clickedPosition = -1;
    /**
     * True between onStart and onPause; decides whether a restored network triggers a refresh.
     */
    private boolean isVisibleToUser = false;
    /**
     * Created in initViews; lists the rooms and reports taps, long taps and add requests back
     * through this fragment's listener methods.
     */
    private ScenePopupWindow groupingPopup;


    /**
     * Closes the link for every camera currently in the grid, and is called when the network
     * drops. A null adapter or an empty item list does nothing.
     */
    private void unbindCameras() {
        List<CameraBean> items = null != adapter ? adapter.getItems() : null;
        if (null != items && !items.isEmpty()) {
            for (CameraBean cameraBean : items) {
                LinkController.getInstance().destroyLink(cameraBean.getCameraId());
            }
        }
    }


    /**
     * Builds the grid's request settings and response handler, binds the adapter with a two-column
     * grid, attaches the tab listener, then loads the rooms. The first request carries no room id.
     */
    private void initSceneList() {

        sceneListManager = new ListParams();
        sceneListManager.setMessage(ApiClient.getInstance().homeDataUrl);
        sceneListManager.setExtras(ApiClient.getInstance().buildGroupParams(null));
        sceneListManager.setEmptyStyle(EmptyLayout.EmptyType.NO_DEVICE_DATA);
        sceneListManager.setTexts("data");
        sceneListManager.setTitle("HomeFragment");
        sceneListManager.setShowFooter(false);
        sceneListManager.setHint("page");
        adapter = new HomeDeviceAdapter(getActivity());
        adapter.setListener(this);
        // Each response first hides the loading indicator; on failure it shows the error message
        // and leaves the items untouched.
        sceneListManager.setOptions(entity -> {
            dismissLoading();
            ApiClient.getInstance().handleResponse(entity, resultCode -> {
                if (ApiResult.ResultCode.SUCCESS == resultCode) {
                    ArrayList<CameraBean> cameralist = MapUtils.getBeanList(entity.getResultMap(), "data", CameraBean.class);
                    // Items are replaced only when getTip() is "1" and the batch has cameras;
                    // every other case goes to addAll and is appended to what is shown.
                    if ("1".equals(sceneListManager.getTip()) && null != cameralist && !cameralist.isEmpty()) {
                        adapter.setItems(cameralist);
                    } else {
                        adapter.addAll(cameralist);
                    }
                    // Runs after the adapter update, for this batch only, not for cameras from
                    // earlier pages.
                    warmUpCameras(cameralist);
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
        recyclerView.bindAdapterWithLayout(sceneListManager, adapter, new GridLayoutManager(getActivity(), 2));
        // Selecting a tab puts its tag into the request extras and refreshes; unselecting or
        // reselecting a tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The first tab carries no room id, so it lists every device.
                sceneListManager.setExtras(ApiClient.getInstance().buildGroupParams((String) tab.getTag()));
                recyclerView.startRefresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Called after the listener is attached, so the selection of the first rebuilt tab reaches
        // it and starts the first grid load.
        loadScenes();
    }

    /**
     * Loads the rooms into the tabs (first tab: all devices) and the grouping popup. Rebuilding
     * the tabs selects the first one, which reloads the grid.
     */
    private void loadScenes() {
        ApiClient.getInstance().sendGet("HomeFragment", ApiClient.getInstance().sceneUrl, ApiClient.getInstance().buildGroupParams(null),
                entity -> ApiClient.getInstance().handleResponse(entity, resultCode -> {
                    // On failure the existing tabs, popup list and sceneList stay as they were.
                    if (ApiResult.ResultCode.SUCCESS != resultCode) return;
                    sceneList = MapUtils.getBeanList(entity.getResultMap(), "data", SceneBean.class);
                    groupingPopup.setScenes(sceneList);
                    // Removing all tabs before adding keeps repeated reloads from stacking
                    // duplicate tabs.
                    tabLayout.removeAllTabs();
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.all_devices));
                    for (SceneBean scene : sceneList) {
                        // Each room tab keeps the room id as its tag, which the tab listener reads
                        // back as a String.
                        tabLayout.addTab(tabLayout.newTab().setText(scene.getSceneName()).setTag(scene.getSceneId()));
                    }
                }));
    }


    /**
     * Requests a link, with a null callback, for each camera whose type passes isQ1ProSeries or
     * isA5Series or equals OD; other types are skipped. The whole loop runs as one task on
     * BackgroundThread, not on the caller's thread.
     */
    private void warmUpCameras(final List<CameraBean> cameras) {
        if (null != cameras && !cameras.isEmpty()) {
            BackgroundThread.postTask(() -> {
                for (CameraBean camera : cameras) {
                    if (DeviceType.isQ1ProSeries(camera.getDeviceType())
                            || DeviceType.isA5Series(camera.getDeviceType())
                            || DeviceType.OD == camera.getDeviceType()) {
                        LinkController.getInstance().getLinkWithCallback(camera.getCameraId(), null);
                    }
                }
            });
        }
    }

    /**
     * Wires the add and grouping buttons, fetches the tab and grid views and creates the popup;
     * initSceneList and loadScenes depend on the fields set here.
     */
    @Override
    protected void initViews() {
        viewHolder.setOnClickListener(R.id.iv_add_device, this);
        viewHolder.setOnClickListener(R.id.iv_grouping, this);
        sceneList = new ArrayList<>();
        tabLayout = viewHolder.getView(R.id.tab_layout);
        recyclerView = viewHolder.getView(R.id.recycle_view);
        recyclerView.setISFirstDeal(false);
        recyclerView.setLoadEnabled(true);

        groupingPopup = new ScenePopupWindow(getActivity());
        groupingPopup.setOnScenePopupListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Popup positions count rooms only, while tab 0 is all devices, hence the offset: popup item 0
     * selects tab 1. The null check skips a position that has no matching tab.
     */
    @Override
    public void onSceneClick(View view, SceneBean scene, int position) {
        if (null != tabLayout.getTabAt(position + 1)) {
            tabLayout.getTabAt(position + 1).select();
        }
    }

    /**
     * Opens the screen for the tapped grid item; rapid repeat taps are dropped by isFastClick.
     * Gateway child devices and locks open through a wrapper bean addressed to the gateway, items
     * with a template open in the browser, and the rest pick an activity by device type.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (AndroidUtils.isFastClick()) return;
        if (view.getId() == R.id.rl_item_layout) {
                CameraBean item = adapter.getItems().get(position);
                Intent intent;
                if (DeviceType.isGatewayCildDevice(item.getDeviceType())
                        || DeviceType.LOCK == item.getDeviceType()) {
                    // The wrapper's camera id is the gateway id and its type tag is GW5; the
                    // tapped device goes along as the child id and child type, with its name and
                    // online status also passed as a map under DEVICE_ITEM.
                    CameraBean gatewayCameraBean = new CameraBean();
                    DeviceType deviceType = item.getDeviceType();
                    // The name is written onto the item's own DeviceType object, which is then set
                    // as the wrapper's child type.
                    deviceType.setCameraName(item.getCameraName());
                    gatewayCameraBean.setCameraId(item.getGatewayId());
                    gatewayCameraBean.setTypeId(DeviceType.GW5.getDeviceTAG());
                    gatewayCameraBean.setChildDeviceId(item.getCameraId());
                    gatewayCameraBean.setChildDeviceType(deviceType);
                    gatewayCameraBean.setLevel(item.getLevel());
                    HashMap<String, String> data = new HashMap<>();
                    data.put("device_name", item.getCameraName());
                    data.put("device_status", item.getOnline());
                    intent = new Intent();
                    // These child-device screens are started without a result, so returning from
                    // them never refreshes the grid.
                    if (DeviceType.isSwitchDevice(deviceType)) {
                        intent.setClass(getActivity(), SmartSwitchActivity.class);
                        intent.putExtra("intent_bean", gatewayCameraBean);
                        intent.putExtra("DEVICE_ITEM", data);
                        startActivity(intent);
                    } else if (DeviceType.GC1.getDeviceTAG().equals(deviceType.getDeviceTAG())) {
                        intent.setClass(getActivity(), SmartSocketActivity.class);
                        intent.putExtra("intent_bean", gatewayCameraBean);
                        intent.putExtra("DEVICE_ITEM", data);
                        startActivity(intent);
                    } else if (DeviceType.isI9PSeries(deviceType)) {
                        intent = new Intent(getActivity(), LockDetailActivity.class);
                        intent.putExtra("intent_bean", gatewayCameraBean);
                        intent.putExtra("DEVICE_ITEM", data);
                        startActivity(intent);
                    } else if (DeviceType.GCM.getDeviceTAG().equals(deviceType.getDeviceTAG())) {
                        intent = new Intent(getActivity(), DoorCurtainActivity.class);
                        intent.putExtra("intent_bean", gatewayCameraBean);
                        intent.putExtra("DEVICE_ITEM", data);
                        startActivity(intent);
                    } else {
                        intent.setClass(getActivity(), SensorActivity.class);
                        intent.putExtra("intent_bean", gatewayCameraBean);
                        intent.putExtra("DEVICE_ITEM", data);
                        startActivity(intent);
                    }
                } else if (!StringChecks.isEmptyOrNullString(item.getTemplate())) {
                    intent = new Intent(getActivity(), BrowserActivity.class);
                    intent.putExtra("intent_string", item.getTemplate());
                    intent.putExtra("intent_bean", item);
                    intent.putExtra("intent_device_Id", item.getCameraId());
                    startActivityForResult(intent, 1);
                } else {
                    // The first matching type check decides the screen. The station list is the
                    // only one in this chain started without a result.
                    if (DeviceType.S1.equals(item.getDeviceType())) {
                        intent = new Intent(getActivity(), StationCameraListActivity.class);
                        intent.putExtra("intent_string", item);
                        startActivity(intent);
                    } else if (DeviceType.isI9Series(item.getDeviceType())) {
                        intent = new Intent(getActivity(), IntelligentDoorLockDetailsActivity.class);
                        intent.putExtra("intent_string", item);
                        startActivityForResult(intent, 1);
                    } else if (DeviceType.isCHSeries(item.getDeviceType())) {
                        intent = new Intent(getActivity(), ClothesHangerActivity.class);
                        intent.putExtra("intent_bean", item);
                        startActivityForResult(intent, 1);
                    } else if (DeviceType.isI9PSeries(item.getDeviceType())) {
                        intent = new Intent(getActivity(), LockDetailActivity.class);
                        intent.putExtra("intent_bean", item);
                        startActivityForResult(intent, 1);
                    } else if (DeviceType.isCH1MPSeries(item.getDeviceType())) {
                        intent = new Intent(getActivity(), DeviceInfoActivity.class);
                        intent.putExtra("intent_bean", item);
                        startActivityForResult(intent, 1);
                    } else if (DeviceType.isGateway(item.getDeviceType())) {
                        intent = new Intent(getActivity(), SmartGatewayActivity.class);
                        intent.putExtra("intent_bean", item);
                        startActivityForResult(intent, 1);
                    } else {
                        intent = new Intent(getActivity(), DeviceInfoActivity.class);
                        intent.putExtra("intent_bean", item);
                        startActivityForResult(intent, 1);
                    }
                }
        }

    }


    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * Long-pressing a room opens its editor with the room id and name, after remembering and
     * logging the popup position.
     */
    @Override
    public void onSceneLongClick(View view, SceneBean scene, int position) {
            clickedPosition = position;
            LogUtils.printWithTag("HomeFragment", "position: " + clickedPosition);

            Intent intent = new Intent(getActivity(), EditSceneActivity.class);
            intent.putExtra("intent_string", scene.getSceneId());
            intent.putExtra("intent_type", scene.getSceneName());

            // Request code 3: on RESULT_OK onActivityResult reloads the room tabs and the grid.
            startActivityForResult(intent, 3);
    }

    /**
     * On NetWorkStateSucc hides the offline banner and refreshes only while the fragment is
     * between onStart and onPause; on NetWorkStateFail hides loading, shows the banner and closes
     * camera links; any other task id refreshes regardless of visibility.
     */
    @Override
    public void onNetEntity(NetEntity netEntity) {
        super.onNetEntity(netEntity);
        LogUtils.print("接收广播" + netEntity.getTaskId());
        if ("NetWorkStateSucc".equals(netEntity.getTaskId())) {
            viewHolder.setVisible(R.id.tv_off_line, false);
            if (isVisibleToUser) {
                // showLoading is posted to the tab layout's message queue, so it runs on the main
                // thread after the current message rather than inline.
                tabLayout.post(this::showLoading);
                recyclerView.startRefresh();
            }

        } else if ("NetWorkStateFail".equals(netEntity.getTaskId())) {
            dismissLoading();
            viewHolder.setVisible(R.id.tv_off_line, true);
            unbindCameras();
        } else {
            tabLayout.post(this::showLoading);
            recyclerView.startRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed screen changes nothing, whatever the request code.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 1:
                // A device screen asked for a refresh. The null check covers a result arriving
                // before initViews.
                if (recyclerView != null)
                    recyclerView.startRefresh();
                break;
            case 2:
            case 3:
                // A room was added, edited or deleted: reload the tabs, which reloads the grid.
                loadScenes();
                break;
            default:
                break;
        }
    }

    /**
     * Rapid repeat taps are dropped; the add button opens the device list and the grouping button
     * shows the room popup anchored to the tab row container.
     */
    @Override
    public void onClick(View v) {
        if (AndroidUtils.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.iv_add_device) {
            viewHolder.startActivity(this.getActivity(), DeviceListActivity.class);
        } else if (id == R.id.iv_grouping) {
            groupingPopup.showAtAnchor(viewHolder.getView(R.id.ll_tabs));
        }
    }


    /**
     * Reapplies the host's system UI flags each time this fragment is shown again; the host must
     * be a HomeActivity for the cast to work.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (getActivity() == null) return;
            ((HomeActivity) getActivity()).setSystemUiFlags(8192);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisibleToUser = false;
    }

    /**
     * A SCENE_CHANGE value of "change" triggers one room reload; resetting it to an empty string
     * first means later resumes skip the reload until the value is set again.
     */
    @Override
    public void onResume() {
        super.onResume();
        String value = ProjectContext.preferences.getString("SCENE_CHANGE");
        if (!TextUtils.isEmpty(value) && value.equals("change")) {
            ProjectContext.preferences.putString("SCENE_CHANGE", "");
            loadScenes();
        }
    }

    /**
     * Marks the fragment visible and sets the offline banner from the live connection state, not
     * from the last broadcast.
     */
    @Override
    public void onStart() {
        super.onStart();
        isVisibleToUser = true;
        //网络状态
        if (NetworkUtils.isConnected(getContext())) {
            viewHolder.setVisible(R.id.tv_off_line, false);
        } else {
            viewHolder.setVisible(R.id.tv_off_line, true);
        }
    }


    @Override
    public void onDismiss() {

    }

    @Override
    public void onAddScene() {
        // Request code 2: on RESULT_OK onActivityResult reloads the room tabs and the grid.
        startActivityForResult(new Intent(getActivity(), AddSceneActivity.class), 2);
    }

    /**
     * Only a logged-in user gets a header and a grid; otherwise initSceneList never runs and
     * adapter and sceneListManager stay null. An empty username shows the welcome text, while a
     * name is shown followed by the user_home string.
     */
    @Override
    protected void initData() {
        if (AccountManager.getInstance().isLoggedIn()) {
            viewHolder.setText(R.id.tv_user_name, TextUtils.isEmpty( AccountManager.getInstance().getPref("username"))? getString(R.string.welcome):AccountManager.getInstance().getPref("username") + getString(R.string.user_home));
            if (getActivity() == null) return;
            initSceneList();
        }
    }
}
