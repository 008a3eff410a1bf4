/*
 * Wraps a VideoPlayView in a RelativeLayout and acts as its VideoPlayListener, so it both starts
 * playback and reacts to the view's callbacks. The play methods (device file, relay, P2P, RTMP)
 * set playRequested, store their parameters and hand off to videoView. videoView then reports back
 * through onVideoClick, onPlayStart, onPlayEnd and onVideoMessage. A snapshot is asked for in
 * captureSnapshot and finished in onVideoMessage, which scans, previews and optionally uploads the
 * file. Recording runs on recordTimer, which reports elapsed seconds to the caller's callback
 * until stopRecording, while hideTimer hides the subclass's controlView. The constructor context
 * must be a BaseActivity.
 */
package com.welnetra.common.widget.avlib.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.callback.ValueCallback2;
import com.norbenia.projectframe.util.FileHelper;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.galsania.avlib.model.ControlCommand;
import com.galsania.avlib.model.PlaybackInfo;
import com.galsania.avlib.model.Payload;
import com.galsania.avlib.model.StreamType;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.listener.VideoPlayListener;
import com.galsania.avlib.utils.AvLog;
import com.galsania.avlib.widget.VideoPlayView;
import com.welnetra.common.R;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.media.bean.AlarmDeviceItem;
import com.welnetra.common.widget.media.bean.ConnectParams;
import com.welnetra.common.widget.videoplay.callback.ProgressCallback;

import java.io.File;

public abstract class BaseVideoPlayer extends RelativeLayout implements VideoPlayListener {

    /**
     * Created in initView, so subclasses can use it from their own constructors.
     */
    public VideoPlayView videoView;
    //控制视图
    protected View controlView;
    /**
     * Holds the constructor context cast to BaseActivity; any other context type makes initView
     * throw a ClassCastException.
     */
    protected BaseActivity activity;

    protected ConnectParams deviceVideo;                //设备视频信息
    private String imagePath;                          //设备截屏的地址
    private String videoPath;                           //录屏的视频地址
    private ProgressCallback<String> progressCallback;   //录屏过程的回调
    private ImageView snapshotView;

    private long tickInterval = 1000L;          //计时间隔
    /**
     * Field initializers run in textual order, so these values must stay declared above hideTimer
     * and recordTimer, or the timers would be built with zero lengths.
     */
    private long controlHideDelay = 20 * 1000L;     // 可操控视图的隐藏时间
    protected boolean controlsVisible = false;         // 是否已经显示控制按钮

    protected AlarmDeviceItem videoInfo;
    /**
     * Gates the periodic RTMP reload in hideTimer's onTick; hideTimer's onFinish clears it.
     */
    private boolean rtmpRefreshing = false;

    /**
     * 5 minutes, or 300 000 ms; recordTimer stops the recording by itself when this runs out.
     */
    private long recordMaxDuration = 1000L * 60 * 5;
    /**
     * Whole seconds recorded so far, refreshed on each recordTimer tick; stopRecording uses it to
     * throw away short clips.
     */
    private long recordedSeconds = 0;

    public boolean recording = false;
    /**
     * Set by every play and resume call, cleared on pause, stop, end of playback and hideTimer's
     * finish; snapshot preview and upload happen only while it is set.
     */
    private boolean playRequested;
    private boolean uploadSnapshot = true;

    protected boolean fullScreen = false;

    public BaseVideoPlayer(Context context) {
        super(context);
        initView(context);
    }

    public BaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    //视图隐藏的计时器
    private CountDownTimer hideTimer = new CountDownTimer(controlHideDelay, tickInterval) {
        // Runs for controlHideDelay (20 s), ticking once a second, from the moment onVideoClick
        // shows the controls until hideControls cancels it.
        @Override
        public void onTick(long progress) {
            // progress is the time left in ms, so this is the time elapsed since the controls were
            // shown. Once more than 3 s have passed while recording, the controls are hidden.
            if (controlHideDelay - progress > 3000) {
                if (recording) {
                    hideControls();
                }
            }
            // Hiding the controls here also cancels this timer, so no further ticks touch a
            // finishing activity.
            if (activity == null || activity.isFinishing()) {
                hideControls();
            }
            // The RTMP stream is reloaded every five seconds of the countdown, and only while
            // rtmpRefreshing is set.
            if (rtmpRefreshing && Math.round(progress / 1000.0) % 5 == 0) {
                // The remaining time is rounded to whole seconds because ticks do not land exactly
                // on them, e.g. 14 987 ms rounds to 15, and 15 % 5 == 0 fires the reload, while 13
                // 990 rounds to 14 and does not.
                if (videoView.getAgreementType() == MediaControl.AgreementType.RTMP) {
                    playStream(videoInfo, false);
                }
            }
        }

        @Override
        public void onFinish() {
            // Reached only if the full 20 s pass without hideControls; onPlayStopped(0) lets the
            // subclass show its stopped state.
            controlsVisible = false;
            rtmpRefreshing = false;
            hideControls();
            onPlayStopped(0);
            playRequested = false;
        }
    };

