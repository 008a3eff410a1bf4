// Stand-in for SopCast (com.laifeng.sopcastsdk), the camera RTMP live pusher: camera view, configurations and a sender that connects to the RTMP server.
package com.laifeng.sopcastsdk.camera;

/** Camera listener (CameraListener): a(error) open failed, b() switched, c() opened. */
public interface CameraListener {
    void a(int error);

    void b();

    void c();
}
