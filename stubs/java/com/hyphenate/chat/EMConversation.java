// Stand-in for the Easemob IM SDK (com.hyphenate): an in-process IM with chat rooms and text/command messages.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** One room's messages in time order, with their read marks; kept in memory only. */
public class EMConversation {
    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();
    private final Set<String> unread = new HashSet<>();

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public String conversationId() {
        return id;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    /** All messages are in memory here, so there is nothing older to load. */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        return new ArrayList<>();
    }

    /** Puts the message in by its time, and counts a received one unread. */
    public synchronized boolean insertMessage(EMMessage message) {
        int i = messages.size();
        while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) i--;
        messages.add(i, message);
        if (message.direct() == EMMessage.Direct.RECEIVE) unread.add(message.getMsgId());
        return true;
    }

    public synchronized void removeMessage(String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                messages.remove(i);
                break;
            }
        }
        unread.remove(msgId);
    }

    public synchronized void markMessageAsRead(String msgId) {
        unread.remove(msgId);
    }

    public synchronized void markAllMessagesAsRead() {
        unread.clear();
    }

    public synchronized int getUnreadMsgCount() {
        return unread.size();
    }
}
