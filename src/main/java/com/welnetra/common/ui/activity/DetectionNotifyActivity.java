/*
 * Lets the user view and change a camera's detection switches, push switches, detection hours,
 * alarm music, and the not-at-home and auto-alarm settings. The device is read from the intent in
 * setupWindow, and initView and the loaders dereference it. initView measures each collapsible
 * detection group and then hides it. loadDetectionSettings queries the detection switches and
 * expands the groups whose switch is on, then calls loadNotifySettings to query the push
 * properties. User toggles arrive in onChanged, which sends detection keys through a device
 * command and push keys through a device property. Rows that open other screens return through
 * onActivityResult, which uses hoursIndex to choose the row to update.
 */
package com.welnetra.common.ui.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public class DetectionNotifyActivity extends BaseActivity implements EntryView.SwitchListener {

    private CommonNavBar navBar;
    //设备信息
    private CameraBean device;
    /**
     * Set in onClick before the hours picker opens: 0 for move, 1 for voice, 2 for cry.
     * onActivityResult reads it to choose which hours row receives the result.
     */
    private int hoursIndex;
    //使用权限
    private boolean usePermission;
    /**
     * Full heights of the move, voice and cry groups, captured in initView before each group is
     * hidden. toggleGroup uses them as the expand target and the collapse start.
     */
    private int moveHeight;
    private int voiceHeight;
    private int cryHeight;
    /**
     * Filled only for A5 and Q1 Pro devices in loadNotifySettings. They are passed to
     * DeviceSwitchActivity as the current state and the alarm address.
     */
    private boolean leavePushEnabled;
    private boolean autoAlarmEnabled;
    private String alarmUrl;

    @Override
    protected void initData() {
        // Without a device there is nothing to query, so the rows keep their layout defaults.
        if (device == null) return;
        viewFinder.setVisible(R.id.ev_cry_detection, DeviceType.hasCryDetect(device.getDeviceType()));
        viewFinder.setVisible(R.id.ev_voices_detection, DeviceType.hasVoicesDetect(device.getDeviceType()));
        // This starts a chain of two queries. The detection-switch query runs first, and the
        // push-property query follows from its callback.
        loadDetectionSettings();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.detection_tips));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });

        // Q1 Pro and A5 both show the not-at-home row. Auto alarm is switched on and then hidden
        // again for A5, so of these two series only Q1 Pro ends up showing it.
        if (DeviceType.isQ1ProSeries(device.getDeviceType()) || DeviceType.isA5Series(device.getDeviceType())) {
            ((EntryView) viewFinder.getView(R.id.ev_move_notify)).setDividerVisible(true);
            viewFinder.setVisible(R.id.ev_not_at_home, true);
            viewFinder.setVisible(R.id.ev_auto_alarm, true);
            if (DeviceType.isA5Series(device.getDeviceType())) {
                viewFinder.setVisible(R.id.ev_auto_alarm, false);
            }
        }

        LinearLayout llMoveDetection = (LinearLayout) viewFinder.getView(R.id.ll_move_detection);
        LinearLayout llVoiceDetection = (LinearLayout) viewFinder.getView(R.id.ll_voice_detection);
        LinearLayout llCryDetection = (LinearLayout) viewFinder.getView(R.id.ll_cry_detection);

        // A posted runnable runs after the view has been laid out, so getHeight returns the real
        // height. Hiding the group only after reading the height makes it start collapsed while
        // keeping the size the expand animation needs.
        llMoveDetection.post(() -> {
            moveHeight = llMoveDetection.getHeight();
            llMoveDetection.setVisibility(View.GONE);
        });
        llVoiceDetection.post(() -> {
            voiceHeight = llVoiceDetection.getHeight();
            llVoiceDetection.setVisibility(View.GONE);
        });
        llCryDetection.post(() -> {
            cryHeight = llCryDetection.getHeight();
            llCryDetection.setVisibility(View.GONE);
        });

        viewFinder.setOnClickListener(R.id.ev_music, this);
        viewFinder.setOnClickListener(R.id.ev_not_at_home, this);
        viewFinder.setOnClickListener(R.id.ev_auto_alarm, this);
        ((EntryView) viewFinder.getView(R.id.ev_move_detection)).setListener(this);
        ((EntryView) viewFinder.getView(R.id.ev_voices_detection)).setListener(this);
        ((EntryView) viewFinder.getView(R.id.ev_cry_detection)).setListener(this);
        ((EntryView) viewFinder.getView(R.id.ev_human_detection)).setListener(this);
        ((EntryView) viewFinder.getView(R.id.ev_move_notify)).setListener(this);
        ((EntryView) viewFinder.getView(R.id.ev_voice_notify)).setListener(this);
        ((EntryView) viewFinder.getView(R.id.ev_cry_notify)).setListener(this);
        ((EntryView) viewFinder.getView(R.id.ev_cry_sensibility_detection)).setListener(this);
        EntryView evSensibility = ((EntryView) viewFinder.getView(R.id.ev_cry_sensibility_detection));
        evSensibility.setListener(this);
        // LinkMovementMethod lets link spans inside the tips text respond to taps.
        evSensibility.showTwoTexts(null, getString(R.string.auto_music));
        evSensibility.tipsText.setMovementMethod(LinkMovementMethod.getInstance());

        // For OD devices the move-detection row is relabelled as a pet-feeding notification; the
        // switch key it sends stays move_check_switch.
        if (DeviceType.OD == device.getDeviceType()) {
            ((EntryView) viewFinder.getView(R.id.ev_move_detection)).setLeftText(getString(R.string.pet_feed_notify));
        }

        // Shown only when the caller passed a non-empty name; otherwise the music row keeps its
        // layout text.
        String defaultPlayName = getIntent().getStringExtra("DEFAULT_PLAY_NAME");
        if (!StringChecks.isEmptyOrNullString(defaultPlayName)) {
            ((EntryView) viewFinder.getView(R.id.ev_music)).setRightText(defaultPlayName);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detection_notify;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        device = (CameraBean) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers leave every row unchanged.
        if (resultCode != RESULT_OK) return;
        // These request codes match the ones used in onClick. Code 1 comes back from
        // UsePermissionActivity, 3 from MusicActivity and 4 from DeviceSwitchActivity; code 2 is
        // the sensibility screen.
        final int hoursChoose = 1;
        final int musicChoose = 3;
        final int validateChoose = 4;
        if (requestCode == hoursChoose) {
            if (0 == this.hoursIndex) {
                // A missing extra counts as true. True shows day_detection and false shows
                // custom_detection. For example, with hoursIndex 1 and a result of false, the
                // voice hours row reads custom_detection.
                usePermission = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
                ((EntryView) viewFinder.getView(R.id.ev_move_detection_hours)).setRightText(
                        getString(usePermission ? R.string.day_detection : R.string.custom_detection));
            } else if (1 == this.hoursIndex) {
                usePermission = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
                ((EntryView) viewFinder.getView(R.id.ev_voice_detection_hours)).setRightText(
                        getString(usePermission ? R.string.day_detection : R.string.custom_detection));
            } else if (2 == this.hoursIndex) {
                usePermission = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
                ((EntryView) viewFinder.getView(R.id.ev_cry_detection_hours)).setRightText(
                        getString(usePermission ? R.string.day_detection : R.string.custom_detection));
            }

        } else if (requestCode == 2) {
            if (0 == this.hoursIndex) {

            }
        } else if (requestCode == musicChoose) {
            // An empty or missing name leaves the row showing the previous music.
            String musicName = data.getStringExtra("intent_string");
            if (!StringChecks.isEmptyOrNullString(musicName)) {
                ((EntryView) viewFinder.getView(R.id.ev_music)).setRightText(musicName);
            }

        } else if (requestCode == validateChoose) {
            // DeviceSwitchActivity may have changed not-at-home or auto alarm, so the push
            // properties are queried again and leavePushEnabled, autoAlarmEnabled and alarmUrl are
            // refreshed with them.
            loadNotifySettings();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ev_move_detection_hours) {
            // The index must be set before launching, because the result callback carries only the
            // request code and not the row.
            this.hoursIndex = 0;
            Intent intent = new Intent(this, UsePermissionActivity.class);
            // All three hours rows launch the same picker with function index 2 and request code
            // 1. They differ only in the hoursIndex stored just before.
            intent.putExtra("USE_FUNCTION_INDEX", 2);
            intent.putExtra("USE_PERMISSION_INDEX", usePermission);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.ev_voice_detection_hours) {
            this.hoursIndex = 1;
            Intent intent = new Intent(this, UsePermissionActivity.class);
            intent.putExtra("USE_FUNCTION_INDEX", 2);
            intent.putExtra("USE_PERMISSION_INDEX", usePermission);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.ev_voice_sensibility_detection) {
            this.hoursIndex = 1;
            startActivityForResult(new Intent(this, SensibilityActivity.class), 2);
        } else if (v.getId() == R.id.ev_cry_detection_hours) {
            this.hoursIndex = 2;
            Intent intent = new Intent(this, UsePermissionActivity.class);
            intent.putExtra("USE_FUNCTION_INDEX", 2);
            intent.putExtra("USE_PERMISSION_INDEX", usePermission);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.ev_music) {
            // MusicActivity needs the device, so the tap is ignored while it is absent.
            if (device == null) {
                return;
            }
            Intent intent = new Intent(this, MusicActivity.class);
            intent.putExtra("intent_bean", device);
            // Takes the default music name from this screen's own intent under intent_string. That
            // is a different extra from DEFAULT_PLAY_NAME, which initView shows on the row.
            String defaultMusicName = getIntent().getStringExtra("intent_string");
            intent.putExtra("intent_string", defaultMusicName);
            startActivityForResult(intent, 3);
        } else if (v.getId() == R.id.ev_not_at_home) {
            Intent intent = new Intent(this, DeviceSwitchActivity.class);
            intent.putExtra("intent_bean", device);
            // Both switch rows open DeviceSwitchActivity with request code 4. The intent_string
            // tag, NOT_AT_HOME or AUTO_ALARM, tells it which setting to edit, and IS_OPEN carries
            // the current state.
            intent.putExtra("intent_string", "NOT_AT_HOME");
            intent.putExtra("IS_OPEN", leavePushEnabled);
            startActivityForResult(intent, 4);
        } else if (v.getId() == R.id.ev_auto_alarm) {
            Intent intent = new Intent(this, DeviceSwitchActivity.class);
            intent.putExtra("intent_bean", device);
            intent.putExtra("IS_OPEN", autoAlarmEnabled);
            intent.putExtra("ALARM_URL", alarmUrl);
            intent.putExtra("intent_string", "AUTO_ALARM");
            startActivityForResult(intent, 4);
        }
    }

    /**
     * 指令查询设备属性
     */
    private void loadDetectionSettings() {
        // registerMediaListener is called before each request in this class except
        // setNotifySwitch, and stopPlayback is called once the answer comes back.
        registerMediaListener();
        // Asks for four switch fields in one command. Only move, voice and cry are applied from
        // the answer, and voice and cry are applied only when the device type supports them.
        String cmd = CommandBuilder.getSimpleField("move_check_switch", "human_check_switch", "voice_check_switch", "cry_check_switch");
        ApiClient.getInstance().setDeviceData("FrameIndicateActivity", device.getCameraId(), cmd, entity -> {
            ApiClient.getInstance().deliverResult(entity, resultCode -> {
                stopPlayback();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    String moveDetect = MapUtils.getString(entity.getResultMap(), "move_check_switch");
                    if (!StringChecks.isEmptyOrNullString(moveDetect)) {
                        ((EntryView) viewFinder.getView(R.id.ev_move_detection)).setSwitchIsOpen(1 == Integer.valueOf(moveDetect));
                        if (1 == Integer.valueOf(moveDetect)) {
                            // Expands the group from 0 to the height measured in initView. Groups
                            // whose switch is off stay hidden.
                            toggleGroup(true, (ViewGroup) viewFinder.getView(R.id.ll_move_detection), moveHeight);
                        }
                    }

                    if (DeviceType.hasVoicesDetect(device.getDeviceType())) {
                        String voiceDetect = MapUtils.getString(entity.getResultMap(), "voice_check_switch");
                        if (!StringChecks.isEmptyOrNullString(voiceDetect)) {
                            ((EntryView) viewFinder.getView(R.id.ev_voices_detection)).setSwitchIsOpen(1 == Integer.valueOf(voiceDetect));
                            if (1 == Integer.valueOf(voiceDetect)) {
                                toggleGroup(true, (ViewGroup) viewFinder.getView(R.id.ll_voice_detection), voiceHeight);
                            }
                        }
                    }

                    if (DeviceType.hasCryDetect(device.getDeviceType())) {
                        String cryDetect = MapUtils.getString(entity.getResultMap(), "cry_check_switch");
                        if (!StringChecks.isEmptyOrNullString(cryDetect)) {
                            ((EntryView) viewFinder.getView(R.id.ev_cry_detection)).setSwitchIsOpen(1 == Integer.valueOf(cryDetect));
                            if (1 == Integer.valueOf(cryDetect)) {
                                toggleGroup(true, (ViewGroup) viewFinder.getView(R.id.ll_cry_detection), cryHeight);
                            }
                        }
                    }
                } else {
                    showToast(resultCode.getMessage());
                }
            });
            // Runs in the same callback after deliverResult, whether or not the switch query
            // succeeded, so the push query begins only once the first one has answered.
            loadNotifySettings();
        });
    }

    /**
     * 属性查询设备属性
     */
    private void loadNotifySettings() {
        registerMediaListener();
        ApiClient.getInstance().queryDeviceTask("DetectionNotifyActivity", device.getCameraId(), entity ->
                ApiClient.getInstance().deliverResult(entity, resultCode -> {
                    stopPlayback();
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        String moveNotify = MapUtils.getString(entity.getResultMap(), "move_push");
                        // Each push switch is updated only when its key is present and non-empty.
                        // A missing key leaves the switch as it was.
                        if (!TextUtils.isEmpty(moveNotify)) {
                            ((EntryView) viewFinder.getView(R.id.ev_move_notify)).setSwitchIsOpen(1 == Integer.valueOf(moveNotify));
                        }

                        if (DeviceType.hasVoicesDetect(device.getDeviceType())) {
                            String voiceNotify = MapUtils.getString(entity.getResultMap(), "voice_push");
                            if (!TextUtils.isEmpty(voiceNotify)) {
                                ((EntryView) viewFinder.getView(R.id.ev_voice_notify)).setSwitchIsOpen(1 == Integer.valueOf(voiceNotify));
                            }
                        }

                        if (DeviceType.hasCryDetect(device.getDeviceType())) {
                            String cryNotify = MapUtils.getString(entity.getResultMap(), "cry_push");
                            // cry_play drives the cry sensibility row, which onChanged writes back
                            // under the same key.
                            String cryPlay = MapUtils.getString(entity.getResultMap(), "cry_play");
                            if (!TextUtils.isEmpty(cryNotify)) {
                                ((EntryView) viewFinder.getView(R.id.ev_cry_notify)).setSwitchIsOpen(1 == Integer.valueOf(cryNotify));
                            }
                            if (!TextUtils.isEmpty(cryPlay)) {
                                ((EntryView) viewFinder.getView(R.id.ev_cry_sensibility_detection)).setSwitchIsOpen(1 == Integer.valueOf(cryPlay));
                            }
                        }

                        if (DeviceType.isA5Series(device.getDeviceType()) || DeviceType.isQ1ProSeries(device.getDeviceType())) {
                            String leavePush = MapUtils.getString(entity.getResultMap(), "leave_push");
                            String autoAlarm = MapUtils.getString(entity.getResultMap(), "alarm_auto");
                            // alarmUrl is replaced on every successful query, while the two flags
                            // are replaced only when their value is non-empty. A missing flag
                            // therefore keeps its previous value, and the row text shows that
                            // value.
                            alarmUrl = MapUtils.getString(entity.getResultMap(), "alarm_url");
                            if (!TextUtils.isEmpty(leavePush)) {
                                leavePushEnabled = 1 == Integer.valueOf(leavePush);
                            }
                            if (!TextUtils.isEmpty(autoAlarm)) {
                                autoAlarmEnabled = 1 == Integer.valueOf(autoAlarm);
                            }
                            ((EntryView) viewFinder.getView(R.id.ev_not_at_home))
                                    .setRightText(getString(leavePushEnabled ? R.string.is_open : R.string.switch_close));
                            ((EntryView) viewFinder.getView(R.id.ev_auto_alarm))
                                    .setRightText(getString(autoAlarmEnabled ? R.string.is_open : R.string.switch_close));
                        }
                    } else {
                        showToast(resultCode.getMessage());
                    }
                }));
    }

    /**
     * @param opened true 打开
     */
    private void toggleGroup(boolean opened, ViewGroup view, int layoutHeight) {
        // Expanding animates from 0 to the stored height, and collapsing animates from the stored
        // height to 0.
        if (opened) {
            animateHeight(view, 0, layoutHeight);
        } else {
            animateHeight(view, layoutHeight, 0);
        }
    }

    private void animateHeight(View view, int start, int end) {
        // The view must be visible before animating, because groups start GONE after initView's
        // measurement. A collapse ends at height 0 with the view still visible.
        view.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        // On each frame the animated height is written into the layout params and set again, which
        // triggers a new layout. For example, with moveHeight 240 the group grows from 0 to 240
        // pixels over 300 ms.
        valueAnimator.addUpdateListener(animation -> {
            float animatedValue = (float) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = (int) animatedValue;
            view.setLayoutParams(layoutParams);
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * 指令 设置设备属性
     */
    private void setDetectionSwitch(View view, String key, int value) {
        registerMediaListener();
        // The value is 1 for on and 0 for off, as mapped in onChanged.
        String cmd = CommandBuilder.setSimpleField(key, value);
        ApiClient.getInstance().uploadDeviceData("SettingRotateDialog", device.getCameraId(), cmd, entity -> {
            stopPlayback();
            ApiClient.getInstance().deliverResult(entity, resultCode -> {
                // The switch is changed only after the device confirms. On failure a toast shows
                // the message and this method does not touch the switch.
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    ((EntryView) view).setSwitchIsOpen(1 == value);

                    if ("move_check_switch".equals(key)) {
                        // Turning a detection off also sets its matching push property to 0, so
                        // notifications stop along with detection. Turning it on leaves the push
                        // setting alone and only expands the group.
                        if (value == 0) {
                            setNotifySwitch(viewFinder.getView(R.id.ev_move_notify), "move_push", 0);
                        }
                        toggleGroup(1 == value, (ViewGroup) viewFinder.getView(R.id.ll_move_detection), moveHeight);

                    } else if ("voice_check_switch".equals(key)) {
                        if (value == 0) {
                            setNotifySwitch(viewFinder.getView(R.id.ev_voice_notify), "voice_push", 0);
                        }
                        toggleGroup(1 == value, (ViewGroup) viewFinder.getView(R.id.ll_voice_detection), voiceHeight);

                    } else if ("cry_check_switch".equals(key)) {
                        if (value == 0) {
                            setNotifySwitch(viewFinder.getView(R.id.ev_cry_notify), "cry_push", 0);
                        }
                        // human_check_switch has no branch here, so on success only its switch is
                        // updated.
                        toggleGroup(1 == value, (ViewGroup) viewFinder.getView(R.id.ll_cry_detection), cryHeight);
                    }
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    private void setNotifySwitch(View view, String key, int value) {
        // Unlike detection switches, push and play settings are written as device properties, with
        // the value sent as the string "0" or "1".
        ApiClient.getInstance().setDeviceProperty(
                "DetectionNotifyActivity",
                device.getCameraId(),
                key,
                String.valueOf(value),
                entity -> ApiClient.getInstance().deliverResult(entity, resultCode -> {
                    // Closes whatever dialog DialogHelper is showing as soon as the answer
                    // arrives, before checking whether it succeeded.
                    DialogHelper.getInstance().dismissDialog();
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        ((EntryView) view).setSwitchIsOpen(1 == value);
                    } else {
                        showToast(resultCode.getMessage());
                    }
                }));
    }

    @Override
    public void onChanged(View view, boolean isOpen) {
        if (view.getId() == R.id.ev_move_detection) {
            setDetectionSwitch(view, "move_check_switch", isOpen ? 1 : 0);
        } else if (view.getId() == R.id.ev_move_notify) {
            setNotifySwitch(view, "move_push", isOpen ? 1 : 0);
        } else if (view.getId() == R.id.ev_voices_detection) {
            setDetectionSwitch(view, "voice_check_switch", isOpen ? 1 : 0);
        } else if (view.getId() == R.id.ev_voice_notify) {
            setNotifySwitch(view, "voice_push", isOpen ? 1 : 0);
        } else if (view.getId() == R.id.ev_cry_detection) {
            setDetectionSwitch(view, "cry_check_switch", isOpen ? 1 : 0);
        } else if (view.getId() == R.id.ev_cry_notify) {
            setNotifySwitch(view, "cry_push", isOpen ? 1 : 0);
        } else if (view.getId() == R.id.ev_cry_sensibility_detection) {
            setNotifySwitch(view, "cry_play", isOpen ? 1 : 0);
        } else if (view.getId() == R.id.ev_human_detection) {
            setDetectionSwitch(view, "human_check_switch", isOpen ? 1 : 0);
        }
    }
}
