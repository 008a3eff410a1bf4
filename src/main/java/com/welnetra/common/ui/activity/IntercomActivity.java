/*
 * Shows a live P2P video feed for one camera, with screenshot, recording, push-to-talk and a video
 * quality picker. onResume calls startStream, which asks LinkController for a link on a background
 * task. The Connection arrives in onSuccess, which plays the stream after a short delay and starts
 * a NetSpeedMonitor whose messages reach netSpeedHandler and update the speed label. onPause stops
 * playback and the monitor, so each resume builds the stream again. Talking runs an IntercomTask
 * on its own thread between startIntercom and stopIntercom, while the quality popup,
 * setVideoQuality and qualityToId share deviceBean's code rate as the current quality.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.DeviceNotifier;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.CustomPopupWindow;
import com.galsania.avlib.audio.IntercomTask;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.model.Connection;
import com.galsania.avlib.model.PlaybackInfo;
import com.galsania.avlib.callback.Callback;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.api.LinkController;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.db.DevicePwdDao;
import com.welnetra.common.broadcast.NetWorkStateReceiver;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.NetSpeedMonitor;
import com.welnetra.common.util.NetworkUtils;
import com.welnetra.common.util.TrafficSpeedCalculator;
import com.welnetra.common.widget.NavView;
import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.welnetra.common.widget.media.bean.ConnectParams;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;

import java.util.Map;

public class IntercomActivity extends BaseActivity implements VideoPlayerListener, Callback<Connection>, NavView.OnItemCheckedListener {

    private VideoPlayer playerView;
    private NavView navBar;
    /**
     * Audio task for the intercom; a new one is made on each startIntercom and stopped in
     * stopIntercom.
     */
    private IntercomTask intercomTask;
    /**
     * Thread running intercomTask, or null when no intercom is active; onDestroy uses this to
     * decide whether stopIntercom still has to run.
     */
    private Thread intercomThread;
    private com.norbenia.projectframe.widget.CustomPopupWindow qualityPopup;
    private CameraBean deviceBean;
    /**
     * String extra from the launching intent; the value DOORBELL makes startStream start a new
     * link rather than get an existing one.
     */
    private String sourceType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_intercom;
    }

    @Override
    protected void initData() {
        super.initData();
        setStatusBarColor(R.color.black);
        sourceType = getIntent().getStringExtra("intent_string");
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void bindViews() {
        // The device comes from the intent_bean extra and must be present: initPlayer, the link
        // callbacks and every control read its id, name, image or type.
        deviceBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        playerView = viewFinder.getView(R.id.device_video_player);
        navBar = viewFinder.getView(R.id.nv_ctrl_bar);
        navBar.setOnCheckedChangeListener(this);
        initPlayer();
    }

    /**
     * Turns on talk mode in the player, tells the device through MediaControl that intercom is on,
     * then runs a fresh IntercomTask on a new thread. A previous thread is interrupted first so
     * only the newest task is tracked. Any error from the task shows the no_permission_audio
     * toast, posted to the UI thread because the listener is not on it.
     */
    private void startIntercom() {
        playerView.setTalk(true);

        intercomTask = new IntercomTask(this, deviceBean.getAudioSamplingFrequencyType(), MediaControl.AgreementType.P2P);
        intercomTask.setOnErrorListener(error -> IntercomActivity.this.runOnUiThread(() -> showToast(getString(R.string.no_permission_audio))));

        MediaControl.getInstance().p2pSetIntercom(deviceBean.getCameraId(), true);
        if (intercomThread != null) {
            intercomThread.interrupt();
        }
        intercomThread = new Thread(intercomTask);
        intercomThread.start();

    }

    /**
     * Handles the third nav item by stopping a running recording or starting one. Every early exit
     * unchecks item 2 so the button does not look active while nothing records. When the player is
     * muted and the device type has voices, recording starts, and the item is checked, only after
     * the user picks the right-hand dialog button.
     */
    private void onTalkToggle() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.network_error));
            navBar.setItemChecked(2, false);
            return;
        }
        if (!isPlaying()) {
            navBar.setItemChecked(2, false);
            return;
        }
        if (playerView.isRecording()) {
            playerView.stopStartedRecording();
            navBar.setItemChecked(2, false);
        } else if (playerView.isMuted() && DeviceType.hasVoices(deviceBean.getDeviceType())) {
            DialogHelper.getInstance().showDialog(this,
                    this.getResources().getString(R.string.record_dialog_content),
                    this.getResources().getString(R.string.setting_sign_out_cancel),
                    this.getResources().getString(R.string.setting_sign_out_sure), false, type -> {
                        if (type == DialogHelper.ButtonType.RIGHT) {
                            navBar.setItemChecked(2, true);
                            playerView.startRecording();
                        }

                    });
        } else {
            navBar.setItemChecked(2, true);
            playerView.startRecording();
        }
    }

    /**
     * Reads the player's playing flag and shows the no_play toast as a side effect when it is
     * false, so callers need not report the refusal themselves.
     */
    private boolean isPlaying() {
        boolean isPlaying = playerView.getIsPlaying();
        if (!isPlaying) {
            showToast(getString(R.string.no_play));
        }
        return isPlaying;
    }

    /**
     * Reverses startIntercom: tells the device intercom is off and to close voice, leaves talk
     * mode, stops the task and interrupts its thread. Setting intercomThread to null marks the
     * intercom as stopped, so onDestroy does not repeat this after the back item has already
     * called it.
     */
    private void stopIntercom() {
        MediaControl.getInstance().p2pSetIntercom(deviceBean.getCameraId(), false);
        MediaControl.getInstance().p2pToDevieCloseVoice(deviceBean.getCameraId(), 0);
        playerView.setTalk(false);
        if (null != intercomTask) {
            intercomTask.stop();
        }
        if (null != intercomThread) {
            intercomThread.interrupt();
            intercomThread = null;
        }
    }

    private void initPlayer() {
        //分辨率popup
        qualityPopup = createQualityPopup();
        //播发器
        playerView.setPopupWindow(qualityPopup);
        playerView.setVideoPlayerListener(this);
        playerView.setPlayType(VideoPlayer.PlayType.LIVE);
        playerView.setloadViewVis(true);
        playerView.setCamera(deviceBean);
        // The password stored for this device, or the device's default when none is stored.
        Map<String, Object> pwdRow = new DevicePwdDao(this).queryDevice(deviceBean.getCameraId());
        playerView.setDevicePwd(pwdRow == null ? "123456" : (String) pwdRow.get("devicePwd"));
        playerView.setCameraType(deviceBean.getTypeId());
        //是否静音
        playerView.setMuteStatus(false);
        //禁止横屏
        playerView.setFullScreenDisabled(true);
        playerView.setDeviceName(deviceBean.getCameraName());
        playerView.setBgImage(deviceBean.getCameraImg());
    }

    /**
     * Maps a popup choice to the level sent to the device in reverse order: qualityId 0 sends
     * level 2, 1 sends 1, 2 sends 0. For example the SD button passes 2, which sends level 0, and
     * setVideoQuality then stores code rate 320. Nothing is sent when needPush is false or for any
     * other id; deviceInfo is not read.
     */
    public void switchQuality(CameraBean deviceInfo, int qualityId, boolean needPush) {
        boolean isFullScreen = playerView.isFullScreen();
        switch (qualityId) {
            case 0:
                if (needPush) {
                    setVideoQuality(2, isFullScreen);
                }
                break;
            case 1:
                if (needPush) {
                    setVideoQuality(1, isFullScreen);
                }
                break;
            case 2:
                if (needPush) {
                    setVideoQuality(0, isFullScreen);
                }
                break;
        }
    }

    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onInfo(String type, final String info) {

    }

    /**
     * Failure shows the retry view with play_tips_2; the work is posted to the UI thread because
     * this listener method is not assumed to run on it.
     */
    @Override
    public void onFailure(long time, final String status) {
        this.runOnUiThread(() -> playerView.showErrorRetry(getString(R.string.play_tips_2), true));
    }

    @Override
    public void onProgress(int ch) {

    }

    @Override
    public void onMute(final boolean status) {

    }

    @Override
    public void onPlayStatusChanged(boolean status) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    /**
     * Message code for net speed updates; msg.obj must then be the speed text as a String.
     */
    public static final int CHANGE_NET_SPEED = 101010;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the activity, the main thread, which lets handleMessage touch playerView.
     */
    Handler netSpeedHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == CHANGE_NET_SPEED){
                String str = (String) msg.obj;
                playerView.setNetSpeed(str);
            }
        }
    };
    /**
     * Net speed poller created on the first matching connection and then reused; it is started on
     * each such connection and stopped in onPause and onDestroy.
     */
    public NetSpeedMonitor pollingTask;
    @Override
    public void onSuccess(Connection connection) {
        DeviceNotifier.getInstance(IntercomActivity.this).putString("device_id", deviceBean.getCameraId());
        runOnUiThread(() -> {
            if (IntercomActivity.this.isFinishing()) {
                return;
            }
            if (connection.getAddress().equals(deviceBean.getCameraId())) {
                new Handler().postDelayed(() -> {
                    playerView.playVideoByP2P(buildConnectParams(deviceBean, connection, playerView.devicePwd), false, TextUtils.isEmpty(deviceBean.getCameraImg()));
                }, 200);
                playerView.setPlayType(VideoPlayer.PlayType.LIVE);
                if(pollingTask == null){
                    pollingTask = new NetSpeedMonitor(this,new TrafficSpeedCalculator(),netSpeedHandler);
                    pollingTask.setDelay(1000);//初始等待 1 秒
                    pollingTask.setPeriod(1000);//刷新间隔 1 秒
                }
                pollingTask.start();
            }
        });
    }

    /**
     * Shows the retry view with play_tips_2 and resets the speed label to 0kb/s; length is not
     * read.
     */
    @Override
    public void onLoading(int length) {
        playerView.showErrorRetry(getString(R.string.play_tips_2), true);
        playerView.setNetSpeed("0kb/s");
    }

    @Override
    public void onFrame(PlaybackInfo info) {

    }

    @Override
    public void onError(int errorno, String message) {
        // Every link error message is toasted except error number 1, which is dropped silently.
        if (errorno != 1) {
            ToastUtils.show(message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume opens the stream again because onPause stops playback; a launch marked
        // DOORBELL starts a link instead of getting one.
        startStream("DOORBELL".equals(sourceType));
    }

    @Override
    public void onVideoPlayerClick(View v) {
        int viewId = v.getId();
        // The clarity button is refused with a toast while recording, so the quality cannot change
        // mid-recording.
        if (viewId == R.id.VideoPlayer_Clarity) {
            if (playerView.isRecording()) {
                ToastUtils.show(getString(R.string.is_record_no_opera));
            } else {
                showPop(v);
            }
        } else if (viewId == R.id.VideoPlayer_Error_Retry) {
            // The retry button does double duty: when its current text equals offline_helper it
            // opens BrowserActivity at the offline help URL with the device, its id and a
            // reset_wifi flag, otherwise it restarts the stream.
            if (getString(R.string.offline_helper).equals(viewFinder.getText(R.id.VideoPlayer_Error_Retry))) {
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("intent_string", ApiClient.getInstance().offlineHelpUrl);
                intent.putExtra("intent_bean", deviceBean);
                intent.putExtra("reset_wifi", true);
                intent.putExtra("intent_device_Id", deviceBean.getCameraId());
                startActivity(intent);
            } else {
                startStream("DOORBELL".equals(sourceType));
            }
        }
    }

    /**
     * Measures the popup content with unspecified size, since it is not laid out yet, then shows
     * it centred above v. For example, v at x=100 with width 60 and a popup 200 wide and 80 high
     * gives x = 100 + 30 - 100 = 30 and y = top of v - 80. The radio button for the current code
     * rate is checked after showing.
     */
    public void showPop(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        qualityPopup.getContentView().measure(0, 0);
        int height = qualityPopup.getContentView().getMeasuredHeight();
        int width = qualityPopup.getContentView().getMeasuredWidth();
        qualityPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - width / 2, location[1] - height);
        qualityPopup.getHolder().setChecked(qualityToId(deviceBean), true);
    }

    @Override
    public void onItemChecked(int position, boolean hasIntercept) {
        if (0 == position) {
            // 截图
            playerView.animateScreenshot(false);
        } else if (1 == position) {
            // 返回
            stopIntercom();
            // stopIntercom runs before finish and always tells the device intercom is off, even if
            // no talk was started.
            finish();
        } else if (2 == position) {
            // 录制
            onTalkToggle();
        }
    }

    @Override
    public void onIntercomPress() {
        startIntercom();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping playback here pairs with startStream in onResume; the poller is stopped too so
        // it does not keep updating a paused screen.
        playerView.stopPlayback();
        if(pollingTask != null){
            pollingTask.stop();
        }
    }
    public CustomPopupWindow createQualityPopup() {
        // Registers this activity as click listener for the three quality buttons, which onClick
        // then handles.
        CustomPopupWindow qualityPopup = new CustomPopupWindow(this, R.layout.layout_video_player_quality, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        qualityPopup.getHolder().setOnClickListener(R.id.RB_VideoPlayer_SD, this);
        qualityPopup.getHolder().setOnClickListener(R.id.RB_VideoPlayer_HD, this);
        qualityPopup.getHolder().setOnClickListener(R.id.RB_VideoPlayer_SHD, this);

        return qualityPopup;
    }

    /**
     * Sends video_quality with level 0, 1 or 2 to the device. On success it swaps the clarity
     * icon, using the fullscreen variant if the player was fullscreen when called, and stores code
     * rate 320, 640 or 1024 in deviceBean, which qualityToId later reads to mark the checked
     * button. A FAIL result shows its message and leaves the bean unchanged.
     */
    public void setVideoQuality(int level, boolean isFullScreen) {
        String json = CommandBuilder.setSimpleField("video_quality", level);
        ApiClient.getInstance().uploadDeviceData("video_quality", deviceBean.getCameraId(), json, entity -> {
            ApiClient.getInstance().handleResult(entity, code -> {
                if (code == ApiResult.ResultCode.SUCCESS) {
                    switch (level) {
                        case 0:
                            viewFinder.setImageResource(R.id.VideoPlayer_Clarity, isFullScreen ? R.drawable.fullscreen_icon_sd : R.drawable.cam_icon_sd);
                            deviceBean.setCodeRate("320");
                            break;
                        case 1:
                            viewFinder.setImageResource(R.id.VideoPlayer_Clarity, isFullScreen ? R.drawable.fullscreen_icon_hd : R.drawable.cam_icon_hd);
                            deviceBean.setCodeRate("640");
                            break;
                        case 2:
                            viewFinder.setImageResource(R.id.VideoPlayer_Clarity, isFullScreen ? R.drawable.fullscreen_icon_fluent : R.drawable.cam_icon_fluent);
                            deviceBean.setCodeRate("1024");
                            break;
                    }
                } else if (code == ApiResult.ResultCode.FAIL) {
                    ToastUtils.show(code.getMessage());
                }
            });
        });
    }
    /**
     * Builds stream params for channel 0. The link handler comes from the connection timestamp,
     * direct from whether the connection is connected, and share is true only when the bean's
     * share field is exactly 1.
     */
    public ConnectParams buildConnectParams(CameraBean deviceBean, Connection connection, String devicePwd) {
        ConnectParams param = new ConnectParams();
        param.setChanel(0);

        param.setLinkHandler(connection.getTimestamp());

        param.setDirect(connection.isConnected());
        param.setDeviceUUID(deviceBean.getCameraId());
        param.setDeviceType(deviceBean.getDeviceType());
        param.setShare("1".equals(deviceBean.getShare()));
        param.setDevicePwd(devicePwd);

        return param;
    }
    /**
     * Inverse of the mapping in setVideoQuality: 320 gives SD, 640 HD, 1024 SHD, and any other
     * code rate falls back to HD. The bean must have a non-null code rate, because a switch on a
     * null String throws.
     */
    public int qualityToId(CameraBean deviceInfo) {

        int qualityId;
        String codeRate = deviceInfo.getCodeRate();
        switch (codeRate) {
            case "320"://流畅
                qualityId = R.id.RB_VideoPlayer_SD;
                break;
            case "640"://高清
                qualityId = R.id.RB_VideoPlayer_HD;
                break;
            case "1024"://超清
                qualityId = R.id.RB_VideoPlayer_SHD;
                break;
            default:
                qualityId = R.id.RB_VideoPlayer_HD;
                break;
        }
        return qualityId;
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.RB_VideoPlayer_SD) {
            // Each quality button dismisses the popup first, so it closes even when nothing is
            // playing; isPlaying then shows a toast and the change is skipped.
            qualityPopup.dismiss();
            if (!isPlaying()) {
                return;
            }
            switchQuality(deviceBean,2,true);
        } else if (id == R.id.RB_VideoPlayer_HD) {
            qualityPopup.dismiss();
            if (!isPlaying()) {
                return;
            }
            switchQuality(deviceBean,1,true);
        } else if (id == R.id.RB_VideoPlayer_SHD) {
            qualityPopup.dismiss();
            if (!isPlaying()) {
                return;
            }
            switchQuality(deviceBean,0,true);
        }
    }
    /**
     * Stops the current player first, then does nothing while NetWorkStateReceiver is handling a
     * change or reports a disconnect, or when there is no network. Otherwise the link request runs
     * on BackgroundThread: a doorbell launch calls startLinkWithCallback and any other launch
     * getLinkWithCallback, with results coming back to onSuccess or onError.
     */
    public void startStream(boolean isDoorbell) {
        playerView.onPlayerStop();
        if (!NetWorkStateReceiver.isHandling && !NetWorkStateReceiver.isDisconnected) {
            if (NetworkUtils.isNetworkConnected(this)) {
                BackgroundThread.postTask(() -> {
                    if (DeviceType.isI9MAX(deviceBean.getDeviceType())) {
                        if (isDoorbell) {
                            LinkController.getInstance().startLinkWithCallback(deviceBean.getCameraId(), this);
                        } else {
                            LinkController.getInstance().getLinkWithCallback(deviceBean.getCameraId(), this);
                        }
                    } else {
                        if (isDoorbell) {
                            LinkController.getInstance().startLinkWithCallback(deviceBean.getCameraId(), this);
                        } else {
                            LinkController.getInstance().getLinkWithCallback(deviceBean.getCameraId(), this);
                        }
                    }
                });
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(pollingTask != null){
            pollingTask.stop();
        }
        // intercomThread is null once stopIntercom has run, so this only stops an intercom still
        // active when the activity is destroyed.
        if (intercomThread != null) {
            stopIntercom();
        }
    }
}
