// Stand-in for SopCast (com.laifeng.sopcastsdk), the camera RTMP live pusher: camera view, configurations and a sender that connects to the RTMP server.
package com.laifeng.sopcastsdk.configuration;

/** Video configuration: size, frame rate and the min/max bitrate in kbps. */
public class VideoConfiguration {
    public final int width;
    public final int height;
    public final int fps;
    /** Lowest bitrate, kbps. */
    public final int minBps;
    /** Highest bitrate, kbps. */
    public final int maxBps;

    private VideoConfiguration(Builder builder) {
        this.width = builder.width;
        this.height = builder.height;
        this.fps = builder.fps;
        this.minBps = builder.minBps;
        this.maxBps = builder.maxBps;
    }

    /** Builder with the SDK defaults (360x640, 15 fps, 400..1300 kbps); build() builds. */
    public static class Builder {
        private int width = 360;
        private int height = 640;
        private int fps = 15;
        private int minBps = 400;
        private int maxBps = 1300;

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setBps(int minBps, int maxBps) {
            this.minBps = minBps;
            this.maxBps = maxBps;
            return this;
        }

        public VideoConfiguration build() {
            return new VideoConfiguration(this);
        }
    }
}
