/*
 * A video-player view built on BaseVideoPlayer that inflates its own control layout and routes
 * control clicks through onClick. It reports playback, full-screen, play-error and recording
 * events to an optional VideoPlayerListener. The fields fullScreen, recording, videoView and
 * controlView are inherited from the base class and shared with it. Control visibility is
 * recomputed only in updateControlVisibility, from fullScreen, the ptz argument and the clear,
 * showFinger, showText and feeds flags. Changing those flags through their setters takes effect at
 * the next update. Recording state is switched by the record button and updated by the progress
 * callbacks.
 */
package com.selvomex.live.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.galsania.avlib.model.PlaybackInfo;
import com.galsania.avlib.widget.VideoPlayView;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.ToastUtil;
import com.welnetra.common.widget.avlib.player.BaseVideoPlayer;
import com.welnetra.common.widget.media.bean.AlarmDeviceItem;
import com.welnetra.common.widget.videoplay.callback.ProgressCallback;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;
import com.selvomex.live.R;

public class LivePlayer extends BaseVideoPlayer implements View.OnClickListener {
    public ItemViewHolder viewHelper;
    private Context context;
    private RecyclerView screenList;
    private RelativeLayout errorLayout;
    private VideoPlayerListener playerListener;
    /**
     * Boxed Booleans are unboxed inside updateControlVisibility, so passing null to any of the
     * setters makes the next visibility update throw.
     */
    private Boolean clear = false;
    public Boolean showFinger = false,showText = false,feeds = false;

    /**
     * Every constructor calls this after super, so viewHelper and the child views exist before any
     * other method uses them. It points the inherited controlView at the loading view, which
     * setloadViewVis later toggles.
     */
    private void initView(Context cnt) {
        this.context = cnt;
        viewHelper = ItemViewHolder.inflate(cnt, R.layout.layout_live_player, this);
        screenList = viewHelper.getView(R.id.screen_list);
        controlView = viewHelper.getView(R.id.VideoPlayer_Loading);
        errorLayout = viewHelper.getView(R.id.VideoPlayer_Error_Layout);
        viewHelper.setOnClickListener(R.id.VideoPlayer_FullScreen, this);
        viewHelper.setOnClickListener(R.id.VideoPlayer_screen, this);
        viewHelper.setOnClickListener(R.id.iv_record_audio, this);
        viewHelper.setOnClickListener(R.id.tv_text, this);
        viewHelper.setOnClickListener(R.id.iv_zoom_out, this);
        viewHelper.setOnClickListener(R.id.tv_refresh, this);
        viewHelper.setOnClickListener(R.id.iv_screen_feed, this);
        viewHelper.setOnClickListener(R.id.iv_share_full, this);
        videoView.setOnVideoPlayViewClick(new VideoPlayView.TouchListener() {
            @Override
            public void onTouchForwarded(MotionEvent event) {

            }

            @Override
            public void onZoomReset() {

            }
        });
    }

    @Override
    protected void onVideoInfo(PlaybackInfo playbackInfo) {

    }

    @Override
    protected void onPlayReady() {

    }

    @Override
    protected void onImageUploaded(String src, String dst) {

    }

    @Override
    protected void onPlayStopped(int errorCode) {
        // Forwards the stop error code only; with no listener set, a stop is ignored here.
        if (playerListener != null) {
            playerListener.onPlayError(errorCode);
        }
    }

