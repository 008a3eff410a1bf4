/*
 * Builds and drives the settings screen for one camera-like device, which arrives as a CameraBean
 * in the launching intent. initData picks which setting rows are visible from the device type, and
 * initView routes every row click to onClick, which opens a sub-screen, several of them with
 * request codes that onActivityResult handles. onResume reloads platform data each time the screen
 * comes back to the front, and device-side queries update the row texts from asynchronous
 * ApiClient callbacks. TF card details arrive as PlaybackEventSource events, and QQ authorization
 * goes through the Umeng share SDK before the tokens are sent to the device. Leaving goes through
 * finishWithScene, which either returns the edited bean to the caller or restarts the device info
 * screen after a scene change.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.galsania.avlib.model.Payload;
import com.galsania.avlib.model.TfCardInfo;
import com.galsania.avlib.event.EventDispatcher;
import com.galsania.avlib.event.PlaybackEventSource;
import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.db.DevicePwdDao;
import com.welnetra.common.util.IconResources;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers as the playback event listener in initData only for device types that are neither
 * socket nor CH series, and always unregisters in onDestroy.
 */
public class CameraSettingsActivity extends BaseActivity implements EventDispatcher.EventListener, ItemClickListener {
    private static final String TAG = "CameraSettingsActivity";

    private CommonNavBar navBar;

    private EntryView cloudEntry;
    private EntryView tfEntry;
    private EntryView notifyEntry;
    /**
     * Bean passed in under "intent_bean"; it is edited in place (open state, name, scene) and
     * handed back or forward in finishWithScene.
     */
    private CameraBean deviceBean;
    /**
     * Stays null until the first 770 event with a non-empty list arrives, so the TF screen gets a
     * null extra if it is opened earlier.
     */
    private TfCardInfo tfInfo;
    /**
     * Stored row for this camera ID from DevicePwdDao, holding at least "devicePwd"; it stays null
     * for socket and CH devices because initData skips the query for them.
     */
    private Map<String, Object> deviceParams;
    //是否购买、视频、报警服务
    public String videoState, alarmState;
    //试用状态
    private String triedState, cryPlayName;
    /**
     * Set from the platform's "scene_name" or from the scene picker result, and written back into
     * the bean on exit.
     */
    private String sceneName;
    /**
     * Starts as the bean's scene ID; finishWithScene compares it with the bean's own value to
     * detect a scene change.
     */
    private String sceneId;//场景id

    private Handler handler = new Handler();
    /**
     * Reused buffer of permissions still missing; requestPermissions clears it on each call.
     */
    List<String> permissionList = new ArrayList<>();
    /**
     * Empty until loadCameraInfo reads "play_id"; onClick only adds it as an extra when it is not
     * empty.
     */
    String playId="";

    /**
     * 格式化TF卡总空间
     */
    private String formatTfSize(float size) {
        // Divides by 1024 and keeps two decimals; for example 30528 becomes 29.8125 and is printed
        // as "29.81", which onEventMessage shows with a "G" suffix.
        DecimalFormat format = new DecimalFormat("0.00");
        return format.format(size / 1024);
    }

    /**
     * 设置指定view的状态
     */
    private void setSwitchState(View view, String field, int value) {
        // Handler for the open switch row, which initData wires to this method with the field
        // "sleep_switch" and 1 for on, 0 for off.
        registerMediaListener();
        String string = CommandBuilder.setSimpleField(field, value);
        // The switch has already moved when this runs; the bean and the switch are only written
        // again on a SUCCESS code, so a failed call leaves the bean's open state unchanged.
        ApiClient.getInstance().uploadDeviceData(TAG, deviceBean.getCameraId(), string, model -> {
            // Runs on every response, before the result code is checked, pairing with
            // registerMediaListener above.
            stopPlayback();
            ApiClient.getInstance().deliverResult(model, code -> {
                if (code == ApiResult.ResultCode.SUCCESS) {
                    // Stored as "1" or "0", the same text form initData reads back with
                    // Integer.valueOf to set the switch next time this bean is shown.
                    deviceBean.setIsOpen(String.valueOf(value));
                    ((EntryView) view).setSwitchIsOpen(1 == value);
                }
            });
        });
    }

