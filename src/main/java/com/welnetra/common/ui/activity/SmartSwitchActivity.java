/*
 * Shows and controls a gateway wall switch with one, two or three channels, chosen by the child
 * device type GK1, GK2 or GK3. initView hides the rows and nav items that the channel count does
 * not use. initData registers for pushed messages, loads the channel names and queries switch_1 to
 * switch_3. Switch states reach updateSwitchStates both from the query reply and from
 * G_DEVICECHANGE pushes. A user toggle sends SET_GATEWAY_DEVICE_STATUS and redraws that channel
 * only after success. For GK2 and GK3, tapping a channel name opens an input dialog; confirming it
 * renames that channel, and selectedIndex carries the tapped channel from onClick to the rename
 * reply.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.dialog.CustomAlertDialogBuilder;
import com.welnetra.common.dialog.WheelNumberDialog;
import com.welnetra.common.service.NotifyService;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.NavView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SmartSwitchActivity extends BaseActivity implements NavView.OnItemCheckedListener, WheelNumberDialog.OnNumberSelectedListener {

    private CommonNavBar navBar;
    private NavView navView;
    private CameraBean device;
    private Map<String, Object> deviceItem;
    private CustomAlertDialogBuilder editDialog;
    /**
     * Channel index parsed from the tapped label's tag in onClick. The dialog confirm and the
     * renameSwitch callback both read it, so another tap before the reply changes which label
     * receives the name.
     */
    private int selectedIndex;
    /**
     * Name labels indexed by channel number 0 to 2; the same number is the server's sub_id and the
     * subId sent on rename.
     */
    int[] nameViewIds = {R.id.tv_name_0, R.id.tv_name_1, R.id.tv_name_2};
    /**
     * Channel images indexed by nav item index 0 to 2.
     */
    int[] imageViewIds = {R.id.iv_image1, R.id.iv_image2, R.id.iv_image3};
    // Kept so onDestroy removes the same listener that initData added.
    private final NotifyService.MessageListener notifyListener = msg -> handleMessage(msg);

    private void handleDeviceStatus(Map<String, Object> deviceData) {
        updateSwitchStates(deviceData);
    }

    /**
     * Each key is applied only when present and non-empty, so a push about one channel leaves the
     * others unchanged. On GK1 the first channel also writes open or close text into tv_name_0 and
     * uses the pic1 images; other types use the pic2 images. queryStatus passes the whole result
     * map here, while pushes pass their data map.
     */
    private void updateSwitchStates(Map<String, Object> deviceData) {
        String switch1 = MapUtils.getString(deviceData, "switch_1");
        String switch2 = MapUtils.getString(deviceData, "switch_2");
        String switch3 = MapUtils.getString(deviceData, "switch_3");

        if (!TextUtils.isEmpty(switch1)) {
            navView.setItemChecked(0, "1".equals(switch1));
            if (DeviceType.GK1 == device.getChildDeviceType()) {
                viewFinder.setText(R.id.tv_name_0, getString("1".equals(switch1) ? R.string.switch_open : R.string.switch_close));
                viewFinder.setImageRes(imageViewIds[0], "1".equals(switch1) ? R.drawable.switch_pic1_on : R.drawable.switch_pic1_off);
            } else {
                viewFinder.setImageRes(imageViewIds[0], "1".equals(switch1) ? R.drawable.switch_pic2_on : R.drawable.switch_pic2_off);
            }
        }

        if (!TextUtils.isEmpty(switch2)) {
            navView.setItemChecked(1, "1".equals(switch2));
            viewFinder.setImageRes(imageViewIds[1], "1".equals(switch2) ? R.drawable.switch_pic2_on : R.drawable.switch_pic2_off);
        }

        if (!TextUtils.isEmpty(switch3)) {
            navView.setItemChecked(2, "1".equals(switch3));
            viewFinder.setImageRes(imageViewIds[2], "1".equals(switch3) ? R.drawable.switch_pic2_on : R.drawable.switch_pic2_off);
        }
    }

    /**
     * Only type G_DEVICECHANGE with a non-null, non-empty data map is applied; a parse error is
     * printed and the message is dropped.
     */
    private void handleMessage(String msg) {
        LogUtils.debug("SmartSwitchActivity", "msg: " + msg);
        try {

            Map<String, Object> msgMap = JsonUtil.parseToMap(msg);
            if ("G_DEVICECHANGE".equals(msgMap.get("type"))) {//网关设备状态改变
                Map<String, Object> deviceData = (Map<String, Object>) msgMap.get("data");

                if (null != deviceData && !deviceData.isEmpty()) {
                    handleDeviceStatus(deviceData);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        // The listener is registered first; the name load and the status query are separate
        // requests whose replies can arrive in either order.
        BaseContext.instance.addNotifyListener(notifyListener);
        loadSwitchNames(device.getChildDeviceId());
        queryStatus();
    }

    @Override
    protected void initView() {
        View statusBarView = viewFinder.getView(R.id.status_bar);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = ScreenUtils.getStatusBarHeight(this);

        navBar = viewFinder.getView(R.id.CommonNavBar);
        // The title comes from the list item's device_name, while a settings return sets it from
        // the device type's camera name.
        navBar.setupStyleTwoWithIcons(R.drawable.pic_icon_back_n, R.drawable.nav_icon_setup_w, (String) deviceItem.get("device_name"));
        navBar.setBG(R.color.transparent);
        navBar.setTitleColor(R.color.color_white);
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                Intent intent = new Intent(this, DeviceSettingsActivity.class);
                intent.putExtra("intent_bean", device);
                startActivityForResult(intent, 100);

            }
        });

        viewFinder.setImageRes(R.id.iv_device_image, device.getChildDeviceType().getSetNameImg());
        viewFinder.setText(R.id.tv_device_status, "1".equals(deviceItem.get("device_status")) ? getString(R.string.online) : getString("2".equals(deviceItem.get("device_status")) ? R.string.device_sleep : R.string.offline));
        viewFinder.setBackgroundColor(R.id.constraint_layout, "1".equals(deviceItem.get("device_status")) ? R.color.gateway_bg : R.color.offline_bg_color);
        navView = viewFinder.getView(R.id.device_info_ctrl_bar);
        navView.setOnCheckedChangeListener(this);

        // GK1 shows only the first row, hides nav items 1 and 2, and shows item 3 for timing. GK2
        // hides the third row and nav item 2. GK3 shows all three rows. Any other type keeps the
        // layout defaults.
        if (DeviceType.GK1 == device.getChildDeviceType()) {
            viewFinder.setVisible(R.id.line1, false);
            viewFinder.setVisible(R.id.line2, false);
            viewFinder.setVisible(R.id.ll_switch_0, true);
            viewFinder.setVisible(R.id.ll_switch_1, false);
            viewFinder.setVisible(R.id.ll_switch_2, false);
            viewFinder.setImageRes(R.id.iv_image1, R.drawable.switch_pic1_on);
            navView.setItemVisible(1, false);
            navView.setItemVisible(2, false);
            navView.setItemVisible(3, true);
        } else if (DeviceType.GK2 == device.getChildDeviceType()) {
            navView.setItemVisible(2, false);
            viewFinder.setVisible(R.id.line1, true);
            viewFinder.setVisible(R.id.line2, false);
            viewFinder.setVisible(R.id.ll_switch_2, false);
        } else if (DeviceType.GK3 == device.getChildDeviceType()) {
            viewFinder.setVisible(R.id.line1, true);
            viewFinder.setVisible(R.id.line2, true);
            viewFinder.setVisible(R.id.ll_switch_2, true);
        }

        // The rename dialog and the label click listeners exist only for GK2 and GK3, so the
        // dialog branches of onClick are reachable only for those types; the right button routes
        // back into this class's onClick.
        if (DeviceType.GK2 == device.getChildDeviceType() || DeviceType.GK3 == device.getChildDeviceType()) {
            editDialog = new CustomAlertDialogBuilder(this, R.layout.dialog_input_layout);
            editDialog.setButtonListener(R.id.MessageDialog_LeftBtn, v -> editDialog.dismissDialog());
            editDialog.setButtonListener(R.id.MessageDialog_RightBtn, this);
            viewFinder.setVisible(R.id.ll_switch_0, true);
            viewFinder.setVisible(R.id.ll_switch_1, true);
            viewFinder.setClickListener(R.id.tv_name_0, this);
            viewFinder.setClickListener(R.id.tv_name_1, this);
            viewFinder.setClickListener(R.id.tv_name_2, this);
            viewFinder.setCompoundDrawable(R.id.tv_name_0, getResources().getDrawable(R.drawable.soc_icon_edit_white));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_switch;
    }

    @Override
    protected void readIntentData() {
        super.readIntentData();
        setStatusBarColor(R.color.transparent);
        device = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        deviceItem = (Map<String, Object>) getIntent().getSerializableExtra("DEVICE_ITEM");
    }

    @Override
    public void onItemChecked(int index, boolean isChecked) {
        // A device_status of "0" from the intent blocks every item, including the timing item,
        // because the return comes first; pushes do not update this status.
        if ("0".equals(deviceItem.get("device_status"))) {
            showToast(getString(R.string.device_off_line_tips));
            return;
        }

        // Example: checking item 1 calls setSwitchStatus(1, "switch_2", "1").
        if (index == 0) {
            setSwitchStatus(index, "switch_1", isChecked ? "1" : "0");
        } else if (1 == index) {
            setSwitchStatus(index, "switch_2", isChecked ? "1" : "0");
        } else if (2 == index) {
            setSwitchStatus(index, "switch_3", isChecked ? "1" : "0");
        }

        // Item 3 acts only for GK1, the only type for which initView shows it.
        if (3 == index && DeviceType.GK1 == device.getChildDeviceType()) {
            Intent intent = new Intent(this, TimingActivity.class);
            intent.putExtra("intent_bean", device);
            startActivity(intent);
        }
    }

    /**
     * A failure result is ignored, and the views keep their layout defaults.
     */
    public void queryStatus() {

        String command = CommandBuilder.getGatewayDeviceStatus(this.device.getChildDeviceId(), Arrays.asList("switch_1", "switch_2", "switch_3"));

        ApiClient.getInstance().setDeviceData("SmartSwitchActivity", this.device.getCameraId(), command, entity ->
                ApiClient.getInstance().deliverResult(entity, (ApiResult.ResultCode resultCode) -> {
                    stopPlayback();
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        updateSwitchStates(entity.getResultMap());
                    }
                }));
    }

    /**
     * Each item's sub_id string is parsed as an index into nameViewIds, so "2" writes sub_name
     * into tv_name_2. A value outside 0 to 2 throws ArrayIndexOutOfBoundsException, and a
     * non-numeric value throws NumberFormatException.
     */
    public void loadSwitchNames(String childDeviceId) {

        ApiClient.getInstance().queryDeviceSchedule("SmartSwitchActivity", childDeviceId, entity ->
                ApiClient.getInstance().deliverResult(entity, (ApiResult.ResultCode resultCode) -> {
                    stopPlayback();
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        List<Map<String, Object>> listData = MapUtils.getList(entity.getResultMap(), "data");
                        for (Map<String, Object> item : listData) {
                            viewFinder.setText(nameViewIds[Integer.valueOf((String) item.get("sub_id"))], (CharSequence) item.get("sub_name"));
                        }
                    } else {
                        showToast(resultCode.getMessage());
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            device = (CameraBean) data.getSerializableExtra("intent_bean");
            if (null != device) navBar.setTitle(device.getChildDeviceType().getCameraName());

        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_name_0 || id == R.id.tv_name_1 || id == R.id.tv_name_2) {
            // The tag string becomes the channel index. The edit box is prefilled with the key
            // string formatted with index + 1, so tag "0" gives the argument "1".
            selectedIndex = Integer.valueOf((String) v.getTag());
            editDialog.setText(R.id.add_camera_id_edt, getString(R.string.key, (String.valueOf(selectedIndex + 1))));
            editDialog.show();
        } else if (id == R.id.MessageDialog_RightBtn) {
            // The text is read before the dialog is dismissed. The sub id sent is selectedIndex as
            // a string, matching the sub_id numbering from loadSwitchNames.
            String subname = editDialog.getText(R.id.add_camera_id_edt).toString();
            renameSwitch(device.getChildDeviceId(), String.valueOf(selectedIndex), subname);
            editDialog.dismissDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        BaseContext.instance.removeNotifyListener(notifyListener);
        super.onDestroy();
    }

    @Override
    public void onNumberSelected(int number) {

    }

    /**
     * The switch key and value go into one SET_GATEWAY_DEVICE_STATUS command with the child device
     * id. On success, GK1 redraws the text and image of the first channel, and other types redraw
     * imageViewIds[index]. A failure leaves the views unchanged and shows a toast.
     */
    public void setSwitchStatus(int index, String switchKey, String switchValue) {
        registerMediaListener();
        String command = CommandBuilder.buildMapCommand("SET_GATEWAY_DEVICE_STATUS", new String[]{"device_id", switchKey}, this.device.getChildDeviceId(), switchValue);
        ApiClient.getInstance().uploadDeviceData("SmartSwitchActivity", this.device.getCameraId(), command, entity ->
                ApiClient.getInstance().deliverResult(entity, (ApiResult.ResultCode resultCode) -> {
                    stopPlayback();
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        navView.setItemChecked(index, "1".equals(switchValue));
                        if (DeviceType.GK1 == device.getChildDeviceType()) {
                            viewFinder.setText(R.id.tv_name_0, getString("1".equals(switchValue) ? R.string.switch_open : R.string.switch_close));
                            viewFinder.setImageRes(imageViewIds[0], "1".equals(switchValue) ? R.drawable.switch_pic1_on : R.drawable.switch_pic1_off);
                        } else {
                            viewFinder.setImageRes(imageViewIds[index], "1".equals(switchValue) ? R.drawable.switch_pic2_on : R.drawable.switch_pic2_off);
                        }
                    } else {
                        ToastUtils.show(resultCode.getMessage());
                    }
                }));
    }

    /**
     * On success the label is chosen by selectedIndex at reply time, not by subId, and it gets the
     * name that was sent rather than one read back from the server.
     */
    public void renameSwitch(String deviceId, String subId, String newName) {
        registerMediaListener();
        ApiClient.getInstance().setSubDevice("SmartSwitchActivity", deviceId, subId, newName, entity ->
                ApiClient.getInstance().deliverResult(entity, (ApiResult.ResultCode resultCode) -> {
                    stopPlayback();
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        viewFinder.setText(nameViewIds[selectedIndex], newName);
                    } else {
                        showToast(resultCode.getMessage());
                    }
                }));
    }
}
