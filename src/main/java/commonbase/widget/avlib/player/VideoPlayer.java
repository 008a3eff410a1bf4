/*
 * A video player view that inflates its own layout, wires click and touch handlers onto it, and
 * passes most user actions and base-player events on to an OnPlayerListener. Playback starts
 * through play, playWithPlayPause or playVideo, which build a VideoMedia from a VideoInfo for the
 * base player. The stop paths set the stopped and callStopped flags, which the play button and
 * showControl read later. All control-bar visibility goes through showControl, which uses the
 * shared Handler to hide the bars after 5000 ms; the talk button and the swipe arrows post to the
 * same Handler. Recording progress comes back through recordingCallback, which drives the timer
 * text and the progress bar.
 */
package commonbase.widget.avlib.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.DialogBuilder;
import com.norbenia.projectframe.util.DateUtil;
import com.norbenia.projectframe.util.MsgUtil;
import com.norbenia.projectframe.util.ToastUtil;
import com.galsania.avlib.bean.PlayMode;
import com.galsania.avlib.bean.VideoData;
import com.galsania.avlib.widget.OnVideoPlayViewClickListener;
import com.lanmenex.commonbase.R;

import commonbase.app.BaseContext;
import commonbase.bean.VideoInfo;
import commonbase.listener.RecordListener;
import commonbase.util.PathUtil;
import commonbase.widget.avlib.entity.DeviceInfo;
import commonbase.widget.avlib.entity.VideoMedia;
import commonbase.widget.avlib.listener.OnPlayerListener;

public class VideoPlayer extends BaseVideoPlayer implements View.OnClickListener {

    /**
     * Set by toggleFullScreen and setFullScream; showControl shows the top and bottom bars only
     * while this is true, and stopInternal calls exitFullScreen when it is.
     */
    private boolean fullScreenMode;
    /**
     * A Handler built with no arguments uses the Looper of the thread that constructs the view;
     * both hideControlRunnable and hideDirectionRunnable are posted to it.
     */
    private Handler handler = new Handler();

    DialogBuilder layoutHelper;
    VideoInfo videoInfo;
    /**
     * Read together with stopped and videoType in showControl to decide whether the play button is
     * visible.
     */
    private boolean showPlayPause = true;
    /**
     * Starts as true, so the first onPlayClick calls play rather than togglePlay.
     */
    private boolean stopped = true;
    /**
     * Copied from VideoInfo in playVideo; only type 0 shows the play button while controls are
     * shown during playback.
     */
    private int videoType = 0;
    /**
     * Set to true by stopInternal, cleared by playVideo, and exposed through getIsCallStop.
     */
    private boolean callStopped = false;
    OnPlayerListener playerListener;
    /**
     * Forced to true each time toggleFullScreen enters full screen.
     */
    private boolean showSourceChangeBtn = true;
    /**
     * Passed to the listener with every quality change request from onClick.
     */
    private SourceSwitchCallback switchCallback = new SourceSwitchCallback(this);
    boolean controlShown;//控制按钮显示状态

    //滑动控制方向的相关代码
    GestureDetector gestureDetector;
    /**
     * Set only by saveScreenshot; it enables fling direction control, the arrow hide on ACTION_UP,
     * and the risTips toggling in toggleFullScreen.
     */
    boolean talkEnabled;
    /**
     * Time of the last accepted talk press, used to drop presses that come within 500 ms of it.
     */
    private long lastTalkTime;

    /**
     * Each constructor calls init after super, so videoView must already exist when init registers
     * its touch listener.
     */
    public VideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        layoutHelper = DialogBuilder.inflate(context, R.layout.layout_video_player2, this);
        // The loading layer; showError hides it when the error layout appears.
        overlayView = layoutHelper.getView(R.id.RL_Loading);

        // onRecordProgress sets the progress to the same count it formats as time * 1000
        // milliseconds, so with counts in seconds the bar fills at 600 s.
        layoutHelper.setMax(R.id.progressBar, 600);

