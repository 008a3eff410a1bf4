/*
 * Custom Android view that plays a camera's video under an overlay of controls and relays playback
 * events to a VideoPlayerListener. The overlay covers full screen, mute, clarity, snapshot,
 * recording, alarm play/pause and a seek bar. Each constructor calls initViews, which inflates the
 * layout, routes button clicks to onClick and passes the video view's touches to a
 * GestureDetector. In that detector, presses toggle the overlay and flings become numbered
 * direction codes. Callers set playType, camera and the listener before playback; updateControls
 * then picks the visible controls from those values and the full-screen state, and schedules
 * hideControlsTask. Shared flags (muted, recordingStarted, talking, playReady, alarmPlaying)
 * decide what clicks do, and the base-class callbacks reset them.
 */
package com.welnetra.common.widget.avlib.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.widget.CustomPopupWindow;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.model.FpsInfo;
import com.galsania.avlib.model.Payload;
import com.galsania.avlib.model.PlaybackInfo;
import com.galsania.avlib.utils.AvLog;
import com.galsania.avlib.widget.VideoPlayView;
import com.welnetra.common.R;
import com.welnetra.common.util.AvatarImageUtils;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.ToastUtil;
import com.welnetra.common.widget.videoplay.callback.ProgressCallback;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;

/**
 * 视频播放的界面
 */

