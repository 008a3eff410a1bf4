package com.galsania.avlib.listener;

import com.galsania.avlib.model.Payload;

/**
 * Events of a {@code VideoPlayView}, delivered on the main thread.
 */
public interface VideoPlayListener {

    /**
     * The view was tapped.
     */
    void onVideoClick();

    /**
     * The first picture of the requested stream was rendered.
     */
    void onPlayStart();

    /**
     * The played file or clip reached its end.
     */
    void onPlayEnd();

    /**
     * A message about this view's playback: 330 progress (data PlaybackInfo), 4117 screenshot
     * saved, 4118 screenshot failed, 12290 total time of a file.
     */
    void onVideoMessage(Payload payload);

    /**
     * The play request was accepted by the media layer; pictures follow.
     */
    default void onPlaySuccess() {
    }

    /**
     * An event of the device channel this view plays (message = device id), e.g. 8201 heartbeat
     * lost, 12294 password needed, 12305 frame rates (data FpsInfo), 12306 wrong password.
     */
    default void onVideoEvent(Payload payload) {
    }

    /**
     * The view stopped playing.
     */
    default void onPlayerStop() {
    }

    /**
     * After a file ended the view is back at its start and can be played again.
     */
    default void onPlaybackReset() {
    }
}
