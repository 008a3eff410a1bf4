// Stand-in for Baidu TTS (com.baidu.tts.client): the listener types the app implements.
package com.baidu.tts.client;

/** Progress of one utterance, by its serial number; data and progress callbacks default to nothing. */
public interface SpeechSynthesizerListener {
    void onSynthesizeStart(String utteranceId);

    default void onSynthesizeDataArrived(String utteranceId, byte[] audio, int progress) {
    }

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    default void onSpeechProgressChanged(String utteranceId, int progress) {
    }

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