    //录屏的计时器
    private CountDownTimer recordTimer = new CountDownTimer(recordMaxDuration, tickInterval) {
        @Override
        public void onTick(long progress) {
            // Cancelling does not end this tick, so the progress report below still runs once.
            if (activity == null || activity.isFinishing()) {
                recordTimer.cancel();
            }
            // Integer division truncates, e.g. progress 297 400 gives (300 000 − 297 400) / 1000 =
            // 2 seconds.
            recordedSeconds = ((recordMaxDuration - progress) / tickInterval);
            // progressCallback is set in startRecording before this timer is started.
            progressCallback.onProgress((int) recordedSeconds);
        }

        @Override
        public void onFinish() {
            // Reaching the 5-minute limit finishes the file through the same path as a manual
            // stop.
            stopRecording();
        }
    };

    /*------------------------------------------------初始化操作--------------------------------------------*/

    private void initView(Context context) {
        activity = (BaseActivity) context;
        videoView = new VideoPlayView(context);
        videoView.setOpaque(false);
        addView(videoView);
        // Registers this player, so the callback overrides below receive the view's events.
        videoView.setOnVideoPlayViewListener(this);
    }

    //播放设备视频
    public void playVideoByDevice(ConnectParams param, boolean explicit) {
        playRequested = true;
        deviceVideo = param;
        // Sends the control command for the device before the remote file playback call; explicit
        // is passed through unchanged.
        videoView.requestRemoteStream(param.getDeviceUUID(), ControlCommand.ofTypeFour());
        videoView.playRemoteFile(param.getDeviceUUID(), param.getDevicePwd(), param.getLinkHandler(), param.getChanel(), param.getFileName(), explicit);
    }

    //设备投影
    public void playVideoByRelay(ConnectParams param) {

        playRequested = true;

        deviceVideo = param;
        // Relay playback always asks for StreamType.createMain(false), while playVideoByP2P takes
        // the flag from its caller.
        videoView.playP2PLive(param.getDeviceUUID(), param.getDevicePwd(), param.getLinkHandler(), param.getChanel(), StreamType.createMain(false));
    }

    public void playVideoByP2P(ConnectParams param, boolean isMainStream, boolean isParentMode) {

        playRequested = true;

        deviceVideo = param;
        AvLog.log("BaseVideoPlayer", "通过P2P进行视频播放 -> playVideoByP2P: " + param.toString());

        videoView.playP2PLive(param.getDeviceUUID(), param.getDevicePwd(), param.getLinkHandler(), param.getChanel(), StreamType.createMain(isMainStream));
    }

    public void stopVideo() {
        // Only the zoom is reset; stopping playback is done by stopPlayback.
        videoView.resetZoom();
    }

    //截图
    public void captureSnapshot(ImageView view, String fileName, boolean saveSnapshot) {
        // Stored before the checks, so the flag is updated even when no screenshot is taken.
        this.uploadSnapshot = saveSnapshot;
        if (!videoView.isStarted()) {
            ToastUtils.show(getResources().getString(R.string.no_play_screen));
            return;
        }
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        // imagePath and snapshotView are read later by the 4117 branch of onVideoMessage, which
        // scans, previews and uploads this file.
        imagePath = fileName;
        videoView.screenshot(fileName);

        snapshotView = view;
    }

    protected void enterFullScreen() {
        final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // FLAG_FULLSCREEN is set together with sensor landscape; exitFullScreen clears the flag
        // and returns to portrait, and isFullScreen reports the fullScreen field.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(attrs);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        fullScreen = true;
        videoView.invalidate();
    }

    protected void exitFullScreen() {
        final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(attrs);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        fullScreen = false;
        videoView.invalidate();
    }

