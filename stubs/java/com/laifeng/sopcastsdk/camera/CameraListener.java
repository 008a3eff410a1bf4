// Stand-in for SopCast (com.laifeng.sopcastsdk), the camera RTMP live pusher: camera view, configurations and a sender that connects to the RTMP server.
package com.laifeng.sopcastsdk.camera;

/** Camera listener: onOpenFail(error) open failed, onCameraChange() switched, onOpenSuccess() opened. */
public interface CameraListener {
    void onOpenFail(int error);

    void onCameraChange();

    void onOpenSuccess();
}
