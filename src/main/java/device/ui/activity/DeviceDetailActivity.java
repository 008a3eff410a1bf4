/*
 * Drives the detail screen for one camera: live video, mute, video rate, snapshot, recording,
 * push-to-talk intercom, a pan/tilt panel for one device type, and sharing or deleting the device.
 * initView reads the share extras, builds the intercom task and sizes the player, and initData
 * asks the presenter to load the device. The presenter answers through onDeviceLoaded, which
 * stores deviceInfo and cameraEntity, decides whether the device is offline and calls playCamera.
 * IPC devices play a stream URL directly; other devices connect through DeviceManager2, and
 * onSuccess turns the link into P2P playback. The offline, talking and paused flags gate most
 * actions, and anything that reads cameraEntity or deviceInfo needs onDeviceLoaded to have run
 * first.
 */
package device.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.bean.NetEntity;
import com.welnetra.common.util.NetworkUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.galsania.avlib.model.Connection;
import com.galsania.avlib.callback.Callback;
import com.galsania.avlib.audio.IntercomTask;
import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.widget.media.bean.ConnectParams;
import com.welnetra.common.widget.media.bean.ConnectParams;
import com.galsania.avlib.listener.VideoPlayListener;

import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraBean;
import commonbase.bean.ShareInfo;
import com.welnetra.common.util.DialogHelper.ButtonType;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;
import com.welnetra.common.widget.media.bean.ConnectParams;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;
import commonbase.widget.avlib.player.RateCallback;
import android.content.pm.ActivityInfo;
import com.welnetra.common.widget.media.bean.AlarmDeviceItem;
import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.galsania.avlib.widget.VideoDefinition;

import device.R;
import com.welnetra.common.broadcast.NetWorkStateReceiver;
import device.callback.DeviceCallback;
import com.welnetra.common.bean.DeviceType;
import device.manager.DeviceManager2;
import device.manager.DevicePresenter;
import device.ui.widget.CpControlListener;
import device.ui.widget.DeviceDetailCpControlView;
import device.ui.widget.Calendar.CalendarDay;

import java.util.ArrayList;

/**
 * Takes connection results through Callback<Connection>, player events through
 * VideoPlayerListener, and presenter results through DeviceCallback. All three feed the same
 * shared state fields.
 */
public class DeviceDetailActivity extends BaseActivity implements Callback<Connection>, VideoPlayerListener, DeviceCallback {
    VideoPlayer videoPlayer;
    CommonNavBar navBar;
    /**
     * Holds the inflated pan/tilt stub. It is set only in initData for non-shared RIS devices and
     * stays null otherwise.
     */
    View cpControlLayout;

    /**
     * Overwritten in initView from whether the IS_SHARE extra is non-empty, before any other code
     * reads it.
     */
    private boolean isSharedDevice = true;
    /**
     * Fixed in initView from DeviceManager2's current device type. It picks RTMP or P2P for the
     * intercom, and stream playback or a P2P connect for video.
     */
    private boolean isIpc;
    /**
     * Flipped by each tv_rate_change click, then cleared when a switchRate reply arrives and set
     * again only if that reply reports success.
     */
    private boolean rateSwitched;   // 视频质量按钮状态
    /**
     * True while the talk button is held down. onClick and the nav bar ignore every tap while it
     * is set, and onDestroy stops an intercom still running.
     */
    private boolean talking;

    /**
     * Set when non-IPC playback fails and cleared by the retry button. While set, repeated offline
     * statuses skip onPlayerStop.
     */
    private boolean playError;
    /**
     * True between onPause and onResume. Network broadcasts in onNetEntity are ignored while it is
     * set.
     */
    private boolean paused;
    /**
     * Runs the shared intercomTask. A new thread is created on every startIntercom call, and the
     * previous one is interrupted first.
     */
    private Thread intercomThread;
    private IntercomTask intercomTask;
    /**
     * Time of the last accepted press. A new press within 500 ms of it is ignored.
     */
    private long lastTalkTime;
    /**
     * Captured on press so the release can mute the P2P player again.
     */
    private boolean wasMuted;       //是否静音，用于判断按说话键切换是否需要再次启动静音


    private String deviceId;
    private CheckBox recordCheckBox;
    private DeviceType deviceType;
    /**
     * Null until onDeviceLoaded runs. The talk button, playCamera, onMuteStatusChanged and
     * onSuccess all read it without a null check.
     */
    ShareInfo deviceInfo;
    /**
     * Supplies the camera id for every DeviceManager2.connect call and for filtering connection
     * results.
     */
    private CameraBean cameraEntity;
    /**
     * Reused for each screen this activity starts.
     */
    private Intent intent;
    /**
     * Starts true so the first offline status shows a toast. After that notice it is turned off,
     * and onResume sets it back to true only when the device is online.
     */
    private boolean offlineNotified = true;
    /**
     * Starts true, so actions guarded by checkOffline are refused until a load or status update
     * reports the device online.
     */
    private boolean offline = true;

    /**
     * Raw IS_SHARE extra. It is passed to loadSharedDevice, and the invitation button acts only
     * when it is empty.
     */
    private String shareValue;
    private String shareName;
    private String deviceName;
    /**
     * Read from the intent and passed unchanged to the settings screen.
     */
    private String jpushStatus;
    private DeviceDetailCpControlView cpControlView;
    /**
     * Copied from deviceInfo on load. A value equal to the IPC tag blocks the cloud and TF
     * entries.
     */
    private String macType;
    /**
     * A value of "1" opens WechatShareListActivity; any other value opens WechatShareActivity.
     */
    private String invitedFlag;