    //开始录像
    public void startRecording(String path, ProgressCallback<String> callback) {
        // Stored first so that the error paths below can report through it; the callback must not
        // be null.
        this.progressCallback = callback;
        AvLog.log("BaseVideoPlayer","path: "+path);
        if (TextUtils.isEmpty(path)) {
            progressCallback.onError(0, getResources().getString(R.string.record_fail));
            return;
        }
        recordedSeconds = 0;
        videoPath = path;
        if (videoView.isStarted()) {
            videoView.setRecording(true, path);
            // Calling start again while recording cancels the running timer, so the count begins
            // again at 0 for the new path.
            if (recording) {
                recordTimer.cancel();
            }
            recording = true;
            recordTimer.start();
        } else {
            // When the video is not started, recording and the timer are left untouched.
            progressCallback.onError(0, ProjectContext.resources.getString(R.string.VideoPlayer_VideoNotStart));
        }
    }

    //结束录制
    public void stopRecording() {
        recording = false;
        recordTimer.cancel();
        videoView.setRecording(false, videoPath);

        // Clips of 5 s or less are deleted and reported as too short, e.g. recordedSeconds 5
        // deletes the file, while 6 keeps it if its size is above zero.
        if (recordedSeconds <= 5) {
            FileHelper.deleteFile(new File(videoPath));
            progressCallback.onError(0, ProjectContext.resources.getString(R.string.VideoPlayer_VideoToShort));
        } else {
            if (FileHelper.fileSize(videoPath) > 0L) {
                // The media scanner broadcast makes the saved file visible to gallery apps.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoPath))));
                progressCallback.onSuccess(ProjectContext.instance.getString(R.string.VideoPlayer_VideoAlreadySave));
            } else {
                progressCallback.onError(0, ProjectContext.resources.getString(R.string.VideoPlayer_VideoAlreadySaveFail));
            }
        }
    }

    /*------------------------------------------------回调操作--------------------------------------------*/

    @Override
    public void onVideoClick() {
        // Acts only when the controls are hidden, so further taps do not restart hideTimer; the
        // controls go after 20 s, or after about 3 s while recording.
        if (!controlsVisible) {
            controlsVisible = true;
            hideTimer.start();
            if (controlView != null && controlView.getVisibility() != VISIBLE) {
                controlView.setVisibility(VISIBLE);
            }
        }
    }

    //获取视频截图
    public Bitmap getImage() {
        return videoView.getBitmap();
    }

    //获取截图的地址
    public String getImagePath() {
        return imagePath;
    }

    //获取视频的暂停状态
    public boolean getIsPause() {
        return videoView.isPaused();
    }

    //获取播放状态
    public boolean getIsPlaying() {
        return videoView.isStarted();
    }

    //获取播放的方式
    public MediaControl.PlayType getPlayType() {
        return videoView.getVideoType();
    }

    @Override
    public void onVideoMessage(Payload payload) {
        AvLog.debug("base_EventMessage-----onVideoMessage:" + payload.getCode());
        // Code 4117 ends a screenshot, 4118 shows the screenshot-failure toast and 330 carries a
        // PlaybackInfo for the subclass.
        switch (payload.getCode()) {
            case 4117: //截图完成消息
                // imagePath comes from captureSnapshot or from playStream.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
                // After a pause, stop or end of playback, the file is still scanned, but it is
                // neither previewed nor uploaded.
                if (playRequested) {
                    showSnapshot();
                    if (uploadSnapshot) {
                        uploadSnapshotFile();
                    }
                }
                break;
            case 4118:
                ToastUtils.show(ProjectContext.instance.getString(R.string.VideoPlayer_VideoScreenshotFail));
                break;

            case 330:
                onVideoInfo((PlaybackInfo) payload.getData());
                break;
        }
    }

    @Override
    public void onPlayStart() {
        // The subclass hook runs first, then any visible controls and hideTimer are cleared.
        onPlayReady();
        hideControls();
    }

    @Override
    public void onPlayEnd() {
        playRequested = false;
        videoView.stop();
    }

    //隐藏可操作视图
    protected void hideControls() {
        controlsVisible = false;
        // Cancelling here lets the next onVideoClick start hideTimer from its full 20 s.
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (controlView != null && controlView.getVisibility() == VISIBLE) {
            controlView.setVisibility(GONE);
        }
    }

    protected abstract void onPlayReady();

    protected abstract void onPlayStopped(int status);

    public void seekTo(int progress) {
        // Shows the controls and starts the hide countdown before seeking.
        onVideoClick();
        videoView.seek(progress);
    }

