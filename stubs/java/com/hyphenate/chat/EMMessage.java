// Stand-in for the Easemob IM SDK (com.hyphenate): an in-process IM with chat rooms and text/command messages.
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.message.EMAMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** A message: its kind, chat type, sender, room, body, string attributes and time. */
public class EMMessage {
    public enum Type {TXT, CMD}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Direct {SEND, RECEIVE}

    public enum Status {CREATE, INPROGRESS, SUCCESS, FAIL}

    private String msgId = UUID.randomUUID().toString();
    private Type type;
    private ChatType chatType = ChatType.Chat;
    private final Direct direct;
    String from;
    private String to;
    private EMMessageBody body;
    private final Map<String, String> attributes = new HashMap<>();
    private long msgTime = System.currentTimeMillis();
    Status status = Status.CREATE;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    /** A received message made from the adapter-level one, its body added after. */
    public EMMessage(EMAMessage message) {
        this(Type.TXT, Direct.RECEIVE);
        from = message.from;
        to = message.to;
        chatType = ChatType.values()[message.chatType];
        attributes.putAll(message.attributes);
        msgTime = message.timeStamp;
    }

    /** The copy a receiving client gets: the same message, received. */
    EMMessage received() {
        EMMessage copy = new EMMessage(type, Direct.RECEIVE);
        copy.msgId = msgId;
        copy.chatType = chatType;
        copy.from = from;
        copy.to = to;
        copy.body = body;
        copy.attributes.putAll(attributes);
        copy.msgTime = msgTime;
        copy.status = Status.SUCCESS;
        return copy;
    }

    /**
     * In this stub the new message's sender (from) stays null until something in the package sets
     * it, unlike the Easemob SDK, where createSendMessage fills in the logged-in user as sender.
     */
    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type, Direct.SEND);
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage message = createSendMessage(Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.setTo(to);
        return message;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
        if (body instanceof EMCmdMessageBody) type = Type.CMD;
        else if (body instanceof EMTextMessageBody) type = Type.TXT;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name, String defaultValue) {
        String value = attributes.get(name);
        return value == null ? defaultValue : value;
    }
}
