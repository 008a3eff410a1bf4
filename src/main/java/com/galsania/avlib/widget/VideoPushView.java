/*
 * A camera preview view that streams or records the frames it captures. When the view's surface
 * becomes available, the camera controller opens the camera onto it. Frames arriving in
 * onPreviewFrame are handed to the shared MediaControl only while the pushing flag is set.
 * startPush or startRecord set that flag, register for media events and run the StreamPusher on a
 * fresh thread. stopPush or stopRecord clear the flag first, unregister, stop the thread and close
 * the camera, and media events are turned into calls on the optional VideoPushListener.
 */
package com.galsania.avlib.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.LinearLayout;

import com.galsania.avlib.event.bus.EventDispatcher;
import com.galsania.avlib.event.bus.MediaEventListener;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.model.EventMessage;
import com.galsania.avlib.listener.VideoPushListener;
import com.galsania.avlib.capture.CameraController;
import com.galsania.avlib.capture.PusherMode;
import com.galsania.avlib.capture.StreamPusher;

public class VideoPushView extends AutoFitTextureView implements Camera.PreviewCallback, TextureView.SurfaceTextureListener, MediaEventListener {
    private CameraController cameraController;
    private VideoPushListener pushListener;

    /**
     * Definition whose rate is passed with each pushed frame; it stays SHD until
     * setDefaultVideoType changes it.
     */
    private VideoDefinition videoDefinition = VideoDefinition.SHD;
    /**
     * When true, frames are pushed with a rotation of 90 degrees, or 270 for the front camera;
     * when false, the rotation is 0.
     */
    private boolean rotateEnabled = true;

    /**
     * Gate read on every preview frame; startPush and startRecord set it, and the stop methods
     * clear it.
     */
    private boolean pushing = false;
    /**
     * One-shot request: the next frame pushed while pushing is also saved to screenshotPath, then
     * the flag is cleared.
     */
    private boolean screenshotPending = false;
    private String screenshotPath;
    /**
     * One pusher is reused across starts, and each start runs it on a new thread.
     */
    private StreamPusher streamPusher = new StreamPusher(PusherMode.PUSH);
    private Thread pushThread;

    private int screenHeight = 0;// 屏幕高px
    private int screenWidth = 0;// 屏幕宽px

    public VideoPushView(Context context) {
        super(context);
        init(context);
    }

    public VideoPushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The display size is read once here for resetPreview's layout. Registering the listener lets
     * the camera open as soon as the surface exists.
     */
    public void init(Context context) {
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        cameraController = new CameraController(context, this);
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        cameraController.openCamera(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The camera is closed before the texture goes away; returning true lets the framework
        // release the SurfaceTexture.
        cameraController.closeCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void setOnVideoPushViewListener(VideoPushListener listener) {
        this.pushListener = listener;
    }

    @Override
    public void onEventMessage(EventMessage message) {
        // Codes 1 and 4101 both report a started push and 4102 an ended one; every other code goes
        // unchanged to onMessage. Nothing is reported when no listener is set.
        switch (message.getCode()) {
            case 1:
            case 4101:
                if (pushListener != null) {
                    pushListener.onPushStarted();
                }
                break;
            case 4102:
                if (pushListener != null) {
                    pushListener.onPushEnded();
                }
                break;
            default:
                if (pushListener != null) {
                    pushListener.onMessage(message);
                }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive while not pushing are dropped, so a pending screenshot waits for the
        // first pushed frame.
        if (pushing) {
            // For example, with rotation enabled and the back camera the frame is pushed with 90;
            // the front camera gives 270.
            MediaControl.getInstance().pushVideoData(data, data.length, videoDefinition.getRate(),
                    rotateEnabled ? cameraController.isFrontCamera() ? 270 : 90 : 0);
            if (screenshotPending) {
                MediaControl.getInstance().pushScreenshot(screenshotPath, data, data.length);
                screenshotPending = false;
            }
        }
    }

    public void startPush(String connectId, String recordUrl) {
        // Registration comes before login so that events raised from here on reach onEventMessage.
        EventDispatcher.getInstance().register(this);
        MediaControl.getInstance().loginToMediaServer(connectId);
        MediaControl.getInstance().setPushOnOff(true, recordUrl);
        pushing = true;
        startPushThread();
    }

    public void stopPush(String connectId) {
        // The flag is cleared first so onPreviewFrame stops feeding MediaControl before the push
        // is switched off and the camera closed.
        pushing = false;
        EventDispatcher.getInstance().unregister(this);
        MediaControl.getInstance().setPushOnOff(false, connectId);
        MediaControl.getInstance().loginOutMediaServer();
        stopPushThread();
        cameraController.closeCamera();
    }

    public void startRecord(String recordPath) {
        // Same flow as startPush but with no server login; the record path goes to
        // recordVideoOnOff.
        pushing = true;
        EventDispatcher.getInstance().register(this);
        MediaControl.getInstance().recordVideoOnOff(true, recordPath);
        startPushThread();
    }

    public void pauseRecord(boolean pause) {
        MediaControl.getInstance().recordPause(pause);
    }

    public void stopRecord(String connectId) {
        pushing = false;
        EventDispatcher.getInstance().unregister(this);
        MediaControl.getInstance().recordVideoOnOff(false, connectId);
        stopPushThread();
        cameraController.closeCamera();
    }

    /**
     * The capture happens on the next pushed frame, not right away; a second call before then only
     * replaces the path.
     */
    public void takeScreenshot(String path) {
        this.screenshotPath = path;
        screenshotPending = true;
    }

    public void setDefaultVideoType(VideoDefinition videoDefinition) {
        this.videoDefinition = videoDefinition;
    }

    public void setMic(boolean isEnable) {
        // Forwarded only while a push thread exists, so a call before a start or after a stop has
        // no effect.
        if (pushThread != null && streamPusher != null) {
            streamPusher.setMicEnabled(isEnable);
        }
    }

    private void startPushThread() {
        // Any thread left from an earlier start is interrupted before a new one is started on the
        // same pusher.
        if (pushThread != null) {
            pushThread.interrupt();
        }
        pushThread = new Thread(streamPusher);
        pushThread.start();
    }

    private void stopPushThread() {
        // The pusher is stopped before its thread is interrupted; nulling the field makes setMic
        // ignore later calls.
        streamPusher.stop();
        if (pushThread != null) {
            pushThread.interrupt();
            pushThread = null;
        }
    }

    public void resetPreview() {
        // The camera is reopened with facing 0 and a 3:4 aspect ratio, and rotation is turned back
        // on.
        cameraController.closeCamera();
        cameraController.setCameraFacing(0);
        rotateEnabled = true;
        setAspectRatio(3, 4);
        cameraController.openCamera(getSurfaceTexture());
        // The width is three quarters of the screen height to match the 3:4 ratio.
        LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams((int) (screenHeight * 0.75), screenHeight);
        // 按3:4宽度居中，左右用负边距裁掉超出屏幕的部分
        int sideMargin = -(int) ((0.75 * screenHeight - screenWidth) / 2);
        // With a 1080 by 1920 screen the view is 1440 wide and sideMargin is -180, hiding 180 px
        // on each side.
        wlp.setMargins(sideMargin, 0, sideMargin, 0);
        setLayoutParams(wlp);
    }

    public void startPreview() {
        cameraController.openCamera(getSurfaceTexture());
    }

    public void switchCamera() {
        if (cameraController != null) {
            cameraController.switchCamera(getSurfaceTexture());
        }
    }

    public void setFlashLight(boolean isOn) {
        if (cameraController != null) {
            cameraController.setFlashLight(isOn);
        }
    }
}
