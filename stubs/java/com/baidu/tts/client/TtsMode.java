// Stand-in for Baidu TTS (com.baidu.tts.client): the listener types the app implements.
package com.baidu.tts.client;

/** Online synthesis, or mixed (offline when the network is down). */
public enum TtsMode {
    ONLINE, MIX
}
