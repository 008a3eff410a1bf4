/*
 * Shows one lock's status and opens its related screens. bindViews sets up the navigation bar and
 * entry clicks, and loadData then fills the screen in two stages. The bean's cached name, online
 * state and battery appear first. After that, queryDeviceTask refreshes the online state from the
 * server while setDeviceData asks the lock for battery and Wi-Fi. Whatever loads, the current bean
 * travels to the settings screen, whose result can replace it. Leaving always returns RESULT_OK to
 * the caller.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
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

/**
 * Dashboard of a Wi-Fi smart lock (I9, L5, L6, Q7). HomeFragment starts it for result with the
 * lock's CameraBean under "intent_string". The name, online state and battery come from the bean
 * first and are then refreshed from the server. The entries open the lock's records, temporary
 * passwords, family members, voice messages and settings with the extras those screens read.
 */
public class IntelligentDoorLockDetailsActivity extends BaseActivity {

    /**
     * Kept so the title can change after settings hands back a renamed bean.
     */
    private CommonNavBar navBar;
    /**
     * Updated in place by loadDeviceInfo and replaced after settings, so screens opened later get
     * the current state.
     */
    private CameraBean deviceBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_intelligent_door_lock_details;
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // Required: every loader below reads the bean.
        deviceBean = (CameraBean) getIntent().getSerializableExtra("intent_string");
    }

    @Override
    protected void bindViews() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.pic_icon_back_n, R.drawable.nav_icon_setup_w, "");
        // A transparent bar with a white title sits over the state-colored background that
        // updateOnline sets.
        navBar.setBG(R.color.transparent);
        navBar.setTitleColor(R.color.color_white);
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                // Uses onBackPressed so the nav-bar back also sets RESULT_OK.
                onBackPressed();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                // Request code 1: the settings screen hands back the (possibly renamed) bean.
                Intent intent = new Intent(this, LockSettingsActivity.class);
                intent.putExtra("intent_bean", deviceBean);
                startActivityForResult(intent, 1);
            }
        });
        viewFinder.setOnClickListener(R.id.tv_lock_record, this);
        viewFinder.setOnClickListener(R.id.tv_temp_password, this);
        viewFinder.setOnClickListener(R.id.tv_family_mem, this);
        viewFinder.setOnClickListener(R.id.tv_voice_message, this);
    }

    @Override
    protected void loadData() {
        navBar.setTitle(deviceBean.getCameraName());
        // What the home list already knows is shown at once; the server answers replace it.
        updateOnline(deviceBean.getOnline());
        updatePowerIcon(deviceBean.getElectricityValue());
        loadDeviceInfo();
        loadElectricity();
    }

    /**
     * Reads the online state ("1" online, "2" asleep, anything else offline) from the device detail.
     */
    private void loadDeviceInfo() {
        // Only this request calls registerMediaListener, and its callback calls stopPlayback on
        // both outcomes; loadElectricity does neither.
        registerMediaListener();
        ApiClient.getInstance().queryDeviceTask("IntelligentDoorLockDetailsActivity", deviceBean.getCameraId(), entity -> {
            ApiClient.getInstance().handleResult(entity, code -> {
                stopPlayback();
                if (code == ApiResult.ResultCode.SUCCESS) {
                    String online = MapUtils.getString(entity.getResultMap(), "online");
                    // An empty answer leaves the bean's cached state on screen.
                    if (!StringChecks.isEmptyOrNullString(online)) {
                        deviceBean.setOnline(online);
                        updateOnline(online);
                    }
                } else {
                    // On failure the cached state stays and the server message is shown.
                    showToast(code.getMessage());
                }
            });
        });
    }

    /**
     * Asks the lock itself for its battery level and Wi-Fi signal.
     */
    private void loadElectricity() {
        // Builds the command that asks the lock for these two fields.
        String json = CommandBuilder.getSimpleField("electricity_value", "wifi_signal");
        ApiClient.getInstance().setDeviceData("IntelligentDoorLockDetailsActivity", deviceBean.getCameraId(), json, entity -> {
            ApiClient.getInstance().handleResult(entity, code -> {
                // Failures are silent here; the cached battery icon stays and the Wi-Fi row is
                // left as it was.
                if (code == ApiResult.ResultCode.SUCCESS) {
                    String value = MapUtils.getString(entity.getResultMap(), "electricity_value");
                    if (!StringChecks.isEmptyOrNullString(value)) {
                        // Kept under the same key DeviceInfoActivity and DevicePresenter read.
                        ProjectContext.frameManager.putString("electricity_value", value);
                        updatePowerIcon(value);
                    }
                    String wifi = MapUtils.getString(entity.getResultMap(), "wifi_signal");
                    if (!StringChecks.isEmptyOrNullString(wifi)) {
                        updateWifiIcon(wifi);
                    }
                }
            });
        });
    }

    private void updateOnline(String online) {
        // "2" (asleep) gets the same reachable background as online, but reads device_sleep.
        if ("1".equals(online) || "2".equals(online)) {
            setStatusBarColor(R.color.start_gradient_color);
            viewFinder.setBackgroundRes(R.id.ll_bg, R.drawable.shape_lock_bg);
            viewFinder.setCompoundDrawable(R.id.tv_online, getDrawable(R.drawable.lock_icon_line));
            viewFinder.setText(R.id.tv_online, getString("1".equals(online) ? R.string.online : R.string.device_sleep));
        } else {
            setStatusBarColor(R.color.offline_bg_color);
            viewFinder.setBackgroundColor(R.id.ll_bg, ContextCompat.getColor(this, R.color.offline_bg_color));
            viewFinder.setCompoundDrawable(R.id.tv_online, getDrawable(R.drawable.lock_icon_offline));
            viewFinder.setText(R.id.tv_online, getString(R.string.offline));
            // Offline forces the weakest Wi-Fi icon, because "0" falls below 25.
            updateWifiIcon("0");
        }
    }

    /**
     * Same quarter buckets as LockDetailActivity: 30 shows 50%, above 100 or non-numeric is ignored.
     */
    private void updatePowerIcon(String powerStr) {
        if (StringChecks.isEmptyOrNullString(powerStr)) {
            return;
        }
        int power;
        try {
            power = Integer.parseInt(powerStr.trim());
        } catch (NumberFormatException e) {
            return;
        }
        // 0 or a negative level shows 25%, and 76 shows 100%; the buckets include their upper
        // bound.
        if (power <= 25) {
            viewFinder.setCompoundDrawable(R.id.tv_power, getDrawable(R.drawable.lock_icon_power1));
            viewFinder.setText(R.id.tv_power, "25%");
        } else if (power <= 50) {
            viewFinder.setCompoundDrawable(R.id.tv_power, getDrawable(R.drawable.lock_icon_power2));
            viewFinder.setText(R.id.tv_power, "50%");
        } else if (power <= 75) {
            viewFinder.setCompoundDrawable(R.id.tv_power, getDrawable(R.drawable.lock_icon_power3));
            viewFinder.setText(R.id.tv_power, "75%");
        } else if (power <= 100) {
            viewFinder.setCompoundDrawable(R.id.tv_power, getDrawable(R.drawable.lock_icon_power4));
            viewFinder.setText(R.id.tv_power, "100%");
        }
    }

    private void updateWifiIcon(String wifiStr) {
        int wifi;
        try {
            // The caller must pass a non-null string; a non-numeric one returns without changing
            // the icon or label.
            wifi = Integer.parseInt(wifiStr.trim());
        } catch (NumberFormatException e) {
            return;
        }
        // Unlike the battery scale, 25 falls in the second bucket here. Anything above 75, even
        // above 100, shows the strongest icon.
        if (wifi < 25) {
            viewFinder.setCompoundDrawable(R.id.tv_wifi, getDrawable(R.drawable.lock_icon_wifi1));
        } else if (wifi <= 50) {
            viewFinder.setCompoundDrawable(R.id.tv_wifi, getDrawable(R.drawable.lock_icon_wifi2));
        } else if (wifi <= 75) {
            viewFinder.setCompoundDrawable(R.id.tv_wifi, getDrawable(R.drawable.lock_icon_wifi3));
        } else {
            viewFinder.setCompoundDrawable(R.id.tv_wifi, getDrawable(R.drawable.lock_icon_wifi4));
        }
        // The label is set only once a numeric signal has been applied.
        viewFinder.setText(R.id.tv_wifi, getString(R.string.network_signal));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Records and family members receive the bean under "intent_bean", while voice messages
        // receive it under "intent_string".
        if (R.id.tv_lock_record == id) {
            Intent intent = new Intent(this, LockRecordActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (R.id.tv_temp_password == id) {
            // The password screen takes the lock's id as a String, not the bean.
            Intent intent = new Intent(this, TemporaryAuthorizationPwdActivity.class);
            intent.putExtra("intent_bean", deviceBean.getCameraId());
            startActivity(intent);
        } else if (R.id.tv_family_mem == id) {
            Intent intent = new Intent(this, FamilyMemberActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (R.id.tv_voice_message == id) {
            Intent intent = new Intent(this, VoiceMessageActivity.class);
            intent.putExtra("intent_string", deviceBean);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings result (request code 1) is handled here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            CameraBean bean = (CameraBean) data.getSerializableExtra("intent_bean");
            // A result without a bean keeps the current one and its title.
            if (bean != null) {
                deviceBean = bean;
                navBar.setTitle(deviceBean.getCameraName());
            }
        }
    }

    /**
     * HomeFragment refreshes its list on RESULT_OK, so a rename or unbind made in settings shows.
     */
    @Override
    public void onBackPressed() {
        // Sent on every exit, whether or not anything changed, so the caller always refreshes.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }
}