    @Override
    protected void initData() {
        // The bean is required: nearly every method dereferences it without a null check.
        deviceBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        // Copied so that a later scene pick can be compared with the bean's original scene ID on
        // exit.
        sceneId = deviceBean.getSceneId();
        DeviceBindChecker.getInstance().setDevice(deviceBean.getDeviceType());
        // Socket and CH devices skip the event listener, the stored password lookup and the TF
        // card query, which leaves deviceParams null for them.
        if (!DeviceType.isSocketSeries(deviceBean.getDeviceType()) &&
                        !DeviceType.isCHSeries(deviceBean.getDeviceType())) {
            PlaybackEventSource.getInstance().addListener(this);
            deviceParams = new DevicePwdDao(this).queryDevice(deviceBean.getCameraId());
            // Sends the stored password, or the fixed default when the stored value is an empty
            // string; the answer comes back asynchronously through onEventMessage.
            MediaControl.getInstance().p2pGetTFInfo(deviceBean.getCameraId(), "".equals(MapUtils.getValue(deviceParams, "devicePwd")) ? "123456" : MapUtils.getValue(deviceParams, "devicePwd"));
        }

        // The branches are checked in order and only the first match applies, so a type that fits
        // several tests gets the earliest branch's layout.
        if (DeviceType.OD == deviceBean.getDeviceType()) {
            ((EntryView) viewFinder.getView(R.id.camera_settings_info_lay)).setLeftText(getString(R.string.camera_info));
            viewFinder.setVisible(R.id.camera_scenes_lay, false);
            viewFinder.setVisible(R.id.camera_settings_sdacard_lay, false);
            viewFinder.setVisible(R.id.ev_feed_voice, true);
            viewFinder.setVisible(R.id.ev_residue_feed, true);
            viewFinder.setVisible(R.id.camera_settings_rotate_lay, false);
            ((EntryView) viewFinder.getView(R.id.tv_detection_notify)).showTwoTexts(getString(R.string.pwt_action_notify), getString(R.string.pwt_action_notify_tips));
        } else if (DeviceType.isQ1Pro(deviceBean.getDeviceType())) {
            // Q1 Pro shows voice message, cloud switch, open switch and volume rows, and presets
            // the open switch from the bean.
            viewFinder.setVisible(R.id.rl_voice_message, true);
            viewFinder.setVisible(R.id.camera_cloud_setting_lay, true);
            viewFinder.setVisible(R.id.camera_open_setting_lay, true);
            viewFinder.setVisible(R.id.camera_settings_volume_lay, true);
            // getIsOpen must hold integer text here, because Integer.valueOf throws
            // NumberFormatException for anything else; only the value 1 turns the switch on.
            if (!StringChecks.isEmptyOrNullString(deviceBean.getIsOpen()))
                ((EntryView) viewFinder.getView(R.id.camera_open_setting_lay)).setSwitchIsOpen(1 == Integer.valueOf(deviceBean.getIsOpen()));
        } else if (DeviceType.isQT2(deviceBean.getDeviceType())) {
            // Same rows as Q1 Pro plus the QQ authorization row, the only branch that shows it;
            // onResume and onActivityResult also do QQ work for this type alone.
            viewFinder.setVisible(R.id.rl_voice_message, true);
            viewFinder.setVisible(R.id.ev_qq_auth, true);
            viewFinder.setVisible(R.id.camera_cloud_setting_lay, true);
            viewFinder.setVisible(R.id.camera_open_setting_lay, true);
            viewFinder.setVisible(R.id.camera_settings_volume_lay, true);
            if (!StringChecks.isEmptyOrNullString(deviceBean.getIsOpen()))
                ((EntryView) viewFinder.getView(R.id.camera_open_setting_lay)).setSwitchIsOpen(1 == Integer.valueOf(deviceBean.getIsOpen()));
        } else if (DeviceType.S1 == deviceBean.getDeviceType()) {
            // S1 hides nearly every row, including notifications, cloud, TF card, Wi-Fi reset,
            // device info, network speed, rotation and time zone.
            viewFinder.setVisible(R.id.rl_voice_message, false);
            viewFinder.setVisible(R.id.camera_settings_notifi_lay, false);
            viewFinder.setVisible(R.id.camera_settings_cloud_lay, false);
            viewFinder.setVisible(R.id.camera_settings_sdacard_lay, false);
            viewFinder.setVisible(R.id.camera_settings_reset_wifi_lay, false);
            viewFinder.setVisible(R.id.camera_settings_info_lay, false);
            viewFinder.setVisible(R.id.network_speed_lay, false);
            viewFinder.setVisible(R.id.camera_settings_rotate_lay, false);
            viewFinder.setVisible(R.id.camera_settings_timezone_lay, false);
            viewFinder.setVisible(R.id.camera_cloud_setting_lay, false);
        } else if ("RA2".equals(deviceBean.getTypeId())) {
            // Matched by type ID text rather than by DeviceType, so it applies only when no
            // earlier DeviceType branch has matched.
            viewFinder.setVisible(R.id.rl_voice_message, false);
            viewFinder.setVisible(R.id.camera_settings_reset_wifi_lay, false);
            viewFinder.setVisible(R.id.camera_settings_rotate_lay, true);
            viewFinder.setVisible(R.id.camera_cloud_setting_lay, false);
        } else if (DeviceType.QJ == deviceBean.getDeviceType()) {
            viewFinder.setVisible(R.id.camera_scenes_lay, false);
            viewFinder.setVisible(R.id.rl_voice_message, false);
            viewFinder.setVisible(R.id.camera_settings_rotate_lay, true);
            viewFinder.setVisible(R.id.camera_cloud_setting_lay, false);
        } else if (DeviceType.isA5Series(deviceBean.getDeviceType())) {
            viewFinder.setVisible(R.id.camera_open_setting_lay, true);
            if (!StringChecks.isEmptyOrNullString(deviceBean.getIsOpen()))
                ((EntryView) viewFinder.getView(R.id.camera_open_setting_lay)).setSwitchIsOpen(1 == Integer.valueOf(deviceBean.getIsOpen()));
        } else {
            /***
             * 智能、CH、socket 设备
             */
            if (DeviceType.isSmart(deviceBean.getDeviceType()) || DeviceType.isCHSeries(deviceBean.getDeviceType()) || DeviceType.isSocketSeries(deviceBean.getDeviceType())) {
                ((EntryView) viewFinder.getView(R.id.camera_settings_info_lay)).setLeftText(getString(R.string.camera_info));
                // Smart, CH and socket devices lose the rotation, cloud, detection, TF, time zone
                // and scene rows and the separator bars.
                viewFinder.setVisible(R.id.camera_settings_rotate_lay, false);
                viewFinder.setVisible(R.id.camera_cloud_setting_lay, false);
                viewFinder.setVisible(R.id.tv_detection_notify, false);
                viewFinder.setVisible(R.id.camera_settings_cloud_lay, false);
                viewFinder.setVisible(R.id.camera_settings_sdacard_lay, false);
                viewFinder.setVisible(R.id.camera_settings_timezone_lay, false);
                viewFinder.setVisible(R.id.camera_scenes_lay, false);
                viewFinder.setVisible(R.id.bar_1, false);
                viewFinder.setVisible(R.id.bar_2, false);
                viewFinder.setVisible(R.id.bar_3, false);
                ((EntryView) viewFinder.getView(R.id.camera_settings_reset_wifi_lay)).setDividerVisible(false);
                if (DeviceType.MPK4 != deviceBean.getDeviceType() && DeviceType.EL100 == deviceBean.getDeviceType()) {
                }
            } else if (DeviceType.isCH2MSeries(deviceBean.getDeviceType())) {
                ((EntryView) viewFinder.getView(R.id.camera_settings_info_lay)).setLeftText(getString(R.string.camera_info));
                // CH2M devices show the open switch, preset from the bean when a value is stored.
                if (!StringChecks.isEmptyOrNullString(deviceBean.getIsOpen())) {
                    ((EntryView) viewFinder.getView(R.id.camera_open_setting_lay)).setSwitchIsOpen(1 == Integer.valueOf(deviceBean.getIsOpen()));
                }
                viewFinder.setVisible(R.id.camera_cloud_setting_lay, false);
                viewFinder.setVisible(R.id.camera_open_setting_lay, true);
                viewFinder.setVisible(R.id.camera_scenes_lay, false);
            } else if (DeviceType.isG3Series(deviceBean.getDeviceType())) {
                viewFinder.setVisible(R.id.camera_open_setting_lay, true);
                if (!StringChecks.isEmptyOrNullString(deviceBean.getIsOpen()))
                    ((EntryView) viewFinder.getView(R.id.camera_open_setting_lay)).setSwitchIsOpen(1 == Integer.valueOf(deviceBean.getIsOpen()));
                // Only the G3 type itself keeps the Wi-Fi row, renamed as network setting; other
                // G3 series types hide it.
                if (deviceBean.getDeviceType().equals(DeviceType.G3)) {
                    ((EntryView) viewFinder.getView(R.id.camera_settings_reset_wifi_lay)).setLeftText(getString(R.string.camera_network_setting));
                } else
                    viewFinder.setVisible(R.id.camera_settings_reset_wifi_lay, false);
                viewFinder.setVisible(R.id.rl_voice_message, false);
                viewFinder.setVisible(R.id.camera_settings_rotate_lay, true);
                viewFinder.setVisible(R.id.camera_cloud_setting_lay, false);
            } else {
                // Any other type shows the rotation row and hides the voice message and cloud
                // switch rows.
                viewFinder.setVisible(R.id.rl_voice_message, false);
                viewFinder.setVisible(R.id.camera_settings_rotate_lay, true);
                viewFinder.setVisible(R.id.camera_cloud_setting_lay, false);
            }
        }
        ((EntryView) viewFinder.getView(R.id.camera_open_setting_lay)).setListener((v, isChecked) -> setSwitchState(viewFinder.getView(R.id.camera_open_setting_lay), "sleep_switch", isChecked ? 1 : 0));
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.setting));
        // The left nav button leaves through finishWithScene, so the scene check runs just as it
        // does for the back key.
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finishWithScene();
            }
        });

        // Kept as fields because asynchronous callbacks write their right-hand texts later.
        cloudEntry = (EntryView) viewFinder.getView(R.id.camera_settings_cloud_lay);
        tfEntry = (EntryView) viewFinder.getView(R.id.camera_settings_sdacard_lay);
        notifyEntry = (EntryView) viewFinder.getView(R.id.camera_settings_notifi_lay);

        // All rows share this activity as click listener; onClick tells them apart by view ID.
        viewFinder.setOnClickListener(R.id.camera_settings_info_lay, this);
        viewFinder.setOnClickListener(R.id.camera_scenes_lay, this);
        viewFinder.setOnClickListener(R.id.camera_settings_rotate_lay, this);
        viewFinder.setOnClickListener(R.id.camera_settings_reset_wifi_lay, this);
        viewFinder.setOnClickListener(R.id.network_speed_lay, this);
        viewFinder.setOnClickListener(R.id.tv_detection_notify, this);
        viewFinder.setOnClickListener(R.id.camera_settings_notifi_lay, this);
        viewFinder.setOnClickListener(R.id.rl_voice_message, this);
        viewFinder.setOnClickListener(R.id.camera_settings_sdacard_lay, this);
        viewFinder.setOnClickListener(R.id.camera_settings_timezone_lay, this);
        viewFinder.setOnClickListener(R.id.camera_settings_cloud_lay, this);
        viewFinder.setOnClickListener(R.id.camera_cloud_setting_lay, this);
        viewFinder.setOnClickListener(R.id.rl_alarm_clock, this);
        viewFinder.setOnClickListener(R.id.ev_feed_voice, this);
        viewFinder.setOnClickListener(R.id.camera_settings_volume_lay, this);
        viewFinder.setOnClickListener(R.id.ev_residue_feed, this);
        viewFinder.setOnClickListener(R.id.ev_qq_auth, this);
    }

    public void bindQqAccount(String openid, String accessToken, String appid) {
        registerMediaListener();
        // Sends the QQ openid, access token and app ID to the device as one command string.
        ApiClient.getInstance().uploadDeviceData(TAG, deviceBean.getCameraId(), CommandBuilder.setXwQqLogin(openid, accessToken, appid), model -> {
            ApiClient.getInstance().deliverResult(model, code -> {
                // Called for every result code, so the listener registered above is always
                // released.
                stopPlayback();
                if (code == ApiResult.ResultCode.SUCCESS) {
                    ((EntryView) viewFinder.getView(R.id.ev_qq_auth)).setRightText(getString(R.string.has_auth));
                }
            });
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_setting;
    }

    @Override
    protected void initWindow() {
        // SOFT_INPUT_ADJUST_PAN pans the window instead of resizing it when the keyboard opens.
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * 获取摄像头信息,平台获取的
     */
    private void loadCameraInfo() {
        // Registered before the request goes out, so the answer always finds it to release (a posted
        // registration could run after a quick answer and stay up). Also called from onResume.
        registerMediaListener();
        // Asks the platform for this camera's service and setting data; every field below is read
        // from the same result map.
        ApiClient.getInstance().queryDeviceTask(TAG, deviceBean.getCameraId(), model -> {
            ApiClient.getInstance().deliverResult(model, code -> {
                // Runs before the code check so the listener registered above is released on
                // failure too.
                stopPlayback();
                // The tried, video and alarm values saved here decide the "intent_boolean" extra
                // when the cloud row is clicked.
                if (code == ApiResult.ResultCode.SUCCESS) {
                    //试用状态
                    triedState = MapUtils.getValue(model.getResultMap(), "tried");
                    //购买状态
                    String buyState = MapUtils.getValue(model.getResultMap(), "buy");
                    //视频服务
                    videoState = MapUtils.getValue(model.getResultMap(), "video");
                    //报警服务
                    alarmState = MapUtils.getValue(model.getResultMap(), "alarm");
                    // Each expiry value maps to a label: "3" gives cloud_3, "1" gives cloud_1 and
                    // any other value, including an absent one, gives cloud_4.
                    String alarmExpire = MapUtils.getValue(model.getResultMap(), "alarm_expire");
                    String videoExpire = MapUtils.getValue(model.getResultMap(), "video_expire");
                    //哭声检测报警音
                    cryPlayName = MapUtils.getValue(model.getResultMap(), "cry_play_name");

                    String cloudAlarm = "";
                    String cloudVideo = "";
                    if ("1".equals(videoState)) {
                    } else if ("1".equals(alarmState)) {
                    }

                    // For example alarm_expire "3" with no video_expire fills the cloud tip with
                    // the cloud_3 label first and the cloud_4 label second.
                    if ("3".equals(alarmExpire)) {
                        cloudAlarm = getString(R.string.camera_setting_cloud_3);
                    } else if ("1".equals(alarmExpire)) {
                        cloudAlarm = getString(R.string.camera_setting_cloud_1);
                    } else {
                        cloudAlarm = getString(R.string.camera_setting_cloud_4);
                    }
                    if ("3".equals(videoExpire)) {
                        cloudVideo = getString(R.string.camera_setting_cloud_3);
                    } else if ("1".equals(videoExpire)) {
                        cloudVideo = getString(R.string.camera_setting_cloud_1);
                    } else {
                        cloudVideo = getString(R.string.camera_setting_cloud_4);
                    }
                    // The alarm label goes into the first slot of the tip format and the video
                    // label into the second.
                    cloudEntry.setRightText(getString(R.string.camera_setting_cloud_tips, cloudAlarm, cloudVideo));

                    // A blank scene name leaves the scene row's previous text in place while still
                    // overwriting the field.
                    sceneName = MapUtils.getValue(model.getResultMap(), "scene_name");
                    String share_cnt = MapUtils.getValue(model.getResultMap(), "share_cnt");
                    String voice_cnt = MapUtils.getValue(model.getResultMap(), "voice_cnt");
                    if (!StringChecks.isEmptyOrNullString(sceneName))
                        ((EntryView) viewFinder.getView(R.id.camera_scenes_lay)).setRightText(sceneName);

                    StringChecks.isEmptyOrNullString(share_cnt);

                    // The voice message count is shown through the unit format only when present.
                    if (!StringChecks.isEmptyOrNullString(voice_cnt))
                        ((EntryView) viewFinder.getView(R.id.rl_voice_message)).setRightText(getString(R.string.unit_strip, voice_cnt));
                    ((EntryView) viewFinder.getView(R.id.camera_settings_timezone_lay)).
                            setRightText(MapUtils.getValue(model.getResultMap(), "city"));
                    ((EntryView) viewFinder.getView(R.id.camera_settings_timezone_lay)).
                            setRightText(MapUtils.getValue(model.getResultMap(), "city"));
                    // Saved for the detection screen, which receives it as "intent_string" when it
                    // is not empty.
                    playId = MapUtils.getValue(model.getResultMap(), "play_id");
                } else {
                    // Failure shows the code's message and leaves every saved field as it was.
                    showToast(code.getMessage());
                }
            });
        });
    }


    private void loadQqAuthStatus() {
        // Queries the device's "login_status" field through setDeviceData.
        String string = CommandBuilder.getSimpleField("login_status");
        ApiClient.getInstance().setDeviceData(TAG, deviceBean.getCameraId(), string, model -> {
            ApiClient.getInstance().deliverResult(model, code -> {
                if (code == ApiResult.ResultCode.SUCCESS) {
                    String loginStatus = MapUtils.getValue(model.getResultMap(), "login_status");
                    // A value of 1 shows authorized and any other integer shows not authorized;
                    // the text must parse as an integer.
                    if (!StringChecks.isEmptyOrNullString(loginStatus)) {
                        ((EntryView) viewFinder.getView(R.id.ev_qq_auth)).setRightText(getString(1 == Integer.valueOf(loginStatus) ? R.string.has_auth : R.string.not_auth));
                    }
                } else {
                    showToast(code.getMessage());
                }
            });
        });
    }

    public void loadWifiName() {
        // Reads the device's current Wi-Fi name; called on resume for G3 series devices and after
        // the Wi-Fi setup screen returns with request code 7.
        String string = CommandBuilder.getSimpleField("wifi_name");
        ApiClient.getInstance().setDeviceData(TAG, deviceBean.getCameraId(), string, model -> {
            ApiClient.getInstance().deliverResult(model, code -> {
                if (code == ApiResult.ResultCode.SUCCESS) {
                    String wifi_name = MapUtils.getValue(model.getResultMap(), "wifi_name");
                    // An empty name leaves the row text unchanged.
                    if (!StringChecks.isEmptyOrNullString(wifi_name))
                        ((EntryView) viewFinder.getView(R.id.camera_settings_reset_wifi_lay)).setRightText(wifi_name);
                } else {
                    showToast(code.getMessage());
                }
            });
        });
    }

    @Override
    public void onItemClick(View v, int position) {
    }

    @Override
    public void onItemLongClick(View v, int position) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the result code check, so the share SDK also sees cancelled or failed
        // results from the QQ login screen.
        if (DeviceType.isQT2(deviceBean.getDeviceType()))
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results reach the request-code switch below, whose codes match the ones
        // passed in onClick.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // Time zone picker: data must carry "zoneName", which becomes the row text.
            case 1:
                ((EntryView) viewFinder.getView(R.id.camera_settings_timezone_lay)).setRightText(data.getStringExtra("zoneName"));
                break;
            case 2:
                break;
            // Camera info screen: keeps the returned name in the bean, which is then passed back
            // on exit.
            case 3:
                if (deviceBean != null)
                    deviceBean.setCameraName(data.getStringExtra("intent_string"));
                break;
            // TF card screen: asks for TF info again with the same password fallback as initData,
            // but only when a stored password row exists.
            case 4:
                if (deviceBean != null && deviceParams != null && deviceParams.size() > 0)
                    MediaControl.getInstance().p2pGetTFInfo(deviceBean.getCameraId(), "".equals(MapUtils.getValue(deviceParams, "devicePwd")) ? "123456" : MapUtils.getValue(deviceParams, "devicePwd"));
                break;
            // Voice message screen: reloads platform data so the message count is fresh.
            case 5:
                loadCameraInfo();
                break;
            // Scene picker: updates the values that finishWithScene compares and writes into the
            // bean.
            case 6:
                sceneName = data.getStringExtra("scenesName");
                sceneId = data.getStringExtra("id");
                break;
            // Wi-Fi setup screen for G3 series devices: reloads the Wi-Fi name.
            case 7:
                loadWifiName();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // finishWithScene already sets the result and calls finish before the default back
        // handling runs.
        finishWithScene();
        super.onBackPressed();
    }

    private void finishWithScene(){
        // A change only counts when the bean had a non-empty scene ID that differs from the
        // current one; a bean with no original scene always takes the else path, even after a
        // pick.
        if (!StringChecks.isEmptyOrNullString(deviceBean.getSceneId()) && !deviceBean.getSceneId().equals(sceneId)) {
            // Any open device info screen is closed and a fresh one is started with the updated
            // bean instead of returning a result.
            ActivityStack.getInstance().finishActivity(DeviceInfoActivity.class);
            Intent intent1 = new Intent(CameraSettingsActivity.this, DeviceInfoActivity.class);
            intent1.putExtra("intent_bean", deviceBean);
            // The bean is updated with the picked scene so the new screen and later readers see
            // it.
            deviceBean.setSceneId(sceneId);
            deviceBean.setSceneName(sceneName);
            startActivity(intent1);
            // Stores a "SCENE_CHANGE" marker in shared framework storage for other screens to
            // read.
            ProjectContext.frameManager.putString("SCENE_CHANGE", "change");
        } else {
            // Without a scene change the edited bean goes back to the caller under "intent_bean".
            Intent intent = new Intent();
            deviceBean.setSceneId(sceneId);
            deviceBean.setSceneName(sceneName);
            intent.putExtra("intent_bean", deviceBean);
            setResult(RESULT_OK, intent);
        }
        // Both paths end this screen.
        finish();
    }

    @Override
    public void onClick(View v) {
        // A second click that comes too soon after the last one is dropped, so a row can't open
        // its screen twice.
        if (AndroidUtils.isFastDoubleClick()) {
            return;
        }
        // The detection screen receives the bean, the play ID when known and the cry alarm sound
        // name from loadCameraInfo, which is null before that call succeeds.
        if (v.getId() == R.id.tv_detection_notify) {
            Intent intent = new Intent(this, DetectionNotifyActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            if (!StringChecks.isEmptyOrNullString(playId))
                intent.putExtra("intent_string",playId);
            intent.putExtra("DEFAULT_PLAY_NAME",cryPlayName);
            startActivity(intent);
        } else if (v.getId() == R.id.camera_settings_notifi_lay) {
            Intent intent = new Intent(this, AlarmActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (v.getId() == R.id.camera_settings_sdacard_lay) {
            Intent intent = new Intent(this, TFInfoActivity.class);
            intent.putExtra("intent_bean", tfInfo);
            intent.putExtra("intent_string", deviceBean.getCameraName());
            startActivityForResult(intent, 4);
        } else if (v.getId() == R.id.camera_settings_reset_wifi_lay) {
            // Without a camera ID no Wi-Fi reset path is started.
            if (TextUtils.isEmpty(deviceBean.getCameraId())) return;
            // G3 series devices use the in-app Wi-Fi setup screen; others open the reset web page.
            if (DeviceType.isG3Series(deviceBean.getDeviceType())) {
                Intent openSmartConfigIntent = new Intent(this, DeviceWifiSetActivity.class);
                openSmartConfigIntent.putExtra("reset_wifi", true);
                openSmartConfigIntent.putExtra("intent_string", deviceBean.getCameraId());
                DeviceType deviceType = deviceBean.getDeviceType();
                // The device type is flagged for a Wi-Fi reset and registered with
                // DeviceBindChecker before the setup screen starts.
                deviceType.setResultWifi(true);
                DeviceBindChecker.getInstance().setDevice(deviceType);
                startActivityForResult(openSmartConfigIntent, 7);
            } else openDeviceBrowser();
        } else if (v.getId() == R.id.camera_settings_family_lay) {
            Intent familyListIntent = new Intent(this, FamilyListActivity.class);
            familyListIntent.putExtra("intent_string", deviceBean);
            startActivityForResult(familyListIntent, 2);
        } else if (v.getId() == R.id.camera_settings_cloud_lay) {
            // Opens the purchase page with the bean and device ID; "intent_type" is "2" for this
            // path.
            Intent browser = new Intent(this, BrowserActivity.class);
            browser.putExtra("intent_bean", deviceBean);
            browser.putExtra("intent_string", ApiClient.getInstance().buyPayHtmlUrl);
            browser.putExtra("intent_type", "2");
            browser.putExtra("intent_device_Id", deviceBean.getCameraId());
            // True when any of the tried, video or alarm values from loadCameraInfo is "1"; all
            // false before the first successful load.
            browser.putExtra("intent_boolean", "1".equals(triedState) || "1".equals(videoState) || "1".equals(alarmState));
            startActivity(browser);
        } else if (v.getId() == R.id.camera_settings_timezone_lay) {
            // Request code 1 brings back the chosen zone name.
            Intent timeZone = new Intent(this, TimeZoneActivity.class);
            timeZone.putExtra("intent_string", deviceBean.getCameraId());
            startActivityForResult(timeZone, 1);
        } else if (v.getId() == R.id.camera_settings_info_lay) {
            // Request code 3 brings back the edited camera name.
            Intent intent = new Intent(this, CameraInfoActivity.class);
            intent.putExtra("intent_string", deviceBean);
            startActivityForResult(intent, 3);
        } else if (v.getId() == R.id.camera_scenes_lay) {
            // Passes the current scene name and "isAdd" false; request code 6 brings back the
            // picked scene.
            Intent intent = new Intent(this, ScenesActivity.class);
            if (!TextUtils.isEmpty(sceneName))
                intent.putExtra("scenesName", sceneName);//场景名称
            intent.putExtra("isAdd", false);
            intent.putExtra("intent_string", deviceBean);
            startActivityForResult(intent, 6);
        } else if (v.getId() == R.id.network_speed_lay) {
            startActivity(new Intent(CameraSettingsActivity.this, NetworkSpeedActivity.class));
        } else if (v.getId() == R.id.camera_settings_rotate_lay) {
            Intent intent = new Intent(this, FrameIndicateActivity.class);
            intent.putExtra("intent_string", deviceBean);
            startActivity(intent);
        } else if (v.getId() == R.id.rl_voice_message) {
            // Request code 5 reloads the platform data when the screen returns OK.
            Intent messageIntent = new Intent(this, VoiceMessageActivity.class);
            messageIntent.putExtra("intent_string", deviceBean);
            startActivityForResult(messageIntent, 5);
        } else if (v.getId() == R.id.rl_alarm_clock) {
            Intent alarmClock = new Intent(this, AlarmClockActivity.class);
            alarmClock.putExtra("intent_string", deviceBean);
            startActivity(alarmClock);
        } else if (v.getId() == R.id.camera_cloud_setting_lay) {
            Intent browser = new Intent(this, SwitchActivity.class);
            browser.putExtra("intent_string", deviceBean);
            startActivity(browser);
        } else if (v.getId() == R.id.ev_feed_voice) {
            Intent intent = new Intent(this, PetFeedVoiceActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (v.getId() == R.id.ev_residue_feed) {
            Intent intent = new Intent(this, PetSurplusFoodActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (v.getId() == R.id.camera_settings_volume_lay) {
            Intent intent = new Intent(this, SettingVolumeActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (v.getId() == R.id.ev_qq_auth) {
            // Stops with a toast only when the share API exists and reports QQ as not installed; a
            // null shareApi falls through to the authorization call.
            if (shareApi != null && !shareApi.isInstall(this, SHARE_MEDIA.QQ)) {
                ToastUtils.show(getResources().getString(R.string.uninstall_qq));
                return;
            }
            // Permissions are requested and authorization starts at once, without waiting for the
            // permission answer.
            requestPermissions();
            authorizePlatform(SHARE_MEDIA.QQ);
        }
    }

    public void openDeviceBrowser() {
        Intent intent1 = new Intent(this, BrowserActivity.class);
        intent1.putExtra("intent_device_Id", deviceBean.getCameraId());
        intent1.putExtra("reset_wifi", true);
        // The page URL is a base URL plus the device type's tag; C1 devices use the flicker base
        // URL instead of the sound one.
        String reset_wifi_path = ApiClient.getInstance().soundHtmlUrl + deviceBean.getDeviceType().getDeviceTAG();
        if (DeviceType.C1 == deviceBean.getDeviceType())
            reset_wifi_path = ApiClient.getInstance().flickerHtmlUrl + deviceBean.getDeviceType().getDeviceTAG();
        intent1.putExtra("intent_string", reset_wifi_path);
        startActivity(intent1);
    }


    /**
     * 处理TF卡信息事件（770：TF卡信息，12306：无TF卡）
     */
    @Override
    public void onEventMessage(Payload event) {
        // A 770 event carries a list of TF card infos, of which only the first is used.
        if (event.getCode() == 770) {
            // The event data must be an ArrayList of TfCardInfo, or the cast throws
            // ClassCastException.
            ArrayList<TfCardInfo> list = (ArrayList<TfCardInfo>) event.getData();
            // A null or empty list shows the no-card text and leaves the previous tfInfo in place.
            if (list == null || list.size() == 0) {
                tfEntry.setRightText(getString(R.string.camera_setting_no_tf));
                return;
            }
            // Saved for the TF card screen opened from onClick.
            tfInfo = list.get(0);
            // A status of "0" counts as no card; any other status shows the total size, which must
            // be numeric text for Float.valueOf.
            if (tfInfo != null && !"0".equals(tfInfo.getTfStatus()))
                tfEntry.setRightText(formatTfSize(Float.valueOf(tfInfo.getTfTotalSize())) + "G");
            else
                tfEntry.setRightText(getString(R.string.camera_setting_no_tf));
        } else if (event.getCode() == 12306) {
            // The no-card event only updates the row text and leaves tfInfo as it was.
            tfEntry.setRightText(getString(R.string.camera_setting_no_tf));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so data is refreshed after each sub-screen closes; socket and CH
        // devices never load platform data.
        if (DeviceType.isSocketSeries(deviceBean.getDeviceType()) ||
                DeviceType.isCHSeries(deviceBean.getDeviceType())) {

        } else
            loadCameraInfo();
        // QT2 devices are the ones that show the QQ row, so only they query its status.
        if (DeviceType.isQT2(deviceBean.getDeviceType()))
            loadQqAuthStatus();
        // G3 series devices refresh the Wi-Fi name shown on the Wi-Fi row.
        if (DeviceType.isG3Series(deviceBean.getDeviceType())) {
            loadWifiName();
        }
    }

    @Override
    protected void onDestroy() {
        // Called for every device type, including those that never registered in initData.
        PlaybackEventSource.getInstance().removeListener(this);
        super.onDestroy();
    }


    /***************************************
     * QQ授权
     ***********************************************/
    UMAuthListener authListener = new UMAuthListener() {

        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The openid and access_token entries are passed on unchanged to bindQqAccount, which
            // sends them to the device.
            if (data != null) {
                final String openid = data.get("openid");
                String access_token = data.get("access_token");
                bindQqAccount(openid, access_token, "YOUR_QQ_APP_ID");
            } else {
                // A null data map shows an error toast with the action number and sends nothing to
                // the device.
                ToastUtils.show("发生错误：" + action);
            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // The toast uses the SDK's stored context rather than this activity and shows the
            // throwable's message.
            Toast.makeText(UMSLEnvelopeBuild.mContext, "授权失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            // A cancelled login also shows a toast with the SDK's stored context.
            Toast.makeText(UMSLEnvelopeBuild.mContext, "授权取消了", Toast.LENGTH_LONG).show();
        }
    };


    /**
     * 获取平台授权信息
     *
     * @param platform 平台类型
     */
    private void authorizePlatform(SHARE_MEDIA platform) {
        // Asks the SDK to authorize while fetching user info, so the listener's data map can
        // include the token used by bindQqAccount.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(CameraSettingsActivity.this).setShareConfig(config);
        // The result reaches authListener; onActivityResult forwards the login screen's result to
        // the SDK for QT2 devices.
        shareApi.getPlatformInfo(CameraSettingsActivity.this, platform, authListener);
    }

    private void requestPermissions() {
        // Runtime permission checks only exist from API 23 on; older versions skip this method's
        // work.
        if (Build.VERSION.SDK_INT >= 23) {
            // Cleared first so that a repeat tap asks only for permissions still missing now.
            permissionList.clear();
            for (int i = 0; i < IconResources.permissions.length; i++) {
                // Each entry of IconResources.permissions that is not granted is collected for one
                // combined request.
                if (ContextCompat.checkSelfPermission(this, IconResources.permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(IconResources.permissions[i]);
                }
            }
            // Nothing is requested when every permission is already granted; otherwise request
            // code 123 is used.
            if (!permissionList.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 123);
            }
        }
    }
}
