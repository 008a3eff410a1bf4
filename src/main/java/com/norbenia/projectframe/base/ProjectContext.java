/*
 * Sets up app-wide state when the process starts: onCreate publishes this object, its context, its
 * resources and one DeviceNotifier in static fields, then registers a Receiver with
 * LocalBroadcastManager. sendNetEntity wraps a NetEntity in a local broadcast, which the Receiver
 * hands to the listeners added through addListener. Listener calls rely on onCreate having run
 * first, since the receiver field is null until then. onTerminate empties and unregisters the
 * receiver and releases the shared DeviceNotifier.
 */
package com.norbenia.projectframe.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.broadcast.Receiver;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.DeviceNotifier;

public class ProjectContext extends Application {

    /**
     * Assigned in onCreate, so it is null for any code that runs before the application object is
     * created.
     */
    public static ProjectContext instance;
    /** The application context, for code that has no Context at hand. */
    public static Context appContext;
    /** The app's stored settings (same object as frameManager). */
    public static DeviceNotifier preferences;
    public static Resources resources;

    public static DeviceNotifier frameManager;
    private Receiver receiver;

    public boolean initialized = false;

    /**
     * The action added here must match the one sendNetEntity broadcasts, or the receiver never
     * sees the intents.
     */
    private void registerReceiver(){
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ProjectFrame.BROADCAST");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,intentFilter);
    }

    /**
     * Throws a NullPointerException if called before onCreate, because receiver is only created in
     * registerReceiver.
     */
    public void addListener(Receiver.NetEntityListener listener){
        receiver.addListener(listener);
    }

    public int getVersionCode(){
        return AndroidUtils.getPackageInfo(this).versionCode;
    }

    public void removeListener(Receiver.NetEntityListener listener){
        receiver.removeListener(listener);
    }

    //通过广播分发给已注册的监听者
    public void sendNetEntity(NetEntity netEntity){
        Intent intent = new Intent("ProjectFrame.BROADCAST");
        // The extra's key is the NetEntity class name, so the receiving side has to read it back
        // with that same key.
        intent.putExtra(NetEntity.class.getName(),netEntity);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        resources = getResources();
        frameManager = preferences = DeviceNotifier.getInstance(this);
        registerReceiver();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        resources = null;

        // Listeners are dropped before unregistering, so the receiver holds no references to them
        // afterwards.
        receiver.clearListeners();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        // preferences points at this same object, so that field still refers to the released
        // instance.
        frameManager.release();
    }
}
