/*
 * Records a short full-screen video through VideoPushView with start, pause, resume, delete and
 * complete controls, then hands the file and its cover image to PublishActivity. One Handler
 * drives a once-a-second progress tick and a delayed runnable that shows the complete and delete
 * buttons after 5000 ms of recording; pausing removes both, and resuming reschedules them from the
 * time already recorded. Elapsed time is wall-clock time since start minus the total paused time.
 * The file name set by startRecording also names the cover, so getCoverFile relies on a recording
 * having been started.
 */
package live.ui.activity;

import com.norbenia.projectframe.util.AndroidUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.util.FileUtil;
import com.norbenia.projectframe.util.LogUtils;
import com.galsania.avlib.model.EventMessage;
import com.galsania.avlib.listener.VideoPushListener;
import com.galsania.avlib.widget.VideoPushView;

import com.welnetra.common.api.AccountManager;
import commonbase.ui.activity.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

import live.R;

/**
 * Description:录制视频的界面,主要用来录制视频
 */
public class PhoneRecordActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, VideoPushListener {

    final String tag = PhoneRecordActivity.class.getSimpleName();
    /**
     * 是否已达到拍摄的最短时间
     */
    boolean minTimeReached;
    /**
     * Recorded milliseconds without pauses. Only the timer tick refreshes it, so between ticks it
     * can trail the real length by up to a second.
     */
    long recordDuration = 0; // 当前录制的时长
    VideoPushView videoPushView;
    /**
     * 拍摄内容保存的地址
     */
    private String videoPath;
    /**
     * 录制的视频文件名
     */
    private String videoFileName;
    /**
     * 录制时长显示
     */
    TextView progressText;
    ProgressBar progressBar;
    private ToggleButton lightToggle;
    private ImageView cameraButton;
    private ImageView exitButton;

    private ToggleButton recordToggle;
    ToggleButton completeToggle;
    ToggleButton deleteToggle;

    /**
     * 更新拍摄时间UI
     */
    private final int timerWhat = 103;
    /**
     * 生成预览图
     */
    private final int coverWhat = 4099;

    long startTime = 0;
    private long pauseStart = 0;
    long pausedDuration = 0;
    /**
     * Delay in milliseconds before the complete and delete buttons appear. resumeRecording also
     * compares recordDuration with it to decide whether they are already due.
     */
    private long maxDuration = 5 * 1000;
    /**
     * Set by stopRecording and cleared by deleteRecording; exitRecording reads it together with
     * recording to choose between a plain cleanup and a stop first.
     */
    private boolean recordFinished = false;
    /**
     * 屏幕状态广播接收器
     */
    private ScreenStateReceiver screenReceiver;
    /**
     * True from startRecording until stopRecording, including while paused. onCheckedChanged uses
     * it to tell the first record tap from pause and resume taps.
     */
    boolean recording = false;


    Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // 设置当前录制进度
                case timerWhat:
                    // Example: started 70000 ms ago with 5000 ms paused gives 65000, shown as
                    // "01:05". The UTC zone keeps the device time zone from shifting a duration
                    // formatted as a time.
                    recordDuration = System.currentTimeMillis() - startTime - pausedDuration;
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                    String processTime = simpleDateFormat.format(recordDuration);

