/*
 * Plays a recording stored on a camera's memory card and shows the file's name, creation time,
 * size and length above the player. Each onResume sends a playback request for the file under the
 * ACTIVITY_CLASS_NAME tag. When that request succeeds, onNetResult waits two seconds through the
 * shared handler and then hands the returned URL to the VideoPlayer. Leaving the screen by pause,
 * back key or return button sends a stop request under deleteTaskTag and stops the player; a
 * player error does the same but keeps the screen open. onPause also clears the handler, so a
 * pending start cannot fire on a paused screen.
 */
package device.ui.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.ApiResult.ResultCode;

import com.welnetra.common.widget.media.bean.AlarmDeviceItem;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;
import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.galsania.avlib.widget.VideoDefinition;

import device.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * TF卡视频播放
 */
public class DeviceTFVideoPlayActivity extends BaseActivity implements VideoPlayerListener {

    /**
     * Task id of the playback request; onNetResult only starts playback for results whose task id
     * equals this tag.
     */
    public final static String ACTIVITY_CLASS_NAME = DeviceTFVideoPlayActivity.class.getName();
    /**
     * Separate tag for the stop request, so its reply never matches the playback tag in
     * onNetResult.
     */
    public final static String deleteTaskTag = DeviceTFVideoPlayActivity.class.getName() + "DEL";

