// Stand-in for SopCast (com.laifeng.sopcastsdk), the camera RTMP live pusher: camera view, configurations and a sender that connects to the RTMP server.
package com.laifeng.sopcastsdk.d;

/** Camera configuration (CameraConfiguration): orientation and facing, built with b_3. */
public class b_2 {
    public final e_2 orientation;
    public final c_2 facing;

    private b_2(b_3 builder) {
        this.orientation = builder.orientation;
        this.facing = builder.facing;
    }

    /** Screen orientation of the preview. */
    public enum e_2 {
        PORTRAIT, LANDSCAPE
    }

    /** Which camera. */
    public enum c_2 {
        FRONT, BACK
    }

    /** Builder: i(orientation), h(facing), g() build. */
    public static class b_3 {
        private e_2 orientation = e_2.PORTRAIT;
        private c_2 facing = c_2.FRONT;

        public b_3 i(e_2 orientation) {
            this.orientation = orientation;
            return this;
        }

        public b_3 h(c_2 facing) {
            this.facing = facing;
            return this;
        }

        public b_2 g() {
            return new b_2(this);
        }
    }
}
