package com.galsania.avlib.event;

import com.galsania.avlib.model.Payload;

/**
 * Listener types for the media events posted by {@code PlaybackEventSource}.
 */
public final class MessageDispatcher {

    private MessageDispatcher() {
    }

    /**
     * A media event listener that receives each event through {@link #onEvent(Payload)}; register it
     * with {@code PlaybackEventSource.getInstance().addListener(...)} (events arrive on the main thread).
     */
    public interface EventListener extends EventDispatcher.EventListener {

        void onEvent(Payload payload);

        @Override
        default void onEventMessage(Payload event) {
            onEvent(event);
        }
    }
}
