package com.galsania.avlib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;

import com.galsania.avlib.model.ControlCommand;
import com.galsania.avlib.model.Payload;
import com.galsania.avlib.model.PlaybackInfo;
import com.galsania.avlib.model.StreamType;
import com.galsania.avlib.event.EventDispatcher;
import com.galsania.avlib.event.PlaybackEventSource;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.listener.VideoPlayListener;
import com.galsania.avlib.utils.AvLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Renders one stream of the media layer: a P2P live stream of a device channel, a file on the
 * device's TF card (P2P), or an RTMP url (cloud playback / alarm clip / live room). It hands its
 * surface to MediaControl, follows the media events of its stream and reports them to a
 * {@link VideoPlayListener}. Pinch zooms the picture (when zoom is enabled) and a tap reports a click.
 */
public class VideoPlayView extends TextureView implements TextureView.SurfaceTextureListener, EventDispatcher.EventListener {

    /** Media event: screenshot saved. */
    public static final int EVENT_SCREENSHOT_DONE = 4117;
    /** Media event: screenshot failed. */
    public static final int EVENT_SCREENSHOT_FAIL = 4118;
    /** Media event: playback progress, data PlaybackInfo. */
    public static final int EVENT_PROGRESS = 330;
    /** Media event: total time of a file, data Long. */
    public static final int EVENT_TOTAL_TIME = 12290;
    /** Media event: a TF-card file finished. */
    public static final int EVENT_FILE_END = 12293;
    /** Media event: an RTMP clip finished. */
    public static final int EVENT_RTMP_END = 13;

    private static final float MAX_SCALE = 4f;

    /**
     * Receives the raw touches of the view and the end of a zoom.
     */
    public static class TouchListener {
        public void onTouchForwarded(MotionEvent event) {
        }

