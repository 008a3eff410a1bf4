/*
 * Application class that sets up shared services at process start and holds app-wide state,
 * reached through the static instance. onCreate sets instance, starts an init service, registers
 * lifecycle callbacks and a network receiver, then initialises the utility libraries and the IM
 * SDK. It also keeps a binding to NotifyService for message listeners, and caches the user and
 * store answers from ApiClient for screens to read back. A forced-logout path clears user data and
 * sends the user to the login screen. Store lists are rebuilt from the cached store answer on each
 * call.
 */
package com.welnetra.common.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.NetRequest;
import com.norbenia.projectframe.util.ToastUtils;
import com.facebook.stetho.Stetho;
import com.stripe.android.e_2;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.session.SessionWrapper;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.callback.InitCallback;
import com.selvomex.live.bean.GoodBean;
import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.AppStateUtils;
import com.welnetra.common.base.ResultListener;
import com.welnetra.common.broadcast.NetWorkStateReceiver;
import com.welnetra.common.dialog.InviteDialog;
import com.welnetra.common.service.IniIntentService;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.ui.activity.LoginActivity;
import com.welnetra.common.util.DeviceInfoUtil;
import com.welnetra.common.util.DialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseContext extends ProjectContext {

    private static final int IM_SDK_APP_ID = 0;

    /**
     * Assigned first in onCreate and cleared in onTerminate, so it is null outside that span.
     */
    public static BaseContext instance;


    /**
     * Null until onServiceConnected runs, and null again after a disconnect or
     * unbindNotifyService.
     */
    private NotifyService notifyService;

    private ServiceConnection notifyConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.debug("BaseContext", "onServiceConnected");
            NotifyService.LocalBinder binder = (NotifyService.LocalBinder) service;
            notifyService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.debug("BaseContext", "onServiceDisconnected");
            notifyService = null;
        }
    };

    public void bindNotifyService() {
        Intent intent = new Intent(this, NotifyService.class);
        bindService(intent, notifyConnection, BIND_AUTO_CREATE);
    }

    public void unbindNotifyService(){
        // Call this only after bindNotifyService. Android throws IllegalArgumentException when
        // asked to unbind a connection that is not bound.
        unbindService(notifyConnection);
        notifyService=null;
    }



    public void addNotifyListener(NotifyService.MessageListener listener) {
        // A listener added before the service connects is skipped without error, so callers must
        // bind and wait for the connection first.
        if (null != notifyService && null != listener) {
            notifyService.addListener(listener);
        }
    }


    public void removeNotifyListener(NotifyService.MessageListener listener) {
        if (null != notifyService && null != listener) {
            notifyService.removeListener(listener);
        }
    }



    private NotifyService.MessageListener messageListener;

    /**
     * One screen-level listener at a time: setting a new one unregisters the one set before, so a
     * closed screen's listener does not stay registered.
     */
    public void setMessageListener(NotifyService.MessageListener listener) {
        // On the first call messageListener is null, and removeNotifyListener ignores null, so
        // nothing is removed.
        removeNotifyListener(messageListener);
        messageListener = listener;
        addNotifyListener(listener);
    }

    public void clearActivities(){
        ActivityStack.getInstance().clearAll();
    }


    private NetEntity sessionEntity;
    private NetEntity userEntity;


    public void clearSessionEntity(){
        sessionEntity=null;
    }

    public NetEntity getSessionEntity() {
        return sessionEntity;
    }

    public void loadUserEntity(){
        // userEntity is replaced only when checkResult reports SUCCESS, so a failed refresh keeps
        // the previous answer. The store request below is sent right away and does not wait for
        // this one.
        ApiClient.getInstance().getUserInfo( "BaseContext",DeviceInfoUtil.getAppVersionName(), data -> ApiClient.getInstance().checkResult(data,code -> {
            if (code == ApiResult.ResultCode.SUCCESS) {
                userEntity = data;
            }
        }));
        loadStoreInfo();
    }

    public NetEntity getUserEntity() {
        // Never returns null. Before a successful load it returns a new empty NetEntity, and
        // anything written to that object is not kept.
        return userEntity==null?new NetEntity():userEntity;
    }



    @Override
    public void onCreate() {
        super.onCreate();

        // instance is set before the rest of startup, so code run during the steps below can
        // already use BaseContext.instance.
        instance = this;

        IniIntentService.start(this);

        registerActivityLifecycleCallbacks(new AppStateUtils());

        // 监听网络变化
        NetWorkStateReceiver.register(this);

        initLibraries();

        initIm();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtils.log("程序退出");
        instance = null;
        // 网音视频SDK注销
        MediaControl.getInstance().unInitialize();
        MediaControl.getInstance().setIsShowLog(true);
        // 取消监听网络变化
        NetWorkStateReceiver.unregister(this);
    }


    public void initThirdPartySdk() {
        e_2.c("YOUR_API_KEY");
    }



    public void initLibraries() {

        // 统一初始化三方库
        AndroidUtils.init(this, android.os.Process.myPid());

        //调试
        Stetho.initializeWithDefaults(this);

    }


    // 初始化IM SDK
    private void initIm() {
        // The IM SDK is initialised only in the main process. The user config below is still set
        // in every process.
        if (SessionWrapper.isMainProcess(getApplicationContext())) {
            TIMSdkConfig config = new TIMSdkConfig(IM_SDK_APP_ID)
                    .enableLogPrint(true)
                    .setLogLevel(3)
                    .setLogPath(Environment.getExternalStorageDirectory().getPath() + "/justfortest/");

            TIMManager.getInstance().init(getApplicationContext(), config);
        }
        // Apart from the empty connection callbacks, these IM listeners only write to the log;
        // they neither log out nor reconnect.
        TIMUserConfig userConfig = new TIMUserConfig()
                .setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {
                        Log.e("IM","onForceOffline");
                    }
                    @Override
                    public void onUserSigExpired() {
                        Log.e("IM","onUserSigExpired");

                    }
                })
                .setConnectionListener(new TIMConnListener() {
                    @Override
                    public void onConnected() {
                        // connect succ
                    }
                    @Override
                    public void onDisconnected(int code, String desc) {
                    }
                    @Override
                    public void onWifiNeedAuth(String name) {
                        Log.i("IM","onWifiNeedAuth");

                    }
                }).setRefreshListener(new TIMRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i("IM","onRefresh");
                    }

                    @Override
                    public void onRefreshConversation(List<TIMConversation> conversations) {
                        Log.i("IM","onRefreshConversation, conversation size: " + conversations.size());
                    }

                });

        //开启消息已读回执功能
        userConfig.enableReadReceipt(true);

        TIMManager.getInstance().setUserConfig(userConfig);
    }

    public void onTaskError(int code, String desc) {}


    // 强制退出
    public void forceLogout(String errMsg) {

        // With no logged-in user id there is nothing to log out, so the method returns.
        if (TextUtils.isEmpty(AccountManager.getInstance().getUserId())) {
            return;
        }

        if (ActivityStack.getInstance() == null) {
            return;
        }

        Activity curActivity = ActivityStack.getInstance().currentActivity();

        // With no activity on the stack, app data is cleared and AccountManager logs out. On
        // success, login is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (null == curActivity) {

            clearAppData("com.lanmenex.android");
            AccountManager.getInstance().logout(new ResultListener<String>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    ToastUtils.show(errorMsg);
                }

                @Override
                public void onSuccess(String data) {
                    BaseContext.instance.startActivity(new Intent(BaseContext.instance, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });

        } else {
            // With a visible activity, user data is cleared, all activities are finished and login
            // is started from the current one. After 1000 ms, the conflict dialog is shown on
            // whichever activity is then on top.
            AccountManager.getInstance().clearUserData(true);
            ActivityStack.getInstance().finishAll();
            curActivity.startActivity(new Intent(this, LoginActivity.class));
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // UI线程
                Activity curActivity1 = ActivityStack.getInstance().currentActivity();
                if (null == curActivity1) {
                    return;
                }
                DialogHelper.getInstance().showDialog(curActivity1, getResources().getString(R.string.connection_conflict),
                        getResources().getString(R.string.setting_sign_out_sure), false, view -> {
                        });

                }, 1000);
        }


    }


    public void registerJPush(String jPushID) {
        ApiClient.getInstance().updateUserProfile("JPush",null,null,jPushID, data -> ApiClient.getInstance().checkResult(data,code -> {

        }));
    }

    public void showNoticeDialog(final String title, final String content){
        // The current activity is read on the calling thread, but the dialog is built on the main
        // thread.
        Activity activity= ActivityStack.getInstance().currentActivity();
        if(null==activity){
            return ;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // UI线程
            new InviteDialog(activity,title,content);
        });
    }

    /**
     * Runs "pm clear" followed by the package name. A null Process means exec failed. "SUCCESS" is
     * logged as soon as the process starts, without waiting for it or checking its result.
     */
    public static Process clearAppData(String packageName) {
        String cmd = "pm clear " + packageName;
        Process process = execShellCommand(cmd);
        if (null == process) {
            LogUtils.log("Clear app data packageName:" + packageName + ", FAILED !");
        } else {
            LogUtils.log("Clear app data packageName:" + packageName + ", SUCCESS !");
        }

        return process;
    }

    /**
     * An IOException from exec is logged and null is returned. On success the Process is returned
     * without waiting for it to finish.
     */
    public static Process execShellCommand(String cmd) {
        Process P = null;
        try {
            P = Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            LogUtils.log("exec Runtime commond:" + cmd + ", IOException" + e);
            e.printStackTrace();
        }

        LogUtils.log("exec Runtime commond:" + cmd + ", Process:" + P);
        return P;
    }

    public void initMediaSdk() {
        // Both callbacks only log; a failed initialisation is not retried or reported to the
        // caller.
        MediaControl.getInstance().initialize(this, MediaControl.Server.DEFAULT, new InitCallback() {
            @Override
            public void onInitSuccess() {
                LogUtils.log("SDK初始化成功");
            }

            @Override
            public void onInitFailed(long i) {
                LogUtils.log("SDK初始化失败");
            }
        });
    }

    // ------------------------------------------------------------------ older live/mall/mine
    // The store data the older store screens share: the logged-in seller's store answer, with the
    // goods categories and store types the server lists in it.

    private NetEntity storeInfo;
    private NetEntity storeBar;

    /** The store page's tabs (the server's store bar), once loaded. */
    public NetEntity getStoreBar() { return storeBar; }

    public void loadStoreBar(NetRequest.NetCallback callback) {
        ApiClient.getInstance().getStoreBar("loadStoreBar", entity -> {
            // storeBar is replaced only on SUCCESS, but the callback gets every answer, so it must
            // handle failures and must not be null.
            if (ApiClient.resultOf(entity) == ApiResult.ResultCode.SUCCESS) storeBar = entity;
            callback.onNetResult(entity);
        });
    }

    public void setStoreInfo(NetEntity entity) { storeInfo = entity; }

    /** Kept with the lists also when the user has no store (the server lists them in that answer too). */
    public void loadStoreInfo() {
        ApiClient.getInstance().getStoreInfo("loadStoreInfo", entity -> {
            // The cache is replaced only when the answer holds a "flow_value" key. An answer
            // without it leaves the earlier store data in place.
            if (entity.getResultMap().containsKey("flow_value")) storeInfo = entity;
        });
    }

    /**
     * Both the mall navigation and the goods groups read the same "goods_category" list.
     */
    public List<GoodBean> getMallNavItems() { return storeList("goods_category"); }

    public List<GoodBean> getStoreNavItems() { return storeList("store_type"); }

    /** The groups a goods live is shown in: the store's goods categories. */
    public List<GoodBean> getGoodsGroups() { return storeList("goods_category"); }

    /** The groups a live is shown in (values/older_live.xml's older_live_groups, numbered from 1). */
    public List<GoodBean> getLiveGroups() {
        List<GoodBean> out = new ArrayList<>();
        String[] names = getResources().getStringArray(R.array.older_live_groups);
        for (int i = 0; i < names.length; i++) {
            GoodBean bean = new GoodBean();
            // Ids count from 1, so the second name gets id 2.
            bean.setId(i + 1);
            bean.setName(names[i]);
            out.add(bean);
        }
        return out;
    }

    /** The i-th live flow the store answer offers (in G), "" when none. */
    public String getFlowValue(int i) {
        // For example, with flows [10, 20], i = 1 gives "20" and i = 2 gives "". A negative i
        // reaches flows.get and throws.
        List<?> flows = storeInfo == null ? null : MapUtils.getList(storeInfo.getResultMap(), "flow_value");
        return flows == null || flows.size() <= i ? "" : String.valueOf(flows.get(i));
    }

    private List<GoodBean> storeList(String key) {
        List<GoodBean> out = new ArrayList<>();
        // Returns an empty list until a store answer has been cached.
        if (storeInfo == null) return out;
        for (Map<String, Object> m : MapUtils.getMapList(storeInfo.getResultMap(), key)) {
            GoodBean bean = new GoodBean();
            // An id that is not a decimal integer makes parseInt throw NumberFormatException,
            // which aborts the whole list.
            bean.setId(Integer.parseInt(MapUtils.getString(m, "id")));
            bean.setName(MapUtils.getString(m, "name"));
            out.add(bean);
        }
        return out;
    }
}
