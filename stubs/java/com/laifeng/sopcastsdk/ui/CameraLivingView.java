// Stand-in for SopCast (com.laifeng.sopcastsdk), the camera RTMP live pusher: camera view, configurations and a sender that connects to the RTMP server.
package com.laifeng.sopcastsdk.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.laifeng.sopcastsdk.d.b_2;
import com.laifeng.sopcastsdk.h.b.d.a_2;

/**
 * The camera preview that is pushed live. x() (resume) opens the configured camera, E() switches
 * it, v() (pause) and w() (release) free it. C() starts living when a packer and a connected
 * sender are set, D() stops; B(bps) changes the bitrate within the video configuration's range.
 */
public class CameraLivingView extends FrameLayout {
    /** Living start listener: a(error) could not start, b() started. */
    public interface c_2 {
        void a(int error);

        void b();
    }

    public static final int NO_CAMERA = 1;
    public static final int NO_SENDER = 2;
    public static final int NO_PACKER = 3;

    private b_2 cameraConfiguration = new b_2.b_3().g();
    private com.laifeng.sopcastsdk.d.c_2 videoConfiguration = new com.laifeng.sopcastsdk.d.c_2.b_2().h();
    private com.laifeng.sopcastsdk.c.c_2 cameraListener;
    private c_2 livingListener;
    private a_2 packer;
    private com.laifeng.sopcastsdk.j.i.b_2 effect;
    private com.laifeng.sopcastsdk.h.c.b.b_2 sender;
    private Camera camera;
    private b_2.c_2 facing = b_2.c_2.FRONT;
    private boolean living;
    private int bps;

    public CameraLivingView(Context context) {
        super(context);
    }

    public CameraLivingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraConfiguration(b_2 configuration) {
        this.cameraConfiguration = configuration;
        this.facing = configuration.facing;
    }

    public void setVideoConfiguration(com.laifeng.sopcastsdk.d.c_2 configuration) {
        this.videoConfiguration = configuration;
        this.bps = configuration.d;
    }

    public void setCameraOpenListener(com.laifeng.sopcastsdk.c.c_2 listener) {
        this.cameraListener = listener;
    }

    public void setLivingStartListener(c_2 listener) {
        this.livingListener = listener;
    }

    public void setPacker(a_2 packer) {
        this.packer = packer;
    }

    public void setEffect(com.laifeng.sopcastsdk.j.i.b_2 effect) {
        this.effect = effect;
    }

    public void setSender(com.laifeng.sopcastsdk.h.c.b.b_2 sender) {
        this.sender = sender;
    }

    /** Resume: opens the camera of the configured facing. */
    public void x() {
        if (camera == null) {
            openCamera(false);
        }
    }

    /** Pause: frees the camera; living stops. */
    public void v() {
        living = false;
        closeCamera();
    }

    /** Release: frees everything. */
    public void w() {
        D();
        closeCamera();
    }

    /** Switches between the front and back camera. */
    public void E() {
        facing = facing == b_2.c_2.FRONT ? b_2.c_2.BACK : b_2.c_2.FRONT;
        closeCamera();
        openCamera(true);
    }

    /** Starts living. */
    public void C() {
        int error = camera == null ? NO_CAMERA : sender == null || !sender.isConnected() ? NO_SENDER
                : packer == null ? NO_PACKER : 0;
        if (error != 0) {
            if (livingListener != null) {
                livingListener.a(error);
            }
            return;
        }
        living = true;
        if (livingListener != null) {
            livingListener.b();
        }
    }

    /** Stops living and the sender's connection. */
    public void D() {
        living = false;
        if (sender != null) {
            sender.stop();
        }
    }

    /** Sets the bitrate (kbps); false when not living or outside the configured range. */
    public boolean B(int newBps) {
        if (!living || newBps < videoConfiguration.c || newBps > videoConfiguration.d) {
            return false;
        }
        bps = newBps;
        return true;
    }

    public boolean isLiving() {
        return living;
    }

    private void openCamera(boolean switched) {
        int wanted = facing == b_2.c_2.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            int count = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int id = 0; id < count; id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == wanted) {
                    camera = Camera.open(id);
                    camera.setDisplayOrientation(cameraConfiguration.orientation == b_2.e_2.PORTRAIT ? 90 : 0);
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
            cameraListener.a(NO_CAMERA);
        } else if (switched) {
            cameraListener.b();
        } else {
            cameraListener.c();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
