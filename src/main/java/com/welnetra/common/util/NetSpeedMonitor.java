/*
 * Polls download speed on a background Timer and delivers it through a Handler. start cancels any
 * running timer, then schedules a SpeedTimerTask that, after delay and then every period
 * milliseconds, asks TrafficSpeedCalculator for a speed string for the app's UID. That string is
 * sent as the message obj. setDelay and setPeriod take effect only at the next start.
 */
package com.welnetra.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norbenia.projectframe.util.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 监听网络下载速度的类
 */
public class NetSpeedMonitor {
    private Context context;
    private TrafficSpeedCalculator speedCalculator;

    // 定时器
    private SpeedTimerTask timerTask;
    private Timer timer;
    private Handler handler;

    // 间隔时间
    private long delay = 0;
    private long period = 1000;
    // 消息标识，为此默认值时发送 101010
    private int what = -101011010;

    public NetSpeedMonitor(Context context,
                           TrafficSpeedCalculator speedCalculator, Handler handler) {
        this.context = context;
        this.speedCalculator = speedCalculator;
        this.handler = handler;
    }

    public NetSpeedMonitor setDelay(long delay) {
        this.delay = delay;
        return this;
    }

    public NetSpeedMonitor setPeriod(long period) {
        this.period = period;
        return this;
    }

    public void start() {
        // Stopping first discards the old Timer and task; a cancelled TimerTask cannot be
        // scheduled again, so new ones are created below.
        this.stop();
        if (timer == null) {
            timer = new Timer();
        }
        if (this.timerTask == null) {
            this.timerTask = new SpeedTimerTask(this.context,
                    this.speedCalculator, this.handler, this.what);
        }
        if (this.timer != null) {
            this.timer.schedule(this.timerTask, this.delay, this.period);
        }
    }

    public void stop() {
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
        if (this.timer != null) {
            // Timer.cancel ends the timer's background thread, so the next start has to build a
            // new Timer.
            this.timer.cancel();
            this.timer = null;
        }
    }

    private class SpeedTimerTask extends TimerTask {
        private Context context;
        private TrafficSpeedCalculator calculator;
        private Handler handler;

        private int what;


        public SpeedTimerTask(Context context,
                              TrafficSpeedCalculator calculator, Handler handler, int what) {
            this.context = context;
            this.handler = handler;
            this.calculator = calculator;

            this.what = what;

        }

        @Override
        public void run() {
            // A missing calculator or handler turns each tick into a no-op instead of an exception
            // on the timer thread.
            if (null == this.calculator || null == this.handler) {
                return;
            }

            LogUtils.logWithTag("NetSpeedTimer", "NetSpeedTimer run()");

            Message message = this.handler.obtainMessage();

            if (this.what != -101011010) {
                message.what = this.what;
            } else {
                message.what = 101010;
            }
            // run executes on the timer's thread; sendMessage passes the speed text to the
            // Handler, which handles it on its own Looper's thread.
            int uid = context.getApplicationInfo().uid;
            message.obj = this.calculator.getSpeedText(uid);
            this.handler.sendMessage(message);
        }

    }

}
