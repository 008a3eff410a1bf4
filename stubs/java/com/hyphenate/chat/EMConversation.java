// Stand-in for the Easemob IM SDK (com.hyphenate): an in-process IM with chat rooms and text/command messages.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/** One room's messages in time order; kept in memory only. */
public class EMConversation {
    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    private final List<EMMessage> messages = new ArrayList<>();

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

    /** Puts the message in by its time. */
    public synchronized boolean insertMessage(EMMessage message) {
        int i = messages.size();
        while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) i--;
        messages.add(i, message);
        return true;
    }

    public synchronized void removeMessage(String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                messages.remove(i);
                break;
            }
        }
    }

    /** No unread counts are kept here: nothing reads them. */
    public void markMessageAsRead(String msgId) {
    }

    public void markAllMessagesAsRead() {
    }
}
