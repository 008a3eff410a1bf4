package com.galsania.avlib.event.bus;

import com.galsania.avlib.model.Payload;
import com.galsania.avlib.event.PlaybackEventSource;
import com.galsania.avlib.model.EventMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event bus for views of the media library (e.g. VideoPushView). While at least one listener is
 * registered, it listens to {@link PlaybackEventSource} and hands every media event on, as an
 * {@link EventMessage}, to each registered listener.
 */
public final class EventDispatcher {

    private static final EventDispatcher instance = new EventDispatcher();

    private final List<MediaEventListener> listeners = new CopyOnWriteArrayList<>();
    private final com.galsania.avlib.event.EventDispatcher.EventListener source = this::dispatch;

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return instance;
    }

    /**
     * Registering the same listener twice keeps one registration.
     */
    public synchronized void register(MediaEventListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listeners.size() == 1) {
            PlaybackEventSource.getInstance().addListener(source);
        }
    }

    public synchronized void unregister(MediaEventListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            PlaybackEventSource.getInstance().removeListener(source);
        }
    }

    public boolean isRegistered(MediaEventListener listener) {
        return listeners.contains(listener);
    }

    private void dispatch(Payload payload) {
        EventMessage message = EventMessage.from(payload);
        for (MediaEventListener listener : listeners) {
            listener.onEventMessage(message);
        }
    }
}
