/*
 * Keeps one lazily started background HandlerThread that callers share through static methods.
 * postTask and postTaskDelayed start it on demand and queue work on its Handler. cancel drops
 * pending work but keeps the thread, and quitBackground stops it so that the next post starts a
 * fresh one.
 */
package com.welnetra.common.service;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 后台处理线程，用于投递后台任务
 */
public class  BackgroundThread extends HandlerThread{

    private static volatile Handler handler;
    private static volatile BackgroundThread instance;

    public BackgroundThread(){
        super("ThreadName");
    }

    /**
     * 退出后台线程，下次投递任务时自动重新创建
     */
    public static void quitBackground(){
        if (null != instance){
            instance.quit();
            instance = null;
            handler = null;
        }
    }

    /**
     * 发布后台任务
     */
    public static void postTask(Runnable run){
        ensureThread();
        handler.post(run);
    }

    /**
     * 延迟发布任务
     */
    public static void postTaskDelayed(Runnable run, long delay){
        ensureThread();
        handler.postDelayed(run, delay);
    }

    /**
     * 开启一条线程
     */
    public static void ensureThread(){
        // Double-checked locking: handler is written before the volatile instance, so a caller
        // that sees instance set also sees handler, and getLooper waits until the new thread's
        // looper exists.
        if (instance == null){
            synchronized (BackgroundThread.class){
                if (instance == null){
                    BackgroundThread thread = new BackgroundThread();
                    thread.start();
                    handler = new Handler(thread.getLooper());
                    instance = thread;
                }
            }
        }
    }

    /**
     * 取消所有未执行的任务；线程保留
     */
    public static void cancel(){
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 取消任务
     */
    public static void cancelTask(Runnable run){
        if (handler != null && run != null){
            handler.removeCallbacks(run);
        }
    }
}
