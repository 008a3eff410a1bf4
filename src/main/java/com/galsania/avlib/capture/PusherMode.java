package com.galsania.avlib.capture;

/**
 * What a {@link StreamPusher} feeds: a live push to the media server, or a local recording.
 */
public enum PusherMode {
    PUSH, RECORD
}
