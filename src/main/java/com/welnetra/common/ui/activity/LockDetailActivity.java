/*
 * Shows a gateway lock's status page: days of guard, online state, battery and signal icons, and
 * buttons to the lock's other screens. loadData first asks the gateway for its device list. The
 * first entry of type LOCK sets sensorId, reveals the family and go-home buttons and triggers
 * loadElectricity, which reads that lock's battery and status through the gateway and restyles the
 * page. loadDeviceInfo runs alongside to fill the day count. sensorId starts as the bean's child
 * device id and is what the settings, family and go-home screens receive.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LockDetailActivity extends BaseActivity {

    private CommonNavBar navBar;
    private CameraBean deviceBean;
    /**
     * Id of the lock under the gateway; replaced by the LOCK entry's device_id when the gateway
     * list returns one.
     */
    private String sensorId;

    /**
     * Queries the child device when the bean has one, else the camera itself. On success a
     * non-empty days value fills the guard counter, and bind_device equal to 0 shows the server's
     * msg text as a toast.
     */
    private void loadDeviceInfo() {
        ApiClient.getInstance().queryDeviceTask("LockDetailActivity", TextUtils.isEmpty(deviceBean.getChildDeviceId()) ? deviceBean.getCameraId() : deviceBean.getChildDeviceId(),
                entity -> {
            ApiClient.getInstance().handleResult(entity, code -> {
                if (code == ApiResult.ResultCode.SUCCESS) {
                    String days = MapUtils.getString(entity.getResultMap(), "days");
                    String bindDevice = MapUtils.getString(entity.getResultMap(), "bind_device");
                    if (!StringChecks.isEmptyOrNullString(days)) {
                        viewFinder.setText(R.id.tv_security_sum, getString(R.string.security_guard_sum_day, days));
                    }
                    if("0".equals(bindDevice)){
                        showToast(MapUtils.getString(entity.getResultMap(),"msg"));
                    }
                } else {
                    showToast(code.getMessage());
                }
            });
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_detail;
    }

    @Override
    protected void initData() {
        super.initData();
        setStatusBarColor(R.color.offline_bg_color);
    }

    @Override
    protected void loadData() {
        // deviceBean and sensorId are set before the requests below, which read them. The title
        // uses the child device's name when a child type exists, else the camera name.
        deviceBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        sensorId = deviceBean.getChildDeviceId();
        navBar.setTitle(deviceBean.getChildDeviceType() == null ? deviceBean.getCameraName() : deviceBean.getChildDeviceType().getCameraName());
        loadGatewayDevices();
        loadDeviceInfo();
    }

    @Override
    protected void bindViews() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.pic_icon_back_n, R.drawable.nav_icon_setup_w, "");
        navBar.setBG(R.color.transparent);
        navBar.setTitleColor(R.color.color_white);
        navBar.setOnNavBarClick(position -> {
                if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                    finish();
                } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                    // The settings screen gets sensorId as it is when tapped, so it is still the
                    // child device id if the gateway list has not returned a LOCK yet.
                    Intent intent = new Intent(this,LockSettingsActivity.class);
                    intent.putExtra("intent_bean", deviceBean);
                    intent.putExtra("intent_sensor_id", sensorId);
                    startActivity(intent);
                }
        });
        viewFinder.setOnClickListener(R.id.tv_temp_password, this);
        viewFinder.setOnClickListener(R.id.tv_family_mem, this);
        viewFinder.setOnClickListener(R.id.tv_go_home, this);
        viewFinder.setOnClickListener(R.id.tv_lock_record, this);
    }

    /**
     * Asks the gateway deviceId for lock_elec_value and device_status of sensorId; the parameter
     * only addresses the gateway. Status 1 gives the online gradient background and full signal,
     * any other non-empty status the offline colour and lowest signal, and an empty status leaves
     * the page as it is. A non-empty battery value is kept in frameManager under lock_elec_value
     * and drawn by updatePowerIcon. A failed request changes nothing.
     */
    public void loadElectricity(String deviceId) {
        String json = CommandBuilder.getGatewayDeviceStatus(sensorId, Arrays.asList(new String[]{"lock_elec_value", "device_status"}));
        ApiClient.getInstance().setDeviceData("LockDetailActivity", deviceId, json, entity -> {
            ApiClient.getInstance().handleResult(entity, code -> {
                stopPlayback();
                if (code == ApiResult.ResultCode.SUCCESS) {
                    String value = MapUtils.getString(entity.getResultMap(), "lock_elec_value");
                    String status = MapUtils.getString(entity.getResultMap(), "device_status");
                    if (!StringChecks.isEmptyOrNullString(status)) {
                        if("1".equals(status)){
                            setStatusBarColor(R.color.start_gradient_color);
                            viewFinder.setBackgroundRes(R.id.ll_bg,R.drawable.shape_lock_bg);
                            viewFinder.setCompoundDrawable(R.id.tv_online,getDrawable(R.drawable.lock_icon_line));
                            viewFinder.setText(R.id.tv_online,getString(R.string.online));
                            updateWifiIcon("100");
                        }else{
                            viewFinder.setCompoundDrawable(R.id.tv_online,getDrawable(R.drawable.lock_icon_offline));
                            setStatusBarColor(R.color.offline_bg_color);
                            viewFinder.setBackgroundColor(R.id.ll_bg,ContextCompat.getColor(this,R.color.offline_bg_color));
                            viewFinder.setText(R.id.tv_online,getString(R.string.offline));
                            updateWifiIcon("0");
                        }
                    }
                    if (!StringChecks.isEmptyOrNullString(value)) {
                        ProjectContext.frameManager.putString("lock_elec_value", value);
                        updatePowerIcon(value);
                    }

                }
            });
        });
    }
    public void loadGatewayDevices() {
        // registerMediaListener is posted to navBar so it runs from the UI thread's message queue;
        // stopPlayback follows in the callback.
        navBar.post(()-> registerMediaListener());
        ApiClient.getInstance().setDeviceData("LockDetailActivity", deviceBean.getCameraId(), CommandBuilder.actionJson("GET_GATEWAY_DEVICE_LIST"),entity ->{
            ApiClient.getInstance().handleResult(entity, code -> {
                stopPlayback();
                if(code == ApiResult.ResultCode.SUCCESS){
                    List<Map> maps = MapUtils.getList(entity.getResultMap(),"device_list");
                    // An empty or missing device_list shows not_find_gate_device and stops.
                    if(maps == null || maps.isEmpty()){
                        showToast(getString(R.string.not_find_gate_device));
                        return;
                    }
                    // Only the first LOCK entry is used: the loop breaks after it, and
                    // loadElectricity runs only when its device_id is not empty.
                    for (Map map : maps) {
                        Object deviceType = map.get("device_type");
                        if("LOCK".equals(deviceType)){//锁
                            sensorId = (String) map.get("device_id");
                            viewFinder.setVisible(R.id.tv_family_mem,true);
                            viewFinder.setVisible(R.id.tv_go_home,true);
                            if(!StringChecks.isEmptyOrNullString(sensorId)){
                                loadElectricity(deviceBean.getCameraId());
                            }
                            break;
                        }
                    }

                }else{
                    showToast(code.getMessage());
                }
            });
        });
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_temp_password == id) {
            // The temporary password screen gets the camera id string under intent_bean and the
            // child id under device_id, unlike the other screens, which get the whole bean.
            Intent intent = new Intent(this, TemporaryAuthorizationPwdActivity.class);
            intent.putExtra("intent_bean", deviceBean.getCameraId());
            intent.putExtra("device_id", deviceBean.getChildDeviceId());
            startActivity(intent);
        } else if (R.id.tv_family_mem == id) {
            Intent intent = new Intent(this, FamilyMemberActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("intent_sensor_id", sensorId);
            startActivity(intent);
        } else if (R.id.tv_go_home == id) {
            Intent intent = new Intent(this, GoHomePlanActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("intent_sensor_id", sensorId);
            startActivity(intent);
        } else if (R.id.tv_lock_record == id) {
            Intent intent = new Intent(this, LockRecordActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        }
    }
    /**
     * Rounds the battery percentage up to the next quarter for icon and text: 30 gives power2 and
     * 50%, 76 gives power4 and 100%. Values above 100 leave the icon and text as they were, and
     * powerStr must be numeric since Integer.valueOf throws otherwise.
     */
    public void updatePowerIcon(String powerStr){
        if(StringChecks.isEmptyOrNullString(powerStr)){
            return;
        }
        int power = Integer.valueOf(powerStr);
        if(power <= 25){
            viewFinder.setCompoundDrawable(R.id.tv_power,getDrawable(R.drawable.lock_icon_power1));
            viewFinder.setText(R.id.tv_power,"25%");
        }else if(power <= 50){
            viewFinder.setCompoundDrawable(R.id.tv_power,getDrawable(R.drawable.lock_icon_power2));
            viewFinder.setText(R.id.tv_power,"50%");
        }else if(power <= 75){
            viewFinder.setCompoundDrawable(R.id.tv_power,getDrawable(R.drawable.lock_icon_power3));
            viewFinder.setText(R.id.tv_power,"75%");
        }else if(power <= 100){
            viewFinder.setCompoundDrawable(R.id.tv_power,getDrawable(R.drawable.lock_icon_power4));
            viewFinder.setText(R.id.tv_power,"100%");
        }
    }

    /**
     * Picks one of four signal icons from a 0 to 100 value, with 25 itself going to the second
     * icon because the first test is strict. This activity passes only 100 or 0, giving the fourth
     * and first icons. The label is set to network_signal in every case, even for empty input.
     */
    public void updateWifiIcon(String wifiStr){
        if(!StringChecks.isEmptyOrNullString(wifiStr)){
            int wifi = Integer.valueOf(wifiStr);
            if(wifi < 25){
                viewFinder.setCompoundDrawable(R.id.tv_wifi,getDrawable(R.drawable.lock_icon_wifi1));
            }else if(wifi <= 50){
                viewFinder.setCompoundDrawable(R.id.tv_wifi,getDrawable(R.drawable.lock_icon_wifi2));
            }else if(wifi <= 75){
                viewFinder.setCompoundDrawable(R.id.tv_wifi,getDrawable(R.drawable.lock_icon_wifi3));
            }else if(wifi <= 100){
                viewFinder.setCompoundDrawable(R.id.tv_wifi,getDrawable(R.drawable.lock_icon_wifi4));
            }
        }
        viewFinder.setText(R.id.tv_wifi,getString(R.string.network_signal));
    }

}