public class VideoPlayer extends BaseVideoPlayer implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Saved by initViews; used for string lookups and toasts.
     */
    private Context context;
    /**
     * Created with no looper argument, so it posts to the constructing thread's looper; used only
     * to post and cancel hideControlsTask.
     */
    private Handler handler = new Handler();
    /**
     * Optional; every callback below checks it for null first.
     */
    private VideoPlayerListener playerListener;
    /**
     * 为 true 时点击播放按钮会重新开始告警视频播放
     */
    private boolean playReady = true;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; read through getIsSeekBar.
     */
    private boolean seeking = false;
    /**
     * Starts true. Written by applySoundMute, setMuteStatus and setMuteWithType. It picks the
     * sound icon, and while true on a device with voice, a record click must be confirmed first.
     */
    private boolean muted = true;
    private GestureDetector gestureDetector;
    /**
     * The last isShow value passed to updateControls; onDown shows or hides the overlay by
     * inverting it.
     */
    private boolean controlsShown;
    /**
     * Set by a fling while zoomed so that the next onDown does not toggle the overlay; onDown
     * clears it every time.
     */
    private boolean skipNextTap;
    /**
     * True from startRecording until onSuccess, onFailure or stopStartedRecording; the mute button
     * is refused while it is set.
     */
    private boolean recordingStarted = false;
    /**
     * Set by the caller through setTalk; it blocks the mute button and gates the talk-time label
     * in live full screen.
     */
    private boolean talking = false;
    /**
     * One-shot: invoked and then set to null when an event with code 12294 arrives.
     */
    private CheckDevicePwdListener checkPwdListener;
    private View.OnTouchListener touchListener;

    /**
     * When true, updateControls never shows the full-screen button.
     */
    private boolean fullScreenDisabled;


    /**
     * Every child view is reached through this holder by resource id; it is assigned in initViews.
     */
    public ItemViewHolder viewHolder;
    /**
     * May be null; each capability check in updateControls tests it first, and without it the
     * sound button stays hidden.
     */
    private com.welnetra.common.bean.CameraBean camera;
    private CustomPopupWindow popupWindow;
    private String cameraType;
    /**
     * Null until setPlayType; a null value matches no play-type branch in updateControls, and
     * applySoundMute then takes the toggleAudio path.
     */
    private PlayType playType;
    /**
     * Starts as A2 and is overwritten by playVideoByP2P, setDeviceAndShow and playDevice.
     */
    private com.welnetra.common.bean.DeviceType deviceType = com.welnetra.common.bean.DeviceType.A2;
    public String devicePwd = "123456";
    /**
     * True from startAlarmPlay until onPlaybackReset. In CLOUD_ALARM mode it makes updateControls
     * show the pause icon instead of the play icon.
     */
    private boolean alarmPlaying;
    /**
     * Makes onVideoLoaded fire once per session; onPlayerStop clears it so the next session
     * reports again.
     */
    private boolean loadNotified;
    @Override
    protected void onVideoInfo(PlaybackInfo info) {
        // Reads the listener into a local once, so the null check and the call use the same
        // reference.
        VideoPlayerListener listener = this.playerListener;
        if (listener != null) {
            listener.onVideoInfo(info);
        }
    }

    /**
     * Each constructor calls initViews after super, so every instance inflates the layout and
     * wires its listeners exactly once.
     */
    public VideoPlayer(Context context) {
        super(context);
        initViews(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    /**
     * After the base class starts P2P playback, stores the device type and shows the overlay.
     * Showing it also restarts the three-second hide timer unless playType is TF_VIDEO.
     */
    @Override
    public void playVideoByP2P(com.welnetra.common.widget.media.bean.ConnectParams connectParams, boolean dualStream, boolean audioMute) {
        super.playVideoByP2P(connectParams, dualStream, audioMute);
        deviceType = connectParams.getDeviceType();
        connectParams.isShare();
        updateControls(true, true);
    }

    @Override
    protected void onPlayReady() {
        // onVideoLoaded fires only on the first ready callback after a start or stop. Later ready
        // callbacks in the same session only repeat the view updates below.
        if (playerListener != null) {
            if (!loadNotified) {
                loadNotified = true;
                playerListener.onVideoLoaded();
            }
        }
        // Clears the placeholder and any error panel once frames are ready.
        if (viewHolder.getView(R.id.VideoPlayer_DefaultImage).getVisibility() == View.VISIBLE) {
            viewHolder.setVisible(R.id.VideoPlayer_DefaultImage, false);
        }
        if (viewHolder.getView(R.id.VideoPlayer_Error_Layout).getVisibility() == View.VISIBLE) {
            viewHolder.setVisible(R.id.VideoPlayer_Error_Layout, false);
        }
        // Clarity and network-speed labels apply only to LIVE; other modes, including a null
        // playType, hide them here.
        if (playType != PlayType.LIVE) {
            viewHolder.setVisible(R.id.VideoPlayer_Clarity, false);
            viewHolder.setVisible(R.id.VideoPlayer_NetSpeed, false);
        }
        // Devices without voice support lose the sound button; a null camera leaves it unchanged.
        if (camera != null && !com.welnetra.common.bean.DeviceType.hasVoices(camera.getDeviceType())) {
            viewHolder.setVisible(R.id.VideoPlayer_sound, false);
        }
    }

    /**
     * Forwards both the local file path and the uploaded URL unchanged.
     */
    @Override
    protected void onImageUploaded(String localPath, String netUrl) {
        if (playerListener != null) {
            playerListener.onImageUploaded(localPath, netUrl);
        }
    }

    @Override
    protected void onPlayStopped(int cause) {
        // The stop cause is passed on through the same onPlayStatus callback that onVideoEvent
        // uses for its event codes.
        if (null != playerListener) {
            playerListener.onPlayStatus(cause);
        }
    }

    private void initViews(Context context) {
        this.context = context;
        viewHolder = ItemViewHolder.inflate(context, R.layout.layout_video_player, this);
        // The loading view becomes controlView, which isLoadingShown, setloadViewVis and showError
        // read or change.
        controlView = viewHolder.getView(R.id.VideoPlayer_Loading);
        // This view is the click listener for each button below; onClick tells them apart by view
        // id.
        viewHolder.setOnClickListener(R.id.VideoPlayer_FullScreen, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_sound, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_Clarity, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_play, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_screen, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_audio, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_Error_Retry, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_download, this);
        viewHolder.setOnClickListener(R.id.iv_screen_back, this);
        viewHolder.setOnClickListener(R.id.iv_full_talk, this);
        viewHolder.setOnClickListener(R.id.iv_full_feed, this);
        viewHolder.setOnClickListener(R.id.iv_camera_is_open, this);
        AppCompatSeekBar sb = (AppCompatSeekBar) viewHolder.getView(R.id.VideoPlayer_TFCtrlBar_SeekBar);
        // Only the end of a drag is acted on: onStopTrackingTouch seeks, and onProgressChanged
        // does nothing.
        sb.setOnSeekBarChangeListener(this);


        // Receives the raw touches forwarded by videoView. Only onDown and onFling do work; the
        // other callbacks are empty or return false.
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // onDown runs at the start of every gesture, flings included. When not zoomed,
                // each press toggles the overlay. When zoomed, the toggle is skipped once after a
                // fling has set skipNextTap.
                if (!videoView.getZoomState()) {
                    showControls(!controlsShown);
                } else {
                    if (!skipNextTap) {
                        showControls(!controlsShown);
                    }
                }

                skipNextTap = false;
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings act only while the video is started and a camera type string has been
                // set.
                if (!getIsPlaying()) {
                    return false;
                }

                String cameraType = getCameraType();
                if (cameraType == null) {
                    return false;
                }

                com.welnetra.common.bean.DeviceType deviceType = com.welnetra.common.bean.DeviceType.getDeveiceType(cameraType);
                // Only device types with cloud control react. A fling counts when it moves more
                // than 100 px along one axis and less than 100 px across it.
                if (com.welnetra.common.bean.DeviceType.hasCloudCtrl(deviceType)) {
                    if (!videoView.getZoomState()) {
                        // Example: a fling from (500, 300) to (350, 320) has dx = 150 and dy = 20,
                        // so it sends 4. A rightward fling sends 3, an upward one (start y minus
                        // end y over 100) sends 2, and a downward one sends 1. A diagonal fling
                        // such as (150, 150) matches none of them.
                        if ((e1.getX() - e2.getX()) > 100 && Math.abs(e1.getY() - e2.getY()) < 100) {
                            if (playerListener != null)
                                playerListener.onCloudCtrl(4);
                        } else if ((e2.getX() - e1.getX()) > 100 && Math.abs(e1.getY() - e2.getY()) < 100) {
                            if (playerListener != null)
                                playerListener.onCloudCtrl(3);
                        } else if ((e1.getY() - e2.getY()) > 100 && Math.abs(e1.getX() - e2.getX()) < 100) {
                            if (playerListener != null)
                                playerListener.onCloudCtrl(2);
                        } else if ((e2.getY() - e1.getY()) > 100 && Math.abs(e1.getX() - e2.getX()) < 100) {
                            if (playerListener != null)
                                playerListener.onCloudCtrl(1);
                        }
                    } else {
                        // While zoomed, a fling sends no code and only suppresses the overlay
                        // toggle on the next press.
                        skipNextTap = true;
                    }
                }
                return false;
            }
        });

        // The play view passes its touch events to the gesture detector; the zoom-reset callback
        // is empty.
        videoView.setOnVideoPlayViewClick(new VideoPlayView.TouchListener() {
            @Override
            public void onTouchForwarded(MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
            }

            @Override
            public void onZoomReset() {
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The listener hears every click first, before this view's own handling.
        if (playerListener != null) {
            playerListener.onVideoPlayerClick(v);
        }
        // The full-screen button and the back icon both call togglePlay, which switches the
        // full-screen state.
        if (v.getId() == R.id.VideoPlayer_FullScreen) {
            togglePlay();
        } else if (v.getId() == R.id.iv_screen_back) {
            togglePlay();
        } else if (v.getId() == R.id.VideoPlayer_play) {
            // The play button acts only in CLOUD_ALARM mode. While playReady is true it starts the
            // alarm clip from videoInfo; afterwards it pauses or resumes through togglePlayback.
            if (playType == PlayType.CLOUD_ALARM) {
                if (playReady) {
                    com.welnetra.common.widget.media.bean.AlarmDeviceItem alarmDeviceItem = this.videoInfo;
                    if (alarmDeviceItem != null) {
                        // startAlarmPlay hides the play button, but its closing
                        // updateControls(true, true) shows it again in CLOUD_ALARM mode, with the
                        // pause icon because alarmPlaying is now true.
                        startAlarmPlay(alarmDeviceItem, false, false);
                        // Applies the current mute state to the RTMP channel, so the new clip
                        // starts with the user's sound setting.
                        setMuteWithType(isMuted(), MediaControl.AgreementType.RTMP);
                        viewHolder.setImageRes(R.id.VideoPlayer_play, R.drawable.select_video_player_pause);
                    }
                } else {
                    togglePlayback(status -> {
                        // A true status from togglePlayback sets the play icon; false sets the
                        // pause icon.
                        if (status) {
                            viewHolder.setImageRes(R.id.VideoPlayer_play, R.drawable.select_video_player_play);
                        } else {
                            viewHolder.setImageRes(R.id.VideoPlayer_play, R.drawable.select_video_player_pause);
                        }
                    });
                }
            }
        } else if (v.getId() == R.id.VideoPlayer_screen) {
            animateScreenshot(false);
        } else if (v.getId() == R.id.VideoPlayer_audio) {
            // The record button does nothing unless the video is started; otherwise it stops a
            // running recording or starts a new one.
            if (!getIsPlaying()) return;
            if (isRecording()) {
                stopStartedRecording();
            } else {
                // While muted on a device with voice, recording starts only after the user taps
                // the right-hand button of the confirm dialog; cancelling changes nothing.
                if (muted && com.welnetra.common.bean.DeviceType.hasVoices(camera.getDeviceType())) {
                    //静音状态下录像前先确认
                    DialogHelper.getInstance().
                            showConfirmMessage(activity,
                                    getResources().getString(R.string.record_dialog_content),
                                    getResources().getString(R.string.setting_sign_out_cancel),
                                    getResources().getString(R.string.setting_sign_out_sure), false, type -> {
                                        if (type == DialogHelper.ButtonType.RIGHT) {
                                            viewHolder.setImageRes(R.id.VideoPlayer_audio, R.drawable.fullscreen_icon_videotape_c);
                                            startRecording();
                                        }
                                    });
                } else {
                    viewHolder.setImageRes(R.id.VideoPlayer_audio, R.drawable.fullscreen_icon_videotape_c);
                    startRecording();
                }
            }
        } else if (v.getId() == R.id.VideoPlayer_sound) {
            // Refused with a toast while recording or talking, so the audio state cannot change
            // during either.
            if (recordingStarted) {
                ToastUtils.showToast(context.getString(R.string.recording));
                return;
            }
            if (talking) {
                ToastUtils.showToast(context.getString(R.string.talk_ing));
                return;
            }
            // Flips the current mute state and passes devicePwd to the audio toggle.
            applySoundMute(!muted, devicePwd);
        }
    }

    public void applySoundMute(boolean mute, String pwd) {
        //true 设置 静音
        muted = mute;
        // Cloud alarm and cloud playback mute locally on videoView. Every other type, including a
        // null playType, goes through toggleAudio with the password. Both paths then refresh the
        // icon and tell the listener.
        if (playType == PlayType.CLOUD_ALARM
                || playType == PlayType.CLOUD_PLAYBACK) {
            videoView.setMute(mute);
        } else {
            videoView.toggleAudio(mute, pwd);
        }
        setMuteStatus(mute);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Writes the final position back to the bar before seeking, then clears the seeking flag.
        viewHolder.setProgress(R.id.VideoPlayer_TFCtrlBar_SeekBar, seekBar.getProgress());
        seekToProgress(seekBar.getProgress());
        seeking = false;
    }

    public void animateScreenshot(boolean isPlaybackMode) {
        // Takes a snapshot into a new picture path and animates it on the iv_screen_animation
        // view.
        ImageView imageView = (ImageView) viewHolder.getView(R.id.iv_screen_animation);
        showScreenshotImage(imageView, isPlaybackMode);
    }

    public void showScreenshotImage(ImageView imv, boolean isPlaybackMode) {
        String filePath = FileUtils.newPicturePath();
        captureSnapshot(imv, filePath, isPlaybackMode);
    }

    public void seekToProgress(int progress) {
        // Progress passes to seekTo unchanged, in the units of the bar's maximum set through
        // setTfProgressMax.
        seekTo(progress);
    }

    public void togglePlay() {
        // Switches the full-screen state and shows the controls in the new layout. The listener
        // hears the new state before the video is stopped, and the video is stopped only when
        // leaving full screen.
        if (fullScreen) {
            exitFullScreen();
            showControls(true);
        } else {
            enterFullScreen();
            showControls(true);
        }
        if (playerListener != null) {
            playerListener.onFullScreenChanged(fullScreen);
        }
        if (!fullScreen) {
            stopVideo();
        }
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public void setFullScreenDisabled(boolean fullScreenDisabled) {
        this.fullScreenDisabled = fullScreenDisabled;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public Boolean getLoadFlag() {
        return controlsVisible;
    }

    /** True while the loading view (controlView) is shown. */
    public boolean isLoadingShown() {
        // True only when a loading view exists and is VISIBLE; INVISIBLE, as set by showError,
        // counts as not shown.
        return controlView != null && controlView.getVisibility() == VISIBLE;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setOpenLayoutVisible(boolean isVisible) {
        viewHolder.setVisible(R.id.ll_is_open, isVisible);
    }

    @Override
    public void onPlayerStop() {
        // Clearing loadNotified lets the next session report onVideoLoaded again; the error panel
        // and play button are hidden before the listener is told.
        super.onPlayerStop();
        loadNotified = false;
        if (viewHolder.getView(R.id.VideoPlayer_Error_Layout).getVisibility() == View.VISIBLE) {
            viewHolder.setVisible(R.id.VideoPlayer_Error_Layout, false);
        }
        viewHolder.setVisible(R.id.VideoPlayer_play, false);
        if (playerListener != null) {
            playerListener.onPlayerStop();
        }
    }

    public boolean isRecording() {
        return recordingStarted;
    }

    public String getCameraType() {
        return cameraType;
    }

    @Override
    public boolean getIsPlaying() {
        // Reports whether the play view has started; both the fling handler and the record button
        // depend on it.
        return videoView.isStarted();
    }

    public boolean getIsSeekBar() {
        return seeking;
    }

    public ItemViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public void onVideoEvent(Payload payload) {
        // The base class handles the event first. Codes not listed below are ignored here.
        super.onVideoEvent(payload);
        AvLog.debug("video_EventMessage-----onVideoMessage" + payload.getCode());
        switch (payload.getCode()) {
            case 8201:
                // Acts only in LIVE or TF_VIDEO mode, and only when the message equals the current
                // device's UUID. Events for other devices are dropped.
                if (playType == PlayType.LIVE || playType == PlayType.TF_VIDEO) {
                    if (payload.getMessage().equals(deviceVideo.getDeviceUUID())) {
                        hideControls();
                        if (playerListener != null) {
                            playerListener.onPlayStatus(8201);
                        }
                    }
                }
                break;
            case 12305:
                if (playType == PlayType.LIVE) {
                    // For this code the payload data is an FpsInfo; in LIVE mode its original and
                    // current frame rates go to the listener.
                    FpsInfo fps = (FpsInfo) payload.getData();
                    int orginfps = fps.getOrginFps();
                    int currentFps = fps.getCurrentFps();
                    if (playerListener != null) {
                        playerListener.onFpsChanged(fps.getOrginFps(), fps.getCurrentFps());
                    }
                }
                break;
            case 12306:
                if (playerListener != null) {
                    playerListener.onPlayStatus(12306);
                }
                break;
            case 12294:
                // Fires the password-check listener once and clears it, so a repeated event with
                // this code finds no listener.
                if (checkPwdListener != null) {
                    checkPwdListener.onCheckFinished();
                    checkPwdListener = null;
                }
                break;
        }
    }

    @Override
    public void onPlaybackReset() {
        // Clears alarmPlaying so the overlay shows the play icon. In CLOUD_ALARM mode
        // resetPlayback re-arms playReady, so the next play click restarts the clip.
        super.onPlaybackReset();
        alarmPlaying = false;
        if (playType == PlayType.CLOUD_ALARM) {
            resetPlayback(true);
        }
    }

    public void setDeviceAndShow(com.welnetra.common.widget.media.bean.ConnectParams connectParams, boolean isPlay) {
        // A null argument is ignored. Otherwise the base class plays the device using isPlay, then
        // the device type is stored and the overlay is shown.
        if (connectParams == null) return;
        playVideoByDevice(connectParams, isPlay);
        deviceType = connectParams.getDeviceType();
        connectParams.isShare();
        updateControls(true, true);
    }

    public void playDevice(com.welnetra.common.widget.media.bean.AlarmDeviceItem deviceItem, com.welnetra.common.bean.DeviceType deviceType, boolean isPlay, boolean showPlayBtn) {
        // Returns early when deviceItem is null or when the stored deviceType field is null.
        // Otherwise it clears playReady, takes the new type, starts the stream and sets the play
        // button's visibility.
        if (deviceItem == null || this.deviceType == null) return;
        playReady = false;
        this.deviceType = deviceType;
        playStream(deviceItem, isPlay);
        setIsShowPlayPause(showPlayBtn);
    }

    public void startAlarmPlay(com.welnetra.common.widget.media.bean.AlarmDeviceItem deviceItem, boolean isVoice, boolean isShowPlayPause) {
        if (deviceItem == null) return;
        // Clearing playReady makes later play clicks pause or resume instead of restarting.
        // Setting alarmPlaying makes the overlay show the pause icon.
        playReady = false;
        alarmPlaying = true;
        playStream(deviceItem, isVoice);
        setIsShowPlayPause(isShowPlayPause);
        updateControls(true, true);
    }

    public void setTfTimeText(int resId, String text) {
        // Ignored unless playType is TF_VIDEO, like setTfProgress and setTfProgressMax.
        if (playType == PlayType.TF_VIDEO) {
            viewHolder.setText(resId, text);
        }
    }

    public void setBgImage(String bgCoverImage) {
        // Loads the cover into the placeholder image that onPlayReady hides and showError or
        // showDefaultImage reveal.
        AvatarImageUtils.displayImage(activity, bgCoverImage, (ImageView) viewHolder.getView(R.id.VideoPlayer_DefaultImage));
    }

    public void setCamera(com.welnetra.common.bean.CameraBean camera) {
        this.camera = camera;
    }

    public void setCheckDevicePwdListener(CheckDevicePwdListener checkPwdListener) {
        // Used only once, by the next event with code 12294; see onVideoEvent.
        this.checkPwdListener = checkPwdListener;
    }

    public void setDeviceName(String name) {
        viewHolder.setText(R.id.tv_device_name, name);
    }

    public void setDevicePwd(String pwd) {
        this.devicePwd = pwd;
    }

    public void setIsShowPlayPause(boolean isShow) {
        viewHolder.setVisible(R.id.VideoPlayer_play, isShow);
    }

    public void setLoadingText(String text) {
        viewHolder.setText(R.id.VideoPlayer_Loading_Text, text);
    }

    public void setMuteStatus(boolean mute) {
        // Updates only the flag, the icon and the listener, never the audio path. The icon set
        // depends on fullScreen, and updateControls re-applies it after each layout change.
        muted = mute;
        if (fullScreen) {
            viewHolder.setImageRes(R.id.VideoPlayer_sound, mute ? R.drawable.fullscreen_icon_mute : R.drawable.fullscreen_icon_voice);
        } else {
            viewHolder.setImageRes(R.id.VideoPlayer_sound, mute ? R.drawable.cam_icon_mute : R.drawable.cam_icon_volume);
        }

        if (playerListener != null) {
            playerListener.onMuteChanged(mute);
        }
    }

    public void setMuteWithType(boolean mute, MediaControl.AgreementType type) {
        muted = mute;
        setMuteStatus(mute);
        // After the UI update, applies the mute state to the MediaControl singleton for the given
        // agreement type.
        MediaControl.getInstance().setMuteCtrl(mute, type);
    }

    public void setNetSpeed(String speed) {
        // Writes the same text to both speed labels and makes the tv_net_speed label visible.
        viewHolder.setText(R.id.VideoPlayer_NetSpeed, speed);
        viewHolder.setVisible(R.id.tv_net_speed, true);
        viewHolder.setText(R.id.tv_net_speed, speed);
    }

    public void setPlayType(PlayType playType) {
        this.playType = playType;
    }

    public void setPopupWindow(CustomPopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public void setTalk(boolean talking) {
        this.talking = talking;
    }

    public void setTfProgress(int progress) {
        if (playType == PlayType.TF_VIDEO) {
            viewHolder.setProgress(R.id.VideoPlayer_TFCtrlBar_SeekBar, progress);
        }
    }

    public void setTfProgressMax(int progressMax) {
        if (playType == PlayType.TF_VIDEO) {
            viewHolder.setMax(R.id.VideoPlayer_TFCtrlBar_SeekBar, progressMax);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setTouchListener(View.OnTouchListener listener) {
        // A null listener changes nothing, so touch listeners already on these views stay in
        // place.
        touchListener = listener;
        if (touchListener != null) {
            // The four direction views share the given listener.
            viewHolder.setOnTouchListener(R.id.iv_ctrl_top, listener);
            viewHolder.setOnTouchListener(R.id.iv_ctrl_bottom, touchListener);
            viewHolder.setOnTouchListener(R.id.iv_ctrl_left, touchListener);
            viewHolder.setOnTouchListener(R.id.iv_ctrl_right, touchListener);
            // The background view consumes its touches and only shows the controls, which also
            // restarts the auto-hide timer.
            viewHolder.setOnTouchListener(R.id.iv_ctrl_back_ground, (View v, MotionEvent event) -> {

                showControls(true);
                return true;
            });
        }
    }

    public void setVideoPlayerListener(VideoPlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setloadViewVis(boolean isVisible) {
        // Hides with GONE, while showError uses INVISIBLE; isLoadingShown treats both as not
        // shown.
        controlView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void showControls(boolean isShow) {
        updateControls(isShow, false);
        // Hiding also dismisses the popup window. Because hideControlsTask calls this method, the
        // auto-hide closes the popup as well.
        if (null != popupWindow && !isShow) {
            popupWindow.dismiss();
        }
    }

    public void updateControls(boolean isShow, boolean isExcept) {
        if (isExcept) {
        } else {
            // With isExcept true this first top-layout update is skipped; the one further down
            // still runs.
            viewHolder.setVisible(R.id.VideoPlayer_TopLayout, fullScreen && isShow);
        }
        // All TF control-bar items are hidden whatever mode is active.
        controlsShown = isShow;
        viewHolder.setVisible(R.id.VideoPlayer_TFCtrlBar_UP, false);
        viewHolder.setVisible(R.id.VideoPlayer_TFCtrlBar_Play, false);
        viewHolder.setVisible(R.id.VideoPlayer_TFCtrlBar_Down, false);
        viewHolder.setVisible(R.id.VideoPlayer_TFCtrlBar_PlayTime, false);
        viewHolder.setVisible(R.id.VideoPlayer_TFCtrlBar_VideoTime, false);
        viewHolder.setVisible(R.id.VideoPlayer_TFCtrlBar_SeekBar, false);
        // The sound icon follows muted and uses the full-screen or inline icon set.
        if (fullScreen) {
            viewHolder.setImageRes(R.id.VideoPlayer_sound, muted ? R.drawable.fullscreen_icon_mute : R.drawable.fullscreen_icon_voice);
        } else {
            viewHolder.setImageRes(R.id.VideoPlayer_sound, muted ? R.drawable.cam_icon_mute : R.drawable.cam_icon_volume);
        }
        if (camera != null) {
            // Example: code rate "640" gives the HD icon. Any value other than "320", "640" or
            // "1024", or a null camera, leaves the current icon unchanged.
            if ("320".equals(camera.getCodeRate())) {
                viewHolder.setImageRes(R.id.VideoPlayer_Clarity, fullScreen ? R.drawable.fullscreen_icon_sd : R.drawable.cam_icon_sd);
            } else if ("640".equals(camera.getCodeRate())) {
                viewHolder.setImageRes(R.id.VideoPlayer_Clarity, fullScreen ? R.drawable.fullscreen_icon_hd : R.drawable.cam_icon_hd);
            } else if ("1024".equals(camera.getCodeRate())) {
                viewHolder.setImageRes(R.id.VideoPlayer_Clarity, fullScreen ? R.drawable.fullscreen_icon_fluent : R.drawable.cam_icon_fluent);
            }
        }

        viewHolder.setVisible(R.id.VideoPlayer_TopLayout, fullScreen && isShow);
        viewHolder.setVisible(R.id.VideoPlayer_screen, fullScreen && isShow);
        // The screenshot button and top layout appear only in full screen; the full-screen button
        // appears only inline when not disabled.
        viewHolder.setVisible(R.id.VideoPlayer_FullScreen, !fullScreen && isShow && !fullScreenDisabled);
        if (camera != null && com.welnetra.common.bean.DeviceType.hasVoices(camera.getDeviceType()))
            viewHolder.setVisible(R.id.VideoPlayer_sound, isShow);
        else
            viewHolder.setVisible(R.id.VideoPlayer_sound, false);
        if (playType == PlayType.LIVE) {
            viewHolder.setVisible(R.id.VideoPlayer_NetSpeed, !fullScreen);
            // An empty permission counts as "0". Talk is shown when the device supports it and the
            // camera is not shared or has permission 1. If this test fails, the talk views keep
            // their earlier visibility.
            if (camera != null && com.welnetra.common.bean.DeviceType.hasTalk(camera.getDeviceType()) && (!camera.getIsShare() || 1 == Integer.valueOf(TextUtils.isEmpty(camera.getPermission()) ? "0" : camera.getPermission()))) {
                viewHolder.setVisible(R.id.iv_full_talk, fullScreen && isShow);
                viewHolder.setVisible(R.id.tv_full_talk_time, fullScreen && isShow && talking);
            }
            if (camera != null && com.welnetra.common.bean.DeviceType.isPF(camera.getDeviceType())) {
                // The feed button needs a pet-feeder device type and a nonzero permission.
                viewHolder.setVisible(R.id.iv_full_feed, fullScreen && isShow && Integer.valueOf(TextUtils.isEmpty(camera.getPermission()) ? "0" : camera.getPermission()) != 0);
            }
            if (camera != null) {
                // Shared cameras never show the clarity button.
                viewHolder.setVisible(R.id.VideoPlayer_Clarity, !camera.getIsShare() && isShow);
            }
            viewHolder.setVisible(R.id.VideoPlayer_download, false);
            // With permission 0 the full_ctrl view is not touched here, so it keeps whatever
            // visibility it had before.
            if (camera != null && com.welnetra.common.bean.DeviceType.hasCloudCtrl(camera.getDeviceType())) {
                int permission = Integer.valueOf(TextUtils.isEmpty(camera.getPermission()) ? "0" : camera.getPermission());
                if (permission != 0)
                    viewHolder.setVisible(R.id.full_ctrl, fullScreen && isShow);
            }
            viewHolder.setVisible(R.id.VideoPlayer_play, false);
            // In full screen the record icon follows isRecording, so a running recording keeps its
            // active icon across layout changes.
            if (fullScreen && isShow) {
                if (isRecording()) {
                    viewHolder.setImageRes(R.id.VideoPlayer_audio, R.drawable.fullscreen_icon_videotape_c);
                } else {
                    viewHolder.setImageRes(R.id.VideoPlayer_audio, R.drawable.fullscreen_icon_videotape);
                }
            }
            viewHolder.setVisible(R.id.VideoPlayer_audio, fullScreen && isShow);
        } else if (playType == PlayType.TF_VIDEO) {
            viewHolder.setVisible(R.id.full_ctrl, false);
            viewHolder.setVisible(R.id.VideoPlayer_play, false);
            viewHolder.setVisible(R.id.VideoPlayer_audio, false);
            viewHolder.setVisible(R.id.VideoPlayer_Clarity, false);
            viewHolder.setVisible(R.id.VideoPlayer_download, false);
        } else if (playType == PlayType.CLOUD_PLAYBACK) {
            viewHolder.setVisible(R.id.full_ctrl, false);
            viewHolder.setVisible(R.id.VideoPlayer_play, false);
            viewHolder.setVisible(R.id.VideoPlayer_audio, false);
            viewHolder.setVisible(R.id.VideoPlayer_Clarity, false);
            viewHolder.setVisible(R.id.VideoPlayer_download, false);
        } else if (playType == PlayType.CLOUD_ALARM) {
            // In CLOUD_ALARM mode the download and play buttons follow isShow, and alarmPlaying
            // picks between the pause and play icons.
            viewHolder.setVisible(R.id.VideoPlayer_screen, false);
            viewHolder.setVisible(R.id.full_ctrl, false);
            viewHolder.setVisible(R.id.VideoPlayer_audio, false);
            viewHolder.setVisible(R.id.VideoPlayer_Clarity, false);
            viewHolder.setImageRes(R.id.VideoPlayer_download, fullScreen ? R.drawable.fullscreen_icon_download : R.drawable.cam_icon_download);
            viewHolder.setVisible(R.id.VideoPlayer_download, isShow);
            viewHolder.setVisible(R.id.VideoPlayer_play, isShow);
            if (alarmPlaying) {
                viewHolder.setImageRes(R.id.VideoPlayer_play, R.drawable.select_video_player_pause);
            } else {
                viewHolder.setImageRes(R.id.VideoPlayer_play, R.drawable.select_video_player_play);
            }
        }
        // Removing any pending hide before posting keeps a single timer, so each show restarts the
        // 3000 ms countdown. Example: shown at 0 s and again at 2 s hides at 5 s. TF_VIDEO
        // controls never auto-hide.
        handler.removeCallbacks(hideControlsTask);
        if (isShow && playType != PlayType.TF_VIDEO) {
            handler.postDelayed(hideControlsTask, 3000);
        }
    }

    public void showDefaultImage() {
        viewHolder.setVisible(R.id.VideoPlayer_DefaultImage, true);

    }

    public void showError(String erroTip, String retryText) {
        // Shows the placeholder and error panel and makes the loading view INVISIBLE. The retry
        // button appears only for non-empty retry text, and empty strings keep the previous
        // labels.
        viewHolder.setVisible(R.id.VideoPlayer_DefaultImage, true);
        viewHolder.setVisible(R.id.VideoPlayer_Error_Layout, true);
        viewHolder.setVisible(R.id.VideoPlayer_Error_Retry, !TextUtils.isEmpty(retryText));
        controlView.setVisibility(INVISIBLE);
        if (!TextUtils.isEmpty(erroTip)) {
            viewHolder.setText(R.id.VideoPlayer_Error_Tips, erroTip);
        }
        if (!TextUtils.isEmpty(retryText)) {
            viewHolder.setText(R.id.VideoPlayer_Error_Retry, retryText);
        }
    }

    public void showErrorRetry(String errorTip, boolean showRetry) {
        // showRetry chooses the button label: the retry string or the offline-helper string.
        showError(errorTip,
                showRetry ? context.getString(R.string.retry) : context.getString(R.string.offline_helper));
    }

    /**
     * recordingStarted is set after the call starts; onSuccess and onFailure clear it. The
     * listener gets 1 at start, 2 with the file path on success, and the failure code with its
     * message otherwise.
     */
    public void startRecording() {
        startRecording(FileUtils.newVideoPath(), new ProgressCallback<String>() {

            @Override
            public void onProgress(int current) {
                // current is the elapsed count of seconds. The dot is red on odd values, so it
                // blinks once per second; for example, 5 shows red with formatDuration(5000).
                viewHolder.setVisible(R.id.VideoPlayer_RecordTime, true);
                viewHolder.setCompoundDrawableRes(R.id.VideoPlayer_RecordTime, current % 2 != 0 ? R.drawable.shape_circle_red : R.drawable.shape_circle_transparent, 0, 0, 0);
                viewHolder.setText(R.id.VideoPlayer_RecordTime, DateUtils.formatDuration(current * 1000));
            }

            @Override
            public void onSuccess(String localPath) {
                recordingStarted = false;
                viewHolder.setVisible(R.id.VideoPlayer_RecordTime, false);
                // The success toast uses the image from getImage() and is placed at this view's
                // top.
                ToastUtil.showImageToast(context, getImage(), context.getString(R.string.video_recoding_success), getTop());
                if (playerListener != null) {
                    playerListener.onRecordStatus(2, localPath);
                }
            }

            @Override
            public void onFailure(int resCode, String message) {
                recordingStarted = false;
                viewHolder.setVisible(R.id.VideoPlayer_RecordTime, false);
                if (playerListener != null) {
                    playerListener.onRecordStatus(resCode, message);
                }
            }
        });
        recordingStarted = true;
        if (playerListener != null) {
            playerListener.onRecordStatus(1, "");
        }
    }

    public void stopStartedRecording() {
        // Clears the flag before asking the base class to stop; onSuccess and onFailure clear it
        // again when they arrive.
        recordingStarted = false;
        stopRecording();
    }

    private void resetPlayback(boolean isPlayPauseShow) {
        // Cancels any pending auto-hide first. Leaving full screen goes through togglePlay, which
        // also tells the listener and stops the video.
        handler.removeCallbacks(hideControlsTask);
        if (fullScreen) {
            togglePlay();
        }
        viewHolder.setImageRes(R.id.VideoPlayer_play, R.drawable.select_video_player_play);
        setIsShowPlayPause(isPlayPauseShow);
        // Re-arms playReady so the next play click restarts the alarm clip. The placeholder is
        // shown when there is no videoInfo to replay.
        playReady = true;
        if (videoInfo == null) {
            showDefaultImage();
        }
    }

    // 空实现
    public void refresh() {
    }

    /**
     * Posted by updateControls and cancelled there and in resetPlayback; it hides the overlay
     * through showControls(false).
     */
    private Runnable hideControlsTask = () -> showControls(false);


    /**
     * Picks the branch in updateControls, the audio path in applySoundMute and which events
     * onVideoEvent forwards.
     */
    public enum PlayType {
        LIVE, TF_VIDEO, CLOUD_ALARM, CLOUD_PLAYBACK
    }

    /**
     * Called once when an event with code 12294 arrives, after which the player drops the
     * listener.
     */
    public interface CheckDevicePwdListener {
        void onCheckFinished();
    }
}
