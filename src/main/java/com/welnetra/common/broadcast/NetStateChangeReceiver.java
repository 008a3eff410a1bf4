/*
 * Turns connectivity-change broadcasts into callbacks on a shared list of DataCallback listeners.
 * onReceive asks NetworkUtils2 for the current network type, and notifyNetworkChanged sends the
 * resulting MessageEvent to every registered listener. Listeners are added and removed through
 * static methods that work on the list of the lazily created Holder instance.
 */
package com.welnetra.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnetra.common.base.DataCallback;
import com.welnetra.common.bean.MessageEvent;
import com.welnetra.common.util.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态广播监听器
 */
public class NetStateChangeReceiver extends BroadcastReceiver {

    /**
     * Each instance has its own list. addListener and removeListener only touch Holder.INSTANCE's
     * list, and every instance notifies the listeners held in that list.
     */
    private List<DataCallback> listeners = new ArrayList<>();

    /**
     * NETWORK_NO calls onRefresh with no argument; any other event is passed to onDataReceived.
     */
    private void notifyNetworkChanged(MessageEvent messageEvent) {
        if(messageEvent == MessageEvent.NETWORK_NO) {
            for(DataCallback listener : Holder.INSTANCE.listeners) {
                listener.onRefresh();
            }
        } else {
            for(DataCallback listener : Holder.INSTANCE.listeners) {
                listener.onDataReceived(messageEvent);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, whatever filter this receiver was registered with.
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            notifyNetworkChanged( NetworkUtils2.getNetworkType(context));
        }
    }

    public NetStateChangeReceiver(){

    }

    private static class Holder {
        /**
         * Created on the first call that touches Holder, and separate from any instance made
         * through the public constructor.
         */
        private static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();
    }

    /**
     * 添加网络状态改变监听器
     */
    public static void addListener(DataCallback listener) {
        if (listener == null)
            return;
        // A listener that is already in the list is not added again, so it gets one callback per
        // event.
        if(!Holder.INSTANCE.listeners.contains(listener))
            Holder.INSTANCE.listeners.add(listener);
    }

    /**
     * 删除网络状态改变监听器
     */
    public static void removeListener(DataCallback listener) {
        if (listener == null)
            return;
        if (Holder.INSTANCE.listeners == null)
            return;
        Holder.INSTANCE.listeners.remove(listener);
    }

}
