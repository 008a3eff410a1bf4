/*
 * This screen names a device and, for some device types, assigns a scene, then either adds the
 * device or renames it. initView reads the IS_BIND, intent_string and device_id extras, and takes
 * the device type from DeviceBindChecker. initViews sets the title and the scene row's visibility
 * by device type, and fetches a server device id for I9-series devices. The save button validates
 * the name and calls saveScene. Adding goes through updateDevice and trims the activity stack.
 * Renaming goes through renameDevice and returns the new name. Picking a scene goes through
 * ScenesActivity with request code 1000.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectedSceneActivity extends BaseActivity {
    private CommonNavBar navBar;
    private EditText deviceNameEdit;
    private TextView sceneText;
    private String deviceId;
    /**
     * Holds the device identifier. It starts as the intent_string extra and is replaced by the
     * server's device_id for I9-series devices. renameDevice and updateDevice both receive it.
     */
    private String intentString;
    /**
     * A true value sends saveScene down the add path; false, the default, sends it down the rename
     * path.
     */
    private boolean isBind;
    private DeviceType deviceType;
    private String addParam;
    /**
     * scenesName starts empty, so ScenesActivity gets no preselection until a scene has been
     * chosen once.
     */
    private String scenesName = "";
    /**
     * Stays empty for device types without the scene row, so their save sends an empty scene id.
     */
    private String scenesId = "";

    /**
     * Fetches the home data and, on success, overwrites intentString with its device_id. On
     * failure it shows the message, and intentString keeps the intent value. A save made before
     * the response arrives also uses the intent value.
     */
    private void loadDeviceId() {
        ApiClient.getInstance().fetchHomeData("SelectedSceneActivity",entity -> {
            ApiClient.getInstance().handleResponse(entity,resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    Map<String, Object> map = entity.getResultMap();
                    intentString = MapUtils.getString(map, "device_id");
                }else {
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    public static String stripSpecialChars(String input) {
        // 匹配所有非字母、数字和中文的字符
        String pattern = "[^a-zA-Z0-9\u4e00-\u9fa5]";
        // 使用Pattern对象来编译正则表达式
        Pattern regex = Pattern.compile(pattern);
        // 获取Matcher对象
        Matcher matcher = regex.matcher(input);
        // 替换匹配到的字符为空字符串
        String result = matcher.replaceAll("").trim(); // 移除前后的空格
        return result;
    }
    @Override
    protected void initViews() {
        // I9-series devices get their own title string; all other types share
        // camera_scene_setting.
        if (DeviceType.isI9Series(deviceType)) {
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.camera_scene_setting_I9));
        } else {
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.camera_scene_setting));
        }

        navBar.setOnNavBarClick(navBarPosition -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
        // Only I9-series devices ask the server for a device id; the others keep the intent_string
        // extra.
        if(DeviceType.isI9Series(deviceType)){
            loadDeviceId();
        }
        if(deviceType==null){
            LogUtils.d("场景选择页DeviceType=null");
        }else{
            LogUtils.d("场景选择页DeviceType="+deviceType.toString());
        }

        // The scene row is shown only for the A5, Q1Pro, QT2 and G3 series. For these, scenesId is
        // preset to "1", so a save without opening ScenesActivity still sends a scene id.
        if (DeviceType.isA5Series(deviceType) || DeviceType.isQ1ProSeries(deviceType) || DeviceType.isQT2(deviceType) || DeviceType.isG3Series(deviceType)) {
            scenesId = "1";
            ViewFinder.setVisible(R.id.rl_device_Scenes, true);
        } else {
            ViewFinder.setVisible(R.id.rl_device_Scenes, false);
        }
    }

    @Override
    protected void initView() {
        // initViews reads deviceType and navBar, so both must be assigned here before it runs.
        isBind = getIntent().getBooleanExtra("IS_BIND", false);
        intentString = getIntent().getStringExtra("intent_string");
        deviceId = getIntent().getStringExtra("device_id");
        // The device type comes from the DeviceBindChecker singleton rather than the intent and
        // may be null. initViews logs that case, and the DeviceType checks then decide the
        // branches.
        deviceType = DeviceBindChecker.getInstance().getDevice();
        deviceNameEdit = (EditText) ViewFinder.getView(R.id.et_device_name);
        sceneText = (TextView) ViewFinder.getView(R.id.et_device_scene);
        // Shows the family_see text as the default scene label until ScenesActivity returns a
        // choice.
        sceneText.setText(getString(R.string.family_see));
        navBar = (CommonNavBar) ViewFinder.getView(R.id.CommonNavBar);
        ViewFinder.setOnClickListener(R.id.WDevice_GLW, this);
        ViewFinder.setOnClickListener(R.id.rl_device_Scenes, this);

        // Below API 23 the nav bar's margins are zeroed; the cast requires the nav bar to sit in a
        // RelativeLayout.
        if (Build.VERSION.SDK_INT < 23) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) navBar.getLayoutParams();
            layoutParams.setMargins(0,0,0,0);
            navBar.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_selected_scene;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    /**
     * A null or empty name shows device_toast. A name that stripSpecialChars would change shows
     * input_error and sends nothing. For example, "My Cam" becomes "MyCam", which differs, so the
     * request is refused. A valid name goes to updateDevice when isAdd is true, otherwise to
     * renameDevice.
     */
    public void saveScene(boolean isAdd, String name, String paramID) {
        String newString;
        newString = stripSpecialChars(name);
        if (PhoneUtils.isEmpty(name)) {
            showToast(getString(R.string.device_toast));
        } else {
            if (!name.equals(newString)) {
                ToastUtils.show(getString(R.string.input_error));
                return;
            }
            if (isAdd) {
                DialogHelper.getInstance().showLoadingDialog(this);
                String groupId = "";
                // groupId carries the device type's tag only for I9-series, gateway child and LOCK
                // devices; every other type sends an empty string.
                if (DeviceType.isI9Series(deviceType) || DeviceType.isGatewayCildDevice(deviceType) || DeviceType.LOCK == deviceType) {
                    groupId = deviceType.getDeviceTAG();
                }

                // The category code sent to the server is 2 for I9P, I9 and I9M, 3 for C1, and 0
                // for every other type.
                int cateType = 0;
                if (DeviceType.I9P == deviceType || DeviceType.I9 == deviceType || DeviceType.I9M == deviceType) {
                    cateType = 2;
                } else if(DeviceType.C1 == deviceType) {
                    cateType = 3;
                }
                // The loading dialog is dismissed inside the response callback before the result
                // is checked, so it closes on both success and failure.
                ApiClient.getInstance().updateDevice("camera_add", this.intentString, this.deviceId, name, groupId, paramID, cateType, addParam, entity -> {
                    ApiClient.getInstance().handleResponse(entity, resultCode -> {
                        DialogHelper.getInstance().dismissDialog();
                        if (resultCode == ApiResult.ResultCode.SUCCESS) {
                            // On success the response entity is handed to
                            // BaseContext.sendNetEntity before the activity stack is trimmed.
                            BaseContext.instance.sendNetEntity(entity);
                            // After a 100 ms delay, a gateway child device keeps
                            // SmartGatewayActivity and HomeActivity on the stack, and any other
                            // device keeps only HomeActivity. This screen then finishes as well.
                            new Handler().postDelayed(() -> {
                                if (DeviceType.isGatewayCildDevice(deviceType)) {
                                    ActivityStack.getInstance().finishAllExcept(SmartGatewayActivity.class, HomeActivity.class);
                                } else {
                                    ActivityStack.getInstance().finishAllExcept(HomeActivity.class);
                                }
                                finish();
                            }, 100);
                        } else {
                            showToast(resultCode.getMessage());
                        }
                    });
                });
            } else {
                DialogHelper.getInstance().showLoadingDialog(this);
                // A rename sends intentString as the device identifier, together with the new
                // name.
                ApiClient.getInstance().renameDevice("SelectedSceneActivity", intentString, name, entity -> {
                    ApiClient.getInstance().handleResponse(entity, resultCode -> {
                        DialogHelper.getInstance().dismissDialog();
                        // Only SUCCESS and FAIL are handled; any other result code just closes the
                        // dialog and leaves the screen open.
                        switch (resultCode) {
                            case SUCCESS:
                                // The new name goes back to the caller under intent_string with
                                // RESULT_OK.
                                Intent intent = new Intent();
                                intent.putExtra("intent_string", name);
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            case FAIL:
                                showToast(resultCode.getMessage());
                                break;
                        }
                    });
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1000) {
            String scenesName = data.getStringExtra("scenesName");
            String id = data.getStringExtra("id");
            this.scenesName = scenesName;
            this.scenesId = id;
            if (scenesName == null || scenesName.equals("")) {
                scenesName = getString(R.string.family_see);
            }
            if (id != null) {
                id.equals("");
            }

            sceneText.setText(scenesName);

        }
    }

    @Override
    public void onClick(View v) {
        // The save button trims the typed name and stops with set_name when nothing is left. The
        // scene row opens ScenesActivity.
        int id = v.getId();
        if (id == R.id.WDevice_GLW) {
            String name = deviceNameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(getString(R.string.set_name));
                return;
            }

            if (DeviceType.isA5Series(deviceType) && DeviceType.isQ1ProSeries(deviceType) && DeviceType.isQT2(deviceType)) {
                if (TextUtils.isEmpty(scenesName)) {
                    ToastUtils.show(getString(R.string.selected_scene));
                    return;
                }
            }

            if (DeviceType.isGatewayCildDevice(deviceType)) {
                saveScene(isBind, name, scenesId);

            } else {
                saveScene(isBind, name, scenesId);
            }

        } else if (id == R.id.rl_device_Scenes) {
            Intent intent = new Intent(this, ScenesActivity.class);
            // The current scene is passed as a preselection only when scenesName is non-empty;
            // isAdd is true on every open.
            if (!TextUtils.isEmpty(this.scenesName)) {
                intent.putExtra("scenesName", scenesName);
                intent.putExtra("scenesId", scenesId);
            }
            intent.putExtra("isAdd", true);
            // Request code 1000 is the one onActivityResult checks to take the chosen scene.
            startActivityForResult(intent,1000);
        }
    }
}
