// Stand-in for SopCast (com.laifeng.sopcastsdk), the camera RTMP live pusher: camera view, configurations and a sender that connects to the RTMP server.
package com.laifeng.sopcastsdk.video.effect;

import android.content.Context;

/** A video effect: the base passes frames unchanged. */
public abstract class Effect {
    protected final Context context;

    public Effect(Context context) {
        this.context = context;
    }

    /** Filters one RGBA frame in place; the base leaves it as it is. */
    public void process(int[] pixels, int width, int height) {
    }
}
