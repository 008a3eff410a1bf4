/*
 * Records a short voice clip for a pet-feeding device, lets the user play it back, and saves it
 * under a title, either as a new entry or as an edit of the entry passed in the intent. Tapping
 * the animated image starts or stops a recording service while a chronometer counts up, and the
 * tick handler stops the recording once more than ten seconds have passed. The service's outcome
 * comes back through onNetResult, which stores the local file path in resultJson and
 * recordingItem. Saving uploads that file to cloud storage, then sends the returned URL with the
 * title and duration to addMusic or updateMusic. The flags playing and stopped track player and
 * recorder state across these paths.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.Toast;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.image.GifView;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.RecordingItem;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.StringChecks;
import com.welnetra.common.service.PM3RecordingService;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AddPetFeedVoiceActivity extends BaseActivity implements Chronometer.OnChronometerTickListener {

    private CommonNavBar navBar;
    /**
     * Device the voice belongs to; its type selects the recorder settings and its camera id goes
     * with a new entry.
     */
    private CameraBean deviceBean;
    /**
     * Existing voice entry with the keys "id", "url", "name" and "time"; null means a new voice is
     * being created.
     */
    private Map<String, Object> voiceData;

    private Chronometer timer;
    private RecordingItem recordingItem;
    /**
     * Despite its name, holds the local path of the last successful recording; it is empty until
     * one succeeds and is the source file for the upload.
     */
    private String resultJson = "";
    private File recordFile;

    private MediaPlayer mediaPlayer;
    /**
     * True only while the MediaPlayer has been started and not paused, stopped or completed.
     */
    private boolean playing = false;
    /**
     * True whenever no recording is running; it starts true, so the first tap on the image starts
     * recording.
     */
    private boolean stopped = true;

    private GifView gifView;
    /**
     * voiceUrl is the remote address of the saved clip: empty for a new voice, the stored URL when
     * editing, and null right after a fresh recording succeeds.
     */
    private String title, duration, voiceUrl = "", cacheKey;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_pet_feed_voice;
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        deviceBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        voiceData = (Map<String, Object>) getIntent().getSerializableExtra("EDIT_VOICE");
    }

    @Override
    protected void initViews() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        // The right-hand nav text reads "add" for a new voice and "choose" when editing an
        // existing one.
        if (voiceData == null) {
            navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.add));
        } else {
            navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.choose));
        }
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                // Stops any running recording and playback first, so neither the service nor the
                // player outlives the screen.
                pauseOnExit();
                finish();
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                title = ((EntryView) viewFinder.getView(R.id.pet_feed_time)).getEditText().trim();

                // The duration sent to the server is the chronometer's visible text, for example
                // "00:07".
                duration = timer.getText().toString().trim();

                if (TextUtils.isEmpty(title)) {
                    showToast(getString(R.string.input_title_name));
                    return;
                }
                // "00:00" means nothing was recorded; the failure path resets the timer to this
                // text, so a failed recording cannot be saved.
                if (TextUtils.isEmpty(duration) || "00:00".equals(duration)) {
                    showToast(getString(R.string.before_recoding));
                    return;
                }
                // An edit whose stored URL is still set only saves the new title and duration; a
                // new voice, or an edit re-recorded after loading, is uploaded first.
                if (voiceData != null && !StringChecks.isEmptyOrNullString(voiceUrl)) {
                    editPetFeed(title, duration);
                } else {
                    uploadAndSave();
                }
            }
        });
        timer = (Chronometer) viewFinder.getView(R.id.record_audio_time);
        timer.setOnChronometerTickListener(this);
        gifView = (GifView) viewFinder.getView(R.id.gif_view);
        gifView.setPaused(true);
        viewFinder.setClickListener(R.id.gif_view, this);
        viewFinder.setClickListener(R.id.phone_audition, this);
        EntryView petTitleView = (EntryView) viewFinder.getView(R.id.pet_feed_time);
        // Caps the title entry at 8.
        petTitleView.setInputLength(8);
    }

    @Override
    protected void initData() {
        recordingItem = new RecordingItem();
        if (voiceData != null) {
            voiceUrl = (String) voiceData.get("url");
            //兼容安卓8.0 https
            if (Build.VERSION.SDK_INT >= 26) {
                if (!StringChecks.isEmptyOrNullString(voiceUrl)
                        && voiceUrl.startsWith("http:")) {
                    voiceUrl = voiceUrl.replace("http", "https");
                }
            }
            ((EntryView) viewFinder.getView(R.id.pet_feed_time)).setEditText((String) voiceData.get("name"));
            // In edit mode the remote URL is the playback source, so the user can audition the
            // stored clip without recording again.
            recordingItem.setFilePath(voiceUrl);
            // Showing the stored time also lets the save check pass without a new recording.
            timer.setText((String) voiceData.get("time"));
        }
    }

    /**
     * Both starting and stopping build the same Intent, so stopService addresses the service that
     * startService launched.
     */
    private void setRecording(boolean start) {
        Intent i = new Intent(this, PM3RecordingService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DEVICE_TYPE", deviceBean.getDeviceType());
        i.putExtras(bundle);
        if (DeviceType.isI9MAX(deviceBean.getDeviceType())) {
            // I9MAX devices also pass the service a 10000 ms cap, the same ten seconds that
            // onChronometerTick enforces.
            i.putExtra("IS_MAX_TIME", 10 * 1000);
        }
        if (start) {
            gifView.setPaused(false);
            stopped = false;
            // mkdir creates only the last folder level, and its result is not checked.
            File folder = new File(Environment.getExternalStorageDirectory() + "/SoundRecorder");
            if (!folder.exists()) {
                folder.mkdir();
            }
            viewFinder.setText(R.id.tv_voice_tips, getString(R.string.voice_opera_tips));
            timer.setVisibility(View.VISIBLE);
            // Resetting the base to now makes the display start at 00:00 and gives
            // onChronometerTick its zero point.
            timer.setBase(SystemClock.elapsedRealtime());
            timer.start();
            startService(i);

        } else {
            gifView.setPaused(true);
            viewFinder.setText(R.id.tv_voice_tips, getString(R.string.voice_tips));
            stopped = true;
            timer.stop();
            stopService(i);
        }
    }


    @Override
    public void onChronometerTick(Chronometer chronometer) {
        // Example: base 1000 ms and now 12000 ms give 11000, which is over 10000, so the recording
        // stops; stopped is false at that point, making setRecording(stopped) the same as
        // setRecording(false).
        long time = SystemClock.elapsedRealtime() - chronometer.getBase();
        if (time > (10 * 1000)) {
            setRecording(stopped);
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.gif_view) {
            // Only RECORD_AUDIO is checked although both permissions are requested; while it is
            // missing, a tap only asks for permission and does not start recording.
            if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"}, 1);
            } else {
                // Passing stopped toggles: a stopped recorder starts, a running one stops.
                setRecording(stopped);
            }
        } else if (i == R.id.phone_audition) {
            togglePlayback();
        }

    }

    /**
     * The argument is the local file path carried by the "record_fail" result; the partial file is
     * deleted and every reference to a recording is cleared, so neither playback nor save can use
     * it.
     */
    public void handleRecordFailure(String jsonString) {

        recordFile = new File(jsonString);
        if (recordFile.isFile()
                && recordFile.exists()) {// 文件存在时,删除本地文件
            recordFile.delete();
        }
        stopPlayback();
        if (recordingItem != null) {
            recordingItem.setFilePath("");
        }
        resultJson = "";
        voiceUrl = "";
    }

    @Override
    public void onNetResult(NetEntity netEntity) {
        super.onNetResult(netEntity);
        // The recording outcome arrives as a net result whose task id is "record_success" or
        // "record_fail".
        if (netEntity.getTaskId().equals("record_success")) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            String currTime = format.format(new Date());
            Toast.makeText(this, getString(R.string.record_finish), Toast.LENGTH_SHORT).show();
            resultJson = netEntity.getResultJsonString();
            // cacheKey names the uploaded object, which is stored at "Device/voices/" plus this
            // key.
            cacheKey = netEntity.getCacheKey();
            long timeLength = netEntity.getSaveDate();
            // Releases the player of the previous clip so the next audition builds a new player on
            // the new file.
            stopPlayback();
            playing = false;
            recordingItem.setFilePath(resultJson);
            // Clearing voiceUrl drops the old remote address, because the new local recording now
            // stands for the voice.
            voiceUrl = null;
            recordingItem.setLength((int) timeLength);
            // If the service finishes before the ten-second tick, the chronometer, animation and
            // tip text are reset here.
            if (!stopped) {
                setRecording(false);
            }
        } else if (netEntity.getTaskId().equals("record_fail")) {
            // Resetting the timer makes the save check reject this attempt until a recording
            // succeeds.
            timer.setText("00:00");
            String jsonString = netEntity.getResultJsonString();
            if (!TextUtils.isEmpty(jsonString)) {
                handleRecordFailure(jsonString);
            }
        }
    }

    private void pauseOnExit() {
        if (!stopped) {
            setRecording(false);
        }
        if (playing) {
            stopPlayback();
            playing = false;
        }
    }

    private void uploadAndSave() {
        // The loading view is dismissed on upload failure, on an empty URL, or in the add or edit
        // callback.
        showLoading();
        // The upload result arrives off the UI thread, so it is posted back with runOnUiThread
        // before any views or requests are touched. Its URL is read first: the shared result code
        // carries the next answer's message by the time the UI thread runs.
        QCloudController.getInstance().upload("Device/voices/" + cacheKey, resultJson, result -> { String url = result.getMessage(); runOnUiThread(() -> {
            if (result == ApiResult.ResultCode.SUCCESS) {
                voiceUrl = url;
                //兼容安卓8.0 https
                if (!StringChecks.isEmptyOrNullString(voiceUrl)
                        && voiceUrl.startsWith("https")) {
                    voiceUrl = voiceUrl.replace("https", "http");
                }
                // An empty URL after a successful upload ends the save quietly, with only the
                // loading view dismissed.
                if (TextUtils.isEmpty(voiceUrl)) {
                    dismissLoading();
                    return;
                }
                if (voiceData != null) {
                    editPetFeed(title, duration);
                } else {
                    addPetFeed(title, duration);
                }
            } else if (result == ApiResult.ResultCode.FAIL) {
                dismissLoading();
                ToastUtils.showToast(R.string.save_fail);
            }
        }); });
    }

    private void addPetFeed(String title, String duration) {
        // Sends the camera id, title, duration and uploaded URL under the request tag
        // "AddPetFeedPlanActivity"; on success the screen returns RESULT_OK (-1) and closes,
        // otherwise the server message is shown.
        ApiClient.getInstance().addMusic("AddPetFeedPlanActivity", deviceBean.getCameraId(), title, duration, voiceUrl, netEntity -> {
            dismissLoading();
            ApiClient.getInstance().deliverResult(netEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    setResult(-1);
                    finish();
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    private void editPetFeed(String title, String duration) {
        // The entry id is cast from voiceData's "id" value, so that value must be an Integer; the
        // server message is shown on failure.
        ApiClient.getInstance().updateMusic("AddPetFeedPlanActivity", (Integer) voiceData.get("id"), title, duration, voiceUrl, netEntity -> {
            dismissLoading();
            ApiClient.getInstance().deliverResult(netEntity, resultCode -> {
                if (resultCode == ApiResult.ResultCode.SUCCESS) {
                    setResult(-1);
                    finish();
                } else {
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    private void togglePlayback() {
        // Nothing to play until a recording succeeds or an edited entry supplies a URL.
        if (StringChecks.isEmptyOrNullString(recordingItem.getFilePath())) {
            showToast(getString(R.string.input_voice_tips));
            return;
        }
        // No player yet builds and starts one, a paused player resumes, and a playing one pauses.
        if (!playing) {
            if (mediaPlayer == null) {
                startPlayback();
            } else {
                resumePlayback();
            }
        } else {
            pausePlayback();
        }
    }

    private void startPlayback() {
        // A fresh player is built on each start; prepare() runs synchronously on the local path or
        // remote URL.
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(recordingItem.getFilePath());
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    playing = true;
                }
            });
        } catch (IOException e) {
            // 忽略播放准备错误; the unprepared player is dropped so the next tap builds a new one.
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        // On completion the player is released, so the next tap starts again from the beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayback();
                playing = false;
            }
        });
    }

    private Handler handler = new Handler();
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                int mCurrentPosition = mediaPlayer.getCurrentPosition();
                long minute = TimeUnit.MILLISECONDS.toMinutes(mCurrentPosition);
                long second = TimeUnit.MILLISECONDS.toSeconds(mCurrentPosition);
            }
        }
    };

    private void resumePlayback() {
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.start();
            playing = true;
        }
    }

    private void pausePlayback() {
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            playing = false;
        }
    }

    /**
     * Stops the player if it is playing, then releases it.
     */
    public void stopPlayback() {
        // Setting the field to null makes togglePlayback build a new player on the next tap.
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
