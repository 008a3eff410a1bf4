package com.galsania.avlib.event.bus;

import com.galsania.avlib.model.EventMessage;

/**
 * Receives the media events of the event bus (on the main thread).
 */
public interface MediaEventListener {

    void onEventMessage(EventMessage message);
}
