/*
 * Shows live video of one device taken from the intent and adapts the control bars, panels, icons
 * and titles to its device type and scene mode. readIntentExtras picks the camera and sceneMode,
 * and getLayoutId creates the presenter that initView and initData then wire into the player and
 * the two bars. Playback starts in onResume: requestDevicePassword reads the stored password and
 * posts it to uiHandler, which sets devicePwd or opens a password dialog, and connectIfOnline then
 * has checkNetworkAndConnect start a link on BackgroundThread whose onSuccess or onFailure
 * callback plays the stream or shows a retry. The fields paused, streamConnected, devicePwd and
 * getOnline are shared by these callbacks, and onBitrateSample uses lagLevel and clearTimes to
 * show or hide a poor-network tip. Presets, music, talk, recording and settings results arrive
 * through the bar listeners, onClick and onActivityResult.
 */
package com.welnetra.common.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.DeviceNotifier;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.CustomPopupWindow;
import com.galsania.avlib.model.Connection;
import com.galsania.avlib.model.PlaybackInfo;
import com.galsania.avlib.callback.Callback;
import com.galsania.avlib.utils.AvLog;
import com.welnetra.common.R;
import com.welnetra.common.adapter.LocationListAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.LinkController;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.broadcast.NetWorkStateReceiver;
import com.welnetra.common.devicectrl.DevicePresenter;
import com.welnetra.common.devicectrl.DeviceSettingsPresenter;
import com.welnetra.common.devicectrl.MusicListDialog;
import com.welnetra.common.db.DevicePwdDao;
import com.welnetra.common.dialog.BottomNumberDialog;
import com.welnetra.common.dialog.DevicePwdDialog;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.NetSpeedMonitor;
import com.welnetra.common.util.NetworkUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.util.TrafficSpeedCalculator;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CountDownView;
import com.welnetra.common.widget.NavView;
import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceInfoActivity extends BaseActivity implements VideoPlayerListener, Callback<Connection>,
        VideoPlayer.CheckDevicePwdListener,
        LocationListAdapter.OnItemActionListener, BottomNumberDialog.OnNumberPickedListener, NavView.OnItemCheckedListener {

    /**
     * Presenter that runs device commands such as talk, quality, polling, music and status
     * queries. It is created in getLayoutId rather than initView because initView already needs it
     * for the quality popup and as the player's touch listener.
     */
    private DevicePresenter cameraController;
    /**
     * Music list dialog, only created in initMusicControls for device types where hasMusic is
     * true; the music-list button in onClick calls show() on it.
     */
    public MusicListDialog musicController;
    /**
     * Status presenter built only in the CH1MP branch of initData; onItemChecked tests it for null
     * before reusing it, and onDestroy hands it to removeNotifyListener.
     */
    private DeviceSettingsPresenter chStatusController;
    /**
     * Player view looked up in initView; every playback, recording, screenshot and error display
     * in this activity goes through it.
     */
    public VideoPlayer videoPlayer;
    /**
     * Speed monitor created on the first successful link and reused after that; onPause, onDestroy
     * and reconnectPlayer stop it, and each later onSuccess starts it again.
     */
    public NetSpeedMonitor heartbeatTimer;

    /**
     * Quality popup built by the presenter in initView and handed to the player; the SD, HD and
     * SHD buttons in onClick dismiss it before applying a level.
     */
    private CustomPopupWindow qualityPopup;

    /**
     * Set in onPause and cleared only by checkNetworkAndConnect. While it is true, onEventReceived
     * ignores network events and onSuccess and onFailure skip their UI work, so a link that
     * completes after the screen was left does not start playback.
     */
    private boolean paused;

    /**
     * Lets onFailure re-read the stored password only once per resume; onResume clears it so the
     * next visit gets one more retry.
     */
    private boolean errorHandled = false;

    /**
     * Tip view for a poor network, made visible by onBitrateSample and filled in by
     * showNetworkTip; stream errors, reconnects and resetStreamQuality hide it again.
     */
    private TextView catonTv;

    /**
     * Count of consecutive poor bitrate samples, held between 0 and 5; the tip is shown once it
     * reaches 5.
     */
    private int lagLevel;
    /**
     * Count of good samples seen since the last poor one, capped at 5; the sample after it reaches
     * 5 zeroes lagLevel and so hides a visible tip.
     */
    private int clearTimes;

    /**
     * Whether the lag tip is currently shown; onBitrateSample keeps lagLevel pinned at 5 while
     * this is true so the tip does not flicker off after one good sample.
     */
    private boolean isShowCatonTv;

    /**
     * Store of per-device passwords, created in initData; requestDevicePassword reads it and
     * onCheckFinished writes to it on the background thread.
     */
    private DevicePwdDao devicePwdDao;

    /**
     * Password passed to buildPlayParams when a link succeeds; it comes from the stored record,
     * the "123456" fallback in uiHandler, or the password dialog.
     */
    private String devicePwd;

    /**
     * Top control strip. Its five items mean different things per device type as set up in
     * initData; item 1 mirrors the recording state for most types.
     */
    public NavView ctrlBar;
    /**
     * Bottom bar whose checked changes arrive in onItemChecked; for I9MAX and I10M types its item
     * 1 carries the recording state instead of ctrlBar.
     */
    public NavView bottomBar;

    /**
     * Preset list, adapter, popup, name field and cover icon are all built on demand when bottom
     * item 4 opens the location panel, so they stay null until then.
     */
    private UniversalRVWithPullToRefresh listPresent;
    private LocationListAdapter adapter;
    private PopupWindow popupWindow;
    private EditText etInputName;
    private ImageView ivLocationIcon;

    /**
     * Preset id picked for a new preset in onClick from the ids still free in selectType.
     */
    private int selectedSlot;
    /**
     * Set by onItemEdit so that the next save renames the preset in updateSlot instead of adding a
     * new one; the save clears it.
     */
    private boolean isUpdate;

    /**
     * Preset id being renamed, read from the edited item's "preset_id".
     */
    private int updateSlot;

    /**
     * Mirror of the player's full-screen state, updated in onFullScreenChanged.
     */
    public boolean fullScreen;

    /**
     * List settings built fresh by each setupPresetList call.
     */
    private ListParams config;

    /**
     * Passed to checkNetworkAndConnect as noLimit: true makes it call startLinkWithCallback, false
     * getLinkWithCallback. initData and error 8201 set it true; returning from settings or the
     * lock record set it false before reconnecting.
     */
    private boolean getOnline;

    /**
     * Title bar set up in setupNavBar; its title and icons depend on sceneMode and whether the
     * device is shared.
     */
    private CommonNavBar navBar;

    /**
     * Candidate preset ids 0 to 5. A save removes the ids already in use, takes the first left,
     * then refills the list with all six so every save starts from the full set.
     */
    private List<Integer> selectType = new ArrayList<>(Arrays
            .asList(0, 1, 2, 3, 4, 5));
    /**
     * 播放音乐的状态
     */
    public boolean MusicStatus;

    /**
     * 静音
     */
    public boolean muted = true;

    /**
     * URL of the last uploaded snapshot from onSnapshotSaved, sent as the cover image of a new
     * preset.
     */
    private String localHead;

    /**
     * Layout theme: 0 is the plain layout, 1 to 3 choose a background and matching icon sets.
     * readIntentExtras derives it as sceneId minus one, so sceneId "2" gives 1 and cam_bg1, while
     * an empty id, "0" or "1" all give 0; shared devices are forced to 0.
     */
    private int sceneMode = 1;

    /**
     * A Handler made with no Looper binds to the thread that builds it, here the main thread
     * creating the activity. Message 1 carries the stored password map from requestDevicePassword,
     * and 101010 carries a speed string for the player; this handler is also given to the speed
     * monitor.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Map playInfo = (Map) msg.obj;
                // Shared devices always use the stored password and connect. Other devices whose
                // record has isChangePwd "1" get the password dialog, which calls connectIfOnline
                // itself after a non-empty entry; the rest connect with the stored password.
                if ("1".equals(camera.getShare())) {
                    // An empty stored value falls back to "123456" so the player always gets a
                    // non-empty password.
                    devicePwd = !"".equals(MapUtils.getString(playInfo, "devicePwd")) ? MapUtils.getString(playInfo, "devicePwd") : "123456";
                    videoPlayer.setDevicePwd(devicePwd);
                    connectIfOnline();
                } else if (playInfo != null && "1".equals(MapUtils.getString(playInfo, "isChangePwd"))) {
                    promptDevicePassword(false);
                } else {
                    devicePwd = !"".equals(MapUtils.getString(playInfo, "devicePwd")) ? MapUtils.getString(playInfo, "devicePwd") : "123456";
                    videoPlayer.setDevicePwd(devicePwd);
                    connectIfOnline();
                }
            } else if (msg.what == 101010) {
                videoPlayer.setNetSpeed((String) msg.obj);
            }
        }
    };

    /**
     * The retry button doubles as an offline help link: when its text equals offline_helper it
     * opens BrowserActivity, using the G3 help URL with the device type appended for G3 types and
     * the general help URL otherwise; any other text reconnects.
     */
    @Override
    public void onVideoPlayerClick(View v) {
        if (v.getId() == R.id.VideoPlayer_Error_Retry) {
            if (getString(R.string.offline_helper).equals(viewFinder.getText(R.id.VideoPlayer_Error_Retry))) {
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("intent_string", DeviceType.isG3Series(camera.getDeviceType()) ? ApiClient.getInstance().offlineHelpG3Url + camera.getDeviceType() : ApiClient.getInstance().offlineHelpUrl);
                intent.putExtra("intent_bean", camera);
                intent.putExtra("reset_wifi", true);
                intent.putExtra("intent_device_Id", camera.getCameraId());
                startActivity(intent);
            } else {
                reconnectPlayer();
            }
        } else if (v.getId() == R.id.VideoPlayer_Clarity) {
            // Quality cannot change while recording, so the popup is refused with a toast.
            if (videoPlayer.isRecording()) {
                ToastUtils.show(getString(R.string.is_record_no_opera));
                return;
            }
            cameraController.showQualityPopup(v, qualityPopup, camera);
        } else if (v.getId() == R.id.iv_full_talk) {
            // Talk is gated in order on device support, a network connection and a playing stream,
            // each failing with its own toast.
            if (!DeviceType.hasTalk(camera.getDeviceType())) {
                ToastUtils.show(getString(R.string.device_type_tips));
                return;
            }

            if (!NetworkUtils.isConnected(this)) {
                ToastUtils.show(getString(R.string.network_error));
                return;
            }

            if (!videoPlayer.getIsPlaying()) {
                ToastUtils.show(getString(R.string.no_play));
                return;
            }
            // I9MAX and I10M types talk in CallActivity, started as a new task kept out of
            // recents; other types open the talk panel, route iv_talk to onClick and toggle talk
            // here, so the second showTalkOps argument in that branch is always false.
            if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                Intent intent = new Intent(this, CallActivity.class);
                intent.putExtra("intent_device_Id", camera.getCameraId());
                intent.putExtra("DEVICE_TYPE", camera.getDeviceType().getDeviceTAG());
                intent.putExtra("intent_string", "CALL");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            } else {
                cameraController.showTalkOps(true, DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType()));
                viewFinder.setOnClickListener(R.id.iv_talk, this);
                cameraController.toggleTalk();
            }
        } else if (v.getId() == R.id.iv_full_feed) {
            // Feed dialog exists only for PF devices, so other types do nothing here.
            if (feedDialog != null) {
                feedDialog.show();
            }
        } else if (v.getId() == R.id.iv_camera_is_open) {
            // Sends the opposite of the current switch: isOpen "1" sends 0, any other number sends
            // 1; an empty or null value sends nothing.
            if (!StringChecks.isEmptyOrNullString(camera.getIsOpen())) {
                //关闭是0，开启是1
                cameraController.setDeviceOpen(camera.getCameraId(), "sleep_switch", 1 == Integer.valueOf(camera.getIsOpen()) ? 0 : 1);
            }
        }
    }

    @Override
    public void onStreamError(int errorCode) {
        // Error 8201 sets getOnline so the reconnect uses startLinkWithCallback, then re-reads the
        // stored password; the handler message it posts runs after this method, so the stop and
        // retry below happen first and the reconnect follows.
        if (errorCode == 8201) {
            AvLog.e("Heartbeat_Error");
            getOnline = true;
            requestDevicePassword();
        } else if (errorCode == -1) {
            AvLog.e("唤醒已经过15S");
        } else if (errorCode == 12306) {
            // Error 12306 reopens the password dialog in its error state.
            promptDevicePassword(true);
        } else {
            AvLog.e("已经过15S");
        }
        // Every error code ends with the same teardown: talk ended, playback stopped, a retry
        // shown, speed reset to zero and the lag tip hidden with its flag cleared.
        cameraController.endTalk();
        videoPlayer.stopPlayback();
        videoPlayer.showErrorRetry(getString(R.string.play_tips_2), true);
        videoPlayer.setNetSpeed("0kb/s");
        catonTv.setVisibility(View.GONE);
        isShowCatonTv = false;
        videoPlayer.refresh();
    }

    @Override
    protected void initView() {
        setupNavBar();

        // Scene 0 shows the plain player stub; scenes 1 to 3 make the status bar transparent, show
        // a background image and use the card stub. Any other scene value leaves a transparent
        // color as the image.
        if (sceneMode == 0) {
            viewFinder.setVisible(R.id.iv_title_image, false);
            viewFinder.setVisible(R.id.vs_video_player, true);
        } else {
            setStatusBarColor(R.color.transparent);
            viewFinder.setImageResource(R.id.iv_title_image, 1 == sceneMode ? R.drawable.cam_bg1 : 2 == sceneMode ? R.drawable.cam_bg2 : 3 == sceneMode ? R.drawable.cam_bg3 : R.color.transparent);
            viewFinder.setVisible(R.id.vs_video_player_card, true);
        }


        // The player view is wired as a live player whose events come back through this activity
        // and whose touches go to the presenter.
        videoPlayer = (VideoPlayer) viewFinder.getView(R.id.DeviceInfo_VideoPlayer);

        videoPlayer.setVideoPlayerListener(this);
        videoPlayer.setTouchListener(cameraController);

        videoPlayer.setPlayType(VideoPlayer.PlayType.LIVE);

        // Needs cameraController, which getLayoutId has already created.
        qualityPopup = cameraController.createQualityPopup();

        videoPlayer.setPopupWindow(qualityPopup);

        catonTv = (TextView) viewFinder.getView(R.id.catonTv);

        ctrlBar = (NavView) viewFinder.getView(R.id.device_info_nv_ctrl_bar);

        // Only the plain layout gives the control strip its own background; themed scenes leave it
        // over the background image.
        if (sceneMode == 0) {
            ctrlBar.setShowBackground(true);
        }

        bottomBar = (NavView) viewFinder.getView(R.id.ll_bottom_bar);
        // Checked changes on the bottom bar come back through onItemChecked.
        bottomBar.setCheckable(true);
        bottomBar.setOnCheckedChangeListener(this);
    }

    @Override
    protected int getLayoutId() {
        // The presenter is created here because initView needs it and runs after the layout is
        // chosen.
        cameraController = new DevicePresenter(this);
        return R.layout.activity_device_info;
    }

    /**
     * 将intent的extras参数列表读到各自的成员变量中
     */
    @Override
    protected void readIntentExtras() {
        // Reads the device and derives sceneMode before initView and initData, which both branch
        // on it.
        super.readIntentExtras();

        camera = (CameraBean) getIntent().getSerializableExtra("intent_bean");

        if (camera != null) {
            // Example: sceneId "3" gives 2 and the second themed set; "0", empty or null give 0.
            sceneMode = StringChecks.isEmptyOrNullString(camera.getSceneId()) ? 0 : "0".equals(camera.getSceneId()) ? 0 : Integer.valueOf(camera.getSceneId()) - 1;
        }

        // Shared devices always use the plain layout whatever scene id they carry.
        if ("1".equals(camera.getShare())) {
            sceneMode = 0;
        }
    }

    @SuppressLint("ResourceType")
    @Override
    protected void initData() {
        // Without a camera every later call in this method would fail, so the error is logged and
        // the activity finished.
        if (camera == null) {
            LogUtils.logError("DeviceInfoActivity", "camera is null");
            finish();
        }
        // Chooses the first control panel: the normal panel with cloud controls when hasCloudCtrl,
        // else the talk panel when hasTalk, else the normal panel without cloud controls.
        cameraController.queryVersion();
        cameraController.initAudio(camera, sceneMode);

        if (DeviceType.hasCloudCtrl(camera.getDeviceType())) {
            cameraController.showNormalOps(true, camera.getDeviceType());
        } else if (DeviceType.hasTalk(camera.getDeviceType())) {
            cameraController.showTalkOps(true, DeviceType.isI9MAX(camera.getDeviceType()));
            viewFinder.setOnClickListener(R.id.iv_talk, this);
        } else {
            cameraController.showNormalOps(false, camera.getDeviceType());
        }

        // I9MAX and I10M types get a lock layout: status items on ctrlBar for online state, lock
        // power, electric level and Wi-Fi, and lock actions on bottomBar.
        if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
            bottomBar.setChecked(1, false);
            // I9MAXH and I10M types hide the lock power item; S50 or F5 types re-show it below as
            // a close-lock item.
            if (DeviceType.isI9MAXH(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                ctrlBar.setItemVisible(1, false);
            }
            // Doorbells hide the light item and relabel items 2 and 3 as photo and doorbell
            // record.
            if (DeviceType.isDoorbell(camera.getDeviceType())) {
                bottomBar.setItemVisible(4, false);
            }
            ctrlBar.setItemVisible(4, false);
            ctrlBar.setIcon(0, R.drawable.cam_icon_online_n);
            ctrlBar.setIcon(1, R.drawable.lock_icon_powerb10);
            ctrlBar.setIcon(2, R.drawable.lock_icon_powerb10);
            ctrlBar.setIcon(3, R.drawable.cam_icon_wifi_low);

            ctrlBar.setText(0, getString(R.string.online));
            ctrlBar.setText(1, getString(R.string.door_lock_power, "100"));
            // Shows the last lock power, electric and Wi-Fi values cached in frameManager until
            // fresh values arrive.
            cameraController.updateLockPower(ProjectContext.frameManager.getString("lock_elec_value"));
            cameraController.updateElectric(ProjectContext.frameManager.getString("electricity_value"));
            cameraController.updateWifi(ProjectContext.frameManager.getString("wifi_strength"));

            if (DeviceType.isI9MAXH(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                ctrlBar.setText(2, getString(R.string.electric));
            } else {
                ctrlBar.setText(2, getString(R.string.car_eye_power, "100"));
            }

            if (DeviceType.isS50OrF5(camera.getDeviceType())) {
                ctrlBar.setItemVisible(1, true);
                ctrlBar.setIcon(1, R.drawable.lock_icon_antilock);
                ctrlBar.setText(1, getString(R.string.close_lock));
            }

            ctrlBar.setText(3, getString(R.string.wifi_strength));
            bottomBar.setIcon(0, R.drawable.selector_bottom_nav_screen_shot);
            bottomBar.setIcon(1, R.drawable.selector_bottom_nav_audition);
            bottomBar.setIcon(2, R.drawable.selector_bottom_nav_password);
            bottomBar.setIcon(3, R.drawable.selector_bottom_nav_record);
            bottomBar.setIcon(4, R.drawable.selector_bottom_nav_light);
            bottomBar.setText(0, getString(R.string.video_file));
            bottomBar.setText(1, getString(R.string.video_record_ing));
            bottomBar.setText(2, getString(R.string.temporary_password));
            if (DeviceType.isDoorbell(camera.getDeviceType())) {
                bottomBar.setIcon(2, R.drawable.selector_nav_photo);
                bottomBar.setText(2, getString(R.string.camera_photo));
                bottomBar.setText(3, getString(R.string.door_bell_record));
            } else {
                bottomBar.setText(3, getString(R.string.door_lock_record));
            }
            bottomBar.setText(4, getString(R.string.lock_light));
            // Online "1" shows the online icon and text, "2" the sleep ones, any other value
            // offline.
            ctrlBar.setIcon(0, "1".equals(camera.getOnline()) ? R.drawable.cam_icon_online_h : "2".equals(camera.getOnline()) ? R.drawable.cam_icon_online_d : R.drawable.cam_icon_online_n);
            ctrlBar.setText(0, getString("1".equals(camera.getOnline()) ? R.string.online : "2".equals(camera.getOnline()) ? R.string.device_sleep : R.string.offline));
            bottomBar.setTextColor(1, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
            bottomBar.setTextColor(4, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
            videoPlayer.setloadViewVis(true);

            // Makes the first reconnect for these types use startLinkWithCallback.
            getOnline = true;
        } else if (DeviceType.isPF(camera.getDeviceType())) {//宠物喂食器
            // PF devices start status polling, load the feed state and show the pet panel.
            cameraController.startPoll();
            cameraController.refreshPetFeed(camera.getCameraId());
            cameraController.showPetOps(true);
            //构建宠物喂食对话框
            feedDialog = new BottomNumberDialog(this);
            // Feed dialog is the screen width minus 28dp wide and half the screen high; picks come
            // back through onNumberPicked.
            feedDialog.setSize(ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(this, 28.0f), (int) (ScreenUtils.getScreenHeight(this) * 0.5));
            feedDialog.setListener(this);
            //修改控制栏
            ctrlBar.setOnCheckedChangeListener((position, isChecked) -> onFunctionSelected(position, isChecked));
            ctrlBar.setTextVisible(false);
            ctrlBar.setIcon(0, R.drawable.selector_nav_screenshot);
            ctrlBar.setIcon(1, R.drawable.selector_nav_video);
            ctrlBar.setIcon(2, R.drawable.selector_nav_feed);
            ctrlBar.setIcon(3, R.drawable.selector_nav_news);
            ctrlBar.setIcon(4, R.drawable.selector_nav_palyback);
            ctrlBar.setItemDescription(0, getString(R.string.video_file));
            ctrlBar.setItemDescription(1, getString(R.string.recording_name));
            ctrlBar.setItemDescription(2, getString(R.string.btn_iv_pet_feeding));
            ctrlBar.setItemDescription(3, getString(R.string.main_nav_message));
            ctrlBar.setItemDescription(4, getString(R.string.video_record));
            //修改底部标题
            bottomBar.setIcon(0, R.drawable.selector_nav_status);
            bottomBar.setIcon(1, R.drawable.selector_nav_talk);
            bottomBar.setIcon(2, R.drawable.selector_nav_photo);
            bottomBar.setIcon(3, R.drawable.selector_nav_record);
            bottomBar.setIcon(4, R.drawable.selector_nav_plan);
            bottomBar.setText(0, getString(R.string.status));
            bottomBar.setText(1, getString(R.string.device_talk));
            bottomBar.setText(2, getString(R.string.camera_photo));
            bottomBar.setText(3, getString(R.string.pet_feed_record));
            bottomBar.setText(4, getString(R.string.alarm_plan));
            bottomBar.setTextColor(0, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
            bottomBar.setTextColor(1, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
            bottomBar.setTextColor(2, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
            bottomBar.setTextColor(3, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
            bottomBar.setTextColor(4, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
        } else if (DeviceType.isA5Series(camera.getDeviceType()) || DeviceType.isG3Series(camera.getDeviceType())) {
            // A5 and G3 types show four themed camera items with hidden texts and a bottom bar
            // with talk and photo; G3 also hides bottom item 0.
            ctrlBar.setOnCheckedChangeListener((position, isChecked) -> onFunctionSelected(position, isChecked));
            ctrlBar.setItemVisible(4, false);
            ctrlBar.setTextVisible(false);
            ctrlBar.setIcon(0, 1 == sceneMode ? R.drawable.selector_nav_screenshot_1 : 2 == sceneMode ? R.drawable.selector_nav_screenshot_2 : 3 == sceneMode ? R.drawable.selector_nav_screenshot_3 : R.drawable.selector_nav_screenshot);
            ctrlBar.setIcon(1, 1 == sceneMode ? R.drawable.selector_nav_video_1 : 2 == sceneMode ? R.drawable.selector_nav_video_2 : 3 == sceneMode ? R.drawable.selector_nav_video_3 : R.drawable.selector_nav_video);
            ctrlBar.setIcon(2, 1 == sceneMode ? R.drawable.selector_nav_news_1 : 2 == sceneMode ? R.drawable.selector_nav_news_2 : 3 == sceneMode ? R.drawable.selector_nav_news_3 : R.drawable.selector_nav_news);
            ctrlBar.setIcon(3, 1 == sceneMode ? R.drawable.selector_nav_palyback_1 : 2 == sceneMode ? R.drawable.selector_nav_palyback_2 : 3 == sceneMode ? R.drawable.selector_nav_palyback_3 : R.drawable.selector_nav_palyback);
            describeCameraCtrlBar();
            bottomBar.setItemVisible(3, false);
            bottomBar.setItemVisible(4, false);
            bottomBar.setItemVisible(2, false);
            bottomBar.setItemVisible(0, !(DeviceType.isG3Series(camera.getDeviceType())));
            bottomBar.setIcon(0, 1 == sceneMode ? R.drawable.selector_nav_talk_1 : 2 == sceneMode ? R.drawable.selector_nav_talk_2 : 3 == sceneMode ? R.drawable.selector_nav_talk_3 : R.drawable.selector_nav_talk);
            bottomBar.setIcon(1, 1 == sceneMode ? R.drawable.selector_nav_photo_1 : 2 == sceneMode ? R.drawable.selector_nav_photo_2 : 3 == sceneMode ? R.drawable.selector_nav_photo_3 : R.drawable.selector_nav_photo);

            // G7 adds a warm light item at bottom index 2 and asks for its current switch state.
            if (DeviceType.G7.equals(camera.getDeviceType())) {
                cameraController.queryLightSwitch(camera.getCameraId());
                bottomBar.setItemVisible(2, true);
                bottomBar.setIcon(2, 1 == sceneMode ? R.drawable.selector_nav_warm_light1 : 2 == sceneMode ? R.drawable.selector_nav_warm_light2 : 3 == sceneMode ? R.drawable.selector_nav_warm_light3 : R.drawable.selector_nav_warm_light);
                bottomBar.setText(2, getString(R.string.warm_light));
                bottomBar.setTextColor(2, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
            }
            bottomBar.setText(0, getString(R.string.device_talk));
            bottomBar.setText(1, getString(R.string.camera_photo));

            // R2S1 types re-show item 2 and shift the items so 0 is the device, 1 talk and 2
            // photo.
            if (DeviceType.isR2S1Series(camera.getDeviceType())) {
                bottomBar.setItemVisible(2, true);
                bottomBar.setIcon(0, 1 == sceneMode ? R.drawable.selector_nav_cloud_1 : 2 == sceneMode ? R.drawable.selector_nav_cloud_2 : 3 == sceneMode ? R.drawable.selector_nav_cloud_3 : R.drawable.selector_nav_cloud);
                bottomBar.setIcon(1, 1 == sceneMode ? R.drawable.selector_nav_talk_1 : 2 == sceneMode ? R.drawable.selector_nav_talk_2 : 3 == sceneMode ? R.drawable.selector_nav_talk_3 : R.drawable.selector_nav_talk);
                bottomBar.setIcon(2, 1 == sceneMode ? R.drawable.selector_nav_photo_1 : 2 == sceneMode ? R.drawable.selector_nav_photo_2 : 3 == sceneMode ? R.drawable.selector_nav_photo_3 : R.drawable.selector_nav_photo);
                bottomBar.setText(0, getString(R.string.camera_device));
                bottomBar.setText(1, getString(R.string.device_talk));
                bottomBar.setText(2, getString(R.string.camera_photo));
            }

            // Item 0 starts checked for these types.
            bottomBar.setChecked(0, true);
            ctrlBar.setTextColor(0, getResources().getColorStateList(1 == sceneMode ? R.drawable.selector_bottom_nav_text_color_1 : 2 == sceneMode || 3 == sceneMode ? R.drawable.selector_bottom_nav_text_color_2 : R.drawable.selector_bottom_nav_text_color));
        } else if (DeviceType.isCH1MPSeries(camera.getDeviceType())) {
            // CH1MP types show their own panel and a status presenter bound to the status bar;
            // CH2M also binds and queries the countdown view.
            cameraController.showCh2Ops(true, camera.getDeviceType());
            chStatusController = new DeviceSettingsPresenter(this, camera);
            chStatusController.setNavView((NavView) viewFinder.getView(R.id.ch_status_ctrl_bar));
            if (DeviceType.CH2M == camera.getDeviceType()) {
                chStatusController.setCountDownView((CountDownView) viewFinder.getView(R.id.count_down_view));
                chStatusController.queryCountdown(camera.getCameraId());
            }
            chStatusController.queryLightSwitch(camera.getCameraId());
            ctrlBar.setOnCheckedChangeListener((position, isChecked) -> onFunctionSelected(position, isChecked));
            ctrlBar.setItemVisible(4, false);
            ctrlBar.setTextVisible(false);
            ctrlBar.setIcon(0, R.drawable.selector_nav_screenshot);
            ctrlBar.setIcon(1, R.drawable.selector_nav_video);
            ctrlBar.setIcon(2, R.drawable.selector_nav_news);
            ctrlBar.setIcon(3, R.drawable.selector_nav_palyback);
            describeCameraCtrlBar();
            bottomBar.setItemVisible(3, false);
            bottomBar.setItemVisible(4, false);
            bottomBar.setItemVisible(2, false);
            bottomBar.setIcon(0, R.drawable.selector_bottom_nav_dryer);
            bottomBar.setIcon(1, R.drawable.selector_bottom_nav_camera);
            bottomBar.setText(0, getString(R.string.device_layer));
            bottomBar.setText(1, getString(R.string.device_camera));
            bottomBar.setChecked(0, true);
            bottomBar.setChecked(1, false);

            bottomBar.setTextColor(0, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
            bottomBar.setTextColor(1, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
        } else {
            // Remaining camera types get five themed bottom items: device, talk, photo, music and
            // location.
            ctrlBar.setOnCheckedChangeListener((position, isChecked) -> onFunctionSelected(position, isChecked));
            ctrlBar.setItemVisible(4, false);
            ctrlBar.setIcon(0, 1 == sceneMode ? R.drawable.selector_nav_screenshot_1 : 2 == sceneMode ? R.drawable.selector_nav_screenshot_2 : 3 == sceneMode ? R.drawable.selector_nav_screenshot_3 : R.drawable.selector_nav_screenshot);
            ctrlBar.setIcon(1, 1 == sceneMode ? R.drawable.selector_nav_video_1 : 2 == sceneMode ? R.drawable.selector_nav_video_2 : 3 == sceneMode ? R.drawable.selector_nav_video_3 : R.drawable.selector_nav_video);
            ctrlBar.setIcon(2, 1 == sceneMode ? R.drawable.selector_nav_news_1 : 2 == sceneMode ? R.drawable.selector_nav_news_2 : 3 == sceneMode ? R.drawable.selector_nav_news_3 : R.drawable.selector_nav_news);
            ctrlBar.setIcon(3, 1 == sceneMode ? R.drawable.selector_nav_palyback_1 : 2 == sceneMode ? R.drawable.selector_nav_palyback_2 : 3 == sceneMode ? R.drawable.selector_nav_palyback_3 : R.drawable.selector_nav_palyback);

            bottomBar.setIcon(0, 1 == sceneMode ? R.drawable.selector_nav_cloud_1 : 2 == sceneMode ? R.drawable.selector_nav_cloud_2 : 3 == sceneMode ? R.drawable.selector_nav_cloud_3 : R.drawable.selector_nav_cloud);
            bottomBar.setIcon(1, 1 == sceneMode ? R.drawable.selector_nav_talk_1 : 2 == sceneMode ? R.drawable.selector_nav_talk_2 : 3 == sceneMode ? R.drawable.selector_nav_talk_3 : R.drawable.selector_nav_talk);
            bottomBar.setIcon(2, 1 == sceneMode ? R.drawable.selector_nav_photo_1 : 2 == sceneMode ? R.drawable.selector_nav_photo_2 : 3 == sceneMode ? R.drawable.selector_nav_photo_3 : R.drawable.selector_nav_photo);
            bottomBar.setIcon(3, 1 == sceneMode ? R.drawable.selector_nav_music_1 : 2 == sceneMode ? R.drawable.selector_nav_music_2 : 3 == sceneMode ? R.drawable.selector_nav_music_3 : R.drawable.selector_nav_music);
            bottomBar.setIcon(4, 1 == sceneMode ? R.drawable.selector_nav_position_1 : 2 == sceneMode ? R.drawable.selector_nav_position_2 : 3 == sceneMode ? R.drawable.selector_nav_position_3 : R.drawable.selector_nav_position);

            // Scene 0 hides ctrlBar texts and relies on item descriptions; themed scenes show the
            // texts in a scene color.
            if (sceneMode == 0) {
                ctrlBar.setTextVisible(false);
                describeCameraCtrlBar();
            } else {
                ctrlBar.setText(0, getString(R.string.video_file));
                ctrlBar.setText(1, getString(R.string.recording_name));
                ctrlBar.setText(2, getString(R.string.main_nav_message));
                ctrlBar.setText(3, getString(R.string.video_record));
                ctrlBar.setTextColor(0, getResources().getColorStateList(1 == sceneMode ? R.drawable.selector_bottom_nav_text_color_1 : 2 == sceneMode || 3 == sceneMode ? R.drawable.selector_bottom_nav_text_color_2 : R.drawable.selector_bottom_nav_text_color));
                ctrlBar.setTextColor(1, getResources().getColorStateList(1 == sceneMode ? R.drawable.selector_bottom_nav_text_color_1 : 2 == sceneMode || 3 == sceneMode ? R.drawable.selector_bottom_nav_text_color_2 : R.drawable.selector_bottom_nav_text_color));
                ctrlBar.setTextColor(2, getResources().getColorStateList(1 == sceneMode ? R.drawable.selector_bottom_nav_text_color_1 : 2 == sceneMode || 3 == sceneMode ? R.drawable.selector_bottom_nav_text_color_2 : R.drawable.selector_bottom_nav_text_color));
                ctrlBar.setTextColor(3, getResources().getColorStateList(1 == sceneMode ? R.drawable.selector_bottom_nav_text_color_1 : 2 == sceneMode || 3 == sceneMode ? R.drawable.selector_bottom_nav_text_color_2 : R.drawable.selector_bottom_nav_text_color));
            }

            // Scene 0 shows bottom texts; themed scenes hide them and set descriptions instead.
            if (sceneMode == 0) {
                bottomBar.setText(0, getString(R.string.camera_device));
                bottomBar.setText(1, getString(R.string.device_talk));
                bottomBar.setText(2, getString(R.string.camera_photo));
                bottomBar.setText(3, getString(R.string.device_music));
                bottomBar.setText(4, getString(R.string.device_location));
            } else {
                bottomBar.setTextVisible(false);
                bottomBar.setItemDescription(0, getString(R.string.camera_device));
                bottomBar.setItemDescription(1, getString(R.string.device_talk));
                bottomBar.setItemDescription(2, getString(R.string.camera_photo));
                bottomBar.setItemDescription(3, getString(R.string.device_music));
                bottomBar.setItemDescription(4, getString(R.string.device_location));
            }

            bottomBar.setTextColor(0, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
            bottomBar.setTextColor(1, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
            bottomBar.setTextColor(2, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
            bottomBar.setTextColor(3, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
            bottomBar.setTextColor(4, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
        }

        if (DeviceType.isQ1ProSeries(camera.getDeviceType()) || DeviceType.isA5Series(camera.getDeviceType()) || DeviceType.isG3Series(camera.getDeviceType()) || DeviceType.isCH2MSeries(camera.getDeviceType())) {
            // Only Q1Pro, A5, G3 and CH2M types use the open or sleep overlay. An unknown isOpen
            // makes the presenter query it; otherwise the overlay shows only when isOpen is 1.
            if (StringChecks.isEmptyOrNullString(camera.getIsOpen())) {
                cameraController.queryQualityAndSleep();
            } else {
                videoPlayer.setOpenLayoutVisible(1 == Integer.valueOf(camera.getIsOpen()));
            }
        } else {
            videoPlayer.setOpenLayoutVisible(false);
        }

        // Scenes 1 and 2 only turn the title white; scenes 0 and 3 set the device name, or
        // device_play when it is empty, and a settings button that shared devices get as 0.
        if (sceneMode != 0 && 3 != sceneMode) {
            navBar.setTitleColor(R.color.color_white);
        } else {
            navBar.setTitle(!TextUtils.isEmpty(camera.getCameraName()) ? camera.getCameraName() : getString(R.string.device_play));
            navBar.setRightFirst("1".equals(camera.getShare()) ? 0 : R.drawable.selector_setting_opera);
        }

        // Themed scenes make the title bar transparent over the background image.
        if (1 == sceneMode || 2 == sceneMode || 3 == sceneMode) {
            navBar.setBG(R.color.transparent);
        }


        // The player needs the camera, type, mute state, name and background image before any link
        // result arrives.
        videoPlayer.setCamera(camera);
        videoPlayer.setCameraType(camera.getTypeId());
        videoPlayer.setMuteStatus(muted);
        videoPlayer.setDeviceName(camera.getCameraName());
        videoPlayer.setBgImage(camera.getCameraImg());

        // Online "0" shows the offline help at once: shared devices get it without a retry button,
        // owned devices with one.
        if ("0".equals(camera.getOnline())) {
            if (camera.getIsShare()) {
                videoPlayer.showError(getString(R.string.camera_offline_help), null);
            } else {
                videoPlayer.showErrorRetry(getString(R.string.camera_offline_help), false);
            }
        } else {
            videoPlayer.setloadViewVis(true);
        }

        // Created here but first read in onResume through requestDevicePassword.
        devicePwdDao = new DevicePwdDao(BaseContext.instance);

        // For shared devices the right nav button becomes delete, and permission "0" selects a
        // different control layout. An empty permission counts as 0.
        if ("1".equals(camera.getShare())) {
            //DELETE 图标
            navBar.setRightFirst(R.drawable.big_list_icon_delete_n);
            // An empty permission is parsed as "0", so it counts as permission 0.
            if (Integer.valueOf(TextUtils.isEmpty(camera.getPermission()) ? "0" : camera.getPermission()) == 0) {
                cameraController.applyDeviceType(camera.getDeviceType());
            } else {
                cameraController.applyTypeLayout(camera.getDeviceType());
            }
        } else if (DeviceType.isR2S1Series(camera.getDeviceType()) && !ProjectContext.preferences.getBoolean("r1s_tips")) {
            // Records that the R2S1 tip has been seen; the flag is only set here.
            ProjectContext.preferences.putBoolean("r1s_tips", true);
        }
    }


    private void setupNavBar() {
        // Scenes 0 and 3 use dark back and settings icons; scenes 1 and 2 use white ones to match
        // the themed background.
        navBar = (CommonNavBar) viewFinder.getView(R.id.CommonNavBar);
        if (sceneMode == 0 || 3 == sceneMode) {
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, R.drawable.select_btn_device_info_setting, !TextUtils.isEmpty(camera.getCameraName()) ? camera.getCameraName() : getString(R.string.device_play));
        } else {
            navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back_white, R.drawable.selector_setting_opera_white, !TextUtils.isEmpty(camera.getCameraName()) ? camera.getCameraName() : getString(R.string.device_play));
        }
        navBar.setOnNavBarClick(position -> {
            // Back leaves through finishWithResult so the background thread is stopped and
            // RESULT_OK is set.
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finishWithResult();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                // Drops rapid repeat taps so only one dialog or settings screen opens.
                if (AndroidUtils.isFastClick()) {
                    return;
                }
                // For shared devices the right button confirms and then deletes the share; for
                // owned devices it ends talk and opens lock or camera settings for request 100,
                // handled in onActivityResult.
                if ("1".equals(camera.getShare())) {
                    DialogHelper.getInstance().showConfirmMessage(DeviceInfoActivity.this, getResources().getString(R.string.camera_delete_text),
                            getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure),
                            Boolean.FALSE, buttonType -> {
                                if (buttonType == DialogHelper.ButtonType.RIGHT) {
                                    deleteCamera();
                                }
                            });
                } else {
                    cameraController.endTalk();
                    Intent intent = new Intent(DeviceInfoActivity.this, (DeviceType.isLock(camera.getDeviceType())) ? LockSettingsActivity.class : CameraSettingsActivity.class);
                    intent.putExtra("intent_bean", camera);
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    /**
     * 恢复播放
     */
    private void reconnectPlayer() {
        // Reconnect is refused without a network. I9MAX and I10M types clear onlineReported and
        // ask the presenter to wake the device and query its status; other types stop the speed
        // monitor, then RA2 and BS types restart polling while the rest start a new link.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.network_error));
            return;
        }
        videoPlayer.onPlayerStop();
        if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
            cameraController.onlineReported = false;
            cameraController.wakeDevice(camera.getCameraId());
            cameraController.queryOnlineStatus(camera.getCameraId());
        } else {
            if (heartbeatTimer != null) {
                heartbeatTimer.stop();
            }
            if ("RA2".equals(camera.getTypeId()) || "BS".equals(camera.getTypeId())) {
                cameraController.startPoll();
            } else {
                connectDevice();
            }
        }
    }

    /**
     * 弹出位置对话框
     */
    private void showLocationPopup() {
        // Dims the whole window to half alpha behind the popup; the popup's dismiss listener
        // restores it to 1.0.
        setWindowAlpha(0.5f);
        popupWindow.showAtLocation((View) viewFinder.getView(R.id.root_view), Gravity.CENTER, 0, 0);
    }

    /**
     * 验证视频状态
     */
    private boolean ensurePlaying() {
        // Returns whether the stream is playing, toasting no_play when it is not, so callers can
        // gate actions in one check.
        boolean isPlaying = videoPlayer.getIsPlaying();
        if (!isPlaying) {
            showToast(getString(R.string.no_play));
        }
        return isPlaying;
    }

    /**
     * 录像开关
     */
    private void toggleVoice() {
        // The recording toggle lives on bottom item 1 for I9MAX and I10M types and on ctrlBar item
        // 1 for others; the early exits uncheck that item so it does not stay checked after a
        // refused tap.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.network_error));
            if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                bottomBar.setChecked(1, false);
            } else {
                ctrlBar.setChecked(1, false);
            }
            return;
        }
        // Recording needs a playing stream.
        if (!ensurePlaying()) {
            if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                bottomBar.setChecked(1, false);
            } else {
                ctrlBar.setChecked(1, false);
            }
            return;
        }
        // A second tap while recording stops it and unchecks the item.
        if (videoPlayer.isRecording()) {
            videoPlayer.stopRecording();
            if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                bottomBar.setChecked(1, false);
            } else {
                ctrlBar.setChecked(1, false);
            }
        } else {
            // When the player is muted and the device has voices, recording waits for
            // confirmation; the item is checked and recording started only after the right button.
            if (muted && DeviceType.hasVoices(camera.getDeviceType())) {
                DialogHelper.getInstance().showConfirmMessage(this, getResources().getString(R.string.record_dialog_content), getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure), Boolean.FALSE,
                        buttonType -> {
                            if (buttonType == DialogHelper.ButtonType.RIGHT) {
                                if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                                    bottomBar.setChecked(1, true);
                                } else {
                                    ctrlBar.setChecked(1, true);
                                }
                                videoPlayer.startRecording();
                            } else {
                                if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                                    bottomBar.setChecked(1, false);
                                    ctrlBar.setChecked(1, false);
                                }
                            }
                        });
            } else {
                // The item is checked before recording starts; while talking, recording waits for
                // a second confirmation.
                if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                    bottomBar.setChecked(1, true);
                } else {
                    ctrlBar.setChecked(1, true);
                }

                if (cameraController.talking) {
                    DialogHelper.getInstance().showConfirmMessage(this, getResources().getString(R.string.record_dialog_content_talk), getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure), Boolean.FALSE,
                            buttonType -> {
                                if (buttonType == DialogHelper.ButtonType.RIGHT) {
                                    videoPlayer.startRecording();
                                }
                            });
                } else {
                    videoPlayer.startRecording();
                }
            }
        }
    }

    /** The control bar's camera items heard by what a tap does where their texts are hidden. */
    private void describeCameraCtrlBar() {
        // Same four labels as the visible texts in the themed branch of initData.
        ctrlBar.setItemDescription(0, getString(R.string.video_file));
        ctrlBar.setItemDescription(1, getString(R.string.recording_name));
        ctrlBar.setItemDescription(2, getString(R.string.main_nav_message));
        ctrlBar.setItemDescription(3, getString(R.string.video_record));
    }

    /**
     * 控制栏点击事件
     *
     * @param position
     * @param isChecked
     */
    private void onFunctionSelected(int position, boolean isChecked) {
        // Position 0 takes a screenshot and 1 toggles recording. For PF devices 2 opens the feed
        // dialog, 3 messages and 4 records; for other types 2 opens messages and 3 records, with
        // shared devices refused at 3 and 4.
        if (position == 0) {
            videoPlayer.animateScreenshot(false);
        } else if (1 == position) {
            toggleVoice();
        } else if (2 == position) {
            // Feeding is refused unless the stream is playing.
            if (DeviceType.isPF(camera.getDeviceType())) {
                if (!videoPlayer.getIsPlaying()) {
                    ToastUtils.show(getString(R.string.no_play));
                    return;
                }
                if (feedDialog != null) {
                    feedDialog.show();
                }
            } else {
                Intent intent = new Intent(this, EventMessageActivity.class);
                intent.putExtra("intent_bean", camera);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
            }
        } else if (3 == position) {
            if (DeviceType.isPF(camera.getDeviceType())) {
                Intent intent = new Intent(this, EventMessageActivity.class);
                intent.putExtra("intent_bean", camera);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
            } else if ("1".equals(camera.getShare())) {
                ToastUtils.show(getString(R.string.device_share_type_tips));
            } else {
                Intent intent = new Intent(this, RecordActivity.class);
                intent.putExtra("intent_bean", camera);
                intent.putExtra("intent_type", 1);
                // is_pet is true only when the type is DeviceType.OD.
                intent.putExtra("is_pet", DeviceType.OD == camera.getDeviceType() ? true : false);
                startActivity(intent);
            }
        } else if (4 == position) {
            if ("1".equals(camera.getShare())) {
                ToastUtils.show(getString(R.string.device_share_type_tips));
            } else {
                Intent intent = new Intent(this, RecordActivity.class);
                intent.putExtra("intent_bean", camera);
                intent.putExtra("intent_type", 1);
                intent.putExtra("is_pet", DeviceType.OD == camera.getDeviceType() ? true : false);
                startActivity(intent);
            }
        }
    }

    public void showNetworkTip(final String message, boolean markFluent) {
        // Sets the highlight color shown while a link span is being pressed.
        catonTv.setHighlightColor(getResources().getColor(R.color.default_TextColor));
        // When markFluent is false the text is prefix, message and mode, with only the message
        // part clickable; example: a 10-character prefix and " HD " give a span from 10 to 14.
        // Otherwise a plain suggestion to switch networks is shown.
        if (markFluent == false) {
            String prefix = getString(R.string.Current_network_is_not_good);
            String fullText = prefix + message + getString(R.string.mode);

            SpannableString textView = new SpannableString(fullText);
            // Tapping the quality word calls resetStreamQuality, which drops to a lower quality
            // and hides the tip.
            textView.setSpan(new ListenerClickableSpan(v -> resetStreamQuality()), prefix.length(), prefix.length() + message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Colors the same range as the clickable span.
            textView.setSpan(new ForegroundColorSpan(Color.parseColor("#3974fa")), prefix.length(), prefix.length() + message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            catonTv.setText(textView);
            // ClickableSpan only gets taps when the TextView uses LinkMovementMethod.
            catonTv.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            catonTv.setText(getString(R.string.suggest_switch_networks));
        }
    }

    /**
     * 可点击的文字
     */
    class ListenerClickableSpan extends ClickableSpan {

        /**执行点击事件的Onclick监听器*/
        private final View.OnClickListener listener;


        /**
         * Holds the listener that onClick forwards to.
         */
        public ListenerClickableSpan(View.OnClickListener listener) {

            this.listener = listener;
        }

        @Override

        public void onClick(View widget) {
            // Forwards the span tap with the TextView as the view.
            listener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Does not call super, so ClickableSpan's link color and underline are not applied;
            // the text takes default_TextColor.
            ds.setColor(getResources().getColor(R.color.default_TextColor));
        }
    }


    /**
     * 添加预设位
     *
     * @param deviceId   设备ID
     * @param presetId   id
     * @param name       名称
     * @param coverImage 图片
     */
    public void addPreset(String deviceId, int presetId, String name, String coverImage) {
        // Adds a preset through updatePreset with this activity's tag, showing a loading dialog
        // meanwhile.
        showLoadingDialog();
        LogUtils.logInfo("DeviceInfoActivity", "presetId: " + presetId);
        ApiClient.getInstance().updatePreset("DeviceInfoActivity", deviceId, presetId, name, coverImage, apiEntity -> {
            dismissLoadingDialog();
            ApiClient.getInstance().handleResult(apiEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    // On success the popup closes, and the refresh re-runs the list callback from
                    // setupPresetList, which rebuilds the items and add tile; on failure the
                    // message is only logged and the popup stays open.
                    popupWindow.dismiss();
                    listPresent.startRefresh();
                } else {
                    LogUtils.logFailure(resultCode.getMessage());
                }
            });
        });
    }

    /**
     * 修改预设位名称
     *
     * @param deviceId  设备ID
     * @param presetId  id
     * @param name      名称
     */
    public void updatePreset(String deviceId, int presetId, String name) {
        // Renames a preset through setPresetName; success closes the popup and refreshes the list
        // as in addPreset.
        showLoadingDialog();
        LogUtils.logInfo("DeviceInfoActivity", "presetId: " + presetId);
        ApiClient.getInstance().setPresetName("DeviceInfoActivity", deviceId, presetId, name, apiEntity -> {
            dismissLoadingDialog();
            ApiClient.getInstance().handleResult(apiEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    popupWindow.dismiss();
                    listPresent.startRefresh();
                } else {
                    LogUtils.logFailure(resultCode.getMessage());
                }
            });
        });
    }

    /**
     * 删除预设位
     *
     * @param deviceId   设备ID
     * @param presetId   ID
     */
    public void deletePreset(String deviceId, String presetId) {
        // Deletes a preset through setPreset; success dismisses the popup and refreshes the list.
        showLoadingDialog();
        ApiClient.getInstance().setPreset("DeviceInfoActivity", deviceId, presetId, apiEntity -> {
            dismissLoadingDialog();
            ApiClient.getInstance().handleResult(apiEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    popupWindow.dismiss();
                    listPresent.startRefresh();
                } else {
                    LogUtils.logFailure(resultCode.getMessage());
                }
            });
        });
    }

    /**
     * 转到预设位
     *
     * @param deviceId   设备ID
     * @param presetId   预设位ID
     */
    public void updateDeviceName(String deviceId, String presetId) {
        // Moves the camera to a preset through setPresetStatus, toasting the result message on
        // success and failure alike.
        showLoadingDialog();
        ApiClient.getInstance().setPresetStatus("DeviceInfoActivity", deviceId, presetId, result -> {
            dismissLoadingDialog();
            ApiClient.getInstance().handleResult(result, resultEntity -> {
                if (resultEntity == ApiResult.ResultCode.SUCCESS) {
                    showToast(resultEntity.getMessage());
                } else {
                    showToast(resultEntity.getMessage());
                    LogUtils.logFailure(resultEntity.getMessage());
                }
            });
        });
    }

    /**
     * 设置窗口背景透明度
     *
     * @param alpha
     */
    private void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window through its layout attributes.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getWindow().setAttributes(layoutParams);
    }

    public void requestDevicePassword() {
        // Devices whose online is "0" are skipped, so no connect is tried for them.
        if (!"0".equals(camera.getOnline())) {

            // Reads the stored record on the calling thread and hands it to uiHandler, so the
            // password choice and connect run in handleMessage.
            Map<String, Object> playInfo = devicePwdDao.queryDevice(camera.getCameraId());
            Message msg = new Message();
            msg.what = 1;
            msg.obj = playInfo;
            uiHandler.sendMessage(msg);
        }
    }

    public CameraBean getCamera() {
        return camera;
    }

    public String getCameraId() {
        // Returns null before the camera is known.
        if (camera == null) {
            return null;
        }
        return camera.getCameraId();
    }

    public String getDevicePwd() {
        return devicePwd;
    }

    public boolean isMute() {
        // Reads the camera's mute flag, which onImageUploaded keeps in step with muted.
        return camera.getIsMute();
    }

    /**
     * 关闭方法，返回时执行
     */
    public void finishWithResult() {
        // Stops the background thread and sets result -1, the value of RESULT_OK, before
        // finishing.
        BackgroundThread.quitBackground();
        setResult(-1);
        finish();
    }

    /**
     * 截图回调
     *
     * @param photoPath
     * @param fileUrl
     */
    @Override
    public void onSnapshotSaved(final String photoPath, String fileUrl) {
        // Acts only when the location popup exists and the upload returned a URL: the local file
        // is deleted, the URL kept as the next cover, and the icon reloaded on the UI thread.
        if (ivLocationIcon != null && !StringChecks.isEmptyOrNullString(fileUrl)) {
            FileUtils.deleteFile(photoPath);
            localHead = fileUrl;
            runOnUiThread(() -> ImageLoader.loadDefaultLogo(ivLocationIcon, localHead));
        }
    }


    /**
     * 用于获取网络广播
     */
    @Override
    public void onEventReceived(NetEntity msg) {
        super.onEventReceived(msg);
        // Network events are ignored while paused; onResume reconnects instead.
        if (paused) {
            return;
        }
        // On network recovery RA2 and BS types restart polling and other types relink with
        // startLinkWithCallback.
        if ("NetWorkStateSucc".equals(msg.getTaskId())) {
            if ("RA2".equals(camera.getTypeId()) || "BS".equals(camera.getTypeId())) {
                cameraController.startPoll();
            } else {
                checkNetworkAndConnect(true);
            }
        } else if ("NetWorkStateFail".equals(msg.getTaskId())) {
            // On network loss onStop stops playback and talk is ended; a pay_succ event makes the
            // presenter check the subscription expiry again.
            onStop();
            cameraController.endTalk();
        } else if (!"flow_max".equals(msg.getTaskId()) && "pay_succ".equals(msg.getTaskId())) {
            //支付成功
            cameraController.checkExpiry(camera);
        }


    }

    public void checkNetworkAndConnect(boolean noLimit) {
        // Clears paused before anything else so the link callbacks are acted on again.
        paused = false;
        videoPlayer.onPlayerStop();
        catonTv.setVisibility(View.GONE);
        videoPlayer.showLoading();
        // Returns while the receiver is handling a change, the network is marked disconnected or
        // there is no connection, leaving the loading view shown until a network event reconnects.
        if (NetWorkStateReceiver.isHandling || NetWorkStateReceiver.isDisconnected || !NetworkUtils.isConnected(this)) {
            return;
        }
        // The link is started on BackgroundThread; its result arrives in onSuccess or onFailure.
        BackgroundThread.postTask(() -> {
            if (!DeviceType.isI9MAX(camera.getDeviceType()) && !DeviceType.isI10MSeries(camera.getDeviceType())) {
                // noLimit true calls startLinkWithCallback, false getLinkWithCallback.
                if (noLimit) {
                    LinkController.getInstance().startLinkWithCallback(camera.getCameraId(), DeviceInfoActivity.this);
                } else {
                    LinkController.getInstance().getLinkWithCallback(camera.getCameraId(), DeviceInfoActivity.this);
                }
            } else {
                if (noLimit) {
                    LinkController.getInstance().startLinkWithCallback(camera.getCameraId(), DeviceInfoActivity.this);
                } else {
                    LinkController.getInstance().getLinkWithCallback(camera.getCameraId(), DeviceInfoActivity.this);
                }
            }
        });
    }

    public void connectDevice() {
        // Ensures the background thread exists before posting, since finishWithResult and
        // onDestroy can quit it; always calls startLinkWithCallback.
        BackgroundThread.ensureThread();
        BackgroundThread.postTask(() -> LinkController.getInstance().startLinkWithCallback(camera.getCameraId(), this));
    }

    public void promptDevicePassword(boolean isError) {
        // An empty entry only toasts and leaves the dialog open; a non-empty one becomes
        // devicePwd, closes the dialog and connects.
        new DevicePwdDialog(this, 2, isError, (dialog, pwd) -> {
            if (!TextUtils.isEmpty(pwd)) {
                devicePwd = pwd;
                dialog.dismiss();
                connectIfOnline();
            } else {
                showToast(getString(R.string.pwd_null));
            }
        });
    }

    public void connectIfOnline() {
        // A camera state of "0" shows offline help without a retry and starts no link.
        if ("0".equals(camera.getCameraState())) {
            videoPlayer.showErrorRetry(getString(R.string.camera_offline_help), false);
        } else {
            checkNetworkAndConnect(getOnline);
        }
    }

    @Override
    public void onRecordResult(int result, String device) {
        // Any result other than 1 toasts the message; results 0 and 2 uncheck item 1 on both bars
        // so neither shows recording.
        if (result != 1) {
            ToastUtils.show(device);
        }
        if (result == 0 || result == 2) {
            ctrlBar.setChecked(1, false);
            bottomBar.setChecked(1, false);
        }
    }

    @Override
    public void onSuccess(Connection linkBean) {
        LogUtils.logDebug("打洞成功: success linkBean deviceId: " + linkBean.getAddress() + " cameraId: " + camera.getCameraId());
        // The device id is stored before the paused check, so it is recorded even when playback is
        // skipped.
        DeviceNotifier.getInstance(this).putString("device_id", camera.getCameraId());
        if (paused) {
            return;
        }
        runOnUiThread(() -> {
            // The activity may be closing by the time this runs on the UI thread.
            if (isFinishing()) {
                return;
            }
            // Only a link for this camera's id starts playback; muted sets the audio, and the last
            // flag is true when the camera has no image.
            if (linkBean.getAddress().equals(camera.getCameraId())) {
                videoPlayer.playVideoByP2P(cameraController.buildPlayParams(camera, linkBean, devicePwd), muted, TextUtils.isEmpty(camera.getCameraImg()));
                videoPlayer.setPlayType(VideoPlayer.PlayType.LIVE);
                streamConnected = true;
                // The monitor is built once with a 1000 ms delay and period and this handler, so
                // speed updates reach uiHandler.
                if (heartbeatTimer == null) {
                    NetSpeedMonitor monitor = new NetSpeedMonitor(this, new TrafficSpeedCalculator(), uiHandler);
                    monitor.setDelay(1000L);
                    monitor.setPeriod(1000L);
                    heartbeatTimer = monitor;
                }
                heartbeatTimer.start();
            }
        });
    }

    @Override
    public void onFailure(long errorCode, String address) {
        // Clears the stored device id before any other step.
        DeviceNotifier.getInstance(this).putString("device_id", "");
        LogUtils.logDebug("调取失败,设备ID" + address + "错误码" + errorCode);
        // The first failure after a resume re-reads the stored password, which reconnects through
        // uiHandler; later failures only update the UI.
        if (!errorHandled) {
            errorHandled = true;
            requestDevicePassword();
        }

        if (paused) {
            return;
        }

        runOnUiThread(() -> {
            if (isFinishing() == false && !TextUtils.isEmpty(address) && address.equals(camera.getCameraId())) {
                // Errors 12297 and 12304 show no_permission with a retry; other errors show
                // offline help without retry when the camera is offline, or play_tips_2 with
                // retry, and reset the speed.
                if (errorCode == 12297 || errorCode == 12304) {
                    videoPlayer.showErrorRetry(getString(R.string.no_permission), true);
                } else {
                    if (camera.isOnLine() == false) {
                        videoPlayer.showErrorRetry(getString(R.string.camera_offline_help), false);
                    } else {
                        videoPlayer.showErrorRetry(getString(R.string.play_tips_2), true);
                    }
                    videoPlayer.setNetSpeed("0kb/s");
                }
            }
            // Runs for any address, so streamConnected drops even when the failed link was for
            // another device.
            streamConnected = false;
        });
    }

    @Override
    public void onItemChecked(int position, boolean isChecked) {
        // Fast taps are dropped. I9MAX and I10M types take a screenshot, A5 does nothing, and
        // other types open the panel for their type or toast device_type_tips when none applies.
        if (position == 0) {
            if (AndroidUtils.isFastClick()) {
                return;
            }
            if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                videoPlayer.animateScreenshot(false);
            } else if (!DeviceType.isA5(camera.getDeviceType())) {
                if (DeviceType.hasCloudCtrl(camera.getDeviceType())) {
                    cameraController.showNormalOps(true, camera.getDeviceType());
                } else if (DeviceType.OD == camera.getDeviceType()) {
                    cameraController.showPetOps(true);
                } else if (DeviceType.isCH1MPSeries(camera.getDeviceType())) {
                    cameraController.showCh2Ops(true, camera.getDeviceType());
                    if (chStatusController != null) {
                        chStatusController.setNavView((NavView) viewFinder.getView(R.id.ch_status_ctrl_bar));
                        chStatusController.setCountDownView((CountDownView) viewFinder.getView(R.id.count_down_view));
                    }
                } else {
                    ToastUtils.show(getString(R.string.device_type_tips));
                }
            }
        } else if (position == 1) {
            // Item 1 toggles recording for I9MAX and I10M types, opens ProfileActivity for A5 and
            // G3, and opens the talk panel for other types, routing iv_talk to onClick.
            if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                toggleVoice();
            } else if (DeviceType.isA5(camera.getDeviceType())) {
                viewFinder.startActivity(this, ProfileActivity.class);
            } else if (DeviceType.isCH1MPSeries(camera.getDeviceType())) {
                cameraController.showTalkOps(true, true);
                viewFinder.setOnClickListener(R.id.iv_talk, this);
            } else if (DeviceType.isG3Series(camera.getDeviceType())) {
                viewFinder.startActivity(this, ProfileActivity.class);
            } else {
                cameraController.showTalkOps(true, DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType()));
                viewFinder.setOnClickListener(R.id.iv_talk, this);
            }
        } else if (position == 2) {
            // Item 2 opens temporary authorization for I9MAX types that are not doorbells and the
            // temporary password screen for I10M; both pass the camera id as "intent_bean". G7
            // switches the warm light and other types open ProfileActivity.
            if (DeviceType.isI9MAX(camera.getDeviceType()) && !DeviceType.isDoorbell(camera.getDeviceType())) {
                Intent intent = new Intent(this, TemporaryAuthorizationPwdActivity.class);
                intent.putExtra("intent_bean", camera.getCameraId());
                startActivity(intent);
            } else if (DeviceType.isI10MSeries(camera.getDeviceType())) {
                Intent intent = new Intent(this, TempPasswordActivity.class);
                intent.putExtra("intent_bean", camera.getCameraId());
                startActivity(intent);
            } else if (DeviceType.G7.equals(camera.getDeviceType())) {
                // The warm light is not switched for a device whose online is "0".
                if (camera != null) {
                    if ("0".equals(camera.getOnline())) {
                        ToastUtils.show(getString(R.string.device_offline_tips));
                        return;
                    }
                    cameraController.setLight(camera.getCameraId(), isChecked);
                }
            } else {
                viewFinder.startActivity(this, ProfileActivity.class);
            }
        } else if (position == 3) {
            // Item 3 opens the lock record for request 101, the eat record for PF devices, or the
            // music panel for music devices.
            if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                //跳转到锁记录页面
                if (AndroidUtils.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(this, LockRecordActivity.class);
                intent.putExtra("intent_bean", camera);
                startActivityForResult(intent, 101);


            } else if (DeviceType.isPF(camera.getDeviceType()) || DeviceType.hasMusic(camera.getDeviceType())) {
                if (DeviceType.isPF(camera.getDeviceType())) {
                    Intent intent = new Intent(this, EatRecordActivity.class);
                    intent.putExtra("intent_bean", camera);
                    startActivity(intent);
                } else {
                    if (!videoPlayer.getIsPlaying()) {
                        ToastUtils.show(getString(R.string.no_play));
                        return;
                    }

                    // The music panel needs a playing stream and is refused while talking.
                    if (!cameraController.talking) {
                        cameraController.showMusicOps(true);
                        setupMusicClicks();
                    } else {
                        ToastUtils.show(getString(R.string.talk_ing_no_opera));
                    }

                }
            } else {
                ToastUtils.show(getString(R.string.device_type_tips));
            }
        } else if (position == 4) {
            // Item 4 sets the LED switch to "1" or "0" from isChecked for I9MAX and I10M types,
            // after network and online checks.
            if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                if (!NetworkUtils.isConnected(this)) {
                    ToastUtils.show(getString(R.string.network_error));
                    return;
                }
                if (camera != null && "0".equals(camera.getOnline())) {
                    ToastUtils.show(getString(R.string.camera_offline_help));
                    return;
                }
                cameraController.setSwitchState(4, camera.getCameraId(), "lock_led_switch", isChecked ? "1" : "0");
            } else if (DeviceType.isPF(camera.getDeviceType())) {
                // PF devices open the feed plan for request 400, which refreshes the feed state on
                // return.
                Intent intent = new Intent(this, PetFeedPlanActivity.class);
                intent.putExtra("intent_bean", camera.getCameraId());
                startActivityForResult(intent, 400);
            } else {
                // Other types open the location panel, showing a count of 0 until setupPresetList
                // loads; the popup is built only once and reused.
                cameraController.showLocationOps(true);
                viewFinder.setText(R.id.tv_default_location, getString(R.string.default_location, String.valueOf(0)));
                setupPresetList();
                if (popupWindow == null) {
                    setupLocationPopup();
                }
            }
        }
    }

    /**
     * 预设位列表
     */
    private void setupPresetList() {
        // Rebuilds the list settings, adapter and items on each call and binds them to the
        // recycler.
        listPresent = (UniversalRVWithPullToRefresh) viewFinder.getView(R.id.recycle_view);
        // The list loads from presetListUrl with this camera's query, reading the "data" key.
        config = new ListParams();
        config.setMessage(ApiClient.getInstance().presetListUrl);
        config.setExtras(ApiClient.getInstance().buildSensorQuery(camera.getCameraId(), null));
        config.setTexts("data");
        adapter = new LocationListAdapter(this);
        items = new ArrayList<>();
        adapter.setListener(this);
        config.setTitle("DeviceInfoActivity");
        config.setShowFooter(false);
        listPresent.setISFirstDeal(false);
        config.setHint("page");
        // Each load replaces items with the server list and shows its size in the default location
        // text.
        config.setOptions(entity -> {
            dismissLoadingDialog();
            ApiClient.getInstance().handleResult(entity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    items.clear();
                    ArrayList list = MapUtils.getList(entity.getResultMap(), "data");
                    items.addAll(0, list);
                    // With fewer than 6 presets an add tile with an empty name and the add icon is
                    // appended: 4 presets give 5 items, and 6 presets give 6 with no tile.
                    if (list.size() < 6) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("name", "");
                        map.put("pic", R.drawable.video_icon_add);
                        items.add(map);
                    }
                    adapter.setItems(items);
                    viewFinder.setText(R.id.tv_default_location, getString(R.string.default_location, String.valueOf(list.size())));
                    // The adapter is notified again 500 ms later.
                    listPresent.postDelayed(() -> adapter.notifyDataSetChanged(), 500L);
                }
            });
        });
        // Shows the presets in a three-column grid.
        listPresent.bindAdapterWithLayout(config, adapter, new GridLayoutManager(this, 3));
    }

    private void initMusicControls() {
        // Called from onPlayStarted, so the music dialog and list load only once a stream is
        // playing.
        if (DeviceType.hasMusic(camera.getDeviceType())) {
            musicController = new MusicListDialog(this, camera, sceneMode);
            cameraController.loadMusicList();

        }
        if (!DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
            cameraController.checkExpiry(camera);
        }
    }

    /**
     * 音乐设备延时查询播放状态，并绑定音乐控制按钮
     */
    private void setupMusicClicks() {
        // Music devices get their play status queried 5 seconds later, posted on the tip view.
        if (DeviceType.hasMusic(camera.getDeviceType())) {
            catonTv.postDelayed(() -> {
                cameraController.queryMusicStatus();
            }, 5000L);
        }
        // Binds the four music buttons to onClick.
        viewFinder.setOnClickListener(R.id.iv_music_list, this);
        viewFinder.setOnClickListener(R.id.iv_play_music_status, this);
        viewFinder.setOnClickListener(R.id.iv_play_music_last_one, this);
        viewFinder.setOnClickListener(R.id.iv_play_music_next_one, this);
    }

    /**
     * 创建位置弹框
     */
    private void setupLocationPopup() {
        // Inflates the preset editor with no parent and sizes it to the screen width minus 28dp
        // and its content height.
        View view = LayoutInflater.from(this).inflate(R.layout.popup_add_loaction_view, null);
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(view);

        popupWindow.setWidth(ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(this, 28.0f));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置背景，让返回键能起作用
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置点击popuipwindow外屏幕其它地方消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // Keeps the cover image and name field for onItemEdit, onSnapshotSaved and the save in
        // onClick.
        ivLocationIcon = (ImageView) view.findViewById(R.id.iv_location_photo);
        etInputName = (EditText) view.findViewById(R.id.et_present_input_name);
        // Close dismisses the popup and hides the soft keyboard.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            popupWindow.dismiss();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        });
        // Every dismissal clears the name and restores full window alpha, whichever path closed
        // it.
        popupWindow.setOnDismissListener(() -> {
            etInputName.setText("");
            setWindowAlpha(1.0f);
        });
    }

    @Override
    public void onNumberPicked(int selectedIndex) {
        // The picked index is sent one-based, so index 0 sends "1".
        cameraController.updatePetPlan(camera.getCameraId(), String.valueOf(selectedIndex + 1));
    }

    @Override
    public void onControlSelected(int index) {
        // Index -1 stops the movement; any other index sends that control with a second argument
        // of 0.
        if (-1 == index) {
            cameraController.sendCtrlStop();
        } else {
            cameraController.sendControl(index, 0);
        }
    }

    @Override
    public void onBitrateSample(int inBps, int outBps) {
        // Shared devices never get the lag tip.
        if ("1".equals(camera.getShare())) {
            return;
        }
        // A sample is poor when output is at most 60 percent of input, for example in 1000 and out
        // 600 or less; five poor samples in a row from 0 raise lagLevel to 5.
        if (outBps <= inBps * 0.6) {
            if (lagLevel >= 5) {
                lagLevel = 5;
            } else {
                lagLevel++;
                clearTimes = 0;
            }
        } else {
            // On a good sample lagLevel stays 5 while the tip is shown, else falls to 0. Trace
            // with the tip shown and clearTimes 0: good samples one to five raise clearTimes to 5,
            // and the sixth zeroes lagLevel and hides it.
            lagLevel = isShowCatonTv ? 5 : 0;
            if (clearTimes >= 5) {
                lagLevel = 0;
            } else {
                clearTimes++;
            }
        }

        // The tip becomes visible only while a stream is connected and no loading view is shown;
        // its text is refreshed on every sample at level 5.
        if (lagLevel >= 5) {
            if (!isShowCatonTv && streamConnected && !videoPlayer.isLoadingShown()) {
                viewFinder.setVisible(R.id.catonTv, true);
                isShowCatonTv = true;
            }
            // The label is HD when the code rate is "1024" and SD otherwise; a rate of "320" shows
            // the switch-networks text instead.
            showNetworkTip(" " + ("1024".equals(camera.getCodeRate()) ? getString(R.string.video_hd) : getString(R.string.video_sd)) + " ", "320".equals(camera.getCodeRate()));
        } else {
            // Hiding also waits for a connected stream with no loading view.
            if (isShowCatonTv && streamConnected && !videoPlayer.isLoadingShown()) {
                viewFinder.setVisible(R.id.catonTv, false);
                isShowCatonTv = false;
            }
        }
    }

    @Override
    public void onStreamClosed() {

    }

    @Override
    public void onItemDelete(Map<String, Object> itemBean, int position) {
        // Confirms first, then deletes by the item's preset_id as a string.
        DialogHelper.getInstance().showConfirmMessage(DeviceInfoActivity.this, getResources().getString(R.string.camera_delete_location),
                getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure),
                Boolean.FALSE, buttonType -> {
                    if (buttonType == DialogHelper.ButtonType.RIGHT) {
                        deletePreset(camera.getCameraId(), String.valueOf(itemBean.get("preset_id")));
                    }
                });
    }

    @Override
    public void onItemEdit(Map<String, Object> itemBean, int position) {
        // Switches the next save to rename mode for this preset.
        isUpdate = true;
        // Expects preset_id to be an Integer in the item map.
        updateSlot = (Integer) itemBean.get("preset_id");
        etInputName.setText((String) itemBean.get("name"));
        ImageLoader.loadDefaultLogo(ivLocationIcon, (String) itemBean.get("pic"));
        showLocationPopup();
    }

    /**
     * 预设列表点击
     *
     * @param itemBean 当前点击的预设项数据
     * @param position
     */
    @Override
    public void onItemClick(Map<String, Object> itemBean, int position) {
        // Preset taps need a playing stream. The last item counts as the add tile when the list
        // has fewer than 7 items and it has no created_at: it takes a screenshot and opens the
        // popup. Other taps move the camera to that preset.
        if (!videoPlayer.getIsPlaying()) {
            ToastUtils.show(getString(R.string.no_play));
            return;
        }
        //最后一项为添加按钮
        if (adapter.getItems().size() - 1 == position && adapter.getItems().size() < 7 && StringChecks.isEmptyOrNullString((String) itemBean.get("created_at"))) {
            videoPlayer.animateScreenshot(true);
            showLocationPopup();
        } else if (adapter.getItems().size() - 1 == position && adapter.getItems().size() >= 7) {
            // A last item at 7 or more entries only shows add_persent_tips.
            showToastRes(R.string.add_persent_tips);
        } else {
            updateDeviceName(camera.getCameraId(), String.valueOf(itemBean.get("preset_id")));
        }
    }

    /**
     * Device shown here, read in readIntentExtras and replaced by the settings result for request
     * 100.
     */
    public CameraBean camera;
    /**
     * True after a link for this camera succeeds, false after any failure; the lag tip only
     * appears or hides while it is true.
     */
    public boolean streamConnected;


    /**
     * Feed dialog, only created for PF devices in initData.
     */
    private BottomNumberDialog feedDialog;
    /**
     * Raw list of preset maps plus the optional add tile, rebuilt by each setupPresetList call.
     */
    private ArrayList items;

    @Override
    public void onImageUploaded(boolean imageStatus) {
        // Stores the flag it receives as the mute state, both in muted and on the camera.
        muted = imageStatus;
        camera.setIsMute(imageStatus);
    }

    private void resetStreamQuality() {
        // Hides the tip and zeroes lagLevel before lowering the quality.
        catonTv.setVisibility(View.GONE);
        isShowCatonTv = false;
        lagLevel = 0;
        // Code rate "1024" applies level 1, the HD button's level, and "640" applies level 2, the
        // SD level; other rates leave quality unchanged.
        if ("1024".equals(camera.getCodeRate())) {
            cameraController.applyQuality(camera, 1, true);
        } else if ("640".equals(camera.getCodeRate())) {
            cameraController.applyQuality(camera, 2, true);
        }
    }

    @Override
    public void onPlayStarted() {
        // Lock types query all their status once playback starts.
        if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
            cameraController.queryAllStatus(camera.getCameraId());
        }
        // Music and expiry setup wait for a playing stream.
        initMusicControls();

        // When launched with intent_boolean, QT2, I9MAX and I10M types check bottom item 1 and
        // click iv_talk, which for these types opens CallActivity.
        if ((DeviceType.isQT2(camera.getDeviceType()) || DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType()))
                && getIntent().getBooleanExtra("intent_boolean", false)) {
            bottomBar.setChecked(1, true);
            viewFinder.getView(R.id.iv_talk).performClick();
        }
    }

    public void deleteCamera() {
        // Shows the loading dialog, then removes the stored password before asking the server to
        // drop the share.
        showLoadingDialog();

        new DevicePwdDao(this).delete(camera.getCameraId());

        // Success destroys this device's link, sets RESULT_OK and finishes; failure toasts the
        // message and stays.
        ApiClient.getInstance().shareDevice("delInvite", camera.getCameraId(), "", apiEntity -> {
            ApiClient.getInstance().handleResult(apiEntity, resultCode -> {
                DialogHelper.getInstance().dismissDialog();
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    LinkController.getInstance().destroyLink(camera.getCameraId());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.show(resultCode.getMessage());
                }
            });
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback stops whenever the activity is no longer visible.
        videoPlayer.stopPlayback();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // Settings return an updated camera, so the title and state are refreshed from it.
                camera = (CameraBean) data.getSerializableExtra("intent_bean");
                navBar.setTitle(camera.getCameraName());
                // Online lock types reconnect with getOnline false, so the link uses
                // getLinkWithCallback; offline ones show offline help and an offline status item.
                if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                    if ("1".equals(camera.getOnline())) {
                        getOnline = false;
                        requestDevicePassword();
                    } else {
                        videoPlayer.showErrorRetry(getString(R.string.camera_offline_help), false);
                        ctrlBar.setIcon(0, (R.drawable.cam_icon_online_n));
                        ctrlBar.setText(0, getString((R.string.offline)));
                    }
                } else {
                    // Other types show the open overlay when isOpen is 1 and hide it when it is 0;
                    // an empty value leaves it unchanged.
                    if (!StringChecks.isEmptyOrNullString(camera.getIsOpen()) && Integer.valueOf(camera.getIsOpen()) == 0) {
                        videoPlayer.setOpenLayoutVisible(false);
                    } else if (!StringChecks.isEmptyOrNullString(camera.getIsOpen()) && 1 == Integer.valueOf(camera.getIsOpen())) {
                        videoPlayer.setOpenLayoutVisible(true);
                    }
                }
            } else if (requestCode == 101) {
                // After the lock record, lock types reconnect or show offline the same way as
                // after settings.
                if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
                    if ("1".equals(camera.getOnline())) {
                        getOnline = false;
                        requestDevicePassword();
                    } else {
                        videoPlayer.showErrorRetry(getString(R.string.camera_offline_help), false);
                        ctrlBar.setIcon(0, (R.drawable.cam_icon_online_n));
                        ctrlBar.setText(0, getString((R.string.offline)));
                    }
                } else {
                    if (DeviceType.isQ1Pro(camera.getDeviceType()) && !StringChecks.isEmptyOrNullString(camera.getIsOpen()) && Integer.valueOf(camera.getIsOpen()) == 0) {
                        videoPlayer.setOpenLayoutVisible(false);
                    } else if (!StringChecks.isEmptyOrNullString(camera.getIsOpen()) && 1 == Integer.valueOf(camera.getIsOpen())) {
                        videoPlayer.setOpenLayoutVisible(true);
                    }
                }
            } else if (requestCode == 200) {
                //获取我们刚才选取图片的Uri。
                Uri uri = data.getData();
                // A picked image is opened in FullScreenActivity for request 300.
                LogUtils.log("uri:" + uri.toString());
                startActivityForResult(new Intent(this, FullScreenActivity.class).putExtra("intent_string", uri.toString()), 300);
            } else if (requestCode == 300) {
                // 重新打开图片选择器
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                // An OK result from request 300 reopens the picker for request 200, so picking
                // continues until one of them returns a result other than OK.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*");
                startActivityForResult(intent, 200);
            } else if (requestCode == 400) {
                // Returning from the feed plan reloads the feed state.
                cameraController.refreshPetFeed(camera.getCameraId());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeat taps are dropped for every button handled here.
        if (AndroidUtils.isFastClick()) {
            return;
        }
        // Quality buttons close the popup even when not playing; levels are 2 for SD, 1 for HD and
        // 0 for SHD.
        if (v.getId() == R.id.RB_VideoPlayer_SD) {
            qualityPopup.dismiss();
            if (ensurePlaying()) {
                cameraController.applyQuality(camera, 2, true);
            }
        } else if (v.getId() == R.id.RB_VideoPlayer_HD) {
            qualityPopup.dismiss();
            if (ensurePlaying()) {
                cameraController.applyQuality(camera, 1, true);
            }
        } else if (v.getId() == R.id.RB_VideoPlayer_SHD) {
            qualityPopup.dismiss();
            if (ensurePlaying()) {
                cameraController.applyQuality(camera, 0, true);
            }
        } else if (v.getId() == R.id.iv_talk) {
            // Talk checks device support, a network connection and a playing stream in that order.
            if (!DeviceType.hasTalk(camera.getDeviceType())) {
                ToastUtils.show(getString(R.string.device_type_tips));
                return;
            }

            if (!NetworkUtils.isConnected(this)) {
                ToastUtils.show(getString(R.string.network_error));
                return;
            }

            if (!videoPlayer.getIsPlaying()) {
                ToastUtils.show(getString(R.string.no_play));
                return;
            }
            // Here QT2 types also go to CallActivity; other types toggle talk in place.
            if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType()) || DeviceType.isQT2(camera.getDeviceType())) {
                Intent intent = new Intent(this, CallActivity.class);
                intent.putExtra("intent_device_Id", camera.getCameraId());
                intent.putExtra("DEVICE_TYPE", camera.getDeviceType().getDeviceTAG());
                intent.putExtra("intent_string", "CALL");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            } else {
                cameraController.toggleTalk();
            }
        } else if (v.getId() == R.id.iv_play_music_status) {
            // The play flag is flipped locally before the command is sent, and talk is ended
            // before music plays.
            if (MusicStatus) {
                MusicStatus = false;
                cameraController.stopMusic();
            } else {
                MusicStatus = true;
                cameraController.endTalk();
                cameraController.playMusic();
            }
        } else if (v.getId() == R.id.iv_music_list) {
            musicController.show();
        } else if (v.getId() == R.id.iv_play_music_last_one) {
            cameraController.prevMusic();
        } else if (v.getId() == R.id.iv_play_music_next_one) {
            cameraController.nextMusic();
        } else if (v.getId() == R.id.tv_preset_save) {
            // Rename mode is cleared at once, whether or not the name is valid.
            if (isUpdate) {
                isUpdate = false;
                String name = etInputName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(getString(R.string.edit_location_input));
                } else {
                    updatePreset(camera.getCameraId(), updateSlot, name);
                }
            } else {
                // Finds a free preset id for a new preset from the ids in use, leaving out the
                // last item.
                ArrayList<Map<String, Object>> items = adapter.getItems();
                // Empty or single-item lists use id 0.
                if (null == items || 1 >= items.size()) {
                    selectedSlot = selectType.get(0);
                } else if (items.size() <= 6) {
                    List<Integer> currentTypeList = new ArrayList<>();
                    // Example: items of ids 0 and 2 plus the add tile collect [0, 2], leaving [1,
                    // 3, 4, 5], so id 1 is chosen.
                    for (int i = 0; i < items.size() - 1; i++) {
                        Map<String, Object> map = items.get(i);
                        currentTypeList.add((Integer) map.get("preset_id"));
                    }
                    // If any id in use lies outside 0 to 5, nothing is removed and id 0 is chosen.
                    if (selectType.containsAll(currentTypeList)) {
                        selectType.removeAll(currentTypeList);
                    }
                    selectedSlot = selectType.get(0);
                } else {
                    selectedSlot = selectType.get(0);
                }
                // Refilled before the name check, so a refused save still starts from all six ids
                // next time.
                selectType.clear();
                selectType.addAll(Arrays.asList(0, 1, 2, 3, 4, 5));
                // An empty trimmed name only toasts; otherwise the preset is added with the last
                // snapshot URL as its cover.
                String name = etInputName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(getString(R.string.edit_location_input));
                } else {
                    addPreset(camera.getCameraId(), selectedSlot, name, localHead);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops playback and the speed monitor before the background thread quits.
        videoPlayer.stopPlayback();

        if (heartbeatTimer != null) {
            heartbeatTimer.stop();
        }
        // Only RA2 types unbind the camera service.
        if ("RA2".equals(camera.getTypeId())) {
            unbindCameraService();
        }
        BackgroundThread.quitBackground();

        //删除监听
        BaseContext.instance.removeNotifyListener(chStatusController);
    }

    @Override
    public void onFullScreenChanged(boolean fullscreen) {
        // Scene 0 resizes the plain player and its two parents; themed scenes resize the card and
        // its parents.
        this.fullScreen = fullscreen;
        if (sceneMode == 0) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) videoPlayer.getLayoutParams();
            // Full screen drops the 16:9 ratio and constrains the bottom to the parent with id 0;
            // leaving it restores the ratio and sets the bottom constraint to -1.
            params.dimensionRatio = fullscreen ? null : "16:9";
            params.bottomToBottom = fullscreen ? 0 : -1;
            ConstraintLayout.LayoutParams parent = (ConstraintLayout.LayoutParams) viewFinder.getView(R.id.vs_video_player).getLayoutParams();
            parent.dimensionRatio = fullscreen ? null : "16:9";
            parent.bottomToBottom = fullscreen ? 0 : -1;
            ConstraintLayout.LayoutParams parent1 = (ConstraintLayout.LayoutParams) viewFinder.getView(R.id.video_player_v).getLayoutParams();
            parent1.dimensionRatio = fullscreen ? null : "16:9";
            parent1.bottomToBottom = fullscreen ? 0 : -1;
        } else {
            ConstraintLayout.LayoutParams parent = (ConstraintLayout.LayoutParams) viewFinder.getView(R.id.vs_video_player_card).getLayoutParams();
            parent.dimensionRatio = fullscreen ? null : "16:9";
            parent.bottomToBottom = fullscreen ? 0 : -1;
            CardView cardView = (CardView) viewFinder.getView(R.id.card_view);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewFinder.getView(R.id.card_view).getLayoutParams();
            params.dimensionRatio = fullscreen ? null : "16:9";
            params.bottomToBottom = fullscreen ? 0 : -1;
            // Out of full screen the card keeps 12dp side margins and 12dp corners; in full screen
            // both are 0.
            params.setMarginEnd(fullscreen ? 0 : ScreenUtils.dp2px(this, 12.0f));
            params.setMarginStart(fullscreen ? 0 : ScreenUtils.dp2px(this, 12.0f));
            cardView.setRadius(fullscreen ? 0.0f : ScreenUtils.dp2px(this, 12.0f));
            cardView.setLayoutParams(params);
            ConstraintLayout.LayoutParams parent1 = (ConstraintLayout.LayoutParams) viewFinder.getView(R.id.video_player_v).getLayoutParams();
            parent1.dimensionRatio = fullscreen ? null : "16:9";
            parent1.bottomToBottom = fullscreen ? 0 : -1;
        }
        // Bars and titles hide in full screen.
        viewFinder.setVisible(R.id.CommonNavBar, !fullscreen);
        viewFinder.setVisible(R.id.device_info_nv_ctrl_bar, !fullscreen);
        // Resyncs the recording check state to the player, on bottom item 1 for lock types and
        // ctrlBar item 1 for others.
        if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
            bottomBar.setChecked(1, videoPlayer.isRecording());
        } else {
            ctrlBar.setChecked(1, videoPlayer.isRecording());
        }
        viewFinder.setVisible(R.id.title_bar, !fullscreen);
        viewFinder.setVisible(R.id.ll_bottom_bar, !fullscreen);

        // Shared CH1MP devices keep the bottom bar hidden even after leaving full screen.
        if ("1".equals(camera.getShare()) && DeviceType.isCH1MPSeries(camera.getDeviceType()) && !fullscreen) {
            viewFinder.setVisible(R.id.ll_bottom_bar, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back event, not held repeats.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Launched with intent_boolean, back stops the background thread and finishes without
            // setting a result; in full screen it calls togglePlay instead of leaving; otherwise
            // it leaves through finishWithResult.
            if (getIntent().getBooleanExtra("intent_boolean", false)) {
                BackgroundThread.quitBackground();

                finish();
            } else if (videoPlayer.isFullScreen()) {
                videoPlayer.togglePlay();
            } else {
                finishWithResult();
            }
            // Returns true so the system does not also finish the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Stops playback before setting paused, so link results arriving later are ignored.
        super.onPause();
        videoPlayer.stopPlayback();
        paused = true;

        // Ends talk, stops polling and the speed monitor, and dismisses any open dialog.
        cameraController.endTalk();
        cameraController.stopPoll();
        if (heartbeatTimer != null) {
            heartbeatTimer.stop();
        }
        DialogHelper.getInstance().dismissDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume allows one more password retry in onFailure and another online report.
        errorHandled = false;
        cameraController.onlineReported = false;
        // The player reports password checks back to onCheckFinished.
        videoPlayer.setCheckDevicePwdListener(this);
        LogUtils.log("设备：" + camera.getTypeId() + "    " + camera.getCameraState());
        // Lock types are woken and queried for online status through the presenter; other types
        // read the stored password, which reconnects through uiHandler.
        if (DeviceType.isI9MAX(camera.getDeviceType()) || DeviceType.isI10MSeries(camera.getDeviceType())) {
            cameraController.wakeDevice(camera.getCameraId());
            cameraController.queryOnlineStatus(camera.getCameraId());
        } else {
            requestDevicePassword();
        }
    }

    @Override
    public void onPlaybackInfo(PlaybackInfo playbackInfo) {

    }

    @Override
    public void onCheckFinished() {
        // Does nothing while the activity is finishing.
        if (isFinishing() == false) {
            // Database writes run on BackgroundThread instead of the UI thread.
            BackgroundThread.postTask(new Runnable() {
                @Override
                public void run() {
                    // An existing record gets the current password, writing "0" to the isFirst
                    // column for shared devices or the isChangePwd column for owned ones.
                    if (devicePwdDao.exists(camera.getCameraId())) {
                        LogUtils.log("更新密码；；；" + devicePwdDao.updatePwd(camera.getCameraId(), devicePwd, "1".equals(camera.getShare()) ? devicePwdDao.isFirstColumn : devicePwdDao.isChangePwdColumn, "1".equals(camera.getShare()) ? "0" : "0"));
                    } else {
                        // A new record is saved with the station id for RA2 types and an empty
                        // station otherwise, and a flag of 0.
                        devicePwdDao.save("RA2".equals(camera.getTypeId()) ? camera.getStationId() : "", camera.getCameraId(), devicePwd, 0);
                    }
                }
            });
        }
    }
}
