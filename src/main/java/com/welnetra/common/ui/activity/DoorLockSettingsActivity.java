/*
 * Settings screen for a door lock passed as "intent_bean". It shows the lock's name and a count
 * loaded from the server, and lets the user rename the lock, open the temporary authorization
 * password screen, or delete the device. The rename screen (request 1) and password screen
 * (request 2) report back through onActivityResult, which updates the name or reloads the count.
 * Deleting asks for confirmation, calls ApiClient, then unwinds to HomeActivity and sends a
 * "camera_del" NetEntity through BaseContext.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.util.Map;

/**
 * @description: 门锁设置
 */
public class DoorLockSettingsActivity extends BaseActivity {

    /**
     * Read in initViews. A rename updates it in place, and the back button returns it to the
     * caller.
     */
    private CameraBean cameraBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_door_lock_settings;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initViews() {
        cameraBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        // 顶部导航栏
        initNavBar();

        viewFinder.setOnClickListener(R.id.entry_password, this);
        viewFinder.setOnClickListener(R.id.tv_del_device, this);
        viewFinder.setOnClickListener(R.id.entry_name, this);
    }

    @Override
    protected void initData() {
        ((EntryView) viewFinder.getView(R.id.entry_name)).setRightText(cameraBean.getCameraName());
        loadPasswordCount();
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        // Passes 0 for the right icon. Only LEFT_FIRST is handled, so other nav positions do
        // nothing.
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back,
                0, getString(R.string.camera_setting));
        navBar.setOnNavBarClick(type -> {
            if (type == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                // Returns the bean, possibly renamed here, with RESULT_OK so the calling screen
                // receives the new name.
                Intent intent = new Intent();
                intent.putExtra("intent_bean", cameraBean);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

    }


    public void showDeleteConfirm(Activity activity) {
        // Only the RIGHT button, which carries the confirm text, starts deleteDevice. The other
        // button runs no action.
        DialogHelper.getInstance().showConfirmMessage(activity,activity.getResources().getString(R.string.camera_delete_text),
                activity.getResources().getString(R.string.setting_sign_out_cancel),
                activity.getResources().getString(R.string.setting_sign_out_sure),
                false,type -> {
                    if(type == DialogHelper.ButtonType.RIGHT){
                        deleteDevice();
                    }
                });
    }

    /**
     * 删除设备
     */
    private void deleteDevice() {
        // The loading dialog stays up until the callback dismisses it. onPause also dismisses it.
        DialogHelper.getInstance().showLoadingDialog(this);
        ApiClient.getInstance().clearDeviceData("deleteLock", cameraBean.getCameraId(),
                false,
                entity -> ApiClient.getInstance().deliverResult(entity, resultCode -> {
                    DialogHelper.getInstance().dismissDialog();
                    if (ApiResult.ResultCode.SUCCESS == resultCode) {
                        //首页返回
                        ActivityStack.getInstance().backToActivity(HomeActivity.class);
                        notifyCameraDeleted();
                        finish();
                    } else {
                        ToastUtils.show(resultCode.getMessage());
                    }
                }));
    }

    /**
     * 获取门锁在的一次授权密码
     */
    private void loadPasswordCount() {
        // Runs from initData and again after the password screen returns. It reads "total" from
        // the result's "data" map and appends the unit string, so a total of 3 shows as 3 followed
        // by that unit.
        ApiClient.getInstance().removeDevice("deleteLock", cameraBean.getCameraId(),
                entity -> ApiClient.getInstance().deliverResult(entity, resultCode -> {
                    if (ApiResult.ResultCode.SUCCESS == resultCode) {
                        Map<String, Object> map = MapUtils.getMap(entity.getResultMap(), "data");
                        ((EntryView) viewFinder.getView(R.id.entry_password)).setRightText(map.get("total") + getString(R.string.unit_one));
                    } else {
                        ToastUtils.show(resultCode.getMessage());
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // The new name is written into cameraBean, so the back button carries it to the
                // caller.
                String name = data.getStringExtra("intent_string");
                cameraBean.setCameraName(name);
                ((EntryView) viewFinder.getView(R.id.entry_name)).setRightText(name);
                break;
            case 2:
                loadPasswordCount();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.entry_password){
            Intent intent = new Intent(this, TemporaryAuthorizationPwdActivity.class);
            // The password screen gets only the camera id. The rename screen below gets the whole
            // bean under "intent_string".
            intent.putExtra("intent_bean", cameraBean.getCameraId());
            startActivityForResult(intent, 2);
        }else if(id == R.id.tv_del_device){
            showDeleteConfirm(this);
        } else if(id == R.id.entry_name){
            Intent intent = new Intent(this, DeviceUpdateNameActivity.class);
            intent.putExtra("intent_string", cameraBean);
            startActivityForResult(intent, 1);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing the shared dialog here keeps it from staying over another screen after this
        // one pauses.
        DialogHelper.getInstance().dismissDialog();
    }

    //摄像头删除通知
    public void notifyCameraDeleted() {
        // The entity carries only the task id "camera_del" and no data.
        NetEntity<Object> netEntity = new NetEntity<>();
        netEntity.setTaskId("camera_del");
        BaseContext.instance.sendNetEntity(netEntity);
    }
}