    /**
     * Filled by the presenter. The cloud storage screen opens only once both calendars are
     * non-null.
     */
    private ArrayList<CalendarDay> recordCalendar;
    private ArrayList<CalendarDay> warnCalendar;
    /**
     * True until the first play start of a non-shared, non-IPC device, which runs
     * toggleRecord(true) once and then flips this flag off.
     */
    private boolean autoPlayPending = true;
    private DevicePresenter presenter;
    /**
     * Lets a back press close the pan/tilt panel before anything else.
     */
    boolean cpControlShown;

    /**
     * Portrait player height at a 16:9 ratio. For example, a screen width of 1080 gives 1080*9/16
     * = 607 with integer division. onConfigurationChanged restores this height after landscape.
     */
    private int videoHeight;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail;
    }

    @Override
    protected void initView() {
        // The share flag must be set before initNavBar, because the nav bar style depends on it.
        shareValue = getIntent().getStringExtra("IS_SHARE");
        isSharedDevice = !TextUtils.isEmpty(shareValue);
        shareName = getIntent().getStringExtra("SHARE_NAME");
        invitedFlag = getIntent().getStringExtra("ISINVITED");
        initNavBar();

        isIpc = DeviceManager2.getInstance().getDeviceType() == DeviceType.IPC;
        // Created before initTalkButton, which attaches its error listener. IPC devices use RTMP
        // and all others use P2P.
        intercomTask = new IntercomTask(this, IntercomTask.AudioSamplingFrequencyType.Intercom_16, isIpc ? MediaControl.AgreementType.RTMP : MediaControl.AgreementType.P2P);

        viewHolder.setOnClickListener(R.id.VideoPlayer_FullScream, this);
        videoPlayer = (VideoPlayer) viewHolder.getView(R.id.DeviceDetail_VideoPlayer);
        // The presenter is given this activity, which implements DeviceCallback, so load results
        // come back through onDeviceLoaded and the calendar setters.
        presenter = new DevicePresenter(this);
        presenter.attach(this);
        recordCheckBox = (CheckBox) viewHolder.getView(R.id.iv_camera_file);
        // The clarity control stays hidden in portrait. Only onConfigurationChanged shows it, in
        // landscape.
        videoPlayer.getViewHolder().setVisible(R.id.VideoPlayer_Clarity, false);
        videoHeight = ScreenUtils.getScreenWidth(this) * 9 / 16;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
        videoPlayer.setLayoutParams(layoutParams);


        // 分享设备和自己设备布局不一样
        if (isSharedDevice) {
            viewHolder.setVisible(R.id.controlView_View, false);
            viewHolder.setVisible(R.id.sharecontrolView, true);
            viewHolder.setVisible(R.id.cloud_Tf_View, false);
            viewHolder.setVisible(R.id.btn_camera_talk, false);
            viewHolder.setVisible(R.id.DeviceDetail_TalkTips, false);

        } else {
            initTalkButton();
        }
        // Click listeners are registered in both modes, even on views hidden for shared devices.
        viewHolder.setOnClickListener(R.id.iv_switch_voice, this);
        viewHolder.setOnClickListener(R.id.tv_rate_change, this);
        viewHolder.setOnClickListener(R.id.btn_camera_talk, this);
        viewHolder.setOnClickListener(R.id.iv_switch_capture, this);
        viewHolder.setOnClickListener(R.id.iv_camera_file, this);
        viewHolder.setOnClickListener(R.id.selector_camera_share, this);
        viewHolder.setOnClickListener(R.id.selector_camera_invitation, this);

    }

    @Override
    protected void initData() {
        deviceId = getIntent().getStringExtra("intent_string");

        // Only non-shared RIS devices get the pan/tilt panel and its IvR1S entry button.
        if (!isSharedDevice && DeviceManager2.getInstance().getDeviceType() == DeviceType.RIS) {
            // 云台设备，加载云台控制布局
            viewHolder.setVisible(R.id.IvR1S, true);
            // A ViewStub can be inflated only once, so the panel is built here a single time and
            // kept hidden until IvR1S is clicked.
            cpControlLayout = ((ViewStub) viewHolder.getView(R.id.DeviceDetail_CPControl)).inflate();
            cpControlLayout.setVisibility(View.GONE);
            cpControlView = (DeviceDetailCpControlView) cpControlLayout.findViewById(R.id.controlView);
            cpControlView.setDeviceId(deviceId);
            // The tip stays visible until a click on it stores NOT_FIRST_CLOUD_TIPS as true.
            viewHolder.setVisible(R.id.cloudTips, !BaseContext.preferences.getBoolean("NOT_FIRST_CLOUD_TIPS"));
            videoPlayer.showDefaultImage();
            // A direction flag enables the matching control button, toggling play resets the
            // buttons to 0, and a click inside the panel hides it.
            cpControlView.setOnCustomClickLinsener(new CpControlListener() {
                @Override
                public void setResControlDirection(int flag) {
                    cpControlView.setCtrlBtnEnable(flag);
                }

                @Override
                public void onPlayToggle() {
                    cpControlView.setCtrlBtnEnable(0);
                }

                @Override
                public void onCpControlClick(View v) {
                    hideCpControl();
                }

            });

        }


        jpushStatus = getIntent().getStringExtra("jpush_status");
        // Without a device id nothing is loaded and the screen closes right away.
        if (PhoneUtils.isEmpty(deviceId)) {
            showToast(getString(R.string.Parameters_of_the_abnormal));
            finish();
        } else {
            if (isSharedDevice) {
                // Shared devices are looked up by share value and id. Own devices are loaded and
                // then refreshed.
                presenter.loadSharedDevice(shareValue, deviceId, false);
            } else {
                presenter.loadDevice(deviceId);
                presenter.refreshDevice();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume. The result is not used here, and the talk paths check the
        // permission again.
        checkPermissions(4371, Manifest.permission.RECORD_AUDIO);

        LogUtils.log("onResume");
        paused = false;
        // A logged-out user is sent out before any playback restarts.
        if (!AccountManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }
        // 先判断离线在播放
        if(offline)
            return ;
        offlineNotified = true;
        // Nothing restarts until a load has set cameraEntity. The screen is forced back to
        // portrait, then IPC playback is toggled while P2P devices reconnect through playCamera.
        if (cameraEntity != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.updateControls(true, false);
            if(isIpc){
                videoPlayer.togglePlay();
            }else {
                playCamera(cameraEntity, false);
            }
            presenter.resumeLoading();
        }

    }

    @Override
    protected void onPause() {
        // Pairs with onResume: pausePlayback stops both the presenter's loading and the player,
        // and onResume restarts them.
        super.onPause();
        paused = true;
        pausePlayback();
    }

    /**
     * Also called when a network failure broadcast arrives.
     */
    public void pausePlayback() {
        presenter.pauseLoading();
        videoPlayer.stopPlayback();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops an intercom left running if the screen is destroyed while the talk button is held,
        // then releases the presenter.
        if (talking) {
            talking = false;
            stopIntercom();
        }
        presenter.release(true);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // While the talk button is held, every click here is dropped.
        if (talking) return;
        if (id == R.id.iv_switch_voice) {
            // Needs the device online, loaded and playing. The presenter gets the current status,
            // and the new one comes back through onMuteStatusChanged.
            if (checkOffline() || deviceInfo == null || !videoPlayer.getIsPlaying()) return;
            presenter.toggleMute(deviceInfo.getMutestatus());

        } else if (id == R.id.tv_rate_change) {
            if (checkOffline() || !videoPlayer.getIsPlaying()) return;
            // Changing the rate is refused while a recording is in progress.
            if (recordCheckBox.isChecked()) {
                ToastUtils.show(getString(R.string.VideoPlayer_VideoIsRecoding));
                return;
            }
            // Both branches click the player's hidden clarity view; only the value of rateSwitched
            // differs.
            if (!rateSwitched) {
                videoPlayer.getViewHolder().getView(R.id.VideoPlayer_Clarity).performClick();
                rateSwitched = true;
            } else {
                videoPlayer.getViewHolder().getView(R.id.VideoPlayer_Clarity).performClick();
                rateSwitched = false;
            }

        } else if (id == R.id.iv_switch_capture) {
            // 截图
            if (checkOffline()) return;
            // Passing false always takes the snapshot branch of toggleRecord, which also checks
            // the network and that video is playing.
            toggleRecord(false);
        } else if (id == R.id.iv_camera_file) {
            //录像
            toggleRecording();

        } else if (id == R.id.selector_camera_share) {
            if (checkOffline() || !videoPlayer.getIsPlaying()) return;
            // Sharing goes ahead only after checkLogin passes.
            if (AccountManager.getInstance().checkLogin(this))
                    presenter.shareDevice(deviceInfo);
        } else if (id == R.id.VideoPlayer_FullScream) {
            if (checkOffline()) {
                ToastUtils.show(getString(R.string.DeviceDetailActivity_text_01));
                return;
            }
            if (!videoPlayer.getIsPlaying()) return;
            // The orientation change triggers onConfigurationChanged, which lays the player out
            // full screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            videoPlayer.setTalk(false);
        } else if (id == R.id.cloudTv) {
            // IPC devices have no cloud or TF storage entry, so both branches stop with a toast.
            if (DeviceType.IPC.getDeviceTAG().equals(macType)) {
                showToast(getString(R.string.Numbered_Mode));
                return;
            }
            // The cloud storage screen opens only when the callback value is 1 and both calendars
            // have arrived; in any other case nothing happens.
            presenter.checkCloudStatus((booshit) -> {
                if (booshit == 1) {
                    if (warnCalendar == null || recordCalendar == null) {
                        return;
                    }
                    intent = new Intent(this, DeviceCloudStorage.class);
                    intent.putExtra("intent_string", deviceId);
                    intent.putExtra("recordCalendar", recordCalendar);
                    intent.putExtra("warnCalendar", warnCalendar);
                    startActivity(intent);
                }
            });

        } else if (id == R.id.TfTv) {
            if (DeviceType.IPC.getDeviceTAG().equals(macType)) {
                showToast(getString(R.string.Numbered_Mode));
                return;
            }
            if(checkOffline()) return;
            intent = new Intent(this, DeviceFileActivity.class);
            intent.putExtra("intent_string", deviceId);
            startActivity(intent);
        } else if (id == R.id.IvR1S) {
            // 云台控制
            if (checkOffline()) return;
            // The pan/tilt panel opens only while video is playing.
            if (!videoPlayer.getIsPlaying()) {
                showToast("视频未播放，无法完成云台控制操作");
                return;
            }
            if (cpControlView != null) {
                cpControlView.setIsPlaying(true);
            }
            // The panel slides in and becomes visible, and the title changes. cpControlShown makes
            // the next back press close the panel.
            cpControlLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in));
            cpControlLayout.setVisibility(View.VISIBLE);
            navBar.setTitle(getString(R.string.DeviceDetailActivity_toast_16));
            cpControlShown = true;
        } else if (id == R.id.cloudTips) {
            // 第一次进入云台界面显示的提示动画
            BaseContext.preferences.putBoolean("NOT_FIRST_CLOUD_TIPS", true);
            viewHolder.setVisible(R.id.cloudTips, false);
        } else if (id == R.id.selector_camera_invitation) {
            // The invitation button works only for own devices, where shareValue is empty.
            if(TextUtils.isEmpty(shareValue))
                startActivity(new Intent(this,"1".equals(invitedFlag)?WechatShareListActivity.class:WechatShareActivity.class).putExtra("intent_string", deviceId));
        }
    }


    @Override
    public void onVideoPlayerClick(View view) {
        // The screenshot thumbnail opens the system picker for images through ACTION_GET_CONTENT.
        if (view.getId() == R.id.screenshotIv) {

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivity(intent);

        } else if (view.getId() == R.id.VideoPlayer_Error_Retry) {
            // Cleared before the retry so later offline statuses can stop the player again.
            playError = false;
            retryPlay();
        }

    }

    private void retryPlay() {
        videoPlayer.setOpenLayoutVisible(false);
        videoPlayer.onPlayerStop();
        // Needs cameraEntity to be loaded; the result arrives in onSuccess or onFailure.
        DeviceManager2.getInstance().connect(cameraEntity.getCameraId(), this);
    }

    public void sendCommand(String command) {
        // Needs cameraEntity, so this works only after onDeviceLoaded.
        presenter.sendCommand(command, cameraEntity.getCameraId());
    }

    public void onRateSelected(VideoDefinition videoSource, RateCallback callback) {
        this.switchRate(videoSource, callback);
    }

    public void onMuteToggle() {
        // Does nothing until the device info has loaded.
        if (deviceInfo == null) return;
        presenter.toggleMute(deviceInfo.getMutestatus());
    }

    public void setIntercom(boolean open) {
        // Without the record-audio permission the intercom is neither started nor stopped.
        if (!checkPermissions(4371, Manifest.permission.RECORD_AUDIO))
            return;
        if (open) {
            startIntercom();
        } else {
            stopIntercom();
        }
    }

    public void onPlayError(String errorCode, boolean isFatal) {
        showToast(errorCode);
        // Any play error also unchecks the record box so its state matches the stopped stream.
        recordCheckBox.setChecked(false);
    }

    public void onRecordStarted() {
        recordCheckBox.setChecked(true);
    }

    /**
     * IPC devices react only to code 0 and pick one toast in order: no network, then offline
     * (shown only while offlineNotified is set), then load failure. Non-IPC devices treat any code
     * as an error and show the retry overlay. In both cases the pan/tilt panel is told playback
     * stopped.
     */
    @Override
    public void onPlayError(int code) {
        // 视频加载失败
        if (isFinishing()) return;
        if (isIpc) {
            if (code == 0) {
                videoPlayer.stopPlayback();
                if (!NetworkUtils.isNetworkConnected(this)) {
                    showToast("网络连接错误");
                } else if (offline) {
                    if (offlineNotified) {
                        showToast("设备已经离线");
                    }
                } else {
                    showToast("视频加载失败");
                }
            }
        } else {
            playError = true;
            videoPlayer.stopPlayback();
            videoPlayer.showErrorRetry(getString(R.string.play_tips_2), true);
        }
        if (cpControlView != null)
            cpControlView.setIsPlaying(false);
    }

    @Override
    public void onPlayStarted() {
        if (isFinishing()) {
            return;
        }
        if (cpControlView != null)
            cpControlView.setIsPlaying(true);
        if(!isIpc && autoPlayPending && !isSharedDevice){
            toggleRecord(true);
            autoPlayPending = !autoPlayPending;
        }
    }

    @Override
    public void onControlSelected(int controlState) {
        if (cpControlView != null) {
            cpControlView.setIsPlaying(videoPlayer.getIsPlaying());
            cpControlView.sendControl(controlState, 0);
            cpControlView.setCtrlBtnEnable(controlState);
        }
    }

    public void resetCtrlButtons() {
        if (cpControlView != null) {
            // Zero clears the highlight on every control button.
            cpControlView.setCtrlBtnEnable(0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are handled in order: the panel first, then full screen back to portrait,
        // and only then the screen closes. The flag is cleared at once rather than at the end of
        // the animation, so the next press moves on to the later checks.
        if (cpControlShown) {
            hideCpControl();
            cpControlShown = false;
            return;
        }

        if(videoPlayer.isFullScreen()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        finish();
    }


    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);

        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE: the nav bar and bottom area are
        // hidden, the player fills the screen, and clarity is shown. Orientation 1 is portrait,
        // which restores the layout.
        if (getResources().getConfiguration().orientation == 2) {
            navBar.setVisibility(View.GONE);
            viewHolder.setVisible(R.id.DeviceDetail_Bottom, false);
            videoPlayer.getLayoutParams().width = ScreenUtils.getScreenWidth(this);
            videoPlayer.getLayoutParams().height = ScreenUtils.getScreenHeight(this);
            videoPlayer.getViewHolder().setVisible(R.id.VideoPlayer_Clarity, true);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (getResources().getConfiguration().orientation == 1) {
            navBar.setVisibility(View.VISIBLE);
            viewHolder.setVisible(R.id.DeviceDetail_Bottom, true);
            // Resets to the saved 16:9 height instead of measuring again.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
            videoPlayer.setLayoutParams(layoutParams);
            videoPlayer.getViewHolder().setVisible(R.id.VideoPlayer_Clarity, false);
            // Only FLAG_FULLSCREEN is in the mask, so this clears full screen;
            // FORCE_NOT_FULLSCREEN lies outside the mask and is not set.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
    }

    private void initNavBar() {
        navBar = (CommonNavBar) viewHolder.getView(R.id.DeviceDetail_Navbar);
        // Shared devices show a red-tinted delete text on the right. Own devices show a settings
        // icon there instead.
        if (isSharedDevice) {
            navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, "删除设备", getString(R.string.DeviceDetailActivity_text_camera));
            TextView tv = (TextView) navBar.getViewHolder().getView(R.id.NavBar_RightText);
            tv.setTextColor(getResources().getColor(R.color.color_01));
        } else {
            navBar.setRightIconAndTitle(R.drawable.select_device_detail_setting, getString(R.string.DeviceDetailActivity_text_camera));
        }
        navBar.setOnNavBarClick(navBarAction -> {
            // Nav bar taps are dropped while talking. The settings screen opens only after
            // deviceInfo has loaded, and request code 200 is matched in onActivityResult.
            if (talking) return;
            if (navBarAction == NavBarPosition.RIGHT_FIRST) {
                if(deviceInfo == null) return ;
                intent = new Intent(this, DeviceSettingActivity.class);
                intent.putExtra("DEVICE_TYPE", deviceType);
                intent.putExtra("DEVICE_UUID", deviceId);
                intent.putExtra("isOffLine", offline);
                intent.putExtra("DEVICE_NAME", deviceName);
                intent.putExtra("jpush_status", jpushStatus);
                intent.putExtra("DEVICE_CAMERA_STATE", deviceInfo.getFlip());
                startActivityForResult(intent, 200);
            } else if (navBarAction == NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (navBarAction == NavBarPosition.RIGHT_TEXT) {
                // 分享设备，删除设备或取消分享设备
                deleteDevice(deviceId);
            }
        });


    }

    /**
     * Reads deviceInfo and cameraEntity, so it must not run before onDeviceLoaded. On the IPC path
     * an empty stream URL closes the screen.
     */
    private void playCamera(CameraBean cameraEntity, boolean playFromBroadcast) {
        if (isIpc) {
            if (TextUtils.isEmpty(deviceInfo.getUrl())) {
                showToast("播放信息走丢");
                finish();
                return;
            }
            // Shared devices pass false and own devices pass true as the second argument; the
            // stream is the same.
            if (isSharedDevice) {
                videoPlayer.playStream(ipcStream(), false);
            } else {
                videoPlayer.playStream(ipcStream(), true);
            }
        } else {
            // The P2P path resets the player, binds the camera, and then connects only when all
            // three network checks pass. If any check fails, no connection is made until a
            // NetWorkStateSucc broadcast calls this method again.
            videoPlayer.setOpenLayoutVisible(false);
            videoPlayer.onPlayerStop();

            videoPlayer.showControls(false);
            videoPlayer.setCamera(cameraEntity);
            if (!NetWorkStateReceiver.isHandling && !NetWorkStateReceiver.isDisconnected && NetworkUtils.isNetworkConnected(this)) {
                if (playFromBroadcast) {
                    // 由网络广播触发时延迟200ms再连接
                    new Handler().postDelayed(() -> DeviceManager2.getInstance().connect(cameraEntity.getCameraId(), this), 200);
                } else {
                    DeviceManager2.getInstance().connect(cameraEntity.getCameraId(), this);
                }
            }
        }
    }

    private void setVideoInfo(CameraBean info) {
        videoPlayer.setCamera(info);
    }

    // 设备上下线、失效的动态监听
    @Override
    public void onDeviceStatusChanged(String status) {
        if (cpControlView != null)
            cpControlView.setIsPlaying(videoPlayer.getIsPlaying());

        switch (status) {
            case "0":
                // 离线
                if (offlineNotified) {
                    if(isIpc) {
                        showToast(getString(R.string.DeviceDetailActivity_text_02));
                        videoPlayer.stopPlayback();
                    }
                    offlineNotified = !offlineNotified;
                } else{
                    if(!isIpc && !playError)
                        videoPlayer.onPlayerStop();
                }
                DeviceManager2.getInstance().setLiveOn(false);
                offline = true;
                viewHolder.setImageResource(R.id.iv_device_state, R.drawable.mydevice_offline_icon);
                if (cpControlView != null)
                    cpControlView.setIsOffLine(offline);
                break;
            case "1":
            case "2":
                DeviceManager2.getInstance().setLiveOn(false);
                offline = false;
                viewHolder.setImageResource(R.id.iv_device_state, R.drawable.mydevice_online_icon);
                if (cpControlView != null)
                    cpControlView.setIsOffLine(offline);
                break;
            case "3":
                DeviceManager2.getInstance().setLiveOn(true);
                offline = false;
                viewHolder.setImageResource(R.id.iv_device_state, R.drawable.equipment_mark_live);
                if (cpControlView != null)
                    cpControlView.setIsOffLine(offline);
                break;
            case "取消":
                videoPlayer.stopPlayback();
                presenter.pauseLoading();
                break;
            default:
                break;
        }
    }

    /**
     * IPC devices, and any code 0, stop playback. Other codes reconnect the P2P link after 200 ms.
     */
    public void onReconnect(int code) {
        if (isIpc) {
            videoPlayer.stopPlayback();
        } else if (code == 0) {
            videoPlayer.stopPlayback();
        } else {
            new Handler().postDelayed(() -> DeviceManager2.getInstance().connect(cameraEntity.getCameraId(), this), 200);
        }
    }

    @Override
    public void onDeviceLoaded(ShareInfo deviceInfo, CameraBean entity) {
        this.deviceInfo = deviceInfo;
        this.cameraEntity = entity;

        if (isSharedDevice) {
            navBar.setTitle(shareName);
        } else {
            navBar.setTitle(deviceInfo == null || PhoneUtils.isEmpty(deviceInfo.getMac_name()) || "null".equals(deviceInfo.getMac_name()) ? getString(R.string.DeviceDetailActivity_text_camera) : deviceInfo.getMac_name());
            if (deviceInfo != null)
                deviceInfo.setMutestatus("1");
        }
        if (deviceInfo != null) {

            deviceName = deviceInfo.getMac_name();
            viewHolder.setText(R.id.tv_rate_change, deviceInfo.getCoderate());
            // The last DeviceType whose tag matches wins; when none matches, deviceType keeps its
            // previous value.
            for (DeviceType deviceConfig : DeviceType.values()) {
                if (deviceConfig.getDeviceTAG().equals(deviceInfo.getMac_type())) {
                    deviceType = deviceConfig;
                }
            }
            // An empty status passes the outer check but fails the inner one, so offline keeps its
            // previous value and nothing plays. Status "0" marks the device offline, and any other
            // status starts playback.
            if (PhoneUtils.isEmpty(deviceInfo.getStatus()) || "0".equals(deviceInfo.getStatus())) {
                if (!PhoneUtils.isEmpty(deviceInfo.getStatus())) {
                    offline = true;
                    // Recording is blocked while the device is offline.
                    recordCheckBox.setClickable(false);
                    showToast(getString(R.string.DeviceDetailActivity_text_02));
                    if(!isIpc){
                        videoPlayer.showErrorRetry(getString(R.string.DeviceDetailActivity_text_02), false);
                        videoPlayer.stopPlayback();
                    }
                    else {
                        setVideoInfo(cameraEntity);
                        videoPlayer.stopPlayback();
                    }
                }
            } else {
                offline = false;
                if (cpControlView != null)
                    cpControlView.setIsPlaying(videoPlayer.getIsPlaying());
                playCamera(cameraEntity, false);
            }
            // Registered on every load, after any playCamera call above.
            videoPlayer.setVideoPlayerListener(this);

            macType = deviceInfo.getMac_type();

            if (PhoneUtils.isEmpty(deviceInfo.getMac_type())) {
            }else {
                // Talk tips are shown for IPC or shared devices. IPC devices also get a disabled
                // talk button with the no-intercom icon.
                viewHolder.setVisible(R.id.DeviceDetail_TalkTips, DeviceType.IPC.getDeviceTAG().equals(deviceInfo.getMac_type()) || isSharedDevice);
                if (DeviceType.IPC.getDeviceTAG().equals(deviceInfo.getMac_type())) {
                    viewHolder.setCompoundDrawableRes(R.id.btn_camera_talk, 0, R.drawable.equipment_icon_intercom_no, 0, 0);
                    viewHolder.setEnabled(R.id.btn_camera_talk, false);
                }
            }
            if (!TextUtils.isEmpty(deviceInfo.getMutestatus()))
                viewHolder.setImageResource(R.id.iv_switch_voice, "0".equals(deviceInfo.getMutestatus()) ? R.drawable.equipment_icon_voice_n : R.drawable.equipment_icon_voice_s);
        }

    }

    /**
     * With true and video playing, it only runs the screenshot animation. Every other case falls
     * to a real snapshot, which needs network, the device online and video playing; for example,
     * true while not playing reaches the snapshot checks. The snapshot is named with the current
     * time in milliseconds.
     */
    private void toggleRecord(boolean isscreenShot) {
        if (isscreenShot && videoPlayer.getIsPlaying()) {
            videoPlayer.animateScreenshot(false);
        } else {
            // 截图
            if (!NetworkUtils.isNetworkConnected(this) || offline) {
                showToast(getString(R.string.DeviceDetailActivity_toast_01));
                return;
            }
            if(!videoPlayer.getIsPlaying()){
                showToast(getString(R.string.DeviceDetailActivity_toast_02));
                return;
            }
            videoPlayer.captureSnapshot(null, String.valueOf(System.currentTimeMillis()), true);
        }
    }

    private void toggleRecording() {
        // The box has already toggled. If it is now checked while the device is offline or there
        // is no network, it is unchecked again with a toast. If it is unchecked, the call moves on
        // to the playing check.
        if (recordCheckBox.isChecked() && (!NetworkUtils.isNetworkConnected(this) || offline)) {
            recordCheckBox.setChecked(false);
            showToast(getString(R.string.DeviceDetailActivity_toast_11));
            return;
        }
        if (!videoPlayer.getIsPlaying()) {
            ToastUtils.show(getString(R.string.VideoPlayer_VideoNotStart));
            recordCheckBox.setChecked(false);
            return;
        }

        // The new checked state decides whether recording starts or stops.
        if (recordCheckBox.isChecked()) videoPlayer.startRecording(); else videoPlayer.stopStartedRecording();
    }

    private void switchRate(VideoDefinition videoSource, RateCallback callback) {
        // Sends video_quality set to the chosen rate with the setVideoRate command. rateSwitched
        // is cleared on every reply, before the isFinishing check.
        ApiClient.getInstance().uploadDeviceData("setVideoRate", deviceId, com.welnetra.common.api.CommandBuilder.setSimpleField("video_quality", videoSource.getRate()), new NetCallback[]{val1 -> ApiClient.getInstance().handleResult(val1, val -> {
            rateSwitched = false;
            if (isFinishing()) return;

            // On success the player's callback applies the rate, the label shows the enum name,
            // and rateSwitched is set again. On failure the callback is told and the server
            // message is shown.
            if (val == ResultCode.SUCCESS) {
                callback.onRateApplied(videoSource);
                viewHolder.setText(R.id.tv_rate_change, videoSource.name());
                rateSwitched = true;
            } else {
                callback.onRateFailed(videoSource);
                ToastUtils.show(val.getMessage());
            }
        })});
    }


    private boolean checkOffline() {
        // Shows a toast when offline and returns the flag, so callers can bail out in one line.
        if (offline) {
            showToast(getString(R.string.DeviceDetailActivity_toast_04));
        }
        return offline;
    }

    /**
     * The device-side intercom is switched on over the path that matches isIpc. The same
     * intercomTask instance then runs on a new thread, after any previous thread is interrupted.
     */
    private void startIntercom() {
        if (isIpc) {
            MediaControl.getInstance().setIntercom(deviceId, true);
        } else {
            MediaControl.getInstance().p2pSetIntercom(deviceId, true);
        }
        if (intercomThread != null)
            intercomThread.interrupt();
        intercomThread = new Thread(intercomTask);
        intercomThread.start();
    }

    private void stopIntercom() {
        // The task is stopped before its thread is interrupted and dropped, and then the
        // device-side intercom is switched off.
        intercomTask.stop();
        if (intercomThread != null) {
            intercomThread.interrupt();
            intercomThread = null;
        }
        if (isIpc) {
            MediaControl.getInstance().setIntercom(deviceId, false);
        } else {
            MediaControl.getInstance().p2pSetIntercom(deviceId, false);

        }
    }

    private void initTalkButton() {
        // The listener always returns false, so the button's own touch handling still runs. Each
        // event is checked for offline, an IPC mac type and audio permission before anything
        // happens.
        intercomTask.setOnErrorListener(errorCode -> showToastRes(R.string.DeviceDetailActivity_toast_22));

        viewHolder.setOnTouchListener(R.id.btn_camera_talk, (v, event) -> {
            if (checkOffline()) {
                return false;
            }

            if (DeviceType.IPC.getDeviceTAG().equals(deviceInfo.getMac_type())) {
                showToast(getString(R.string.DeviceDetailActivity_toast_08));
                return false;
            }

            if (!checkPermissions(4371, Manifest.permission.RECORD_AUDIO))
                return false;

            if (event.getAction() == MotionEvent.ACTION_DOWN && !checkOffline()) {
                // Presses too close together are ignored. For example, if the last press was at
                // 1000 and this one is at 1300, the gap is 300, below 500, so it is skipped.
                if (System.currentTimeMillis() - lastTalkTime < 500) return false;
                talking = true;
                // Recording is blocked while talking.
                viewHolder.getView(R.id.iv_camera_file).setClickable(false);
                lastTalkTime = System.currentTimeMillis();
                wasMuted = "1".equals(deviceInfo.getMutestatus());
                viewHolder.setVisible(R.id.DeviceDetail_TalkGV, true);
                viewHolder.setVisible(R.id.DeviceDetail_TalkTips, false);
                // A muted P2P player is unmuted for the length of the press. The release branch
                // mutes it again.
                if (wasMuted) {
                    if (!isIpc) {
                        videoPlayer.setMuteStatus(false);
                    }
                }
                startIntercom();

            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // ACTION_CANCEL is handled the same way as release, so an interrupted gesture
                // still stops the intercom.
                talking = false;
                viewHolder.getView(R.id.iv_camera_file).setClickable(true);
                viewHolder.setVisible(R.id.DeviceDetail_TalkGV, false);
                viewHolder.setVisible(R.id.DeviceDetail_TalkTips, true);
                if (wasMuted) {
                    if (!isIpc)
                        videoPlayer.setMuteStatus(true);
                }
                stopIntercom();
            }
            return false;
        });

    }


    // 获取当前设备的录像和报警云录日历
    @Override
    public void setRecordCalendar(ArrayList<CalendarDay> calendar) {
        // Kept for the cloud storage entry in onClick, which needs both calendars.
        recordCalendar = calendar;
    }

    @Override
    public void setWarnCalendar(ArrayList<CalendarDay> calendar) {
        warnCalendar = calendar;
    }

    @Override
    public void closePage() {
        // Lets the presenter close this screen.
        finish();
    }

    @Override
    public void onMuteStatusChanged(String status) {
        // Status "0" selects the player's sound view and shows the voice_n icon. The P2P player is
        // muted only for "1". deviceInfo must already be loaded.
        videoPlayer.getViewHolder().setSelected(R.id.VideoPlayer_sound, "0".equals(status));
        deviceInfo.setMutestatus(status);
        if (!isIpc)
            videoPlayer.setMuteStatus("1".equals(deviceInfo.getMutestatus()));
        viewHolder.setImageResource(R.id.iv_switch_voice, "0".equals(status) ? R.drawable.equipment_icon_voice_n : R.drawable.equipment_icon_voice_s);
    }

    public void hideCpControl() {
        // The slide-out is wrapped in an AnimationSet so a listener can be attached. The panel is
        // hidden only when the animation ends, so it stays visible while it slides out.
        Animation slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(slideOutAnim);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cpControlLayout.setVisibility(View.GONE);
                // Uses the same title fallback as onDeviceLoaded.
                navBar.setTitle(deviceInfo == null || PhoneUtils.isEmpty(deviceInfo.getMac_name()) || "null".equals(deviceInfo.getMac_name()) ? getString(R.string.DeviceDetailActivity_text_camera) : deviceInfo.getMac_name());
                cpControlShown = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cpControlLayout.startAnimation(animationSet);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the settings screen, request 200, that are OK and carry data are
        // handled. When "type" is true the device is refreshed; otherwise the new name is taken,
        // with the same fallback, and the flip state is updated.
        if (resultCode == RESULT_OK && requestCode == 200 && data != null) {
            if (data.getBooleanExtra("type", false)) {
                // 更新设备信息
                presenter.refreshDevice();
            } else {
                // 修改设备名称
                deviceName = TextUtils.isEmpty(data.getStringExtra("DEVICE_NAME")) || "null".equals(data.getStringExtra("DEVICE_NAME")) ? getString(R.string.DeviceDetailActivity_text_camera) : data.getStringExtra("DEVICE_NAME");
                navBar.setTitle(deviceName);
                if (deviceInfo != null)
                    deviceInfo.setFlip(data.getStringExtra("DEVICE_CAMERA_STATE"));
            }
        }
    }


    @Override
    public void onNetEntity(NetEntity libEntity) {
        super.onNetEntity(libEntity);
        // Network broadcasts are ignored while paused or offline. On success, playCamera is called
        // with the broadcast flag, which adds a 200 ms delay before connecting. On failure,
        // playback pauses and the controls are hidden.
        switch (libEntity.getTaskId()) {
            case "NetWorkStateSucc":
                if (paused || offline) return;
                if (cameraEntity != null) {
                    playCamera(cameraEntity, true);
                }
                break;
            case "NetWorkStateFail":
                if (paused || offline) return;
                pausePlayback();
                videoPlayer.showControls(false);
                break;
            case "device.ui.activity.DeviceSettingActivity.cancel_share":
                // After a share is cancelled, deviceInfo takes the new share_url only when it is
                // non-empty.
                String str = MapUtils.getString(libEntity.getResultMap(),"share_url");
                LogUtils.logError("DeviceDetailActivity", "取消分享后，分享地址为"+str);
                if(!TextUtils.isEmpty(str))deviceInfo.setShare_url(str);
                break;

        }
    }

    public ConnectParams buildLinkParams(CameraBean cameraEntity, Connection msg) {
        // Channel 0, a link handler taken from the connection's timestamp, a direct flag from
        // isConnected, the camera id, and the player's device password.
        ConnectParams linkParams = new ConnectParams();
        linkParams.setChanel(0);
        linkParams.setLinkHandler(msg.getTimestamp());
        linkParams.setDirect(msg.isConnected());
        linkParams.setDeviceUUID(cameraEntity.getCameraId());
        linkParams.setDevicePwd(videoPlayer.devicePwd);
        return linkParams;
    }

    @Override
    public void onSuccess(Connection msg) {
        // The result is handled on the UI thread, and links for other addresses are ignored.
        // Playback starts after 200 ms, muted when the mute status is "1".
        runOnUiThread(() -> {
            if (isFinishing()) return;
            if (msg.getAddress().equals(cameraEntity.getCameraId())) {
                LogUtils.log("link 成功");
                new Handler().postDelayed(() -> videoPlayer.playVideoByP2P(buildLinkParams(cameraEntity, msg), false, "1".equals(deviceInfo.getMutestatus())), 200);
            }
        });
    }

    @Override
    public void onFailure(long errorcode, String mac) {
        // Logged before the isFinishing check. Only failures for this camera's mac update the
        // screen: codes 12304 and 12297 show the no_permission retry, and any other code shows the
        // general one.
        runOnUiThread(() -> {
            LogUtils.log("link 失败  " + errorcode);
            if (isFinishing()) return;
            if (!TextUtils.isEmpty(mac) && mac.equals(cameraEntity.getCameraId())) {
                if (errorcode == 12304 || errorcode == 12297) {
                    videoPlayer.showErrorRetry(getString(R.string.no_permission), true);
                } else {
                    videoPlayer.showErrorRetry(getString(R.string.play_tips_2), true);
                }
            }
        });
    }

    public void deleteDevice(final String deviceId) {
        // Only the dialog's right button deletes. The loading indicator is dismissed on both
        // outcomes, and on failure the server message is shown.
        DialogHelper.getInstance().showConfirmDialog(this, getString(R.string.DeviceListAdapter_text1), getString(R.string.DeviceListAdapter_text2),
                getString(R.string.cancel), getString(R.string.Common_Btn_Delete), false, result -> {
            if (result == ButtonType.RIGHT) {
                showLoading();
                // Deletion is keyed by shareValue; on success the device is dropped from
                // DeviceManager2 and the screen closes.
                ApiClient.getInstance().shareDevice("Dele", deviceId, "", new NetCallback[]{val1 -> ApiClient.getInstance().handleResult(val1, val -> {
                    dismissLoading();
                    if (val == ResultCode.SUCCESS) {
                        DeviceManager2.getInstance().removeDevice(deviceId);
                        finish();
                    } else {
                        ToastUtils.show(val.getMessage());
                    }
                })});

            }
        });
    }

    public void onDeviceEvent(Object msg) {

    }

    /** The IPC camera's stream (it plays over RTMP from its address). */
    private AlarmDeviceItem ipcStream() {
        // A new item is built on each call and carries only deviceInfo's URL, so deviceInfo must
        // already be loaded.
        AlarmDeviceItem stream = new AlarmDeviceItem();
        stream.setUrl(deviceInfo.getUrl());
        return stream;
    }

    /**
     * Returns null before the first load.
     */
    public ShareInfo getDeviceInfo(){
        return deviceInfo;
    }
}
