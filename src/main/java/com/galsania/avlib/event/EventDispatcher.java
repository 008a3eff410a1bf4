/*
 * Fans out Payload events in two ways: postEvent first calls the single listener from setListener
 * directly on the posting thread, then queues a message to a handler on the main looper, which
 * passes the payload to every listener in the list. Subclasses build payloads and call postEvent,
 * and use findValue to pull one string value out of a response. A listener registered both ways is
 * called twice per event.
 */
package com.galsania.avlib.event;

import android.os.Looper;
import android.os.Message;

import com.galsania.avlib.model.Payload;
import com.galsania.avlib.utils.AvLog;
import com.galsania.avlib.utils.JsonReader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class EventDispatcher {

    public interface EventListener {
        void onEventMessage(Payload event);
    }

    // Delivers posted events to the registered listeners on the main thread
    private static class MessageHandler extends android.os.Handler {

        WeakReference<EventDispatcher> ownerRef;
        EventDispatcher owner;

        MessageHandler(android.os.Looper looper, EventDispatcher owner) {
            super(looper);
            this.ownerRef = new WeakReference<EventDispatcher>(owner);
            this.owner = ownerRef.get();
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg == null) {
                return;
            }
            // Only what == 1 is acted on; other codes and a null obj are dropped.
            switch (msg.what) {
                case 1:
                    Object data = msg.obj;
                    if (data == null) {
                        return;
                    }
                    Payload event = (Payload) data;
                    if (owner != null) {
                        owner.notifyListeners(event);
                    }
                    break;
            }
        }
    }

    private EventListener listener;
    private List<EventListener> listeners = new ArrayList<EventListener>();
    /**
     * Bound to the main looper when the field is initialized, so listeners in the list run on the
     * main thread whoever posts.
     */
    private MessageHandler handler = new MessageHandler(Looper.getMainLooper(), this);

    private void notifyListeners(Payload event) {
        for (int i = 0; i < listeners.size(); ++i) {
            EventListener listener = listeners.get(i);
            if (listener == null) {
                continue;
            }
            listener.onEventMessage(event);
        }
    }

    public void addListener(EventListener listener) {
        if (listeners == null || listener == null) {
            return;
        }

        // Duplicates are rejected by equals, so each listener in the list is notified at most once
        // per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(EventListener listener) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        if (listener == null || !listeners.contains(listener)) {
            return;
        }

        listeners.remove(listener);
    }


    /**
     * Walks the entries in order and returns the text of the first one whose name equals Identify.
     * Returns an empty string when the key is absent or reading throws, and logs the exception;
     * callers that parse the result as a number then get a NumberFormatException.
     */
    String findValue(String response, String Identify) {
        String value = "";
        try {
            JsonReader reader = new JsonReader();
            reader.setInput(response);
            int eventValue = reader.getEventType();
            // 1 marks the end of the input, 2 the start of an entry
            while (eventValue != 1) {
                if (eventValue == 2) {
                    String str = reader.getName(); // get the key name
                    if (Identify.equals(str)) {
                        value = reader.nextText();
                        break;
                    }
                }
                eventValue = reader.next();
            }
        } catch (Exception e) {
            AvLog.logException(e);
        }
        return value;
    }

    void postEvent(Payload event) {
        // Runs synchronously on the caller's thread, before the message is queued.
        if (listener != null) {
            listener.onEventMessage(event);
        }

        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = event;
        handler.sendMessage(msg);
    }

    /**
     * Replaces any earlier single listener; null stops direct delivery without touching the list.
     */
    public void setListener(EventListener listener) {
        this.listener = listener;
    }
}
