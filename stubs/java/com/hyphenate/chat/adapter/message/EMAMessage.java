// Stand-in for the Easemob IM SDK (com.hyphenate): an in-process IM with chat rooms and text/command messages.
package com.hyphenate.chat.adapter.message;

import java.util.HashMap;
import java.util.Map;

/** The adapter-level message a received record is built from (see EMMessage(EMAMessage)). */
public class EMAMessage {
    public final String from;
    public final String to;
    public final int chatType;
    public final Map<String, String> attributes = new HashMap<>();
    public long timeStamp = System.currentTimeMillis();

    private EMAMessage(String from, String to, int chatType) {
        this.from = from;
        this.to = to;
        this.chatType = chatType;
    }

    public static EMAMessage createReceiveMessage(String from, String to, Object body, int chatType) {
        return new EMAMessage(from, to, chatType);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
