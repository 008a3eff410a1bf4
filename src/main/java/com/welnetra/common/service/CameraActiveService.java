/*
 * Keeps a periodic log heartbeat for one camera. Binding reads the camera id from the intent and
 * starts a timer that logs that id at once and then every 5 seconds. This continues until
 * stopTimer runs, which onDestroy calls. Clients reach the running instance through LocalBinder.
 */
package com.welnetra.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.norbenia.projectframe.util.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 摄像头保活服务，每5秒执行一次
 */
public class CameraActiveService extends Service {

    private final LocalBinder binder = new LocalBinder();
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Read from the "intent_string" extra in onBind. If the extra is absent it is null, and the
     * log line prints "null".
     */
    private String cameraId;


    public class LocalBinder extends Binder {
        public CameraActiveService getService() {
            return CameraActiveService.this;
        }
    }

    private void logActive() {
        LogUtils.i("CameraActiveService", "cameraActive--" + cameraId);
    }

    public void startTimer() {
        // The null check makes repeated binds reuse the running timer rather than stacking a
        // second schedule.
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    logActive();
                }
            };

            // With delay 0 and period 5000 ms, logActive runs immediately, then at 5 s, 10 s and
            // so on, on the Timer's own background thread.
            timer.schedule(timerTask, 0, 5000);
        }
    }

    public void stopTimer() {
        if (timer != null) {
            // Both are cancelled and then nulled because a cancelled Timer cannot be scheduled
            // again. After this, a later startTimer sees null and builds a fresh pair.
            timerTask.cancel();
            timer.cancel();
            timerTask = null;
            timer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        cameraId = intent.getStringExtra("intent_string");
        startTimer();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }
}
