// Stand-in for SopCast (com.laifeng.sopcastsdk), the camera RTMP live pusher: camera view, configurations and a sender that connects to the RTMP server.
package com.laifeng.sopcastsdk.stream.packer.rtmp;

/** The RTMP packer: initAudioParams(sampleRate, sampleSize, stereo) sets the audio format. */
public class RtmpPacker {
    public int sampleRate;
    public int sampleSize;
    public boolean stereo;

    public void initAudioParams(int sampleRate, int sampleSize, boolean stereo) {
        this.sampleRate = sampleRate;
        this.sampleSize = sampleSize;
        this.stereo = stereo;
    }
}
