// Stand-in for SopCast (com.laifeng.sopcastsdk), the camera RTMP live pusher: camera view, configurations and a sender that connects to the RTMP server.
package com.laifeng.sopcastsdk.configuration;

/** Camera configuration (CameraConfiguration): orientation and facing, built with Builder. */
public class CameraConfiguration {
    public final Orientation orientation;
    public final Facing facing;

    private CameraConfiguration(Builder builder) {
        this.orientation = builder.orientation;
        this.facing = builder.facing;
    }

    /** Screen orientation of the preview. */
    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    /** Which camera. */
    public enum Facing {
        FRONT, BACK
    }

    /** Builder: i(orientation), h(facing), g() build. */
    public static class Builder {
        private Orientation orientation = Orientation.PORTRAIT;
        private Facing facing = Facing.FRONT;

        public Builder i(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder h(Facing facing) {
            this.facing = facing;
            return this;
        }

        public CameraConfiguration g() {
            return new CameraConfiguration(this);
        }
    }
}
