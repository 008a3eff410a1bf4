// Stand-in for the device set-up library (com.galsania.sdlib): hands Wi-Fi credentials to a camera in pairing mode.
package com.galsania.sdlib;

import java.io.UnsupportedEncodingException;

import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

/**
 * Sends Wi-Fi set-up by sound: "ssid\npassword\nuserId\nappId" in UTF-8, played as tones by a
 * VoicePlayer. stop() stops playing, release() drops the player.
 */
public class SonicWaveSender {
    private static VoicePlayer player;

    public static synchronized void send(String ssid, String password, String userId, String appId,
                                         VoicePlayerListener listener) throws UnsupportedEncodingException {
        String payload = ssid + "\n" + (password == null ? "" : password) + "\n" + userId + "\n" + appId;
        byte[] data = payload.getBytes("UTF-8");
        if (player == null) {
            player = new VoicePlayer();
        }
        player.setListener(listener);
        player.play(data);
    }

    public static synchronized void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public static synchronized void release() {
        stop();
        player = null;
    }
}
