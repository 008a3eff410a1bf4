/*
 * Edits one scene of cameras: the scene id and name arrive as intent extras, and two three-column
 * grids are filled from the same devices endpoint, one queried with the scene id and one with the
 * group value "0". The user ticks or unticks cameras in each grid and edits the name. Saving sends
 * the name plus the ids of cameras added from the second grid and removed from the first, and the
 * delete link sends a request keyed by the scene id. Both requests close the screen with RESULT_OK
 * on success and only log the message otherwise.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.SceneCameraAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.ArrayList;
import java.util.List;

public class EditSceneActivity extends BaseActivity {

    private CommonNavBar navBar;
    private UniversalRecycleView sceneDeviceList, notAddDeviceList;
    private EditText sceneNameEdit;
    private String sceneId;
    /**
     * Reassigned by both load methods, so after initData it holds the params built for the second
     * grid.
     */
    private ListParams sceneListParams;
    /**
     * Holds the scene's current cameras; an item left unticked here is sent as removed.
     */
    private SceneCameraAdapter sceneAdapter;
    /**
     * Holds cameras outside the scene; an item ticked here is sent as added.
     */
    private SceneCameraAdapter notAddAdapter;

    /**
     * Sends a request carrying only sceneId through fetchItem. registerMediaListener runs before
     * it and stopPlayback runs first in the callback, the same pairing saveScene uses around its
     * request.
     */
    private void deleteScene() {
        registerMediaListener();
        ApiClient.getInstance().fetchItem("EditSceneActivity", sceneId, entity -> {
            stopPlayback();
            ApiClient.getInstance().deliverResult(entity, value -> {
                // On SUCCESS the caller gets RESULT_OK and the screen closes; any other code is
                // only logged and the screen stays open.
                if(value == ResultCode.SUCCESS){
                    setResult(Activity.RESULT_OK);
                    finish();
                }else {
                    LogUtils.print(value.getMessage());
                }
            });
        });
    }

    private void saveScene() {
        // Trimmed, so a name made only of spaces counts as empty and stops the save with a toast
        // before any request is sent.
        String nameStr = sceneNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nameStr)) {
            ToastUtils.show(getResources().getString(R.string.add_group_name));
            return;
        }
        // Example: scene grid has A ticked and B unticked, the other grid has C ticked and D
        // unticked; this gives addedIds [C] and removedIds [B]. A null or empty item list just
        // leaves its id list empty.
        List<String> removedIds = new ArrayList<>();
        List<CameraBean> items = sceneAdapter.getItems();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                CameraBean e = items.get(i);
                if (!e.isSelected()) {//如果取消了
                    removedIds.add(e.getCameraId());
                }
            }
        }

        List<String> addedIds = new ArrayList<>();
        List<CameraBean> notAddedItems = notAddAdapter.getItems();
        if (notAddedItems != null && notAddedItems.size() > 0) {
            for (int i = 0; i < notAddedItems.size(); i++) {
                CameraBean e = notAddedItems.get(i);
                if (e.isSelected()) {//如果选中了
                    addedIds.add(e.getCameraId());
                }
            }
        }

        registerMediaListener();
        // Argument order matters: addedIds comes before removedIds.
        // Swapping them inverts the edit.
        ApiClient.getInstance().updateGroup("EditSceneActivity", sceneId, nameStr, addedIds, removedIds, entity -> {
            stopPlayback();
            ApiClient.getInstance().deliverResult(entity, value -> {
                if(value == ResultCode.SUCCESS){
                    setResult(Activity.RESULT_OK);
                    finish();
                }else {
                    LogUtils.print(value.getMessage());
                }
            });
        });
    }


    /**
     * Points the first grid at the devices endpoint with group parameters built from sceneId, then
     * binds it as a three-column grid; the result callback below fills sceneAdapter.
     */
    private void loadSceneDevices() {
        sceneListParams = new ListParams();
        sceneListParams.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        sceneListParams.setMessage(ApiClient.getInstance().devicesUrl);
        sceneListParams.setExtras(ApiClient.getInstance().buildGroupParams(sceneId));
        sceneListParams.setTexts("data");
        sceneAdapter = new SceneCameraAdapter(this);
        sceneListParams.setTitle("EditSceneActivity");
        sceneDeviceList.setISFirstDeal(false);
        sceneDeviceList.setIsShowErrorPage(false);
        sceneListParams.setHint("page");
        sceneListParams.setOptions(entity -> ApiClient.getInstance().deliverResult(entity, value -> {
            if(value == ResultCode.SUCCESS){
                // Parses the "data" entry of the result map; on any code other than SUCCESS
                // nothing changes.
                ArrayList<CameraBean> beans = MapUtils.getList(entity.getResultMap(), "data", CameraBean.class);
                // An empty scene hides tv_add_device, and sceneAdapter gets no items from this
                // callback.
                if (beans.size() == 0) {
                    viewFinder.setVisible(R.id.tv_add_device, false);
                } else {
                    viewFinder.setVisible(R.id.tv_add_device, true);
                    for (CameraBean bean : beans) {
                        // Seeds the tick state: a camera with a group name starts ticked and one
                        // without starts unticked, so saveScene reports an untouched camera with
                        // no group name as removed.
                        if (TextUtils.isEmpty(bean.getGroupName())) {
                            bean.setSelected(false);
                        } else {
                            bean.setSelected(true);
                        }
                    }
                    sceneAdapter.setItems(beans);
                }
            }
        }));
        sceneDeviceList.bindAdapter(sceneListParams, sceneAdapter, new GridLayoutManager(this, 3), true);
    }

    /**
     * Same setup as loadSceneDevices but with group value "0" and the second grid; beans keep the
     * selection state they were parsed with, and saveScene sends every ticked one as added.
     */
    private void loadNotAddDevices() {

        sceneListParams = new ListParams();
        sceneListParams.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        sceneListParams.setMessage(ApiClient.getInstance().devicesUrl);
        sceneListParams.setExtras(ApiClient.getInstance().buildGroupParams("0"));
        sceneListParams.setTexts("data");
        notAddAdapter = new SceneCameraAdapter(this);
        sceneListParams.setTitle("EditSceneActivity");
        notAddDeviceList.setISFirstDeal(false);
        notAddDeviceList.setIsShowErrorPage(false);
        sceneListParams.setHint("page");
        sceneListParams.setOptions(entity -> ApiClient.getInstance().deliverResult(entity, value -> {
            if(value == ResultCode.SUCCESS){
                ArrayList<CameraBean> beans = MapUtils.getList(entity.getResultMap(), "data", CameraBean.class);
                // An empty result hides the tv_not_add_name label.
                if (beans.size() == 0) {
                    viewFinder.setVisible(R.id.tv_not_add_name, false);
                } else {
                    viewFinder.setVisible(R.id.tv_not_add_name, true);
                    notAddAdapter.setItems(beans);
                }
            }
        }));
        notAddDeviceList.bindAdapter(sceneListParams, notAddAdapter, new GridLayoutManager(this, 3), true);
    }


    @Override
    protected void initData() {
        // sceneId must be set here before the two load methods, which build their request
        // parameters from it; the name goes into sceneNameEdit, which initView must already have
        // found.
        sceneId = getIntent().getStringExtra("intent_string");
        String sceneName = getIntent().getStringExtra("intent_type");
        sceneNameEdit.setText(sceneName);

        loadSceneDevices();

        loadNotAddDevices();
    }

    @Override
    protected void initView() {
        // The left nav button closes without saving; the right text triggers saveScene.
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name),
                getString(R.string.choose));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
            if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                saveScene();
            }
        });

        sceneNameEdit = (EditText) findViewById(R.id.et_device_name);
        sceneDeviceList = (UniversalRecycleView) findViewById(R.id.add_recycle_view);
        notAddDeviceList = (UniversalRecycleView) findViewById(R.id.not_recycle_view);
        // The delete link is routed to onClick, which calls deleteScene.
        viewFinder.setOnClickListener(R.id.tv_del_scene,this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_scene;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens over the name
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_del_scene){
            deleteScene();
        }
    }
}
