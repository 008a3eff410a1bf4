/*
 * Runs app SDK setup off the main thread. start() sends an intent with the init action, as a
 * foreground service on Android 8.0 and later. onCreate sets up the notification channel and
 * enters the foreground before any work begins. onHandleIntent then runs initSdks on the
 * IntentService worker thread. The cloud controller's init is the one step deferred: it is posted
 * to a Handler and runs 10 seconds later.
 */
package com.welnetra.common.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.util.DeviceInfoUtil;

/**
 * SDK初始化 IntentService
 */
public class IniIntentService extends IntentService {

    /**
     * Used as both the notification channel id and its visible name.
     */
    private String channelId = "ZhiShengHuo";
    private Handler handler;

    public IniIntentService() {
        super("IniIntentService");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, IniIntentService.class);
        intent.setAction("WELNETRA.service.IniIntentService");
        // From API 26 a service started with startForegroundService must call startForeground
        // shortly afterwards; onCreate does this.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private void initSdks() {
        // Logs whether initialisation is running on the main thread.
        LogUtils.i("IniIntentService", "Is main thread: " + DeviceInfoUtil.isMainThread());

        JPushInterface.setDebugMode(ApiResult.isLog);
        JPushInterface.init(BaseContext.instance);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        BaseContext.instance.initMediaSdk();
        BaseContext.instance.loadUserEntity();
        BaseContext.instance.initThirdPartySdk();
        // handler belongs to the main looper, so this init runs on the main thread 10 s later,
        // independent of the worker thread. The lambda keeps this service as its context.
        handler.postDelayed(() -> QCloudController.getInstance().init(IniIntentService.this), 10000);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate on the main thread, so it binds to the main Looper rather than to
        // the worker's Looper, which IntentService quits once its work is done.
        handler = new Handler();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), channelId).build();
            // Notification id 1 ties this notification to the service. Below API 26 no channel is
            // created and the service runs without foreground status.
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Only the init action triggers work; an intent with any other action is ignored.
            if (action.equals("WELNETRA.service.IniIntentService")) {
                initSdks();
            }
        }
    }
}
