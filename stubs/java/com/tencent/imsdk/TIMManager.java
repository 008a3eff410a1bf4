// Stand-in for the Tencent IM SDK (com.tencent.imsdk): an in-process IM with groups and text messages.
package com.tencent.imsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One IM client: init, login/logout, conversations and message listeners. getInstance() is the
 * app's client; createClient() makes another one in this process, for a test to play another
 * user of the same groups.
 */
public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    private boolean initialized;
    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig = new TIMUserConfig();
    private volatile String loginUser;
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, TIMConversation> conversations = new HashMap<>();

    private TIMManager() {
        ImHub.clients.add(this);
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /** Another client in this process, as another device would be. */
    public static TIMManager createClient() {
        return new TIMManager();
    }

    /** Starts the SDK; returns false for a null context or config. */
    public boolean init(Context context, TIMSdkConfig config) {
        if (context == null || config == null) {
            return false;
        }
        this.sdkConfig = config;
        this.initialized = true;
        return true;
    }

    public TIMSdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public void setUserConfig(TIMUserConfig config) {
        this.userConfig = config == null ? new TIMUserConfig() : config;
    }

    /**
     * Logs in; fails with 6013 before init and 6017 for an empty id or signature. On success the
     * connection and refresh listeners are told, as after a real login.
     */
    public void login(final String identifier, final String userSig, final TIMCallBack callback) {
        if (!initialized) {
            ImHub.post(() -> callback.onError(ImHub.ERR_NOT_INITIALIZED, "sdk not initialized"));
            return;
        }
        if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
            ImHub.post(() -> callback.onError(ImHub.ERR_INVALID_PARAMETERS, "invalid identifier or userSig"));
            return;
        }
        loginUser = identifier;
        ImHub.post(() -> {
            callback.onSuccess();
            TIMUserConfig config = userConfig;
            if (config.connectionListener != null) {
                config.connectionListener.onConnected();
            }
            if (config.refreshListener != null) {
                config.refreshListener.onRefresh();
                config.refreshListener.onRefreshConversation(getConversationList());
            }
        });
    }

    /** Logs out; 6014 when nobody is logged in. */
    public void logout(final TIMCallBack callback) {
        if (loginUser == null) {
            ImHub.post(() -> callback.onError(ImHub.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        loginUser = null;
        ImHub.post(callback::onSuccess);
    }

    /** The logged-in user id, or null. */
    public String getLoginUser() {
        return loginUser;
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        TIMConversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(this, type, peer);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    public synchronized List<TIMConversation> getConversationList() {
        return Collections.unmodifiableList(new ArrayList<>(conversations.values()));
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /** A message arriving at this client: hands it to the listeners on the main thread. */
    void deliver(TIMConversationType type, String peer, TIMMessage msg) {
        final TIMMessage received = new TIMMessage();
        for (int i = 0; i < msg.getElementCount(); i++) {
            received.addElement(msg.getElement(i));
        }
        received.sender = msg.sender;
        received.timestamp = msg.timestamp;
        received.conversation = getConversation(type, peer);
        ImHub.post(() -> {
            List<TIMMessage> list = new ArrayList<>();
            list.add(received);
            for (TIMMessageListener listener : listeners) {
                if (listener.onNewMessages(list)) {
                    break;
                }
            }
        });
    }
}
