// Stand-in for the sound-wave Wi-Fi encoder (voice.encoder): plays data as a sequence of tones.
package voice.encoder;

/** Told when a player starts and ends playing. */
public interface VoicePlayerListener {
    void onPlayStart(VoicePlayer player);

    void onPlayEnd(VoicePlayer player);
}
