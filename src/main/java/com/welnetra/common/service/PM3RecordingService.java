/*
 * Records one MP3 per start command into a timestamp-named file in the voice directory and reports
 * the outcome as a NetEntity sent through BaseContext. onStartCommand reads the maximum length and
 * device type from the intent and starts recording at once. A CountDownTimer stops the recording
 * with isMaxTime true when that length runs out, and onDestroy stops it with false. Both paths end
 * in stopRecording, which reports "record_success" with the duration or, for some short manual
 * stops, "record_fail".
 */
package com.welnetra.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.buihha.audiorecorder.Mp3Recorder;
import com.buihha.audiorecorder.PCMFormat;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PM3RecordingService extends Service {

    private DeviceType deviceType;

    private Mp3Recorder recorder;
    private String fileName;
    private String filePath;
    private boolean isRecording;

    long minutes = 0;
    long seconds = 0;

    private long startTimeMillis = 0;
    private long durationMillis = 0;

    private TimerTask timerTask = null;

    /**
     * Default maximum length in milliseconds; onStartCommand replaces it with the IS_MAX_TIME
     * extra and uses the same 300000 when the extra is absent.
     */
    private int maxDurationMs = 300000; // 录音300秒

    public PM3RecordingService() {
        fileName = null;
        filePath = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        if (recorder != null) {
            stopRecording(false);
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        maxDurationMs = intent.getIntExtra("IS_MAX_TIME", 300000);
        deviceType = (DeviceType) intent.getExtras().getSerializable("DEVICE_TYPE");
        startRecording();

        // A restart after the process died has no intent and no screen to record for.
        return START_NOT_STICKY;
    }

    /**
     * 录音结束
     */
    private void saveRecord(String taskId, String cachKey, String result, long saveDate) {
        // taskId names the outcome, cachKey carries the file name, the result string is the file
        // path and saveDate holds the duration in milliseconds, or 0 on failure.
        NetEntity entity = new NetEntity();
        entity.setTaskId(taskId);
        entity.setCachKey(cachKey);
        entity.setResultJsonString(result);
        entity.setSaveDate(saveDate);
        BaseContext.instance.sendNetEntity(entity);
    }

    public void prepareFile() {
        File directory;
        // The loop repeats only while the voice path exists as something other than a directory.
        do {
            //每次录制单独保存，名称为时间戳
            fileName = "record_voice_" + System.currentTimeMillis() + ".mp3";
            filePath = FileUtils.getFilePath("voice");

            directory = new File(filePath);
        } while (directory.exists() && !directory.isDirectory());
    }

    public void startRecording() {
        prepareFile();
        recorder = new Mp3Recorder(16000, 2, PCMFormat.PCM_16BIT);
        //设置监听
        recorder.setOnRecordListener(new Mp3Recorder.OnRecordListener() {
            @Override
            public void onRecording(int bufferReadResult, double volumn) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }
        });

        if (!recorder.isRecording()) {
            try {
                recorder.startRecording(filePath, fileName);
                isRecording = true;
                startTimeMillis = System.currentTimeMillis();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

        // onFinish checks isRecording, so after a manual stop or a failed start the timer does
        // nothing.
        new CountDownTimer(maxDurationMs, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (isRecording) {
                    stopRecording(true);
                }
            }
        }.start();

    }

    public void stopRecording(boolean isMaxTime) {
        if (recorder != null) {
            if (recorder.isRecording()) {
                recorder.stopRecording();
            }
        }
        isRecording = false;
        durationMillis = System.currentTimeMillis() - startTimeMillis;
        if (!isMaxTime) {
            // Example: 65,300 ms splits into minutes 1 and seconds 65 - 60 = 5.
            minutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis);
            seconds = TimeUnit.MILLISECONDS.toSeconds(durationMillis) -
                    TimeUnit.MINUTES.toSeconds(minutes);
            // The five-second minimum is skipped for I10M and I9P series devices, when the maximum
            // length is exactly 5000 ms, and for timer stops. For example, a manual stop after
            // 4,900 ms gives minutes 0 and seconds 4 and is reported as record_fail. That early
            // return leaves recorder set.
            if (!DeviceType.isI10MSeries(deviceType) && !DeviceType.isI9PSeries(deviceType) && maxDurationMs != 5000) {
                if (0 == minutes && seconds < 5) {
                    ToastUtils.show("录制时间不能少于5秒！");
                    saveRecord("record_fail", fileName, filePath + "/" + fileName, 0);
                    return;
                }
            }
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        recorder = null;
        saveRecord("record_success", fileName, filePath + "/" + fileName, durationMillis);
    }
}
