/*
 * Lists addable device types in a three-column grid with full-width category headers, and routes a
 * tapped type to its setup flow. initData loads the types and the user's gateway summary from
 * ApiClient, and pull-to-refresh reloads the types. A tap turns the item's device_type into a
 * DeviceType, and openDeviceByType picks one of four paths: gateway child devices, scan-to-add
 * devices, I9 devices, or a guide page. The scroll listener keeps the header state in step with
 * the first visible item.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.holder.recycler.MultiItemTypeSupport;
import com.norbenia.projectframe.util.MapUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.welnetra.common.R;
import com.welnetra.common.adapter.DeviceTypeAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.base.ViewDataListener;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 添加设备列表
 */

public class DeviceListActivity extends BaseActivity implements ViewDataListener {

    private CommonNavBar navBar;
    private RecyclerView titleRecycler, contentRecycler;
    private RefreshLayout refreshLayout;
    private GridLayoutManager gridLayoutManager;
    private DeviceTypeAdapter typeAdapter;
    /**
     * Rows shown by typeAdapter, so adapter positions are indexes into this list.
     */
    private List<Map<String, Object>> typeItems = new ArrayList<>();
    private List<Map<String, Object>> categoryItems = new ArrayList<>();
    /**
     * While true, the scroll listener waits for targetPosition to become the last visible item and
     * then aligns it with the top.
     */
    private boolean scrollPending;
    private int targetPosition;
    private DeviceType selectedDevice;
    private String guidePic;
    /**
     * Gateway summary with a "cnt" count and a "gateways" list; it stays null until
     * loadGatewayInfo succeeds.
     */
    private Map<String, Object> gatewayInfo;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_list;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(com.welnetra.common.R.color.color_white);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initView() {
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "", getString(R.string.title_chooese_camera_type));
        navBar.setOnNavBarClick(new CommonNavBar.CommonNavBarClickListener() {
            @Override
            public void onNavBarClicked(CommonNavBar.NavBarPosition navBarPosition) {
                if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                    //返回键
                    finish();
                }
            }
        });

        titleRecycler = ViewFinder.getView(R.id.recycler_view_title);
        contentRecycler = ViewFinder.getView(R.id.recycler_view_content);
        refreshLayout = ViewFinder.getView(R.id.refreshLayout);
        initRefresh();
        initContentList();
    }


    @Override
    protected void initData() {
        loadDeviceTypes();
        // The gateway summary is loaded up front because gateway child devices need it when
        // tapped.
        loadGatewayInfo();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onViewData(View view, Map<String, Object> stringObjectMap, int position) {
        // device_type and guide_pic come from the tapped row's map, the same map the adapter
        // displays.
        selectedDevice = DeviceType.getDeveiceType((String) stringObjectMap.get("device_type"));
        guidePic = (String) stringObjectMap.get("guide_pic");
        openDeviceByType(selectedDevice, guidePic);
    }


    /***
     * 获取设备分类信息
     */
    private void loadDeviceTypes() {
        showLoading();
        // The refresh spinner and loading state are ended on every result, success or failure.
        ApiClient.getInstance().fetchSettings("DeviceListActivity", netEntity -> ApiClient.getInstance().checkResult(netEntity, resultCode -> {
            if (null != refreshLayout) refreshLayout.finishRefresh();
            stopPlayback();
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                categoryItems.clear();
                typeItems.clear();
                // Only the "type" list of the first "data" entry is used, and it replaces the
                // previous rows completely.
                Map<String, Object> map = (Map<String, Object>) MapUtils.getList(netEntity.getResultMap(), "data").get(0);
                typeItems.addAll((Collection<? extends Map<String, Object>>) map.get("type"));
                typeAdapter.setItems(typeItems);
            } else {
                showToast(resultCode.getMessage());
            }
        }));
    }

    /**
     * 获取网关信息
     */
    public void loadGatewayInfo() {
        ApiClient.getInstance().fetchCameraList("DeviceListActivity", netEntity -> ApiClient.getInstance().checkResult(netEntity, resultCode -> {
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                // Stored for openGatewayOrBrowser; on failure the previous value, or null, is
                // kept.
                gatewayInfo = MapUtils.getMap(netEntity.getResultMap(), "data");
            } else {
                showToast(resultCode.getMessage());
            }
        }));
    }


    private void initContentList() {
        typeAdapter = new DeviceTypeAdapter(this, new MultiItemTypeSupport<Map<String, Object>>() {
                    @Override
                    public int getLayoutId(int itemType) {
                        // Item type 1 uses the header layout and type 2 uses the content layout.
                        return 1 == itemType ? R.layout.device_list_header_view : R.layout.device_list_content_view;
                    }

                    @Override
                    public int getItemType(int position, Map<String, Object> item) {
                        // A row whose device_type is "1" is a category header; every other row is
                        // a device.
                        if ("1".equals(item.get("device_type"))) {
                            return 1;
                        }
                        return 2;
                    }
                }
        );
        typeAdapter.setItemClickListener(this);
        gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers take all 3 spans and devices take 1. For example, a header followed by
                // five devices fills one full row, then a row of three and a row of two.
                if (1 == typeAdapter.getItemViewType(position)) {
                    return 3;
                }
                return 1;
            }
        });
        contentRecycler.setAdapter(typeAdapter);
        contentRecycler.setLayoutManager(gridLayoutManager);
        contentRecycler.addOnScrollListener(new GridScrollListener());
    }


    private void initRefresh() {
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                super.onRefresh(layout);
                loadDeviceTypes();
            }
        });
    }

    private class GridScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            super.onScrollStateChanged(rv, newState);
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);
            int lastItem = gridLayoutManager.findLastVisibleItemPosition();
            if (scrollPending && lastItem == targetPosition) {
                scrollPending = false;
                // Turns the adapter position into a child index. With 4 as the first visible item
                // and a target of 10, the child at index 6 is scrolled up by its top offset.
                int pos = targetPosition - gridLayoutManager.findFirstVisibleItemPosition();
                if (pos >= 0 && pos < rv.getChildCount()) {
                    rv.smoothScrollBy(0, rv.getChildAt(pos).getTop());
                }
            }
            updateCategoryHeader();
        }
    }

    private void updateCategoryHeader() {
        // Because typeItems backs the adapter, the first visible position indexes straight into
        // it.
        int firstItem = gridLayoutManager.findFirstVisibleItemPosition();
        // Returns when the index is outside typeItems, for example while the list is empty.
        if (firstItem < 0 || typeItems.size() <= firstItem) return;
        Map<String, Object> firstItemBean = typeItems.get(firstItem);
        // The first visible row's category title is compared with each entry in categoryItems.
        String categoryTitle = (String) firstItemBean.get("cate_name");
        for (int i = 0; i < categoryItems.size(); i++) {
            categoryTitle.equals(categoryItems.get(i).get("cate_name"));
        }
    }

    /**
     * 打开设备
     */
    private void openDeviceByType(DeviceType deviceType, String guidePic) {
        Intent intent;
        // Gateway child devices need an existing gateway. Gateways, I9P and G3 devices are added
        // by scanning a code. I9 devices go to scene selection with the type stored in
        // DeviceBindChecker. Anything else opens its guide picture in the browser.
        if (DeviceType.isGatewayCildDevice(deviceType)) {
            openGatewayOrBrowser(deviceType.getDeviceTAG());
        } else if (DeviceType.isGateway(deviceType) || DeviceType.isI9PSeries(deviceType) || DeviceType.isG3Series(deviceType)) {
            intent = new Intent(this, DeviceScanCodeActivity.class);
            intent.putExtra("device_type_str", deviceType.getDeviceTAG());
            startActivity(intent);
        } else if(DeviceType.isI9Series(deviceType)){
            intent = new Intent(this, SelectedSceneActivity.class);
            intent.putExtra("IS_BIND", true);
            DeviceBindChecker.getInstance().setDevice(deviceType);
            startActivity(intent);
        } else {
            intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", guidePic);
            startActivity(intent);
        }

    }

    /**
     * 打开网关子设备或绑定网关
     */
    private void openGatewayOrBrowser(String deviceTag) {
        // If the summary has not arrived yet, it is requested again and the tap is dropped, so the
        // user has to tap once more.
        if (gatewayInfo == null) {
            loadGatewayInfo();
            return;
        }
        int gatewyCount = (int) gatewayInfo.get("cnt");
        // A count of 0 asks the user to add a gateway first. A count of 1 opens that gateway's
        // page directly. More than one stores the device type and lets the user choose from
        // GatewayListActivity.
        if (gatewyCount == 0) {
            showToast(getString(R.string.add_gateway_tips));
        } else if (1 == Integer.valueOf(gatewyCount)) {
            List<Map<String, Object>> list = MapUtils.getList(gatewayInfo, "gateways");
            String deviceId = (String) list.get(0).get("device_id");
            Intent intent = new Intent(DeviceListActivity.this, BrowserActivity.class);
            intent.putExtra("intent_device_Id", deviceId);
            // The URL is browserUrl, then the device tag, then "&pid=" and the gateway's
            // device_id.
            intent.putExtra("intent_string", ApiClient.getInstance().browserUrl + deviceTag + "&pid=" + deviceId);
            startActivity(intent);
        } else {
            DeviceBindChecker.getInstance().setDevice(DeviceType.getDeveiceType(deviceTag));
            ViewFinder.startActivity(DeviceListActivity.this, GatewayListActivity.class);
        }
    }
}
