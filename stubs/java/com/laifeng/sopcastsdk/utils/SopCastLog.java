// Stand-in for SopCast (com.laifeng.sopcastsdk), the camera RTMP live pusher: camera view, configurations and a sender that connects to the RTMP server.
package com.laifeng.sopcastsdk.utils;

import android.util.Log;

/** The SDK log: isOpen(on) switches it, d(tag, msg) writes a debug line when on. */
public class SopCastLog {
    private static boolean open;

    public static void isOpen(boolean isOpen) {
        open = isOpen;
    }

    public static void d(String tag, String msg) {
        if (open) {
            Log.d(tag, msg);
        }
    }
}
