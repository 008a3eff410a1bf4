package com.norbenia.projectframe.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norbenia.projectframe.bean.NetEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the local "ProjectFrame.BROADCAST" sent by ProjectContext.sendNetEntity and hands the
 * NetEntity extra to every registered listener, in registration order.
 */
public class Receiver extends BroadcastReceiver {

    /** Listeners may add or remove themselves while an entity is being delivered. */
    private final List<NetEntityListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(NetEntityListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetEntityListener listener) {
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetEntity netEntity = (NetEntity) intent.getSerializableExtra(NetEntity.class.getName());
        if (netEntity == null) return;
        for (NetEntityListener listener : listeners) {
            listener.onNetEntity(netEntity);
        }
    }

    /** Gets every NetEntity sent through ProjectContext.sendNetEntity while registered. */
    public interface NetEntityListener {
        void onNetEntity(NetEntity netEntity);
    }
}
