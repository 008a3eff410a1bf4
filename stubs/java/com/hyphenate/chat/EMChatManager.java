// Stand-in for the Easemob IM SDK (com.hyphenate): an in-process IM with chat rooms and text/command messages.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sends messages and keeps one client's conversations and message listeners. */
public class EMChatManager {
    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, EMConversation> conversations = new HashMap<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation();
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /**
     * Sends from the logged-in user to the message's room: a text message is kept in the sender's
     * conversation; both kinds reach the room's other members. Not logged in or not in the room:
     * the message fails and goes nowhere.
     */
    public void sendMessage(EMMessage message) {
        String room = message.getTo();
        if (!client.isLoggedInBefore() || room == null || !client.chatroomManager().isJoined(room)) {
            message.status = EMMessage.Status.FAIL;
            return;
        }
        message.from = client.getCurrentUser();
        message.status = EMMessage.Status.SUCCESS;
        if (message.getType() == EMMessage.Type.TXT) {
            getConversation(room, EMConversation.EMConversationType.ChatRoom, true).insertMessage(message);
        }
        for (EMClient other : EMClient.clients) {
            if (other != client && other.chatroomManager().isJoined(room)) {
                other.chatManager().receive(message.received());
            }
        }
    }

    private void receive(EMMessage message) {
        EMClient.post(() -> {
            List<EMMessage> list = Collections.singletonList(message);
            if (message.getType() == EMMessage.Type.CMD) {
                for (EMMessageListener l : listeners) l.onCmdMessageReceived(list);
            } else {
                getConversation(message.getTo(), EMConversation.EMConversationType.ChatRoom, true).insertMessage(message);
                for (EMMessageListener l : listeners) l.onMessageReceived(list);
            }
        });
    }
}
