// Stand-in for the Easemob IM SDK (com.hyphenate): an in-process IM with chat rooms and text/command messages.
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