    /**
     * Player height in pixels, set to 9/16 of the screen width so the player keeps a 16:9 frame.
     */
    private int videoHeight;
    private TextView fileNameView, createTimeView, fileSizeView, durationView;
    private VideoPlayer videoPlayer;
    /**
     * File details from the intent, read by the keys "FileName", "FileTime", "FileSize" and
     * "Duration"; the file name is also sent in every playback request.
     */
    private Map<String, Object> fileInfo;
    private String cameraId;
    /**
     * Runs the delayed playback start; onPause removes every callback and message it holds.
     */
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_video_show;
    }

    @Override
    protected void initView() {
        fileNameView = (TextView) viewHolder.getView(R.id.tv_file_centre);
        // Integer arithmetic: a 1080 px wide screen gives 1080 * 9 / 16 = 607 px, with the
        // fraction dropped.
        videoHeight = ScreenUtils.getScreenWidth(this) * 9 / 16;
        videoPlayer = (VideoPlayer) viewHolder.getView(R.id.videoPlayer);
        createTimeView = (TextView) viewHolder.getView(R.id.tv_video_create_time);
        fileSizeView = (TextView) viewHolder.getView(R.id.tv_video_size);
        durationView = (TextView) viewHolder.getView(R.id.tv_video_duration);

        fileNameView.setSelected(true);
        // A width of -1 is MATCH_PARENT, so the player fills the row's width at the computed
        // height.
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(-1, videoHeight);
        videoPlayer.setLayoutParams(l);
        videoPlayer.setVideoPlayerListener(this);
    }

    @Override
    protected void initData() {
        // The extra under "intent_string" must be a HashMap, or this cast fails.
        fileInfo = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_string");
        fileNameView.setText(MapUtils.getString(fileInfo, "FileName"));
        cameraId = getIntent().getStringExtra("cameraId");

        String createTime = MapUtils.getString(fileInfo, "FileTime");
        createTimeView.setText(DateUtils.formatDate(createTime, "yyyy-MM-dd HH:mm:ss"));

        // The size is treated as bytes and shown with two decimals: "512000" gives 500.00KB, while
        // "2097152" reaches 2048 KB and so shows 2.00MB.
        if (!TextUtils.isEmpty(MapUtils.getString(fileInfo, "FileSize"))) {
            DecimalFormat df = new DecimalFormat("######0.00");
            double fileS = Double.valueOf(MapUtils.getString(fileInfo, "FileSize"));
            fileS = fileS / 1024;
            if (fileS < 1024) {
                fileSizeView.setText(df.format(fileS) + "KB");
            } else {
                fileSizeView.setText(df.format(fileS / 1024) + "MB");
            }
        }

        // Duration is in seconds and is turned into milliseconds for formatDuration; "125" becomes
        // 125000 ms and shows "02:05".
        if (!TextUtils.isEmpty(MapUtils.getString(fileInfo, "Duration"))) {
            long duration = Long.parseLong(MapUtils.getString(fileInfo, "Duration"));
            durationView.setText(formatDuration(duration * 1000));
        }
    }


    @Override
    public void onClick(View v) {
        // The return button tears down the same way as the back key, stopping the remote task
        // before the player.
        if (v.getId() == R.id.file_iv_return) {
            cancelTask();
            videoPlayer.stopPlayback();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading view stays up until the delayed start runs or a request fails.
        showLoading();
        // Playback is requested again on every resume, because onPause stops the remote task.
        ApiClient.getInstance().requestPlayback(ACTIVITY_CLASS_NAME, cameraId, MapUtils.getString(fileInfo, "FileName"), this::onNetResult);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.cancelTask();
        handler.removeCallbacksAndMessages(null);
        videoPlayer.stopPlayback();
    }

    private void cancelTask() {
        // The stop reply also comes back through onNetResult; its tag differs from the playback
        // tag, so a successful stop starts nothing.
        ApiClient.getInstance().stopTask(deleteTaskTag, cameraId, this::onNetResult);
    }

    @Override
    public void onNetResult(NetEntity entity) {
        super.onNetResult(entity);
        // A success for any task other than the playback request does nothing. Any failure, from
        // either the playback or the stop request, hides the loading view and shows the result
        // message.
        ApiClient.getInstance().handleResult(entity, result -> {
            if (result == ResultCode.SUCCESS) {
                if (ACTIVITY_CLASS_NAME.equals(entity.getTaskId())) {
                    AlarmDeviceItem mediaInfo = new AlarmDeviceItem();
                    mediaInfo.setUrl(MapUtils.getString(entity.getResultMap(), "fileurl"));
                    // Starts playback after 2000 ms; the isFinishing check skips the start when
                    // the screen is already closing.
                    handler.postDelayed(() -> {
                        if (isFinishing())
                            return;
                        dismissLoading();
                        videoPlayer.playStream(mediaInfo, false);
                    }, 2000);
                }
            } else {
                dismissLoading();
                showToast(result.getMessage());
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // While the player is full screen, back only turns it upright and the activity
            // stays open.
            if (videoPlayer.isFullScreen()) {
                setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                LogUtils.log("onStop");
                cancelTask();
                videoPlayer.stopPlayback();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Formats milliseconds as minutes and seconds in UTC, so the local time zone does not shift
     * the value. Only minutes within the hour appear: 3,725,000 ms (1 h 2 min 5 s) prints "02:05".
     */
    public String formatDuration(long duration) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String hms = formatter.format(duration);
        return hms;
    }

    /**
     * Like most player callbacks here, this one takes no action; onPlayerError is the only one
     * that does anything.
     */
    public void onVideoInfo(Object streamInfo) {

    }

    public void onPlayerStart() {

    }

    @Override
    public void onPlayingChanged(boolean b) {

    }

    public void onPlayerPause() {
    }

    public void onPlayerResume() {
    }

    public void onPlayerStateChanged(VideoDefinition videoSource, Object videoInfo) {

    }

    public void onPlayerRelease() {

    }

    public void onPlayerEvent(String s, boolean b) {

    }

    /**
     * After a player error the remote task is stopped and the player halted, but the screen stays
     * open.
     */
    public void onPlayerError(int i) {
        cancelTask();
        videoPlayer.stopPlayback();
    }

    public void onPlayerMessage(String s) {

    }

    @Override
    public void onVideoPlayerClick(View view) {

    }

    public void onPlayerProgress(int i) {

    }

}
