package com.galsania.avlib.model;

/**
 * A media event as delivered on the event bus: the event code, the message (usually the device or
 * connection id), the extra text and the event data.
 */
public class EventMessage {
    private final int code;
    private final String message;
    private final String extra;
    private final Object data;

    public EventMessage(int code, String message, String extra, Object data) {
        this.code = code;
        this.message = message;
        this.extra = extra;
        this.data = data;
    }

    /**
     * Copies a payload of the media layer; a payload without a code gets code 0.
     */
    public static EventMessage from(Payload payload) {
        Integer code = payload.getCode();
        return new EventMessage(code == null ? 0 : code, payload.getMessage(), payload.getExtra(), payload.getData());
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }

    public Object getData() {
        return data;
    }
}
