/*
 * Shows the settings screen for a lock or doorbell device, which arrives as a serialized
 * CameraBean under "intent_bean". It fetches counts and device info through ApiClient, fills
 * EntryView rows with them, and opens a sub-screen when a row is tapped. initData uses the device
 * type and child device type to pick which queries run and which rows are hidden, while initView
 * wires the nav bar and the shared click listener. Screens started for a result come back through
 * request codes 1 to 4 in onActivityResult, which reloads the data each one may have changed. For
 * the I9MAX and I10M series, onResume starts a repeating keep-wakeup upload on handler, and
 * onDestroy cancels it.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.galsania.avlib.model.Payload;
import com.galsania.avlib.event.EventDispatcher;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

/**门锁设置管理
 */

public class LockSettingsActivity extends BaseActivity
        implements EventDispatcher.EventListener, ItemClickListener, EntryView.SwitchListener {

    private CommonNavBar navBar;
    private CameraBean cameraBean;

    /**
     * Only read in onClick, as two of the conditions that set the "intent_boolean" flag for the
     * cloud-server page; nothing in this class assigns them.
     */
    public String lockState;
    public String lockStateAlt;
    /**
     * Text of the "tried" field from queryDeviceTask. It picks the cloud-server row text, and in
     * onClick a value of "0" picks the first cloud-server branch.
     */
    private String triedFlag;
    /**
     * "pri_switch" and "pri_push" from queryDeviceSetting, kept as text; onClick parses them to
     * ints for HumanBodyNotifyActivity.
     */
    private String privateSwitchState;
    private String pushSwitchState;
    /**
     * "alarm_url" from queryDeviceSetting, passed as ALARM_URL to the detection screen.
     */
    private String alarmUrl;
    /**
     * Optional; forwarded only to the info and open-alert screens, and the info screen gets it
     * only when it is non-empty.
     */
    private String sensorId;

    /**
     * Cached in initView so that the loadDeviceInfo callback can set its right text.
     */
    private EntryView cloudServerEntry;

    /**
     * Set to null in onDestroy; every post checks for null first, which stops the refresh chain
     * after the activity is destroyed.
     */
    private Handler handler = new Handler();
    // 心跳包
    private Runnable refreshTask = () -> periodicRefresh();

    /**
     * Sends the keep-wakeup command once. The result callback is empty, so a failed upload shows
     * nothing and the next periodic run simply tries again.
     */
    private void refreshStatus() {
        ApiClient.getInstance().uploadDeviceData(LockSettingsActivity.class.getSimpleName(),
                cameraBean.getCameraId(), CommandBuilder.setKeepWakeup(),
                (entity) -> ApiClient.getInstance().handleResult(entity,
                        resultCode -> {
                        }));
    }

    /**
     * Always returns RESULT_OK with cameraBean, which may hold a new name stored by request code
     * 1. Pass false when the caller finishes the activity itself, as onBackPressed does.
     */
    private void finishWithResult(boolean isFinish) {
        Intent intent = new Intent();
        intent.putExtra("intent_bean", cameraBean);
        setResult(Activity.RESULT_OK, intent);

        if (isFinish) {
            finish();
        }
    }

    /**
     * 获取单个配置信息
     */
    private void loadDeviceInfo() {
        // Registered before the request goes out; it pairs with the stopPlayback call in the result
        // callback.
        registerMediaListener();
        // queryDeviceTask returns the cloud fields and the city. Results are applied only on
        // SUCCESS; any other code shows its message as a toast.
        ApiClient.getInstance().queryDeviceTask(LockSettingsActivity.class.getSimpleName(),
                cameraBean.getCameraId(), entity -> {
                    ApiClient.getInstance().handleResult(entity, resultCode -> {
                        stopPlayback();
                        if (resultCode == ApiResult.ResultCode.SUCCESS) {

                            // Stored even when alarm or video is missing, because onClick needs it
                            // for the cloud-server row.
                            triedFlag = MapUtils.getValue(entity.getResultMap(), "tried");

                            // The row text changes only when both keys exist. The (int) casts need
                            // both map values to be Integers.
                            if (MapUtils.getObject(entity.getResultMap(), "alarm") != null && MapUtils.getObject(entity.getResultMap(), "video") != null) {
                                int alarm = (int) MapUtils.getObject(entity.getResultMap(), "alarm");
                                int video = (int) MapUtils.getObject(entity.getResultMap(), "video");

                                // Worked cases: alarm=1, video=0 gives camera_setting_cloud_4.
                                // alarm=0, video=0 with tried "1" gives cloud_2, and with tried
                                // "0" gives cloud_3. Integer.valueOf needs "tried" to be numeric
                                // text here.
                                if (1 == alarm || 1 == video) {
                                    cloudServerEntry.setRightText(getString(R.string.camera_setting_cloud_4));
                                } else {
                                    if (1 == Integer.valueOf(triedFlag)) {
                                        cloudServerEntry.setRightText(getString(R.string.camera_setting_cloud_2));
                                    } else {
                                        cloudServerEntry.setRightText(getString(R.string.camera_setting_cloud_3));
                                    }
                                }
                            }

                            // The city from the device fills the time-zone row; request code 3
                            // later overwrites it with the chosen zone name.
                            String cityLoc = MapUtils.getValue(entity.getResultMap(), "city");
                            EntryView timeZoneEntry = viewFinder.getView(R.id.camera_settings_timezone_lay);
                            timeZoneEntry.setRightText(cityLoc);

                        } else {
                            showToast(resultCode.getMessage());
                        }
                    });
                });
    }

    /**
     * Reads c_inside_locked_switch through setDeviceData with a get-style field. It turns the
     * reverse-lock switch on only for a value of 1, and leaves the switch untouched when the value
     * is empty.
     */
    private void loadRevertSwitch() {
        String LevelCode = CommandBuilder.getSimpleField("c_inside_locked_switch");
        ApiClient.getInstance().setDeviceData(LockSettingsActivity.class.getSimpleName(),//set 获取单个
                cameraBean.getCameraId(), LevelCode, (entity) -> {
                    ApiClient.getInstance().handleResult(entity, resultCode -> {
                        if (resultCode == ApiResult.ResultCode.SUCCESS) {
                            String value = MapUtils.getValue(entity.getResultMap(), "c_inside_locked_switch");
                            if (!StringChecks.isEmptyOrNullString(value)) {
                                viewFinder.<EntryView>getView(R.id.tv_lock_revers).setSwitchIsOpen(1 == Integer.valueOf(value));
                            }
                        } else {
                            showToast(resultCode.getMessage());
                        }
                    });
                });
    }

    /**
     * 获取配置计数
     */
    private void loadCounts() {
        // Paired with the stopPlayback call in the callback, which runs before the result is
        // checked, so it runs on failure too.
        registerMediaListener();
        ApiClient.getInstance().queryDeviceSetting(LockSettingsActivity.class.getSimpleName(),
                cameraBean.getCameraId(), entity -> {
                    ApiClient.getInstance().handleResult(entity, resultCode -> {
                        stopPlayback();
                        if (resultCode == ApiResult.ResultCode.SUCCESS) {
                            // Each count fills a unit string, for example pwdCount "3" formatted
                            // into unit_ones; these four rows are set even when a count is empty.
                            String pwdCount = MapUtils.getValue(entity.getResultMap(), "tmp_password_cnt");
                            String familyCount = MapUtils.getValue(entity.getResultMap(), "user_cnt");
                            String awayCount = MapUtils.getValue(entity.getResultMap(), "plan_cnt");
                            String shareCount = MapUtils.getValue(entity.getResultMap(), "share_cnt");
                            String voiceCount = MapUtils.getValue(entity.getResultMap(), "voice_cnt");
                            alarmUrl = MapUtils.getValue(entity.getResultMap(), "alarm_url");
                            privateSwitchState = MapUtils.getValue(entity.getResultMap(), "pri_switch");
                            pushSwitchState = MapUtils.getValue(entity.getResultMap(), "pri_push");

                            // "0" shows switch_close; any other non-empty value shows is_open;
                            // empty or null leaves the row unchanged.
                            if (!StringChecks.isEmptyOrNullString(privateSwitchState)) {
                                viewFinder.<EntryView>getView(R.id.tv_detection_notify).setRightText(getString("0".equals(privateSwitchState) ? R.string.switch_close : R.string.is_open));
                            }

                            EntryView pwdEntry = viewFinder.getView(R.id.lock_password_lay);
                            pwdEntry.setRightText(getString(R.string.unit_ones, pwdCount));

                            EntryView familyEntry = viewFinder.getView(R.id.lock_family_lay);
                            familyEntry.setRightText(getString(R.string.unit_man, familyCount));

                            EntryView awayEntry = viewFinder.getView(R.id.lock_go_home_lay);
                            awayEntry.setRightText(getString(R.string.unit_strip, awayCount));

                            EntryView shareEntry = viewFinder.getView(R.id.lock_family_share_lay);
                            shareEntry.setRightText(getString(R.string.unit_man, shareCount));

                            // Only the voice-message count is skipped when empty.
                            if (!StringChecks.isEmptyOrNullString(voiceCount)) {
                                EntryView voiceEntry = viewFinder.getView(R.id.rl_voice_message);
                                voiceEntry.setRightText(getString(R.string.unit_strip, voiceCount));
                            }
                        } else {
                            showToast(resultCode.getMessage());
                        }
                    });
                });
    }

    /**
     * Sends one heartbeat, then schedules itself 5000 ms later. The chain ends once onDestroy has
     * set handler to null.
     */
    private void periodicRefresh() {
        refreshStatus();
        if (handler != null) {
            handler.postDelayed(refreshTask, 5000);
        }
    }

    @Override
    protected void initData() {
        // cameraBean must be present in the intent: the next lines dereference it without a null
        // check.
        cameraBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        LogUtils.debug("==" + cameraBean.getChildDeviceType());
        sensorId = getIntent().getStringExtra("intent_sensor_id");
        DeviceBindChecker.getInstance().setDevice(cameraBean.getDeviceType()); // 设置当前DeviceType
        // I9MAX and I10M devices load both counts and device info; otherwise an I9P child device
        // type loads device info only. This test uses the child type, while the visibility branch
        // below tests the device type.
        if (DeviceType.isI9MAX(cameraBean.getDeviceType()) || DeviceType.isI10MSeries(cameraBean.getDeviceType())) {
            loadCounts();
            loadDeviceInfo();
        } else if (DeviceType.isI9PSeries(cameraBean.getChildDeviceType())) {
            loadDeviceInfo();
        }
        // Only the first matching branch applies, so a doorbell check here takes precedence over
        // every series check below.
        if (DeviceType.isDoorbell(cameraBean.getDeviceType())) {
            viewFinder.<EntryView>getView(R.id.ev_lock_volume).setLeftText(getString(R.string.talk_volume));
            viewFinder.setVisible(R.id.lock_password_lay, false);
            viewFinder.setVisible(R.id.lock_family_lay, false);
            viewFinder.setVisible(R.id.lock_go_home_lay, false);
            viewFinder.setVisible(R.id.lock_open_alert, false);
            viewFinder.setVisible(R.id.rl_voice_message, false);
            viewFinder.setVisible(R.id.ev_lock_volume, true);
            EntryView serverEntry = viewFinder.getView(R.id.lock_cloud_server);
            serverEntry.setDividerVisible(true);
        } else if (DeviceType.isI9MAX(cameraBean.getDeviceType())) {
            viewFinder.setVisible(R.id.lock_password_lay, false);
        } else if (DeviceType.isI10MSeries(cameraBean.getDeviceType())) {
            viewFinder.setVisible(R.id.lock_password_lay, false);
            viewFinder.setVisible(R.id.ev_lock_setting, true);
            // Only the exact S50 type shows the white-user row; its click listener is bound here
            // because initView does not bind it.
            if (cameraBean.getDeviceType().equals(DeviceType.S50)) {
                viewFinder.setVisible(R.id.lock_white_user, true);
                viewFinder.setClickListener(R.id.lock_white_user, this);
            }

            // Registering this activity as the switch listener routes toggles to onChanged;
            // loadRevertSwitch then reads the current state from the device.
            if (DeviceType.isS50MSeries(cameraBean.getDeviceType())) {
                viewFinder.setVisible(R.id.tv_lock_revers, true);
                EntryView entry = viewFinder.getView(R.id.tv_lock_revers);
                entry.setListener(this);
                loadRevertSwitch();
            }
        } else if (DeviceType.isI9PSeries(cameraBean.getDeviceType())) {
            viewFinder.setVisible(R.id.lock_password_lay, false);
            viewFinder.setVisible(R.id.tv_doorbell_notify, false);
            viewFinder.setVisible(R.id.lock_family_lay, false);
            viewFinder.setVisible(R.id.lock_go_home_lay, false);
            viewFinder.setVisible(R.id.lock_family_share_lay, false);
            viewFinder.setVisible(R.id.tv_detection_notify, false);
            viewFinder.setVisible(R.id.lock_cloud_server, false);
            viewFinder.setVisible(R.id.rl_voice_message, false);
            viewFinder.setVisible(R.id.camera_settings_reset_wifi_lay, false);
        } else if (DeviceType.LOCK == cameraBean.getChildDeviceType()) {
            viewFinder.setVisible(R.id.lock_password_lay, false);
            viewFinder.setVisible(R.id.tv_doorbell_notify, false);
            viewFinder.setVisible(R.id.lock_family_lay, false);
            viewFinder.setVisible(R.id.lock_go_home_lay, false);
            viewFinder.setVisible(R.id.lock_family_share_lay, false);
            viewFinder.setVisible(R.id.tv_detection_notify, false);
            viewFinder.setVisible(R.id.lock_cloud_server, false);
            viewFinder.setVisible(R.id.rl_voice_message, false);
            viewFinder.setVisible(R.id.camera_settings_reset_wifi_lay, false);
            viewFinder.setVisible(R.id.et_offline_help, true);
            viewFinder.<EntryView>getView(R.id.et_offline_help).setDividerVisible(true);
            viewFinder.setClickListener(R.id.et_offline_help, this);
        }
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.setting));
        // The left nav button returns the bean and finishes; other nav positions do nothing.
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finishWithResult(true);
            }
        });

        cloudServerEntry = viewFinder.getView(R.id.lock_cloud_server);

        // One shared handler: every row routes to onClick, which dispatches on the view id.
        viewFinder.setClickListener(R.id.camera_settings_info_lay, this);
        viewFinder.setClickListener(R.id.lock_password_lay, this);
        viewFinder.setClickListener(R.id.lock_family_lay, this);
        viewFinder.setClickListener(R.id.lock_go_home_lay, this);
        viewFinder.setClickListener(R.id.tv_doorbell_notify, this);
        viewFinder.setClickListener(R.id.tv_detection_notify, this);
        viewFinder.setClickListener(R.id.lock_message_notify, this);
        viewFinder.setClickListener(R.id.lock_open_alert, this);
        viewFinder.setClickListener(R.id.rl_voice_message, this);
        viewFinder.setClickListener(R.id.camera_settings_timezone_lay, this);
        viewFinder.setClickListener(R.id.camera_settings_reset_wifi_lay, this);
        viewFinder.setClickListener(R.id.lock_family_share_lay, this);
        viewFinder.setClickListener(R.id.lock_cloud_server, this);
        viewFinder.setClickListener(R.id.ev_lock_setting, this);
        viewFinder.setClickListener(R.id.ev_lock_volume, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_settings;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        // Pans the window rather than resizing it when the soft keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed sub-screen changes nothing here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Request codes: 1 is the info screen (new name), 2 is a screen that can change counts or
        // cloud data (reload both), 3 is the time zone (zone name), and 4 is the detection screen
        // (reload counts, which also refreshes pri_switch and pri_push).
        if (requestCode == 1) {
            if (cameraBean != null)
                cameraBean.setCameraName(data.getStringExtra("intent_string"));

        } else if (requestCode == 2) {
            loadCounts();
            loadDeviceInfo();
        } else if (requestCode == 3) {
            EntryView timeZoneEntry = viewFinder.getView(R.id.camera_settings_timezone_lay);
            timeZoneEntry.setRightText(data.getStringExtra("zoneName"));
        } else if (requestCode == 4) {
            loadCounts();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller still
        // receives the bean.
        finishWithResult(false);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Taps that come too fast after a previous one are dropped, so a sub-screen is not opened
        // twice.
        if (AndroidUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.camera_settings_info_lay) {
            Intent camera_info = new Intent(LockSettingsActivity.this, CameraInfoActivity.class);
            // Target screens read the bean under different keys: some use "intent_string", others
            // "intent_bean", and the password screen receives only the camera and child device
            // IDs.
            camera_info.putExtra("intent_string", cameraBean);
            if (!StringChecks.isEmptyOrNullString(sensorId)) {
                camera_info.putExtra("intent_sensor_id", sensorId);
            }
            startActivityForResult(camera_info, 1);

        } else if (v.getId() == R.id.lock_password_lay) {
            Intent intent = new Intent(LockSettingsActivity.this, TemporaryAuthorizationPwdActivity.class);
            intent.putExtra("intent_bean", cameraBean.getCameraId());
            intent.putExtra("device_id", cameraBean.getChildDeviceId());
            startActivityForResult(intent, 2);

        } else if (v.getId() == R.id.lock_family_lay) {
            Intent intent = new Intent(LockSettingsActivity.this, FamilyMemberActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            startActivityForResult(intent, 2);

        } else if (v.getId() == R.id.lock_go_home_lay) {
            Intent intent = new Intent(LockSettingsActivity.this, GoHomePlanActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            startActivityForResult(intent, 2);

        } else if (v.getId() == R.id.lock_family_share_lay) {
            Intent intent = new Intent(LockSettingsActivity.this, FamilyListActivity.class);
            intent.putExtra("intent_string", cameraBean);
            startActivityForResult(intent, 2);

        } else if (v.getId() == R.id.lock_message_notify) {
            Intent intent = new Intent(LockSettingsActivity.this, LockMsgNotifyActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            startActivity(intent);
        } else if (v.getId() == R.id.lock_open_alert) {
            Intent intent = new Intent(LockSettingsActivity.this, OpenLockCallActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            intent.putExtra("intent_sensor_id", sensorId);
            startActivity(intent);
        } else if (v.getId() == R.id.rl_voice_message) {
            Intent intent = new Intent(LockSettingsActivity.this, VoiceMessageActivity.class);
            intent.putExtra("intent_string", cameraBean);

            startActivityForResult(intent, 2);
        } else if (v.getId() == R.id.camera_settings_timezone_lay) {
            Intent intent = new Intent(LockSettingsActivity.this, TimeZoneActivity.class);
            intent.putExtra("intent_string", cameraBean.getCameraId());
            startActivityForResult(intent, 3);
        } else if (v.getId() == R.id.camera_settings_reset_wifi_lay) {
            Intent intent = new Intent(LockSettingsActivity.this, BrowserActivity.class);
            intent.putExtra("intent_device_Id", cameraBean.getCameraId());
            intent.putExtra("reset_wifi", true);
            // The reset-Wi-Fi URL is the client prefix followed by the device type's tag.
            intent.putExtra("intent_string", ApiClient.getInstance().resetWifiUrlPrefix + cameraBean.getDeviceType().getDeviceTAG());
            startActivity(intent);
        } else if (v.getId() == R.id.lock_cloud_server) {
            // Both branches open the same cloud-server page with the same extras. intent_boolean
            // is true if triedFlag, lockState or lockStateAlt equals "1"; for example, triedFlag
            // "1" takes the else branch with true, and triedFlag null takes it with false unless a
            // lock state is "1".
            if ("0".equals(triedFlag)) {
                String url = ApiClient.getInstance().cloudServerUrl;

                Intent intent = new Intent(LockSettingsActivity.this, BrowserActivity.class);
                intent.putExtra("intent_type", "2");
                intent.putExtra("intent_bean", cameraBean);
                intent.putExtra("intent_string", url);
                intent.putExtra("intent_device_Id", cameraBean.getCameraId());
                boolean bool = false;
                if ("1".equals(triedFlag) || "1".equals(lockState) || "1".equals(lockStateAlt)) {
                    bool = true;
                }
                intent.putExtra("intent_boolean", bool);
                startActivity(intent);
            } else {
                Intent intent = new Intent(LockSettingsActivity.this, BrowserActivity.class);
                intent.putExtra("intent_bean", cameraBean);
                intent.putExtra("intent_string", ApiClient.getInstance().cloudServerUrl);
                intent.putExtra("intent_bean", cameraBean);
                intent.putExtra("intent_type", "2");
                intent.putExtra("intent_device_Id", cameraBean.getCameraId());
                boolean bool = false;
                if ("1".equals(triedFlag) || "1".equals(lockState) || "1".equals(lockStateAlt)) {
                    bool = true;
                }
                intent.putExtra("intent_boolean", bool);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.tv_doorbell_notify) {
            Intent reservedNumIntent = new Intent(LockSettingsActivity.this, DoorbellActivity.class);
            reservedNumIntent.putExtra("intent_bean", cameraBean);
            startActivity(reservedNumIntent);
        } else if (v.getId() == R.id.tv_detection_notify) {
            Intent intent = new Intent(LockSettingsActivity.this, HumanBodyNotifyActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            // Each switch value is sent only when present, and Integer.valueOf needs numeric text.
            if (!StringChecks.isEmptyOrNullString(privateSwitchState)) {
                intent.putExtra("PRI_SWITCH", Integer.valueOf(privateSwitchState));
            }
            if (!StringChecks.isEmptyOrNullString(pushSwitchState)) {
                intent.putExtra("PRI_PUSH", Integer.valueOf(pushSwitchState));
            }
            intent.putExtra("ALARM_URL", alarmUrl);
            startActivityForResult(intent, 4);
        } else if (v.getId() == R.id.ev_lock_volume) {
            Intent reservedNumIntent = new Intent(LockSettingsActivity.this, SettingVolumeActivity.class);
            reservedNumIntent.putExtra("intent_bean", cameraBean);
            startActivity(reservedNumIntent);
        } else if (v.getId() == R.id.ev_lock_setting) {
            Intent lockSetting = new Intent(LockSettingsActivity.this, LockSettingActivity.class);//锁设置
            lockSetting.putExtra("intent_bean", cameraBean);
            startActivity(lockSetting);
        } else if (v.getId() == R.id.rl_door_notify) {
            Intent intent = new Intent(LockSettingsActivity.this, LockSwitchActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            intent.putExtra("intent_string", "DOOR_NOTIFY");
            startActivity(intent);
        } else if (v.getId() == R.id.et_offline_help) {
            Intent intent = new Intent(LockSettingsActivity.this, BrowserActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            intent.putExtra("reset_wifi", true);
            // The help URL uses the child device type's tag when the bean has a child type, and
            // the device type's tag otherwise.
            String helpUrl = ApiClient.getInstance().offlineHelpUrlPrefix + (cameraBean.getChildDeviceType() == null ? cameraBean.getDeviceType() : cameraBean.getChildDeviceType()).getDeviceTAG();
            intent.putExtra("intent_string", helpUrl);
            startActivity(intent);
        }else if (v.getId() == R.id.lock_white_user) {
            Intent intent = new Intent(LockSettingsActivity.this, WhiteUserActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending refreshes are removed before handler is nulled, so a queued periodicRefresh
        // cannot post again.
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any pending refresh is removed before the 6000 ms restart, so returning to the screen
        // does not stack a second heartbeat chain.
        if (DeviceType.isI9MAX(cameraBean.getDeviceType()) || DeviceType.isI10MSeries(cameraBean.getDeviceType())) {
            if (handler != null) {
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, 6000);
            }
        }
    }

    @Override
    public void onChanged(View view, boolean isChecked) {
        // Sends 1 or 0 for the inside-lock switch. stopPlayback runs before the result is checked,
        // and the switch is set only on SUCCESS.
        registerMediaListener();
        String c_inside_locked_switch = CommandBuilder.setSimpleField("c_inside_locked_switch", isChecked ? 1 : 0);
        ApiClient.getInstance().uploadDeviceData(LockSettingsActivity.class.getSimpleName(),
                cameraBean.getCameraId(), c_inside_locked_switch, (entity) -> {
                    stopPlayback();
                    ApiClient.getInstance().handleResult(entity, resultCode -> {
                        if (resultCode == ApiResult.ResultCode.SUCCESS) {
                            ((EntryView) view).setSwitchIsOpen(isChecked ? true : false);
                        } else {
                            showToast(resultCode.getMessage());
                        }
                    });
                });
    }

    /**
     * Required by ItemClickListener; both callbacks are left empty.
     */
    @Override
    public void onItemClick(View v, int position) {

    }

    @Override
    public void onItemLongClick(View v, int position) {

    }


    /**
     * Events from EventDispatcher are accepted but not acted on.
     */
    @Override
    public void onEventMessage(Payload payload) {

    }
}
