package com.welnetra.common.widget.player.listener;

import android.view.View;

import com.galsania.avlib.model.PlaybackInfo;

/**
 * Events of the live player (com.selvomex.live.player.LivePlayer) for the screen that shows it.
 */
public interface VideoPlayerListener {

    /**
     * The stream is being opened.
     */
    void onStartLoading();

    /**
     * Playback stopped with the engine's error code.
     */
    void onPlayError(int error);

    void onAction(String action, String name);

    void onPlaybackInfo(PlaybackInfo info);

    /**
     * Frames started (true) or stopped (false) arriving.
     */
    void onPlayingChanged(boolean isPlaying);

    void onProgress(int total, int current);

    /**
     * Recording state: 1 started, 2 finished (message is the file path), any other value is the
     * engine's error code with its message.
     */
    void onRecordResult(int state, String message);

    void onCompleted();

    void onStatusChanged(int status);

    /**
     * A control of the player was tapped.
     */
    void onVideoPlayerClick(View view);

    void onFullScreenChanged(boolean isFullScreen);
}
