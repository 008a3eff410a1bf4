/*
 * Abstract RelativeLayout that hosts a VideoPlayView, receives its playback callbacks and adds
 * heartbeat, screenshot and recording handling on top. onPlayStart arms a countdown heartbeat that
 * stop, release or a matching heartbeat-error event cancels; if it runs out, the subclass gets
 * onErrorCode(0). The shared saveShot flag decides whether a screenshot-taken event uploads the
 * image or shows it locally with a shrink animation. Recording uses a second countdown that
 * reports progress each tick and stops itself after recordDuration. Subclasses supply the error,
 * data, screenshot-saved and stop handlers, and the hosting Context must be a BaseActivity.
 */
package commonbase.widget.avlib.player;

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

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.callback.ValueCallback;
import com.norbenia.projectframe.util.DensityUtil;
import com.norbenia.projectframe.util.FileUtil;
import com.norbenia.projectframe.util.MsgUtil;
import com.norbenia.projectframe.util.ToastUtil;
import com.norbenia.projectframe.ResultCode;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.listener.OnVideoPlayViewListener;
import com.galsania.avlib.model.PlayEvent;
import com.galsania.avlib.model.ReceivedMessage;
import com.galsania.avlib.widget.VideoPlayView;
import com.lanmenex.commonbase.R;

import commonbase.app.BaseContext;
import commonbase.listener.RecordListener;
import commonbase.util.ImageUploader;
import commonbase.util.PathUtil;
import commonbase.ui.activity.BaseActivity;
import commonbase.widget.avlib.model.DeviceInfo;
import commonbase.widget.avlib.model.MediaInfo;

import java.io.File;

/**
 * 基础播放控件
 */

public abstract class BaseVideoPlayer extends RelativeLayout implements OnVideoPlayViewListener {

    protected BaseActivity activity;
    protected DeviceInfo device;
    protected VideoPlayView videoView;
    protected View overlayView;
    MediaInfo mediaInfo;
    RecordListener callback;
    /**
     * Tick length in milliseconds, shared by both timers.
     */
    long tickInterval = 1000;
    /**
     * 15 × 1000 = 15000 ms; if the heartbeat is not cancelled within this time, playback is
     * treated as failed.
     */
    long heartbeatTimeout = 15 * tickInterval;
    protected boolean started = false;
    /**
     * Set by event code 12; while true, the heartbeat tick replays non-P2P streams.
     */
    boolean keepAlive = false;
    private ImageView screenshotView;
    /**
     * True means the next screenshot-taken event uploads the file; false means it is shown
     * locally, after which the flag returns to true.
     */
    private boolean saveShot = true;
    protected boolean fullScreen = false;
    /**
     * 600 × 1000 = 600000 ms, the longest a recording runs before RecordTimer stops it.
     */
    long recordDuration = 600 * tickInterval;
    long recordedSeconds = 0;
    public boolean recording = false;
    private String screenshotPath;
    private String recordPath;
    /**
     * Both timers are built from field values during construction, so those fields must be
     * declared above them; changing tickInterval or the durations later does not affect these
     * timers.
     */
    private CountDownTimer heartbeatTimer = new HeartbeatTimer(this, heartbeatTimeout, tickInterval);
    CountDownTimer recordTimer = new RecordTimer(this, recordDuration, tickInterval);

