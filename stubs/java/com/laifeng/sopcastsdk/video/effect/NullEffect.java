// Stand-in for SopCast (com.laifeng.sopcastsdk), the camera RTMP live pusher: camera view, configurations and a sender that connects to the RTMP server.
package com.laifeng.sopcastsdk.video.effect;

import android.content.Context;

/** The null effect: passes each frame unchanged. */
public class NullEffect extends Effect {
    public NullEffect(Context context) {
        super(context);
    }
}