        public void onZoomReset() {
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VideoPlayListener playListener;
    private TouchListener touchListener;
    private Surface surface;
    private Runnable pendingPlay;
    /** Where the engine was asked to save a picture, until it answers 4117/4118. */
    private String shotPath;

    private MediaControl.AgreementType agreementType = MediaControl.AgreementType.P2P;
    private MediaControl.PlayType videoType = MediaControl.PlayType.LIVE_TYPE;
    private String deviceId;
    private String devicePwd;
    private long linkHandler;
    private long streamHandle;
    private int channel;
    private String fileName;
    private String url;

    /** A play was requested and not stopped. */
    private boolean playing;
    /** The first picture of the requested stream was rendered. */
    private boolean started;
    private boolean paused;
    private boolean recording;
    private boolean muted = true;
    private boolean listening;

    private boolean zoomEnabled = true;
    private float scale = 1f;
    private float translateX = 0f;
    private float translateY = 0f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public VideoPlayView(Context context) {
        this(context, null);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!zoomEnabled) {
                    return false;
                }
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                applyTransform();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (playListener != null) {
                    playListener.onVideoClick();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    translateX -= distanceX;
                    translateY -= distanceY;
                    applyTransform();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) {
                    resetZoom();
                    return true;
                }
                return false;
            }
        });
    }

    /*------------------------------------------ listeners ------------------------------------------*/

    public void setOnVideoPlayViewListener(VideoPlayListener listener) {
        this.playListener = listener;
    }

    public void setOnVideoPlayViewClick(TouchListener listener) {
        this.touchListener = listener;
    }

    /*------------------------------------------ play ------------------------------------------*/

    /**
     * Plays the live stream of a device channel over an established P2P link.
     *
     * @param linkHandler the link's timestamp (Connection.getTimestamp())
     * @param streamType  main or sub stream
     */
    public void playP2PLive(String deviceId, String devicePwd, long linkHandler, int channel, StreamType streamType) {
        stopCurrent();
        this.agreementType = MediaControl.AgreementType.P2P;
        this.videoType = MediaControl.PlayType.LIVE_TYPE;
        this.deviceId = deviceId;
        this.devicePwd = devicePwd;
        this.linkHandler = linkHandler;
        this.channel = channel;
        this.fileName = null;
        this.url = null;
        final int streamMode = streamType == null ? StreamType.createMain(false).getMode() : streamType.getMode();
        startWhenSurfaceReady(() -> {
            MediaControl.getInstance().setSurface(this.channel, MediaControl.AgreementType.P2P, surface);
            streamHandle = MediaControl.getInstance().p2pRequestDeviceStream(this.deviceId, "live", 0, 0, this.channel, streamMode);
            MediaControl.getInstance().setMuteCtrl(muted, MediaControl.AgreementType.P2P);
            onPlayRequested(streamHandle != 0);
        });
    }

    /**
     * Plays a file of the device's TF card over an established P2P link.
     *
     * @param startNow false loads the file and leaves it paused
     */
    public void playRemoteFile(String deviceId, String devicePwd, long linkHandler, int channel, String fileName, boolean startNow) {
        stopCurrent();
        this.agreementType = MediaControl.AgreementType.P2P;
        this.videoType = MediaControl.PlayType.REPLAY_TYPE;
        this.deviceId = deviceId;
        this.devicePwd = devicePwd;
        this.linkHandler = linkHandler;
        this.channel = channel;
        this.fileName = fileName;
        this.url = null;
        startWhenSurfaceReady(() -> {
            MediaControl.getInstance().setSurface(this.channel, MediaControl.AgreementType.P2P, surface);
            long result = MediaControl.getInstance().p2pChooseTFRemoteFile(this.deviceId, this.fileName);
            MediaControl.getInstance().setMuteCtrl(muted, MediaControl.AgreementType.P2P);
            onPlayRequested(result == 0);
            if (!startNow && playing) {
                pause();
            }
        });
    }

    /**
     * Plays an RTMP url (live or recorded).
     *
     * @param screenshotPath when not empty, a picture of the first rendered frame is saved there
     */
    public void playRtmp(String url, MediaControl.PlayType playType, String screenshotPath) {
        stopCurrent();
        this.agreementType = MediaControl.AgreementType.RTMP;
        this.videoType = playType == null ? MediaControl.PlayType.REPLAY_TYPE : playType;
        this.url = url;
        this.deviceId = null;
        this.fileName = null;
        this.channel = 0;
        this.firstFrameShot = TextUtils.isEmpty(screenshotPath) ? null : screenshotPath;
        startWhenSurfaceReady(() -> {
            MediaControl.getInstance().setSurface(channel, MediaControl.AgreementType.RTMP, surface);
            long result = MediaControl.getInstance().playVideo(this.url, channel, videoType, "");
            MediaControl.getInstance().setMuteCtrl(muted, MediaControl.AgreementType.RTMP);
            onPlayRequested(result == 0);
        });
    }

    private String firstFrameShot;

    /**
     * Sends a control command for the device's TF-card playback (kind 1 play, 2 pause, 3 seek,
     * 4 stop, 7 speed).
     */
    public void requestRemoteStream(String deviceId, ControlCommand command) {
        if (TextUtils.isEmpty(deviceId) || command == null) {
            return;
        }
        MediaControl.getInstance().p2pCtrlTFRemoteFile(deviceId, 0, command);
    }

    public void pause() {
        if (!playing || paused) {
            return;
        }
        paused = true;
        if (isRemoteFile()) {
            requestRemoteStream(deviceId, ControlCommand.ofTypeTwo());
        } else {
            MediaControl.getInstance().playVideoPause(channel);
        }
    }

    public void resume() {
        if (!playing) {
            replay();
            return;
        }
        if (!paused) {
            return;
        }
        paused = false;
        if (isRemoteFile()) {
            requestRemoteStream(deviceId, ControlCommand.ofTypeOne());
        } else {
            MediaControl.getInstance().playVideoContinue(channel);
        }
    }

    /**
     * Moves the playback to the given second of the file or clip.
     */
    public void seek(int seconds) {
        if (!playing) {
            return;
        }
        int position = Math.max(0, seconds);
        if (agreementType == MediaControl.AgreementType.RTMP) {
            MediaControl.getInstance().changePlayPosition(position / 60, position % 60);
        } else if (isRemoteFile()) {
            MediaControl.getInstance().p2pCtrlTFRemoteFile(deviceId, position / 1000, ControlCommand.ofTypeThree()); // TF callers pass ms
        }
    }

    /**
     * Stops the stream; a recording in progress is finished first.
     */
    public void stop() {
        boolean wasPlaying = playing;
        stopCurrent();
        if (wasPlaying && playListener != null) {
            playListener.onPlayerStop();
        }
    }

    /*------------------------------------------ audio / record / screenshot ------------------------------------------*/

    /**
     * Mutes or unmutes the sound of the stream in the player.
     */
    public void setMute(boolean mute) {
        muted = mute;
        MediaControl.getInstance().setMuteCtrl(mute, agreementType);
    }

    /**
     * Mutes or unmutes the sound of a device stream; the password is kept for later requests.
     */
    public void toggleAudio(boolean mute, String devicePwd) {
        if (!TextUtils.isEmpty(devicePwd)) {
            this.devicePwd = devicePwd;
        }
        setMute(mute);
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Starts or stops recording the played stream into the given file.
     */
    public void setRecording(boolean record, String path) {
        if (record == recording || (record && !started)) {
            return;
        }
        recording = record;
        MediaControl.getInstance().playRecordVideoOnOff(record ? 1 : 0, channel, path == null ? "" : path);
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Asks the engine, which decodes the stream, to save the current picture at path; it reports
     * 4117 (saved) or 4118 (failed) as a media event, passed on through onVideoMessage. A request
     * the engine refuses, or the picture of a player that does not play, is saved here from the
     * view instead.
     */
    public void screenshot(String path) {
        if (playing && !TextUtils.isEmpty(path) && (agreementType == MediaControl.AgreementType.P2P
                ? MediaControl.getInstance().p2pPlayCapture(channel, path)
                : MediaControl.getInstance().playScreenshot(path, channel)) == 0) {
            shotPath = path;
            return;
        }
        Payload payload = new Payload();
        payload.setMessage(deviceId);
        payload.setData(path);
        payload.setCode(saveFrame(path) ? EVENT_SCREENSHOT_DONE : EVENT_SCREENSHOT_FAIL);
        if (playListener != null) {
            mainHandler.post(() -> {
                if (playListener != null) {
                    playListener.onVideoMessage(payload);
                }
            });
        }
    }

    private boolean saveFrame(String path) {
        if (TextUtils.isEmpty(path) || !started) {
            return false;
        }
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            AvLog.logException(e);
            return false;
        }
    }

    /*------------------------------------------ state ------------------------------------------*/

    /**
     * True once the first picture of the requested stream was rendered, until it stops.
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * True while a play is requested (whether or not pictures arrived yet).
     */
    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public MediaControl.AgreementType getAgreementType() {
        return agreementType;
    }

    public MediaControl.PlayType getVideoType() {
        return videoType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getLinkHandler() {
        return linkHandler;
    }

    /*------------------------------------------ zoom ------------------------------------------*/

    /** The older player's flag: a new surface is always handed to the media layer while playing. */
    public void setSetSurface(boolean setSurface) { }

    /**
     * Enables or disables pinch zoom; disabling resets the zoom.
     */
    public void setZoom(boolean enabled) {
        zoomEnabled = enabled;
        if (!enabled) {
            resetZoom();
        }
    }

    /**
     * True while the picture is zoomed in.
     */
    public boolean getZoomState() {
        return scale > 1f;
    }

    public void resetZoom() {
        boolean wasZoomed = scale > 1f || translateX != 0f || translateY != 0f;
        scale = 1f;
        translateX = 0f;
        translateY = 0f;
        setTransform(null);
        if (wasZoomed && touchListener != null) {
            touchListener.onZoomReset();
        }
    }

    private void applyTransform() {
        if (scale <= 1f) {
            resetZoom();
            return;
        }
        // Keep the zoomed picture covering the view: the shift is limited to the part outside it.
        float maxX = getWidth() * (scale - 1f) / 2f;
        float maxY = getHeight() * (scale - 1f) / 2f;
        translateX = Math.max(-maxX, Math.min(maxX, translateX));
        translateY = Math.max(-maxY, Math.min(maxY, translateY));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        matrix.postTranslate(translateX, translateY);
        setTransform(matrix);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouchForwarded(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /*------------------------------------------ surface ------------------------------------------*/

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (pendingPlay != null) {
            Runnable play = pendingPlay;
            pendingPlay = null;
            play.run();
        } else if (playing) {
            MediaControl.getInstance().setSurface(channel, agreementType, surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        if (getZoomState()) {
            applyTransform();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (playing) {
            MediaControl.getInstance().setSurface(channel, agreementType, null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        if (playing && !started) {
            onFirstFrame();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    /*------------------------------------------ media events ------------------------------------------*/

    /**
     * Called on the main thread by PlaybackEventSource while a play is requested.
     */
    @Override
    public void onEventMessage(Payload payload) {
        if (!playing || payload == null || payload.getCode() == null || playListener == null) {
            return;
        }
        int code = payload.getCode();
        switch (code) {
            case EVENT_PROGRESS: {
                Object data = payload.getData();
                if (data instanceof PlaybackInfo && ((PlaybackInfo) data).getAgreementType() == agreementType) {
                    if (!started) {
                        onFirstFrame();
                    }
                    playListener.onVideoMessage(payload);
                }
                break;
            }
            case EVENT_SCREENSHOT_DONE:
            case EVENT_SCREENSHOT_FAIL:
                // The engine's answer to this view's own request; other players' shots are not ours.
                if (shotPath != null) {
                    payload.setData(shotPath);
                    shotPath = null;
                    playListener.onVideoMessage(payload);
                }
                break;
            case EVENT_TOTAL_TIME:
                if (isOwnDevice(payload)) {
                    playListener.onVideoMessage(payload);
                }
                break;
            case EVENT_FILE_END:
            case EVENT_RTMP_END:
                if ((code == EVENT_FILE_END && isRemoteFile() && isOwnDevice(payload))
                        || (code == EVENT_RTMP_END && agreementType == MediaControl.AgreementType.RTMP)) {
                    playListener.onPlayEnd();
                    playListener.onPlaybackReset();
                }
                break;
            default:
                if (agreementType == MediaControl.AgreementType.P2P && isOwnDevice(payload)) {
                    playListener.onVideoEvent(payload);
                }
                break;
        }
    }

    /*------------------------------------------ internals ------------------------------------------*/

    private boolean isRemoteFile() {
        return agreementType == MediaControl.AgreementType.P2P && !TextUtils.isEmpty(fileName);
    }

    private boolean isOwnDevice(Payload payload) {
        return TextUtils.isEmpty(payload.getMessage()) || payload.getMessage().equals(deviceId);
    }

    private void startWhenSurfaceReady(Runnable play) {
        playing = true;
        paused = false;
        started = false;
        listen(true);
        if (surface != null) {
            play.run();
        } else {
            pendingPlay = play;
        }
    }

    private void onPlayRequested(boolean accepted) {
        if (!accepted) {
            AvLog.e("VideoPlayView: play request refused, " + agreementType + " " + (deviceId != null ? deviceId : url));
            stop();
            return;
        }
        if (playListener != null) {
            playListener.onPlaySuccess();
        }
    }

    private void onFirstFrame() {
        started = true;
        if (firstFrameShot != null) {
            String path = firstFrameShot;
            firstFrameShot = null;
            screenshot(path);
        }
        if (playListener != null) {
            playListener.onPlayStart();
        }
    }

    /**
     * Plays again what was played last (after a stop or the end of a file).
     */
    private void replay() {
        if (agreementType == MediaControl.AgreementType.RTMP && !TextUtils.isEmpty(url)) {
            playRtmp(url, videoType, null);
        } else if (isRemoteFile()) {
            playRemoteFile(deviceId, devicePwd, linkHandler, channel, fileName, true);
        } else if (!TextUtils.isEmpty(deviceId)) {
            playP2PLive(deviceId, devicePwd, linkHandler, channel, StreamType.createMain(true));
        }
    }

    private void stopCurrent() {
        pendingPlay = null;
        if (!playing) {
            return;
        }
        if (recording) {
            setRecording(false, null);
        }
        if (agreementType == MediaControl.AgreementType.RTMP) {
            MediaControl.getInstance().playVideoStop(channel, videoType);
        } else if (isRemoteFile()) {
            requestRemoteStream(deviceId, ControlCommand.ofTypeFour());
            MediaControl.getInstance().playVideoStop(channel, MediaControl.PlayType.REPLAY_TYPE);
        } else {
            if (streamHandle != 0) {
                MediaControl.getInstance().p2pCloseDeviceStream(streamHandle);
                streamHandle = 0;
            }
            MediaControl.getInstance().playVideoStop(channel, MediaControl.PlayType.LIVE_TYPE);
        }
        playing = false;
        started = false;
        paused = false;
        listen(false);
    }

    private void listen(boolean on) {
        if (on == listening) {
            return;
        }
        listening = on;
        if (on) {
            PlaybackEventSource.getInstance().addListener(this);
        } else {
            PlaybackEventSource.getInstance().removeListener(this);
        }
    }
}