    public BaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public BaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The cast throws if the player is placed in a Context that is not a BaseActivity.
        activity = (BaseActivity) context;
        videoView = new VideoPlayView(context);
        videoView.setOpaque(false);
        addView(videoView);
        // Registers this view so the VideoPlayView callbacks below reach it.
        videoView.setOnVideoPlayViewListener(this);
    }

    @Override
    public void onPlayStart() {

        // The started guard keeps repeated start callbacks, such as startPlayAt followed by the
        // view's own start, from restarting the heartbeat countdown.
        if (!started) {
            started = true;
            heartbeatTimer.start();

            if (overlayView != null && overlayView.getVisibility() != View.VISIBLE) {
                overlayView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPlayStop() {
        // The subclass is notified before the heartbeat state is cleared.
        onStopped();
        stopHeartbeat();
    }

    @Override
    public void onPlayRelease() {
        videoView.release();
    }

    @Override
    public void onPlayEvent(PlayEvent event) {
        switch (event.getCode()) {
            case 12:
                if (!keepAlive) keepAlive = true;
                break;
            case 8201: // heartbeat error
                MsgUtil.printError("Heartbeat_Error");
                // The heartbeat error is acted on only when it belongs to the current device;
                // otherwise, or when no device is set, it is just logged.
                if (device != null && event.getUUID().equals(device.getDeviceUUID())) {
                    started = false;
                    keepAlive = false;
                    stopHeartbeat();
                    onErrorCode(event.getCode());
                }
                break;
            case 330:
                // The payload of this event is assumed to be a ReceivedMessage.
                onDataReceived((ReceivedMessage) event.getData());
                break;
            case 4117: // screenshot taken
                if (saveShot) {
                    saveScreenshot();
                } else {
                    // Reset here so that later automatic screenshots go back to uploading.
                    saveShot = true;
                    showScreenshot();
                }
                break;
            case 4118: // screenshot failed
                ToastUtil.showToast(ProjectContext.appContext.getString(R.string.VideoPlayer_VideoScreenshotFail));
                break;
        }

    }

    void stopHeartbeat() {
        // Clearing started lets the next onPlayStart re-arm the timer and show the overlay again.
        started = false;
        if (heartbeatTimer != null) heartbeatTimer.cancel();
        if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
            overlayView.setVisibility(View.GONE);
        }
    }

    abstract protected void onErrorCode(int code);

    abstract protected void onDataReceived(ReceivedMessage data);

    abstract protected void onScreenshotSaved(String path);

    abstract protected void onStopped();

    private void saveScreenshot() {
        if (TextUtils.isEmpty(screenshotPath)) {
            MsgUtil.printError("截图为空");
            return;
        }
        // Only on SUCCESS is the uploaded result passed to the subclass and the local file
        // deleted; on failure the file stays and nothing is reported.
        ImageUploader.getInstance().upload(screenshotPath, result -> {
            if (result == ResultCode.SUCCESS) {
                onScreenshotSaved(result.getMessage());
                FileUtil.deleteFile(new File(screenshotPath));
            }
        });
    }

    private void showScreenshot() {

        if (screenshotView != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half width and half height, a quarter of the pixels, which is enough for
            // the thumbnail.
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeFile(screenshotPath, options);
            screenshotView.setImageBitmap(bitmap);
            screenshotView.setVisibility(View.VISIBLE);
            shrinkToCorner(screenshotView);
        }

        // Asks the media scanner to index the new file so it appears in the gallery; this and the
        // toast run even when no thumbnail view was given.
        activity.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(screenshotPath))));

        ToastUtil.showToast(ProjectContext.resources.getString(R.string.VideoPlayer_VideoAlreadySave));
    }

    /**
     * 退出全屏
     */
    protected void exitFullScreen() {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // Clears only the fullscreen bit and keeps the other window flags.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(attrs);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        fullScreen = false;
        videoView.invalidate();
    }

    /**
     * 进入全屏
     */
    protected void enterFullScreen() {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(attrs);
        // Sensor landscape lets the device use either landscape direction.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        fullScreen = true;
        videoView.invalidate();
    }

    /**
     * 切换全屏
     */
    public void toggleFullScreen() {
        if (fullScreen) {
            exitFullScreen();
        } else {
            enterFullScreen();
        }
    }

    /**
     * 是否全屏
     *
     * @return true, 全屏
     */
    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * 从某时间点开始播放
     */
    public void startPlayAt(int second) {
        // Arms the heartbeat directly before seeking.
        onPlayStart();
        videoView.seekTo(second);
    }

    protected void playMedia(MediaInfo mediaInfo, boolean saveShot) {
        // Kept so the heartbeat can replay the same media.
        this.mediaInfo = mediaInfo;
        this.saveShot = saveShot;
        // With saveShot the view gets a fresh screenshot path, and its later screenshot-taken
        // event leads to an upload; otherwise an empty path is passed.
        screenshotPath = saveShot ? PathUtil.getScreenshotPath() : "";
        videoView.play(mediaInfo.getUrl(), mediaInfo.getVideoID(),
                mediaInfo.getPlayType(), screenshotPath);
    }

    /**
     * 暂停视频播放
     */
    public void pausePlayback() {
        videoView.pause();
        // Pausing ends any recording, which discards it as too short if five seconds or less have
        // passed.
        if (recording) stopRecording();
    }

    /**
     * 继续视频播放
     */
    public void resumePlayback() {
        videoView.resume();
    }

    /**
     * 释放播放资源
     */
    public void release() {
        // Recording is stopped first so the file is finished while the view still exists; the view
        // is released last.
        if (recording) stopRecording();
        if (started) stopHeartbeat();
        videoView.release();
    }

    public void togglePlay(ValueCallback<Boolean> resultCallback) {
        if (videoView.isPaused()) {
            resumePlayback();
            // The callback gets true when playback was just paused and false when it was resumed.
            resultCallback.onResult(false);
        } else {
            pausePlayback();
            resultCallback.onResult(true);
        }
    }

    public MediaControl.PlayType getPlayType() {
        return videoView.getVideoType();
    }

    public void takeScreenshot(ImageView view, String screenshotPath) {
        if (!videoView.isPlaying()) {
            ToastUtil.showToast("视频未播放，不能完成截图操作");
        } else {
            // An empty path returns silently, without a toast.
            if (TextUtils.isEmpty(screenshotPath)) return;
            this.screenshotPath = screenshotPath;
            // Routes the coming screenshot-taken event to showScreenshot instead of an upload.
            if (saveShot) saveShot = false;
            videoView.screenshot(screenshotPath);
            this.screenshotView = view;
        }
    }

    /**
     * 设置截图路径并截图
     */
    public void setScreenshotPath(String screenshotPath) {
        if (TextUtils.isEmpty(screenshotPath)) return;
        this.screenshotPath = screenshotPath;
        // Forces the result of this screenshot to be uploaded.
        saveShot = true;
        videoView.screenshot(screenshotPath);
    }

    public void startRecording(String recordPath, RecordListener callback) {
        // Stored before the checks so that the errors below reach the caller.
        this.callback = callback;
        if (TextUtils.isEmpty(recordPath)) {
            this.callback.onRecordError(0, "录制地址不能为空");
            return;
        }
        recordedSeconds = 0;
        this.recordPath = recordPath;
        if (!videoView.isPlaying()) {
            this.callback.onRecordError(0, ProjectContext.resources.getString(R.string.VideoPlayer_VideoNotStart));
        } else {
            videoView.record(true, recordPath);
            // If a recording is already running, its timer is cancelled and restarted from the
            // full duration.
            if (recording) recordTimer.cancel();
            recording = true;
            recordTimer.start();
        }
    }

    public void stopRecording() {
        recording = false;
        recordTimer.cancel();
        videoView.record(false, recordPath);
        // recordedSeconds comes from RecordTimer ticks, e.g. 597000 ms left gives 3 s, so the file
        // is deleted as too short; at 594000 ms left it is 6 s and is kept.
        if (recordedSeconds <= 5) {
            FileUtil.deleteFile(new File(recordPath));
            callback.onRecordError(0, ProjectContext.resources.getString(R.string.VideoPlayer_VideoToShort));
        } else {
            // A file of size zero or less counts as a failed save even after a long enough
            // recording.
            if (FileUtil.getFileSize(recordPath) <= 0) {
                callback.onRecordError(0, ProjectContext.resources.getString(R.string.VideoPlayer_VideoAlreadySaveFail));
            } else {
                activity.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(recordPath))));
                callback.onRecordSaved(BaseContext.instance.getString(R.string.VideoPlayer_VideoAlreadySave));
            }
        }
    }

    public boolean getIsPlaying() {
        return videoView.isPlaying();
    }

    private void shrinkToCorner(final ImageView view) {
        // Shrinks the thumbnail from full size to nothing over 300 ms.
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                -1, 0.5f, -1, 0.5f);
        scale.setDuration(300);
        scale.setFillAfter(false);

        // Moves the thumbnail 5 dp to the right and down to 75 dp above the player's bottom edge,
        // so it shrinks toward the lower-left corner.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, DensityUtil.dip2px(
                BaseContext.instance, 5.0f), 0, getHeight() - DensityUtil.dip2px(BaseContext.instance, 75.0f));
        translateAnimation.setDuration(300);

        AnimationSet as = new AnimationSet(false);
        as.addAnimation(scale);
        as.setFillAfter(false);
        as.addAnimation(translateAnimation);
        // fillAfter is false, so the view would snap back; the listener hides it when the
        // animation ends.
        as.setAnimationListener(new HideThumbnailListener(this, view));
        view.startAnimation(as);
    }

    /**
     * Static nested timers hold an explicit player reference instead of an implicit outer one.
     */
    private static class HeartbeatTimer extends CountDownTimer {
        final BaseVideoPlayer player;

        HeartbeatTimer(BaseVideoPlayer player, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.player = player;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Cancels the heartbeat when the activity is gone, though the rest of this tick still
            // runs.
            if (player.activity == null || player.activity.isFinishing()) {
                player.stopHeartbeat();
            }

            // replay non-P2P streams while the stream is kept alive
            if (player.keepAlive && Math.round(millisUntilFinished / 1000.0) % 5 == 0L &&
                    player.videoView.getAgreementType() != MediaControl.AgreementType.P2P) {
                // Replays only when the remaining time, rounded to seconds, is a multiple of 5,
                // e.g. 10000 ms rounds to 10; it passes false, so no upload is triggered and the
                // screenshot path is empty.
                player.playMedia(player.mediaInfo, false);
            }
        }

        @Override
        public void onFinish() {
            // The heartbeat ran its full 15 seconds without being cancelled, so state is reset and
            // the subclass receives error code 0.
            player.started = false;
            player.keepAlive = false;
            player.stopHeartbeat();
            player.onErrorCode(0);
        }
    }

    private static class RecordTimer extends CountDownTimer {
        final BaseVideoPlayer player;

        RecordTimer(BaseVideoPlayer player, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.player = player;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            if (player.activity == null || player.activity.isFinishing()) {
                // Cancels when the activity is finishing, but this tick's progress is still
                // reported.
                player.recordTimer.cancel();
            }
            // Elapsed whole seconds, e.g. (600000 − 588000) / 1000 = 12.
            player.recordedSeconds = (player.recordDuration - millisUntilFinished) / player.tickInterval;
            player.callback.onRecordProgress((int) player.recordedSeconds);
        }

        @Override
        public void onFinish() {
            // Reaching the full recording duration saves the file the same way as a manual stop.
            player.stopRecording();
        }
    }

    private static class HideThumbnailListener implements Animation.AnimationListener {
        final BaseVideoPlayer player;
        final ImageView view;

        HideThumbnailListener(BaseVideoPlayer player, ImageView view) {
            this.player = player;
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hides the thumbnail at the end because the animation does not keep its final state.
            view.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

}
