// Stand-in for SopCast (com.laifeng.sopcastsdk), the camera RTMP live pusher: camera view, configurations and a sender that connects to the RTMP server.
package com.laifeng.sopcastsdk.configuration;

/** Camera configuration: orientation and facing, built with Builder. */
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

    /** Builder: setOrientation, setFacing, build. */
    public static class Builder {
        private Orientation orientation = Orientation.PORTRAIT;
        private Facing facing = Facing.FRONT;

        public Builder setOrientation(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setFacing(Facing facing) {
            this.facing = facing;
            return this;
        }

        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
