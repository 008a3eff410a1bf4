package com.welnetra.common.widget.video.listener;

import android.view.View;

import com.galsania.avlib.model.PlaybackInfo;

/**
 * Events of the app's players (VideoPlayer, LivePlayer) for the screen that shows them. Every
 * method has an empty default, so a screen overrides only what it uses.
 * <p>
 * The players call the methods of the first group. Screens name some of these events in their own
 * words; each such name is listed in the second group and receives the event from the player's
 * method (e.g. {@link #onVideoLoaded()} reaches {@link #onPlayStarted()}).
 */
public interface VideoPlayerListener {

    /*------------------------------------------ called by the players ------------------------------------------*/

    /** A control of the player was clicked (called before the player handles it). */
    default void onVideoPlayerClick(View v) {
    }

    /** The first picture of a play session was shown. */
    default void onVideoLoaded() {
        onPlayStarted();
        onVideoPlayerStart();
    }

    /** The play request was accepted; pictures follow. */
    default void onPlaySuccess() {
        onStartLoading();
    }

    /**
     * Playback stopped or failed: 0 controls timed out, 8201 heartbeat lost, 12306 wrong password,
     * other codes from the media layer.
     */
    default void onPlayStatus(int status) {
        onStreamError(status);
        onVideoError(status);
        onPlayError(status);
    }

    /** Same as {@link #onPlayStatus(int)}. */
    default void onPlayStopped(int status) {
        onPlayStatus(status);
    }

    /** The player was stopped and reset. */
    default void onPlayerStop() {
        onStreamClosed();
        onVideoPlayStopped();
    }

    /** Progress of the played stream. */
    default void onVideoInfo(PlaybackInfo info) {
        onPlaybackInfo(info);
        onFrame(info);
        onVideoInfoLoaded(info);
    }

    /** The player entered (true) or left full screen. */
    default void onFullScreenChanged(boolean fullScreen) {
        onVideoFullscreenChanged(fullScreen);
        onSwitchChanged(fullScreen);
    }

    /** The sound of the player was muted (true) or unmuted. */
    default void onMuteChanged(boolean muted) {
        onImageUploaded(muted);
        onMute(muted);
    }

    /**
     * Recording: 1 started, 2 saved (message = file path), otherwise failed (message = reason).
     */
    default void onRecordStatus(int status, String message) {
        onRecordResult(status, message);
    }

    /** Same as {@link #onRecordStatus(int, String)}. */
    default void onRecordState(int status, String message) {
        onRecordStatus(status, message);
    }

    /** A screenshot was saved locally and uploaded to url. */
    default void onImageUploaded(String localPath, String url) {
        onSnapshotSaved(localPath, url);
    }

    /** Frame rates of the live stream: the device's and the one shown. */
    default void onFpsChanged(int originFps, int currentFps) {
        onBitrateSample(originFps, currentFps);
    }

    /** A swipe asked to turn the camera: 1 down, 2 up, 3 right, 4 left (-1 stop). */
    default void onCloudCtrl(int direction) {
        onControlSelected(direction);
    }

    /*------------------------------------------ the screens' names for these events ------------------------------------------*/

    /** See {@link #onVideoLoaded()}. */
    default void onPlayStarted() {
    }

    /** See {@link #onVideoLoaded()}. */
    default void onVideoPlayerStart() {
    }

    /** See {@link #onPlaySuccess()}. */
    default void onStartLoading() {
    }

    /** See {@link #onPlayStatus(int)}. */
    default void onStreamError(int status) {
    }

    /** See {@link #onPlayStatus(int)}. */
    default void onVideoError(int status) {
    }

    /** See {@link #onPlayStatus(int)}. */
    default void onPlayError(int status) {
    }

    /** See {@link #onPlayerStop()}. */
    default void onStreamClosed() {
    }

    /** See {@link #onPlayerStop()}. */
    default void onVideoPlayStopped() {
    }

    /** See {@link #onVideoInfo(PlaybackInfo)}. */
    default void onPlaybackInfo(PlaybackInfo info) {
    }

    /** See {@link #onVideoInfo(PlaybackInfo)}. */
    default void onFrame(PlaybackInfo info) {
    }

    /** See {@link #onVideoInfo(PlaybackInfo)}. */
    default void onVideoInfoLoaded(PlaybackInfo info) {
    }

    /** See {@link #onFullScreenChanged(boolean)}. */
    default void onVideoFullscreenChanged(boolean fullScreen) {
    }

    /** See {@link #onFullScreenChanged(boolean)}. */
    default void onSwitchChanged(boolean fullScreen) {
    }

    /** See {@link #onMuteChanged(boolean)}. */
    default void onImageUploaded(boolean muted) {
    }

    /** See {@link #onMuteChanged(boolean)}. */
    default void onMute(boolean muted) {
    }

    /** See {@link #onRecordStatus(int, String)}. */
    default void onRecordResult(int status, String message) {
    }

    /** See {@link #onImageUploaded(String, String)}. */
    default void onSnapshotSaved(String localPath, String url) {
    }

    /** See {@link #onFpsChanged(int, int)}. */
    default void onBitrateSample(int originFps, int currentFps) {
    }

    /** See {@link #onCloudCtrl(int)}. */
    default void onControlSelected(int direction) {
    }

    /*------------------------------------------ hooks the players do not call yet ------------------------------------------*/

    default void onStatusChanged(int status) {
    }

    default void onPlayComplete() {
    }

    default void onPlayCompleted() {
    }

    default void onCompleted() {
    }

    default void onVideoCompleted() {
    }

    default void onPlayingChanged(boolean playing) {
    }

    default void onPlayStatusChanged(boolean playing) {
    }

    default void onProgress(int progress) {
    }

    default void onProgress(int total, int current) {
    }

    default void onBufferProgress(int current, int total) {
    }

    default void onVideoProgressChanged(int current, int total) {
    }

    default void onLoading(int progress) {
    }

    default void onPrepared() {
    }

    default void onPlayerIdle() {
    }

    default void onControlsToggled(boolean visible) {
    }

    default void onVideoSizeChanged(int width, int height) {
    }

    default void onRecordSaved(String path, String message) {
    }

    default void onInfo(String type, String info) {
    }

    default void onAction(String action, String name) {
    }

    default void onError(int code, String message) {
    }

    default void onVideoError(int code, String message) {
    }

    default void onResultCode(int code) {
    }

    default void onCommandResponse(int cmd, String responseBody) {
    }

    default void onCommandValue(int cmd, int value) {
    }

    default void onValueReceived(String name, String value) {
    }

    default void onTfTimeChanged(int time, String status) {
    }

    default void onVideoNameChanged(String videoName, String videoDate) {
    }

    default void onVideoPageChanged(int page) {
    }

    default void onVideoListRefreshed() {
    }

    default void onIntercomPress() {
    }
}