        layoutHelper.setOnClickListener(R.id.IV_VideoPlayer_Back, this);
        layoutHelper.setOnClickListener(R.id.RB_VideoPlayer_SD, this);
        layoutHelper.setOnClickListener(R.id.RB_VideoPlayer_HD, this);
        layoutHelper.setOnClickListener(R.id.RB_VideoPlayer_SHD, this);
        layoutHelper.setOnClickListener(R.id.iv_camera_voice, this);
        layoutHelper.setOnClickListener(R.id.iv_camera_capture, this);
        layoutHelper.setOnClickListener(R.id.iv_screen_recording, this);
        layoutHelper.setOnClickListener(R.id.IV_VideoPlayer_PlayBtn, this);
        layoutHelper.setOnClickListener(R.id.TV_VideoPlayer_VideoSource, this);

        layoutHelper.setOnClickListener(R.id.risTips, this);
        layoutHelper.setOnClickListener(R.id.VideoPlayer_Error_Retry, this);

        initTalkButton();

        // Raw touches from videoView are fed in at onTouchEvent below: single taps toggle the
        // controls and flings send direction codes.
        gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The caller drops the detector's return value, so these boolean returns have no
                // effect.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps are ignored while the video is zoomed; otherwise they flip controlShown.
                if (!videoView.getZoomState())
                    setControlsVisible(!controlShown);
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
                // A fling acts only when all three hold: playback running, talk mode on, and no
                // zoom.
                if (isPlaying() && talkEnabled && !videoView.getZoomState()) {
                    // A fling needs more than 100 px of travel on one axis and less than 100 px of
                    // drift on the other. Example: x goes from 400 to 250 with 30 px of y drift,
                    // so the first branch sends code 4. A diagonal of 150 px on both axes matches
                    // no branch.
                    if (e1.getX() - e2.getX() > 100 && Math.abs(e1.getY() - e2.getY()) < 100) {
                        /* 左滑*/
                        setResControlDirection(4);
                        if (playerListener != null) {
                            playerListener.onDirectionControl(4);
                        }
                    } else if (e2.getX() - e1.getX() > 100 && Math.abs(e1.getY() - e2.getY()) < 100) {
                        /* 右滑*/
                        setResControlDirection(3);
                        if (playerListener != null) {
                            playerListener.onDirectionControl(3);
                        }
                    } else if (e1.getY() - e2.getY() > 100 && Math.abs(e1.getX() - e2.getX()) < 100) {
                        /* 上滑*/
                        setResControlDirection(2);
                        if (playerListener != null) {
                            playerListener.onDirectionControl(2);
                        }
                    } else if (e2.getY() - e1.getY() > 100 && Math.abs(e1.getX() - e2.getX()) < 100) {
                        /* 下滑*/
                        setResControlDirection(1);
                        if (playerListener != null) {
                            playerListener.onDirectionControl(1);
                        }
                    }
                }
                return false;
            }
        });

        videoView.setOnVideoPlayViewClick(new OnVideoPlayViewClickListener() {

            @Override
            public void onTouchEvent(MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // ACTION_UP ends every gesture, taps included, so in talk mode the arrows are
                // hidden 500 ms after any finger lift.
                if (talkEnabled && event.getAction() == MotionEvent.ACTION_UP) {
                    stopHeartbeat();
                }

            }

            @Override
            public void onClick() {

            }
        });
    }

    /**
     * 延迟隐藏方向指示
     */
    public void stopHeartbeat() {
        // Nothing removes an earlier post first, so repeated lifts queue several runs; each run
        // hides the arrows again and calls onDirectionControlEnd again.
        handler.postDelayed(hideDirectionRunnable, 500);
    }


    /**
     * Maps codes to arrows: 3 shows leftIv, 4 rightIv, 1 TopIv and 2 bottomIv; any other code
     * shows nothing. The arrow stays up until hideDirectionRunnable runs.
     */
    public void setResControlDirection(int direction) {
        if (direction == 3) {
            layoutHelper.setVisible(R.id.leftIv, true);
        } else if (direction == 4) {
            layoutHelper.setVisible(R.id.rightIv, true);
        } else if (direction == 1) {
            layoutHelper.setVisible(R.id.TopIv, true);
        } else if (direction == 2) {
            layoutHelper.setVisible(R.id.bottomIv, true);
        }
    }

    /**
     * Hides all four arrows, whichever one is showing, then tells the listener that direction
     * control has ended.
     */
    private Runnable hideDirectionRunnable = new Runnable() {
        @Override
        public void run() {

            layoutHelper.setVisible(R.id.leftIv, false);
            layoutHelper.setVisible(R.id.rightIv, false);
            layoutHelper.setVisible(R.id.TopIv, false);
            layoutHelper.setVisible(R.id.bottomIv, false);

            if (playerListener != null) {
                playerListener.onDirectionControlEnd();
            }

        }
    };

    /**
     * 开启滑动方向控制
     */
    public void saveScreenshot() {
        // Turns on talk mode and shows controlView; nothing in this class sets talkEnabled back to
        // false.
        talkEnabled = true;
        layoutHelper.setVisible(R.id.controlView, true);
    }

    @Override
    public void resetPlayer() {
        // The base reset runs first, then stop releases playback and resets the play button and
        // flags.
        super.resetPlayer();
        stop();
    }

    @Override
    protected void onScreenshotSaved(String filePth) {
        if (playerListener != null) {
            playerListener.onScreenshotSaved(filePth);
        }
    }

    @Override
    protected void onErrorCode(int errorCode) {
        //如果是播放错误,则显示播放按钮,可以点击重新播放
        setIsShowPlayPause(true);
        // Pass checkVideoPlay is true here, so after an error the play button is still updated,
        // but the bars stay as they are if the video is no longer playing.
        setControlsVisible(false);
        if (playerListener != null) {
            playerListener.onPlayError(errorCode);
        }
    }

    @Override
    protected void onDataReceived(VideoData data) {
        if (playerListener != null) {
            playerListener.onVideoData(data);
        }
    }

    @Override
    protected void onStopped() {
        if (playerListener != null) {
            playerListener.onPlayStopped();
        }
    }

    /**
     * 设置视频信息
     *
     * @param videoInfo 视频信息
     */
    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * 是否显示视频源切换按钮
     *
     * @param show 是否显示清晰度切换按钮
     */
    public void setShowVideoSourceChangeBtn(boolean show) {
        this.showSourceChangeBtn = show;
    }

    public void setOnPlayerListener(OnPlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    /**
     * Audio follows the caller, the play button is allowed, and noCloud is false, so the media
     * always reaches the base player.
     */
    public void play(VideoInfo videoInfo, boolean audioEnabled) {
        playWithPlayPause(videoInfo, audioEnabled, true);
    }

    public void playWithPlayPause(VideoInfo videoInfo, boolean audioEnabled, boolean showPlayPause) {
        playVideo(videoInfo, audioEnabled, showPlayPause, false);
    }

    /**
     * 播放视频
     *
     * @param videoInfo    要播放的视频信息
     * @param audioEnabled 是否开启声音
     * @param showPlayPause 暂停时是否显示播放按钮
     */
    public void playVideo(VideoInfo videoInfo, boolean audioEnabled, boolean showPlayPause, boolean noCloud) {

        // A null VideoInfo returns at once and leaves every flag and view unchanged.
        if(null == videoInfo){
            return;
        }

        // The flags are reset before the media is built, so a later onPlayClick goes to
        // togglePlay.
        stopped = false;
        callStopped = false;
        videoType = videoInfo.getVideoType();
        this.videoInfo = videoInfo;

        VideoMedia media = new VideoMedia();
        media.setPlayType(videoInfo.getPlayType());
        media.setUrl(videoInfo.getUrl());
        // An empty camera id, or the literal text "null", becomes 0. Any other value goes to
        // Integer.parseInt, which throws NumberFormatException for non-numeric text.
        if (!TextUtils.isEmpty(videoInfo.getCameraId()) && !"null".equals(videoInfo.getCameraId())) {
            media.setVideoID(Integer.parseInt(videoInfo.getCameraId()));
        } else {
            media.setVideoID(0);
        }

        // With noCloud true the media is not handed over, yet stopped is still false and the
        // source label is still updated.
        if (!noCloud) playMedia(media, audioEnabled);


        // showVideoSource calls getSourceName, so getVideoSource must not return null here.
        applyVideoInfo(videoInfo);

        // This must come before setControlsVisible, because showControl reads showPlayPause when
        // it decides the play button's visibility.
        setIsShowPlayPause(showPlayPause);
        setControlsVisible(false);
    }

    /**
     * 是否全屏
     *
     * @return
     */
    public boolean isFullScreenMode() {
        return fullScreenMode;
    }

    /**
     * 是否全屏，是否横屏
     *
     * @param is_fullscream
     */
    public void setFullScream(boolean is_fullscream) {
        // Only sets the flag; unlike toggleFullScreen it calls neither enterFullScreen nor
        // exitFullScreen.
        this.fullScreenMode = is_fullscream;
    }


    /**
     * 设置暂停时是否显示播放按钮
     *
     * @param showPlayPause 暂停时是否显示播放按钮
     */
    public void setIsShowPlayPause(boolean showPlayPause) {
        // Takes effect the next time showControl runs.
        this.showPlayPause = showPlayPause;
    }

    /**
     * 设置标识上的信息
     *
     * @param videoInfo
     */
    private void applyVideoInfo(VideoInfo videoInfo) {
        if (null != videoInfo) {
            this.videoInfo = videoInfo;
            showVideoSource(videoInfo.getVideoSource());
        }
    }

    /**
     * 设置标识
     *
     * @param videoSource
     */
    private void showVideoSource(VideoSource videoSource) {
        layoutHelper.setText(R.id.TV_VideoPlayer_VideoSource, videoSource.getSourceName());
    }

    /**
     * 设置语音的模式 静音，非静音
     *
     * @param volume_enabled
     */
    public void setVoiceIcon(boolean volume_enabled) {
        // true sets the _n voice icon and false sets the _h icon.
        if (volume_enabled) {
            layoutHelper.setImageResource(R.id.iv_camera_voice, R.drawable.equipment_icon_circle_voice_n);
        } else {
            layoutHelper.setImageResource(R.id.iv_camera_voice, R.drawable.equipment_icon_circle_voice_h);
        }
    }

    /**
     * 横竖屏幕切换
     *
     * @param animate
     */
    public void toggleFullScreen(boolean animate) {

        if (fullScreenMode) {
            /* 退出全屏*/
            exitFullScreen();

            // The animated path hides the bars only while playback runs; showControl(false, false)
            // skips that check and always hides the bars and the quality menu.
            if (animate) {
                setControlsVisible(false);
            } else {
                showControl(false, false);
            }

            fullScreenMode = false;

            if (talkEnabled) {
                layoutHelper.setVisible(R.id.risTips, false);
            }
        } else {
            /* 进入全屏*/
            enterFullScreen();

            /* 在全屏时显示*/
            showSourceChangeBtn = true;
            fullScreenMode = true;
            setControlsVisible(true);

            if (talkEnabled) {
                // The tip shows on each full-screen entry until it is tapped, which stores
                // NOT_FIRST_TIPS_RIS_FULL as true.
                layoutHelper.setVisible(R.id.risTips, !BaseContext.preferences.getBoolean("NOT_FIRST_TIPS_RIS_FULL"));
            }
        }
    }

    public void exitFullScreenAnimated() {
        // This toggles, so it exits only when fullScreenMode is true; otherwise it enters full
        // screen.
        toggleFullScreen(true);
    }

    public void onPlayClick() {
        // After a stop, it replays the last VideoInfo with audio off; otherwise togglePlay reports
        // the new state. When playing, the button gets play_btn_small; when paused, it gets
        // playing_btn and the controls are shown.
        if (stopped) {
            play(videoInfo, false);
        } else {
            togglePlay(playing -> {
                if (playing) {
                    layoutHelper.setImageResource(R.id.IV_VideoPlayer_PlayBtn, R.drawable.play_btn_small);
                } else {
                    layoutHelper.setImageResource(R.id.IV_VideoPlayer_PlayBtn, R.drawable.playing_btn);
                    setControlsVisible(true);
                }
            });
        }
    }

    public void stop() {
        stopAndReset(true);
    }

    /**
     * 停止播放
     */
    public void stopAndReset(boolean showPlayPause) {
        // Playback is released before the view state is reset.
        release();
        stopInternal(showPlayPause);
    }

    private void stopInternal(boolean showPlayPause) {
        // Cancels any pending auto-hide so it cannot fire after the stop.
        handler.removeCallbacks(hideControlRunnable);
        if (fullScreenMode) {
            exitFullScreen();
            //如果已经停止播放,则退出全屏,改为竖屏

        }

        layoutHelper.setImageResource(R.id.IV_VideoPlayer_PlayBtn, R.drawable.play_btn_small);
        this.showPlayPause = showPlayPause;
        // With stopped true, showControl keeps the play button visible whenever showPlayPause is
        // true, whatever show is.
        stopped = true;
        callStopped = true;
        setControlsVisible(false);
    }

    /**
     * 显示隐藏控制按钮
     *
     * @param show            显示还是隐藏
     * @param checkVideoPlay  是否需要检查当前的视频的播放状态
     */
    public void showControl(boolean show, boolean checkVideoPlay) {
        // Example: showPlayPause true, stopped false, show true, videoType 0 gives a visible
        // button. With videoType 1 it is hidden during playback. With stopped true it is visible
        // even when hiding.
        controlShown = show;
        layoutHelper.setVisible(R.id.IV_VideoPlayer_PlayBtn, showPlayPause && (stopped || (show && videoType == 0)));

        if (checkVideoPlay) {
            // When the video is not playing, this returns after controlShown and the play button
            // are updated, so the bars and the auto-hide timer stay as they were.
            if (!getIsPlaying())
                return;
        }
        MsgUtil.log("showControl" + show);
        // The bars appear only when showing, source switching is allowed, and the view is in full
        // screen. In every other case they are hidden along with the quality menu.
        if (show && showSourceChangeBtn && fullScreenMode) {
            layoutHelper.setVisible(R.id.Rl_VideoPlayer_Top, true);
            layoutHelper.setVisible(R.id.ll_camera_bottom_control, true);
        } else {
            MsgUtil.log("隐藏控制按钮");
            layoutHelper.setVisible(R.id.Rl_VideoPlayer_Top, false);
            layoutHelper.setVisible(R.id.ll_camera_bottom_control, false);
            //隐藏清晰度选择布局
            hideSourceMenu();
        }
        // Removing before posting makes the 5000 ms count from the latest show, and a hide cancels
        // any pending run.
        handler.removeCallbacks(hideControlRunnable);
        if (show) {
            handler.postDelayed(hideControlRunnable, 5000);
        }
    }

    public void hideTalkControls() {
        layoutHelper.setVisible(R.id.DeviceDetail_TalkGV_heng, false);
        layoutHelper.setVisible(R.id.btn_camera_talk_heng, false);
        layoutHelper.setVisible(R.id.iv_camera_voice, false);
    }

    public void setControlsVisible(boolean show) {
        showControl(show, true);
    }

    /**
     * Goes through the playing check, so if playback has stopped by the time it fires, the bars
     * are left untouched.
     */
    private Runnable hideControlRunnable = () -> setControlsVisible(false);

    /**
     * 显示清晰度选择菜单
     */
    public void showSourceMenu() {
        layoutHelper.setVisible(R.id.RG_VideoPlayer_SourceLayout, true);
        // SD and HD check their own radio buttons and any other source checks SHD; videoInfo must
        // not be null here.
        layoutHelper.setChecked(videoInfo.getVideoSource() == VideoSource.SD ? R.id.RB_VideoPlayer_SD
                : videoInfo.getVideoSource() == VideoSource.HD ? R.id.RB_VideoPlayer_HD : R.id.RB_VideoPlayer_SHD, true);
    }

    /**
     * 隐藏清晰度选择菜单
     */
    public void hideSourceMenu() {
        layoutHelper.setVisible(R.id.RG_VideoPlayer_SourceLayout, false);
    }

    /**
     * 显示错误提示
     *
     * @param msg         提示信息
     * @param showVideoBg 是否显示重试按钮
     */
    public void showError(String msg, boolean showVideoBg) {
        // Shows the default image and the error layout, hides the loading layer, and shows the
        // retry button only when showVideoBg is true.
        layoutHelper.setVisible(R.id.VideoPlayer_DefaultImage, true);
        layoutHelper.setVisible(R.id.VideoPlayer_Error_Layout, true);
        overlayView.setVisibility(INVISIBLE);
        layoutHelper.setText(R.id.VideoPlayer_Error_Tips, msg);
        layoutHelper.setVisible(R.id.VideoPlayer_Error_Retry, showVideoBg);
    }


    /**
     * 隐藏背景图和错误提示
     */
    public void hideOverlays() {
        // Each layer is hidden only if it is visible right now.
        if ((layoutHelper.getView(R.id.VideoPlayer_Error_Layout)).getVisibility() == VISIBLE) {
            layoutHelper.setVisible(R.id.VideoPlayer_Error_Layout, false);
        }


        if ((layoutHelper.getView(R.id.VideoPlayer_DefaultImage)).getVisibility() == VISIBLE) {
            layoutHelper.setVisible(R.id.VideoPlayer_DefaultImage, false);
        }

    }


    public void setRecording(boolean recording) {
        // true stops recording and resets its UI, and false starts recording.
        if (recording) {
            stopRecordingAndResetUi();
        } else {
            startRecording();
        }
    }

    public void setP2pMute(boolean mute) {
        videoView.setMute(mute);
    }

    public void startRecording() {
        // The progress bar, timer and recording icon are shown right after the start call, without
        // waiting for the first progress callback.
        startRecording(PathUtil.getRecordPath(), recordingCallback);

        layoutHelper.setVisible(R.id.progressBar, true);
        layoutHelper.setVisible(R.id.recording_time_tv, true);
        layoutHelper.setImageResource(R.id.iv_screen_recording, R.drawable.equipment_icon_circle_video_s);

        if (playerListener != null) {
            playerListener.onRecordStart();
        }
    }

    public void stopRecordingAndResetUi() {
        // The callback also resets the UI when it reports a finish or an error, so resetting twice
        // leaves the same state.
        stopRecording();
        resetRecordingUi();
    }

    public void resetRecordingUi() {
        layoutHelper.setVisible(R.id.progressBar, false);
        layoutHelper.setVisible(R.id.recording_time_tv, false);
        layoutHelper.setImageResource(R.id.iv_screen_recording, R.drawable.equipment_icon_circle_video_n);
    }

    /**
     * A finished recording sends the file path with true and an error sends the message text with
     * false; both reset the recording UI.
     */
    private RecordListener recordingCallback = new RecordListener() {
        @Override
        public void onRecordFinished(String filePath) {
            if (playerListener != null) {
                playerListener.onRecordResult(filePath, true);
            }
            resetRecordingUi();
        }

        @Override
        public void onRecordProgress(int time) {
            // Odd counts show the red dot and even counts the white one, so the indicator flashes.
            // Example: time 3 shows red with formatDuration(3000).
            if (time % 2 != 0) {
                layoutHelper.setCompoundDrawables(R.id.recording_time_tv, R.drawable.shape_message_category_red, 0, 0, 0);
            } else {
                layoutHelper.setCompoundDrawables(R.id.recording_time_tv, R.drawable.shape_message_category_white, 0, 0, 0);
            }
            layoutHelper.setText(R.id.recording_time_tv, DateUtil.formatDuration(time * 1000));
            layoutHelper.setProgress(R.id.progressBar, time);
        }

        @Override
        public void onRecordError(int recordingTime, String s) {
            if (playerListener != null) {
                playerListener.onRecordResult(s, false);
            }
            resetRecordingUi();
        }
    };

    public void setVideoStatueImage(int resId) {
        // The badge is made visible before its image is set, and nothing in this class hides it
        // again.
        layoutHelper.setVisible(R.id.IV_VideoPlayer_VidepType, true);
        layoutHelper.setImageResource(R.id.IV_VideoPlayer_VidepType, resId);
    }

    public void takeScreenshot() {
        // The saved file path comes back through onScreenshotSaved, which forwards it to the
        // listener.
        takeScreenshot((ImageView) layoutHelper.getView(R.id.screenshotIv), PathUtil.getScreenshotPath());
    }

    public void captureScreenshotForUpload() {
        // Only sets the screenshot path, without the ImageView that takeScreenshot passes.
        setScreenshotPath(PathUtil.getScreenshotPath());
    }

    public boolean isPlaying() {
        return getIsPlaying();
    }

    public boolean getIsCallStop() {
        return callStopped;
    }

    @Override
    public void onClick(View v) {
        // The listener sees every click first, even ones that are rejected below, such as a
        // quality change during recording.
        if (playerListener != null) {
            playerListener.onVideoPlayerClick(v);
        }

        if (v.getId() == R.id.TV_VideoPlayer_VideoSource) {
            //切换清晰度

            if (recording) {
                ToastUtil.show(BaseContext.appContext.getString(R.string.VideoPlayer_VideoIsRecoding));
                return;
            }

            showSourceMenu();
        } else if (v.getId() == R.id.iv_camera_capture) {
            //拍照
            takeScreenshot();

        } else if (v.getId() == R.id.IV_VideoPlayer_Back) {
            //退出全屏
            exitFullScreenAnimated();
        } else if (v.getId() == R.id.IV_VideoPlayer_PlayBtn) {
            //播放、暂停
            onPlayClick();

        } else if (v.getId() == R.id.iv_camera_voice) {
            //静音、非静音
            if (playerListener != null) {
                playerListener.onVoiceClick();
            }
        } else if (v.getId() == R.id.RB_VideoPlayer_SD) {
            //流畅
            layoutHelper.setText(R.id.TV_VideoPlayer_Sign, Html.fromHtml("<font color=\"#FFFFFF\">正在切换</font><font color=\"#f75a56\">流畅</font><font color=\"#FFFFFF\">...</font>"));
            layoutHelper.setVisible(R.id.TV_VideoPlayer_Sign, true);
            layoutHelper.setVisible(R.id.RG_VideoPlayer_SourceLayout, false);
            if (playerListener != null) {
                playerListener.onSourceChange(VideoSource.SD, switchCallback);
            }
        } else if (v.getId() == R.id.RB_VideoPlayer_HD) {
            //标清
            layoutHelper.setText(R.id.TV_VideoPlayer_Sign, Html.fromHtml("<font color=\"#FFFFFF\">正在切换</font><font color=\"#f75a56\">标清</font><font color=\"#FFFFFF\">...</font>"));
            layoutHelper.setVisible(R.id.TV_VideoPlayer_Sign, true);
            layoutHelper.setVisible(R.id.RG_VideoPlayer_SourceLayout, false);
            if (playerListener != null) {
                playerListener.onSourceChange(VideoSource.HD, switchCallback);
            }
        } else if (v.getId() == R.id.RB_VideoPlayer_SHD) {
            //超清
            layoutHelper.setText(R.id.TV_VideoPlayer_Sign, Html.fromHtml("<font color=\"#FFFFFF\">正在切换</font><font color=\"#f75a56\">高清</font><font color=\"#FFFFFF\">...</font>"));
            layoutHelper.setVisible(R.id.TV_VideoPlayer_Sign, true);
            layoutHelper.setVisible(R.id.RG_VideoPlayer_SourceLayout, false);
            if (playerListener != null) {
                playerListener.onSourceChange(VideoSource.SHD, switchCallback);
            }
        } else if (v.getId() == R.id.iv_screen_recording) {
            //录像、停止录像
            if (!recording) {
                startRecording();
            } else {
                stopRecordingAndResetUi();
            }

        } else if (v.getId() == R.id.risTips) {
            // Saves the flag so the tip stays hidden on later full-screen entries.
            BaseContext.preferences.putBoolean("NOT_FIRST_TIPS_RIS_FULL", true);
            layoutHelper.setVisible(R.id.risTips, false);
        }
    }



    @SuppressLint("ClickableViewAccessibility")
    private void initTalkButton() {
        // The listener always returns false, so the button's own touch handling still runs after
        // it.
        layoutHelper.setOnTouchListener(R.id.btn_camera_talk_heng, (v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // videoInfo must be set before the first press. The ZDK device type gets a toast
                // and no talk.
                if ("ZDK".equals(videoInfo.getMac_type())) {
                    ToastUtil.show(BaseContext.currentContext.getString(R.string.DeviceDetailActivity_no_intercom));
                    return false;
                } else {
                    // Example: last accepted press at t=1000 and a new press at t=1300 means it is
                    // ignored, and lastTalkTime stays at 1000.
                    if (System.currentTimeMillis() - lastTalkTime < 500) {
                        return false;
                    }

                    layoutHelper.setVisible(R.id.DeviceDetail_TalkGV_heng, true);
                    lastTalkTime = System.currentTimeMillis();
                    // Auto-hide is cancelled while the button is held so the controls stay
                    // visible.
                    handler.removeCallbacks(hideControlRunnable);
                    if (playerListener != null) playerListener.onTalk(true);
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Runs even after a press that was rejected: it hides the indicator, posts the
                // 5000 ms auto-hide again, and sends onTalk(false).
                layoutHelper.setVisible(R.id.DeviceDetail_TalkGV_heng, false);
                handler.postDelayed(hideControlRunnable, 5000);
                if (playerListener != null) playerListener.onTalk(false);
            }
            return false;
        });

    }

    /**
     * 播放设备视频
     *
     */
    public void playDevice(DeviceInfo device, boolean enabled, boolean noCloud) {
        // Stores the device in the base field and starts videoView directly, mapping enabled
        // through PlayMode.from; unlike playVideo it changes neither stopped nor callStopped.
        this.device = device;
        videoView.startPlay(device.getDeviceUUID(), device.getLinkHandler(), device.getChanel(), PlayMode.from(enabled));
    }
}