                    progressText.setText(processTime);
                    // One progress step per 3000 ms, so 100 is reached at 300000 ms (five
                    // minutes), and at 150000 ms the bar reads 50. Reaching 100 checks the
                    // complete toggle in code, which finishes the recording through
                    // onCheckedChanged and stops the tick from being rescheduled.
                    progressBar.setProgress((int) (recordDuration / 3000));
                    if (progressBar.getProgress() == 100) {
                        completeToggle.setChecked(true);
                    } else {
                        handler.sendEmptyMessageDelayed(timerWhat, 1000);
                    }
                    break;
                case coverWhat:
                    // Writes a screenshot to the cover path derived from the current video file
                    // name.
                    videoPushView.takeScreenshot(getCoverFile().getAbsolutePath());
                    break;
                default:
                    break;
            }
        }

    };

    Runnable showButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs once enough recording time has passed, as scheduled by startRecording and
            // resumeRecording.
            minTimeReached = true;
            deleteToggle.setVisibility(View.VISIBLE);
            completeToggle.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void setContentViewBefore() {
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_phone_record;
    }

    @Override
    protected void initView() {
        // Requests phone state, storage, audio and camera together with code 4371; onResume
        // repeats the same request each time the screen comes back.
        AndroidUtils.requestPermissions(this, 4371,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);

        videoPushView = (VideoPushView) viewUtils.getView(R.id.sv_video_record);
        videoPushView.setOnVideoPushViewListener(this);
        setupPreview();

        lightToggle = (ToggleButton) viewUtils.getView(R.id.tgb_open_light);
        cameraButton = (ImageView) viewUtils.getView(R.id.iv_camera);
        exitButton = (ImageView) viewUtils.getView(R.id.iv_exit);

        recordToggle = (ToggleButton) viewUtils.getView(R.id.tgb_video_record);
        completeToggle = (ToggleButton) viewUtils.getView(R.id.tgb_record_complete);
        deleteToggle = (ToggleButton) viewUtils.getView(R.id.tgb_record_delete);

        progressText = (TextView) viewUtils.getView(R.id.tv_record_progress);
        progressBar = (ProgressBar) viewUtils.getView(R.id.progressBar);

    }

    @Override
    protected void initData() {
        lightToggle.setOnCheckedChangeListener(this);
        cameraButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        recordToggle.setOnCheckedChangeListener(this);
        completeToggle.setOnCheckedChangeListener(this);
        deleteToggle.setOnClickListener(this);

        // Registered here and unregistered in onDestroy.
        screenReceiver = new ScreenStateReceiver(this);
        registerScreenReceiver();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_camera) {
            videoPushView.switchCamera();
            viewUtils.setChecked(R.id.tgb_open_light, false);
        } else if (id == R.id.iv_exit) {
            exitRecording();
        } else if (id == R.id.tgb_record_delete) {
            deleteRecording();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidUtils.requestPermissions(this, 4371,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // User taps pass because the button is pressed. The setChecked calls made by
        // pauseRecording, resumeRecording and stopRecording are ignored, so they do not re-enter
        // this method. The complete toggle is exempt because the timer checks it in code at 100
        // progress, and that must still finish the recording.
        if (!buttonView.isPressed() && buttonView.getId() != R.id.tgb_record_complete) {
            return;
        }
        int id = buttonView.getId();
        if (id == R.id.tgb_open_light) {
            // 点击闪光灯的事件处理
            videoPushView.setFlashLight(isChecked);
        } else if (id == R.id.tgb_video_record) {
            // 视频录制的开始与结束
            if (!recording) {
                startRecording();
            } else if (!isChecked) {
                pauseRecording();
            } else {
                resumeRecording();
            }
        } else if (id == R.id.tgb_record_complete) {
            // Sets the complete toggle back to the state it had before this change.
            buttonView.setChecked(!isChecked);
            stopRecording();
            // The map goes to PublishActivity as a Serializable extra. It holds the video and
            // cover paths, the duration in milliseconds as a string, an upload status of Integer 0
            // and the creation day as yyyy-MM-dd.
            HashMap<String, Object> uploadVideoInfo = new HashMap<>();
            uploadVideoInfo.put("userId", "" + AccountManager.getInstance().getUserId());
            uploadVideoInfo.put("localVideoPath", videoPath);
            uploadVideoInfo.put("localCoverPath", getCoverFile().getAbsolutePath());
            uploadVideoInfo.put("duration", "" + recordDuration);
            uploadVideoInfo.put("uploadStatus", 0);
            uploadVideoInfo.put("createTime", DateUtils.format(System.currentTimeMillis(),"yyyy-MM-dd"));
            LogUtils.log("localVideoPath:  " + videoPath + "    localCoverPath:" + getCoverFile().getAbsolutePath() + "   duration: " + recordDuration + "  createTime:" + DateUtils.format(System.currentTimeMillis(),"yyyy-MM-dd"));
            Intent intent = new Intent();
            intent.setClass(this, PublishActivity.class);
            intent.putExtra("intent_string", uploadVideoInfo);
            startActivity(intent);
        }
    }

    /**
     * 设置预览SurfaceView的宽高
     */
    private void setupPreview() {
        int height = ScreenUtils.getScreenHeight(this);
        int width = ScreenUtils.getScreenWidth(this);
        videoPushView.setAspectRatio(3, 4);
        // The preview gets a 3:4 box as tall as the screen, centred with equal negative side
        // margins. Example: a height of 1920 gives a width of 1440; with a 1080 screen width each
        // margin is -(1440 - 1080) / 2 = -180, which crops 180 px off each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (height * 0.75), height);
        int margin = -(int) (((height * 0.75) - width) / 2);
        params.setMargins(margin, 0, margin, 0);
        videoPushView.setLayoutParams(params);
    }

    /**
     * 开始录制
     */
    private void startRecording() {
        File appDir = new File(FileUtil.getDirPath("smallvideo/"));
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("MMdd_HHmmss");
        // The name is built from month, day and time to the second, so two recordings started in
        // the same second share one file name.
        videoFileName = sdf.format(System.currentTimeMillis()) + ".mp4";
        File file = new File(appDir, videoFileName);
        try {
            // A createNewFile failure is only printed; recording still goes ahead with this path.
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        recording = true;
        videoPath = file.getAbsolutePath();
        // 录制视频开始录制
        videoPushView.startRecord(videoPath);
        startTime = System.currentTimeMillis();
        // The first tick comes after 500 ms, then handleMessage repeats it every 1000 ms.
        handler.sendEmptyMessageDelayed(timerWhat, 500);
        handler.postDelayed(showButtonsRunnable, maxDuration);
        // The cover screenshot is taken as recording begins and written to the jpg named after
        // this video.
        videoPushView.takeScreenshot(getCoverFile().getPath());
    }

    /**
     * 暂停视频录制
     */
    final void pauseRecording() {
        videoPushView.pauseRecord(true);
        recordToggle.setChecked(false);
        pauseStart = System.currentTimeMillis();
        handler.removeMessages(timerWhat);
        handler.removeCallbacks(showButtonsRunnable);
    }

    /**
     * 继续视频录制
     */
    private void resumeRecording() {
        videoPushView.pauseRecord(false);
        recordToggle.setChecked(true);
        // pauseStart was recorded by pauseRecording, so this adds the length of the pause just
        // ended to the time left out of recordDuration.
        pausedDuration += System.currentTimeMillis() - pauseStart;
        handler.sendEmptyMessageDelayed(timerWhat, 500);
        // 已经到达最短的时间,显示完成和删除按钮
        if (recordDuration >= maxDuration) {
            deleteToggle.setVisibility(View.VISIBLE);
            completeToggle.setVisibility(View.VISIBLE);
        } else
            handler.postDelayed(showButtonsRunnable, maxDuration - recordDuration);
    }

    /**
     * 重置视频录制
     */
    private void deleteRecording() {
        // An empty path means nothing was recorded or the files are already gone, since
        // deleteRecordFiles clears videoPath.
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        if (recording) {
            stopRecording();
        }
        // Removes the files while videoPath still holds the path, then puts timers, progress and
        // controls back to the pre-recording state, with complete and delete hidden until the next
        // take reaches the reveal delay.
        deleteRecordFiles();
        recordDuration = 0;
        videoPushView.resetPreview();
        pausedDuration = 0;
        progressText.setText(getString(R.string.The_longest_recorded_minutes));
        progressBar.setProgress(0);
        recordFinished = false;
        recordToggle.setEnabled(true);
        cameraButton.setVisibility(View.VISIBLE);
        lightToggle.setVisibility(View.VISIBLE);
        deleteToggle.setVisibility(View.INVISIBLE);
        completeToggle.setVisibility(View.INVISIBLE);
    }

    /**
     * 停止录制动画并保存录制
     */
    private void stopRecording() {
        // Unpauses the push view before stopRecord. The timer tick and button reveal this schedules
        // are removed a few lines below.
        resumeRecording();
        // stopRecord gets the same path that startRecording passed to startRecord.
        videoPushView.stopRecord(videoPath);
        recording = false;
        recordToggle.setChecked(false);
        handler.removeMessages(timerWhat);
        handler.removeCallbacks(showButtonsRunnable);
        // The record toggle stays disabled after stopping, so a new take is only possible once
        // deleteRecording turns it back on.
        recordToggle.setEnabled(false);
        lightToggle.setVisibility(View.INVISIBLE);
        cameraButton.setVisibility(View.INVISIBLE);
        recordFinished = true;

    }

    /**
     * 获取截屏的封面
     */
    final File getCoverFile() {
        File appDir = new File(FileUtil.getDirPath("smallvideocover/"));
        // The extension is stripped and replaced, so "clip.mp4" becomes "clip.jpg" under the
        // smallvideocover directory. The same video name always gives the same cover file, which
        // is how deleteRecordFiles finds it.
        File file = new File(appDir, videoFileName.replaceFirst("\\.[^.]*$", "") + ".jpg");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 退出录制界面
     */
    private void exitRecording() {
        // When nothing was started, only leftover files are removed. Otherwise stopRecording runs
        // before the files are deleted.
        if (!recording && !recordFinished) {
            deleteRecordFiles();
            finish();
            return;
        }
        stopRecording();
        deleteRecordFiles();
        finish();
    }

    /**
     * 删除录制过程中的视频和截图文件
     */
    public void deleteRecordFiles() {
        if (!TextUtils.isEmpty(videoPath)) {
            // 删除文件
            new File(videoPath).delete();
            getCoverFile().delete();
            // Clearing the path makes a later call skip deletion and makes deleteRecording return
            // early.
            videoPath = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // screenReceiver is created in initData, and the null check covers a destroy that happens
        // before initData ran.
        if (screenReceiver != null)
            unregisterReceiver(screenReceiver);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPushStarted() {
    }

    @Override
    public void onMessage(EventMessage status) {
    }

    @Override
    public void onPushEnded() {
    }

    public void onPushError() {
    }

    /**
     * 注册屏幕状态监听
     */
    private void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, intentFilter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent to exitRecording, which stops any recording and
        // deletes its files before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitRecording();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
