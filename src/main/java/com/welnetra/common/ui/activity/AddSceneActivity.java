/*
 * Creates a named scene from a chosen set of cameras. The screen loads the camera list into a
 * three-column grid with every camera deselected. Tapping the nav bar's right text checks the name
 * and creates the group on the server. Only when that succeeds are the selected cameras' ids sent
 * to update the new group, after which the screen returns RESULT_OK. A failure at either step
 * shows the server's message and keeps the screen open.
 */
package com.welnetra.common.ui.activity;

import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.SceneCameraAdapter;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.List;

public class AddSceneActivity extends BaseActivity {


    private CommonNavBar navBar;
    private UniversalRVWithPullToRefresh recyclerView;
    private SceneCameraAdapter sceneAdapter;
    private ListParams listConfig;

    private EditText nameInput;

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        // ADJUST_PAN pans the window so the name field stays visible above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_scene;
    }

    @Override
    protected void initViews() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.btn_tv_add_scene));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }

            if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                saveScene();
            }
        });

        nameInput = (EditText) findViewById(R.id.et_device_name);
        recyclerView = (UniversalRVWithPullToRefresh) findViewById(R.id.recycle_view);
    }

    @Override
    protected void initData() {
        loadCameraList();
    }


    private void saveScene() {
        // The name is trimmed, so a name of only spaces is rejected like an empty one.
        String groupName = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(groupName)) {
            ToastUtils.showToast(getResources().getString(R.string.add_group_name));
            return;
        }

        ApiClient.getInstance().createGroup(
                "EditSceneActivity", groupName, netEntity1 -> {
                    ApiClient.getInstance().deliverResult(netEntity1, resultCode -> {
                        // Only SUCCESS and FAIL are handled; any other result code does nothing.
                        switch (resultCode) {
                            case SUCCESS:
                                // The new group's id from the create response is the target for
                                // the camera binding.
                                final String groupId = MapUtils.getStringValue(netEntity1.getResultMap(), "id");
                                bindSelectedCameras(groupId);
                                break;
                            case FAIL:
                                ToastUtils.showToast(resultCode.getMessage());
                                break;
                        }
                    });
                });
    }

    private void bindSelectedCameras(String sceneId) {
        final List<CameraBean> items = sceneAdapter.getItems();
        final List<String> cameraIds = new ArrayList<>();
        // A null or empty adapter list, or no selection, still sends an empty id list, so the new
        // group ends up with no cameras.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                final CameraBean selectCamera = items.get(i);
                if (selectCamera.isSelected()) {
                    cameraIds.add(selectCamera.getCameraId());
                }
            }
        }

        ApiClient.getInstance().updateGroup("EditSceneActivity", sceneId, null, cameraIds, null, netEntity1 -> {
            ApiClient.getInstance().deliverResult(netEntity1, resultCode -> {
                switch (resultCode) {
                    case SUCCESS:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case FAIL:
                        ToastUtils.showToast(resultCode.getMessage());
                        break;
                }
            });
        });
    }

    private void loadCameraList() {
        // The list widget fetches sceneCameraListUrl with the group params built from "0", reads
        // rows from "data" and pages with "page", all under the request tag "EditSceneActivity".
        listConfig = new ListParams();
        listConfig.setEmptyStyle(EmptyLayout.EmptyType.NO_SCENE_DATA);
        listConfig.setMessage(ApiClient.getInstance().sceneCameraListUrl);
        listConfig.setExtras(ApiClient.getInstance().buildGroupParams("0"));
        listConfig.setTexts("data");
        sceneAdapter = new SceneCameraAdapter(this);
        listConfig.setTitle("EditSceneActivity");
        recyclerView.setISFirstDeal(false);
        listConfig.setHint("page");
        // Runs on each list response: the empty-state label's visibility follows whether cameras
        // came back.
        listConfig.setOptions(netEntity -> ApiClient.getInstance().deliverResult(netEntity, resultCode -> {
            if (resultCode == ApiResult.ResultCode.SUCCESS) {
                ArrayList<CameraBean> cameraBeans = MapUtils.getList(netEntity.getResultMap(), "data", CameraBean.class);
                boolean hasItems = cameraBeans.size() > 0;
                viewFinder.setViewVisible(R.id.tv_not_add_name, hasItems);
                for (CameraBean cb : cameraBeans) {
                    // Every camera is forced to unselected, so the choice always starts from an
                    // empty selection.
                    cb.setSelected(false);
                }
                sceneAdapter.setItems(cameraBeans);
            }
        }));
        recyclerView.bindAdapterWithLayout(listConfig, sceneAdapter, new GridLayoutManager(this, 3));
    }


    /**
     * Left empty; every action on this screen goes through the nav bar listener.
     */
    @Override
    public void onClick(View view) {

    }
}
