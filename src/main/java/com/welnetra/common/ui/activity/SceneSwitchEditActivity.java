/*
 * Lists the entries of a scene switch device and opens SceneSwitchTaskActivity for the tapped one.
 * initView reads the CameraBean from the "intent_bean" extra, which supplies the child device id
 * and the type tag. initData then queries the entries with queryDeviceType and puts the response's
 * "data" list into the SceneSwitchAdapter. Taps on entries come back through onSwitchClick.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.SceneSwitchAdapter;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SceneSwitchEditActivity extends BaseActivity implements SceneSwitchAdapter.OnSwitchItemClickListener {

    private SceneSwitchAdapter adapter;
    private RecyclerView recyclerView;
    private CommonNavBar navBar;
    private CameraBean deviceInfo;
    /**
     * Last "data" list received from queryDeviceType; the adapter is given this same list.
     */
    private List<Map<String, Object>> resultList;

    private void initRecycler() {
        adapter = new SceneSwitchAdapter(this);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        deviceInfo = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.keystroke_fan_setting));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
        recyclerView = (RecyclerView) viewFinder.getView(R.id.recycle_view);
        initRecycler();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_switch_list;
    }

    @Override
    protected void initData() {
        // deviceInfo is set only in initView, so initView must run before this call.
        loadSwitchList(deviceInfo.getChildDeviceType().getDeviceTAG());
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
    }

    public void loadSwitchList(String deviceTAG) {
        registerMediaListener();
        ApiClient.getInstance().queryDeviceType("SceneSwitchEditActivity", deviceInfo.getChildDeviceId(), deviceTAG, result -> {
            ApiClient.getInstance().deliverResult(result, resultCode -> {
                stopPlayback();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    Map jsonResult = result.getResultMap();
                    resultList = MapUtils.getList(jsonResult, "data");

                    // setItems takes an ArrayList, so this line works only when MapUtils.getList
                    // returns one; any other List type throws ClassCastException.
                    adapter.setItems((ArrayList<Map<String, Object>>) resultList);
                } else {
                    // On failure the adapter keeps its previous items and the server message is
                    // shown.
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    @Override
    public void onSwitchClick(Map<String, Object> jsonResult, int position) {
        // The tapped row index is sent as TASK_VALUE, and the item map must be Serializable to be
        // put as an extra.
        Intent intent = new Intent(this, SceneSwitchTaskActivity.class);
        intent.putExtra("intent_bean", deviceInfo);
        intent.putExtra("ITEM_DATA", (Serializable) jsonResult);
        intent.putExtra("TASK_VALUE", position);
        startActivity(intent);
    }
}
