// Stand-in for SopCast (com.laifeng.sopcastsdk), the camera RTMP live pusher: camera view, configurations and a sender that connects to the RTMP server.
package com.laifeng.sopcastsdk.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.laifeng.sopcastsdk.camera.CameraListener;
import com.laifeng.sopcastsdk.configuration.CameraConfiguration;
import com.laifeng.sopcastsdk.configuration.CameraConfiguration.Facing;
import com.laifeng.sopcastsdk.configuration.CameraConfiguration.Orientation;
import com.laifeng.sopcastsdk.configuration.VideoConfiguration;
import com.laifeng.sopcastsdk.stream.packer.rtmp.RtmpPacker;
import com.laifeng.sopcastsdk.stream.sender.rtmp.RtmpSender;
import com.laifeng.sopcastsdk.video.effect.Effect;

/**
 * The camera preview that is pushed live. resume() opens the configured camera, switchCamera()
 * switches it, pause() and release() free it. start() starts living when a packer and a connected
 * sender are set, stop() stops; setVideoBps(bps) changes the bitrate within the video configuration's
 * range.
 */
public class CameraLivingView extends FrameLayout {
    /** Living start listener: startError(error) could not start, startSuccess() started. */
    public interface LivingStartListener {
        void startError(int error);

        void startSuccess();
    }

    public static final int NO_CAMERA = 1;
    public static final int NO_SENDER = 2;
    public static final int NO_PACKER = 3;

    private CameraConfiguration cameraConfiguration = new CameraConfiguration.Builder().build();
    private VideoConfiguration videoConfiguration = new VideoConfiguration.Builder().build();
    private CameraListener cameraListener;
    private LivingStartListener livingListener;
    private RtmpPacker packer;
    private Effect effect;
    private RtmpSender sender;
    private Camera camera;
    private Facing facing = Facing.FRONT;
    private boolean living;
    private int bps;

    public CameraLivingView(Context context) {
        super(context);
    }

    public CameraLivingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraConfiguration(CameraConfiguration configuration) {
        this.cameraConfiguration = configuration;
        this.facing = configuration.facing;
    }

    public void setVideoConfiguration(VideoConfiguration configuration) {
        this.videoConfiguration = configuration;
        this.bps = configuration.maxBps;
    }

    public void setCameraOpenListener(CameraListener listener) {
        this.cameraListener = listener;
    }

    public void setLivingStartListener(LivingStartListener listener) {
        this.livingListener = listener;
    }

    public void setPacker(RtmpPacker packer) {
        this.packer = packer;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    public void setSender(RtmpSender sender) {
        this.sender = sender;
    }

    /** Resume: opens the camera of the configured facing. */
    public void resume() {
        if (camera == null) {
            openCamera(false);
        }
    }

    /** Pause: frees the camera; living stops. */
    public void pause() {
        living = false;
        closeCamera();
    }

    /** Release: frees everything. */
    public void release() {
        stop();
        closeCamera();
    }

    /** Switches between the front and back camera. */
    public void switchCamera() {
        facing = facing == Facing.FRONT ? Facing.BACK : Facing.FRONT;
        closeCamera();
        openCamera(true);
    }

    /** Starts living. */
    public void start() {
        int error = camera == null ? NO_CAMERA : sender == null || !sender.isConnected() ? NO_SENDER
                : packer == null ? NO_PACKER : 0;
        if (error != 0) {
            if (livingListener != null) {
                livingListener.startError(error);
            }
            return;
        }
        living = true;
        if (livingListener != null) {
            livingListener.startSuccess();
        }
    }

    /** Stops living and the sender's connection. */
    public void stop() {
        living = false;
        if (sender != null) {
            sender.stop();
        }
    }

    /** Sets the bitrate (kbps); false when not living or outside the configured range. */
    public boolean setVideoBps(int newBps) {
        if (!living || newBps < videoConfiguration.minBps || newBps > videoConfiguration.maxBps) {
            return false;
        }
        bps = newBps;
        return true;
    }

    public boolean isLiving() {
        return living;
    }

    private void openCamera(boolean switched) {
        int wanted = facing == Facing.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            int count = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int id = 0; id < count; id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == wanted) {
                    camera = Camera.open(id);
                    camera.setDisplayOrientation(cameraConfiguration.orientation == Orientation.PORTRAIT ? 90 : 0);
                    break;
                }
            }
        } catch (RuntimeException e) {
            camera = null;
        }
        if (cameraListener == null) {
            return;
        }
        if (camera == null) {
            cameraListener.onOpenFail(NO_CAMERA);
        } else if (switched) {
            cameraListener.onCameraChange();
        } else {
            cameraListener.onOpenSuccess();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
