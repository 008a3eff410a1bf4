// Stand-in for the Easemob IM SDK (com.hyphenate): an in-process IM with chat rooms and text/command messages.
package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMValueCallBack;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/** Joins and leaves chat rooms (a room exists once someone joins it) and tells the room's members. */
public class EMChatRoomManager {
    /** The SDK's code for a join by a user who is not logged in. */
    public static final int USER_NOT_LOGIN = 201;
    private final EMClient client;
    private final Set<String> joined = new CopyOnWriteArraySet<>();
    private final List<EMChatRoomChangeListener> listeners = new CopyOnWriteArrayList<>();

    EMChatRoomManager(EMClient client) {
        this.client = client;
    }

    public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeChatRoomListener(EMChatRoomChangeListener listener) {
        listeners.remove(listener);
    }

    boolean isJoined(String roomId) {
        return joined.contains(roomId);
    }

    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        final String user = client.getCurrentUser();
        if (user == null) {
            EMClient.post(() -> callback.onError(USER_NOT_LOGIN, "user not login"));
            return;
        }
        joined.add(roomId);
        for (EMClient other : EMClient.clients) {
            if (other != client && other.chatroomManager().isJoined(roomId)) {
                for (EMChatRoomChangeListener l : other.chatroomManager().listeners) {
                    EMClient.post(() -> l.onMemberJoined(roomId, user));
                }
            }
        }
        EMClient.post(() -> callback.onSuccess(new EMChatRoom(roomId)));
    }

    public void leaveChatRoom(String roomId) {
        if (!joined.remove(roomId)) return;
        String user = client.getCurrentUser();
        for (EMClient other : EMClient.clients) {
            if (other != client && other.chatroomManager().isJoined(roomId)) {
                for (EMChatRoomChangeListener l : other.chatroomManager().listeners) {
                    EMClient.post(() -> l.onMemberExited(roomId, roomId, user));
                }
            }
        }
    }

    void leaveAll() {
        for (String roomId : joined) leaveChatRoom(roomId);
    }
}
