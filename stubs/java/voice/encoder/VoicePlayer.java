// Stand-in for the sound-wave Wi-Fi encoder (voice.encoder): plays data as a sequence of tones.
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays bytes as tones: a start tone, then each 4-bit nibble as one of 16 frequencies
 * (4000 Hz + 200 Hz * nibble), 50 ms each, and an end tone, through an AudioTrack on a worker
 * thread. The listener hears the start and the end.
 */
public class VoicePlayer {
    public static final int SAMPLE_RATE = 44100;
    private static final int TONE_MS = 50;
    private static final int START_HZ = 3600;
    private static final int END_HZ = 7600;

    private VoicePlayerListener listener;
    private volatile boolean stopped;
    private Thread worker;

    public void setListener(VoicePlayerListener listener) {
        this.listener = listener;
    }

    /** The frequencies that encode the data, in order. */
    public static int[] frequencies(byte[] data) {
        int[] freqs = new int[data.length * 2 + 2];
        freqs[0] = START_HZ;
        for (int i = 0; i < data.length; i++) {
            freqs[1 + 2 * i] = 4000 + 200 * ((data[i] >> 4) & 0x0F);
            freqs[2 + 2 * i] = 4000 + 200 * (data[i] & 0x0F);
        }
        freqs[freqs.length - 1] = END_HZ;
        return freqs;
    }

    /** Starts playing the data once. */
    public void play(final byte[] data) {
        stop();
        stopped = false;
        worker = new Thread(() -> {
            if (listener != null) {
                listener.onPlayStart(this);
            }
            int[] freqs = frequencies(data);
            int samplesPerTone = SAMPLE_RATE * TONE_MS / 1000;
            short[] pcm = new short[samplesPerTone];
            AudioTrack track = null;
            try {
                track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, samplesPerTone * 2, AudioTrack.MODE_STREAM);
                track.play();
                for (int f : freqs) {
                    if (stopped) {
                        break;
                    }
                    for (int i = 0; i < samplesPerTone; i++) {
                        pcm[i] = (short) (Math.sin(2 * Math.PI * f * i / SAMPLE_RATE) * Short.MAX_VALUE * 0.8);
                    }
                    track.write(pcm, 0, pcm.length);
                }
            } catch (RuntimeException ignored) {
                // no audio output: the tones are not heard, the end is still reported
            } finally {
                if (track != null) {
                    try {
                        track.stop();
                    } catch (RuntimeException ignored) {
                        // not playing
                    }
                    track.release();
                }
            }
            if (listener != null) {
                listener.onPlayEnd(this);
            }
        }, "voice-player");
        worker.start();
    }

    public void stop() {
        stopped = true;
    }

    public boolean isPlaying() {
        Thread t = worker;
        return t != null && t.isAlive() && !stopped;
    }
}