    public void playStream(AlarmDeviceItem info, boolean screenshot) {
        playRequested = true;
        videoInfo = info;
        // With screenshot set, a new picture path becomes imagePath; otherwise it becomes empty,
        // which makes uploadSnapshotFile return early and replaces any earlier captureSnapshot
        // path.
        videoView.playRtmp(info.getUrl(), info.getPlayType(), imagePath = screenshot ? FileUtils.newPicturePath() : "");
    }

    public void setVideoInfo(AlarmDeviceItem deviceVideo) {
        videoInfo = deviceVideo;
    }

    public void setZoom(boolean zoom) {
        videoView.setZoom(zoom);
    }

    private void showSnapshot() {
        if (snapshotView != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 decodes the image at half width and half height, a quarter of the
            // pixels.
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            snapshotView.setImageBitmap(bitmap);
            snapshotView.setVisibility(VISIBLE);
            hideSnapshotWithAnimation(snapshotView);
        }
    }

    private void hideSnapshotWithAnimation(final ImageView snapshotView) {
        // Shrinks the preview from full size to zero over 300 ms.
        ScaleAnimation scaleAnima = new ScaleAnimation(1f, 0.f, 1f, 0f, -1, .5f, -1, .5f);
        scaleAnima.setDuration(300);
        scaleAnima.setFillAfter(false);

        float padding = ScreenUtils.dpToPx(ProjectContext.instance, 5.0f);
        // Slides 5 dp to the right and down by this view's height minus 75 dp, e.g. a height of
        // 600 px at density 2 gives a move of 10 px right and 450 px down.
        TranslateAnimation transAnim = new TranslateAnimation(0, padding,
                0, getHeight() - ScreenUtils.dpToPx(ProjectContext.instance, 75.0f));
        transAnim.setDuration(300);

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(scaleAnima);
        // Without fill-after the view would spring back, so onAnimationEnd sets it to GONE to keep
        // it hidden.
        animSet.setFillAfter(false);
        animSet.addAnimation(transAnim);


        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                snapshotView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        snapshotView.startAnimation(animSet);
    }

    /*------------------------------------------------抽象方法--------------------------------------------*/
    protected abstract void onVideoInfo(PlaybackInfo info);

    protected abstract void onImageUploaded(String path, String url);

    /*------------------------------------------------外部操作--------------------------------------------*/
    private void uploadSnapshotFile() {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        // Uses only the file name under Device/pics/, e.g. "/sdcard/pic/a.jpg" becomes
        // "Device/pics/a.jpg".
        String[] segem = imagePath.split("/");
        String cloudPath = "Device/pics/" + segem[segem.length - 1];
        QCloudController.getInstance().upload(cloudPath, imagePath, result -> {
            // On success, the result's message is passed to onImageUploaded as the url; on failure
            // a toast is shown.
            if (result == ApiResult.ResultCode.SUCCESS) {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
                LogUtils.logWithTag("uploadImage: ", imagePath);
                onImageUploaded(imagePath, result.getMessage());
            } else if (result == ApiResult.ResultCode.FAIL) {
                ToastUtils.show(getResources().getString(R.string.screen_fail));
            }
        });

    }

    //释放播放器: 结束录像并停止播放
    public void release() {
        // Same as stopPlayback: ends any recording, hides the controls and stops the view.
        stopPlayback();
    }

    //显示加载视图
    public void showLoading() {
        if (controlView != null) {
            controlView.setVisibility(VISIBLE);
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * The callback gets true when this call paused playback and false when it resumed it.
     */
    public void togglePlayback(ValueCallback2<Boolean> callback) {
        if (videoView.isPaused()) {
            resumePlayback();
            callback.onReceiveValue(false);
        } else {
            pausePlayback();
            callback.onReceiveValue(true);
        }
    }

    public void resumePlayback() {
        playRequested = true;
        AvLog.log("BaseVideoPlayer", "isCallPlay: " + videoView.isPlaying() + "  isPlaying:  " + videoView.isStarted() + "  isPause:  " + videoView.isPaused());
        videoView.resume();
    }

    public void pausePlayback() {
        playRequested = false;
        videoView.pause();
        // A running recording is finished through stopRecording, so its length and size rules
        // apply.
        if (recording) {
            stopRecording();
        }
    }

    public void stopPlayback() {
        playRequested = false;
        // Recording is finalised and the controls hidden before videoView.stop().
        if (recording) {
            stopRecording();
        }
        if (controlsVisible) {
            hideControls();
        }
        videoView.stop();
    }
}
