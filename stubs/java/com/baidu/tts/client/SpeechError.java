// Stand-in for Baidu TTS (com.baidu.tts.client): the listener types the app implements.
package com.baidu.tts.client;

/** A synthesis error: code and description. */
public class SpeechError {
    public int code;
    public String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
