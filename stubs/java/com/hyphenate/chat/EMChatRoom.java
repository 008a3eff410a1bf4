// Stand-in for the Easemob IM SDK (com.hyphenate): an in-process IM with chat rooms and text/command messages.
package com.hyphenate.chat;

public class EMChatRoom {
    private final String id;

    EMChatRoom(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
