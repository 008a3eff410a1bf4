/*
 * Lists the plans of the go-home scene for one camera or its child device, loaded from ApiClient's
 * plan URL into a pull-to-refresh list. The CameraBean and an optional sensor id arrive as extras
 * and are passed on to AddGoHomePlanActivity. That screen opens blank from the add icon, or with
 * the tapped plan under "ITEM". Both paths use request code 100, and a RESULT_OK answer to it
 * refreshes the list. initViews reads the extras and finds the list view that loadList later
 * binds.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.GoHomePlanAdapter;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.Map;

/**
 * Description:回家场景的计划列表
 */
public class GoHomePlanActivity extends BaseActivity implements GoHomePlanAdapter.PlanClickListener {

    private UniversalRVWithPullToRefresh recyclerView;
    private GoHomePlanAdapter adapter;
    private CameraBean bean;
    private String sensorId;
    private CommonNavBar navBar;

    private void loadList() {
        adapter = new GoHomePlanAdapter(this);
        adapter.setPlanClickListener(this);
        ListParams listParams = new ListParams();
        listParams.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA_GOBACK);
        listParams.setMessage(ApiClient.getInstance().goHomePlanUrl);
        // The query uses the child device id when it is non-empty, and the camera id otherwise.
        // For example, a bean with an empty child id is queried by its camera id. bean must be
        // non-null here.
        listParams.setExtras(ApiClient.getInstance().buildSensorQuery(TextUtils.isEmpty(bean.getChildDeviceId()) ?
                bean.getCameraId() : bean.getChildDeviceId(), null));
        listParams.setTexts("data");
        listParams.setTitle("GoHomePlanActivity");
        listParams.setHint("page");
        listParams.setOptions(entity -> {
            stopPlayback();
        });
        // Registered before the list's request goes out, so its answer always finds it to release.
        registerMediaListener();
        recyclerView.bindAdapter(listParams, adapter);
    }

    @Override
    protected void setupData() {
        loadList();
    }

    @Override
    protected void initViews() {
        // bean stays null if the extra is missing, and loadList dereferences it.
        bean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        sensorId = getIntent().getStringExtra("intent_sensor_id");
        navBar = (CommonNavBar) ViewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back,
                R.drawable.list_icon_add, getString(R.string.go_home_plan));
        navBar.setOnNavBarClick(navBarPosition -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                setResult(RESULT_OK);
                finish();
            } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                Intent intent = new Intent(this, AddGoHomePlanActivity.class);
                intent.putExtra("intent_bean", bean);
                // The sensor id is forwarded only when non-empty, so an empty id never reaches the
                // next screen.
                if (!StringChecks.isEmptyOrNullString(sensorId))
                    intent.putExtra("intent_sensor_id", sensorId);
                startActivityForResult(intent, 100);
            }
        });
        recyclerView = (UniversalRVWithPullToRefresh) ViewFinder.getView(R.id.recycle_list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_go_home_plan;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onPlanClick(Map<String, Object> entity, int position) {
        Intent intent = new Intent(this, AddGoHomePlanActivity.class);
        intent.putExtra("intent_bean", bean);
        // The row map is sent as a Serializable extra. The cast succeeds only if the list hands
        // over a serializable map such as HashMap.
        intent.putExtra("ITEM", (Serializable) entity);
        if (!StringChecks.isEmptyOrNullString(sensorId))
            intent.putExtra("intent_sensor_id", sensorId);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the add screen, leaves the list unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // 100 is the request code both launch paths use, so adding and editing a plan each
            // refresh the list.
            case 100:
                recyclerView.startRefresh();
                break;
        }
    }

    @Override
    public void onClick(View view) {

    }

}
