package com.galsania.avlib.listener;

import com.galsania.avlib.model.EventMessage;

/**
 * Events of a {@code VideoPushView} while it pushes or records the camera preview.
 */
public interface VideoPushListener {

    /**
     * The media server accepted the stream (codes 1 and 4101).
     */
    void onPushStarted();

    /**
     * The push ended (code 4102).
     */
    void onPushEnded();

    /**
     * Any other media event seen while pushing.
     */
    void onMessage(EventMessage message);
}
