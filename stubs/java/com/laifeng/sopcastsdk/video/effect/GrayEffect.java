// Stand-in for SopCast (com.laifeng.sopcastsdk), the camera RTMP live pusher: camera view, configurations and a sender that connects to the RTMP server.
package com.laifeng.sopcastsdk.video.effect;

import android.content.Context;

/** The gray effect: turns each frame to gray. */
public class GrayEffect extends Effect {
    public GrayEffect(Context context) {
        super(context);
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int gray = (((p >> 16) & 0xFF) * 30 + ((p >> 8) & 0xFF) * 59 + (p & 0xFF) * 11) / 100;
            pixels[i] = (p & 0xFF000000) | (gray << 16) | (gray << 8) | gray;
        }
    }
}