    /**
     * Switches the layout first and then flips the flag, so updateControls recomputes visibility
     * from the new state. The listener receives the value after the change.
     */
    public void toggleFullScreen() {
        if (fullScreen) {
            exitFullScreen();
            fullScreen = false;
            updateControls(true);
        } else {
            enterFullScreen();
            fullScreen = true;
            updateControls(true);
        }
        if (playerListener != null) {
            playerListener.onFullScreenChanged(fullScreen);
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public void playAnimation(ImageView animationView, boolean full) {
        // Each snapshot goes to a fresh path from FileUtils, and the captured frame is shown in
        // the given ImageView.
        String path = FileUtils.newPicturePath();
        captureSnapshot(animationView, path, full);
    }

    public void playScreenAnimation(boolean full) {
        ImageView im_snapshot = viewHelper.getView(R.id.iv_screen_animation);
        playAnimation(im_snapshot, full);
    }

    public void applyPlayerState(AlarmDeviceItem deviceItem, boolean ptz) {
        // A null device is ignored, leaving playback and controls unchanged.
        if (deviceItem == null) {
            return;
        }
        playStream(deviceItem, ptz);
        // Passes playStart true, which skips the first top-layout update; the top layout is still
        // set by the line after it.
        updateControlVisibility(true, true);
    }

    public void updateControls(boolean ptz) {
        updateControlVisibility(ptz, false);
    }

    /**
     * Every control here requires fullScreen && ptz except the full-screen button, which appears
     * only outside full screen. For example, with fullScreen true, ptz true, clear false, feeds
     * true, showFinger false and showText true, the feed icon, the finger hint and the feed text
     * are all visible. Setting clear to true hides all three.
     */
    public void updateControlVisibility(boolean ptz, boolean playStart) {
        if (!playStart) {
            viewHelper.setVisible(R.id.VideoPlayer_TopLayout, fullScreen && ptz);
        }
        viewHelper.setVisible(R.id.VideoPlayer_TopLayout, fullScreen && ptz);
        viewHelper.setVisible(R.id.iv_zoom_out, fullScreen && ptz);
        viewHelper.setVisible(R.id.screen_list, fullScreen && ptz);
        viewHelper.setVisible(R.id.VideoPlayer_FullScreenCtrl, fullScreen && ptz);
        viewHelper.setVisible(R.id.VideoPlayer_FullScreen, !fullScreen && ptz);
        viewHelper.setVisible(R.id.iv_screen_food, fullScreen && ptz && !clear && feeds);//超级看点
        viewHelper.setVisible(R.id.fl_screen_finger, fullScreen && ptz && !clear);//手指划动
        viewHelper.setVisible(R.id.tv_full_screen_feed_text, fullScreen && ptz && !clear && !showFinger && showText && feeds);//看点提示
        // The record icon is refreshed only while in full screen with ptz, so it reflects
        // recording started outside full screen once the player enters it.
        if (fullScreen && ptz) {
            if (isRecording()) {
                viewHelper.setImageRes(R.id.VideoPlayer_audio, R.drawable.live_icon_b_video_h);
            } else {
                viewHelper.setImageRes(R.id.VideoPlayer_audio, R.drawable.live_icon_b_video_n);
            }
        }

    }

    public void startRecord() {
        // The listener is told code 1 with an empty string as soon as recording is requested, code
        // 2 with the file path on success, and the error code with its message on failure.
        startRecording(FileUtils.newVideoPath(), new ProgressCallback<String>() {
            @Override
            public void onProgress(int seconds) {
                // recording becomes true only at the first progress tick, so isRecording() still
                // returns false between the start request and that tick.
                recording = true;
                viewHelper.setVisible(R.id.VideoPlayer_RecordTime, true);
                // Odd seconds show the red dot and even seconds the transparent one, so the dot
                // blinks once a second. The label gets milliseconds: 5 seconds is passed as 5000.
                viewHelper.setCompoundDrawableRes(R.id.VideoPlayer_RecordTime,
                        seconds % 2 != 0 ? R.drawable.shape_circle_red : R.drawable.shape_circle_transparent, 0, 0, 0);
                viewHelper.setText(R.id.VideoPlayer_RecordTime,
                        DateUtils.formatDuration(seconds * 1000));
            }

            @Override
            public void onSuccess(String filePath) {
                recording = false;
                viewHelper.setVisible(R.id.VideoPlayer_RecordTime, false);
                ToastUtil.showImageToast(context, getImage(), context.getString(R.string.video_recoding_success), getTop());
                if (playerListener != null) {
                    playerListener.onRecordResult(2, filePath);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                recording = false;
                viewHelper.setVisible(R.id.VideoPlayer_RecordTime, false);
                if (playerListener != null) {
                    playerListener.onRecordResult(errorCode, msg);
                }
            }
        });
        if (playerListener != null) {
            playerListener.onRecordResult(1, "");
        }
    }

    public void stopRecord() {
        // The flag is cleared before stopRecording, so isRecording() is false right away; the
        // onSuccess or onError callback clears it again.
        recording = false;
        stopRecording();
    }

    @Override
    public void onPlaySuccess() {
        super.onPlaySuccess();
        // Hides the error layout only if it is showing, so a successful replay after a failure
        // removes the error overlay.
        if (viewHelper.getView(R.id.VideoPlayer_Error_Layout).getVisibility() == View.VISIBLE) {
            viewHelper.setVisible(R.id.VideoPlayer_Error_Layout, false);
        }
        if (playerListener != null) {
            playerListener.onPlayingChanged(true);
        }
    }

    @Override
    public boolean getIsPlaying() {
        return videoView.isStarted();
    }

    @Override
    public void onClick(View v) {
        // The listener sees every click first, including views such as tv_text, tv_refresh and
        // iv_share_full that have no branch here.
        if (playerListener != null) {
            playerListener.onVideoPlayerClick(v);
        }
        if (v.getId() == R.id.VideoPlayer_FullScreen) {
            toggleFullScreen();
        } else if (v.getId() == R.id.iv_zoom_out) {
            toggleFullScreen();
        } else if (v.getId() == R.id.VideoPlayer_screen) {
            playScreenAnimation(false);
        } else if (v.getId() == R.id.iv_record_audio) {
            // Recording is refused with a toast unless the inner video view reports it has
            // started.
            if (!getIsPlaying()) {
                ToastUtils.showToast(getResources().getString(com.welnetra.common.R.string.no_play));
                return;
            }
            if (isRecording()) {
                stopRecord();
                viewHelper.setImageRes(R.id.iv_record_audio, R.drawable.live_icon_b_video_n);
            } else {
                // The icon changes before startRecord, because recording stays false until the
                // first progress tick.
                viewHelper.setImageRes(R.id.iv_record_audio, R.drawable.live_icon_b_video_h);
                startRecord();
            }
        }
    }

    /**
     * Shows or hides the loading view that initView assigned to controlView.
     */
    public void setloadViewVis(boolean visible) {
        controlView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setVideoPlayerListener(VideoPlayerListener listener) {
        this.playerListener = listener;
    }

    /**
     * Shows or hides the error and refresh layout; onPlaySuccess hides it again once playback
     * succeeds.
     */
    public void setRefreshData(boolean visible) {
        errorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public LivePlayer(Context context) {
        super(context);
        initView(context);
    }

    public LivePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LivePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setIsClear(Boolean isClear) {
        clear = isClear;
    }
    public void setShowFinger(Boolean isFinger) {
        showFinger = isFinger;
    }
    public void setShowText(Boolean isText) {
        showText = isText;
    }
    public void setFeeds(Boolean isFeed) {
        feeds = isFeed;
    }
}
