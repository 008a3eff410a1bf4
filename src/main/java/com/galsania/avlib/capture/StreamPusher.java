package com.galsania.avlib.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.utils.AvLog;

import java.util.Arrays;

/**
 * Audio side of a camera push or recording: run it on its own thread; it reads the microphone
 * (16 bit mono PCM, 16 kHz) and hands each block to MediaControl.pushAudioData (RTMP). With the mic
 * disabled, blocks of silence are sent instead so the stream keeps its audio timing. One instance
 * may be run again after {@link #stop()}.
 */
public class StreamPusher implements Runnable {

    private static final int SAMPLE_RATE = 16000;
    /** 40 ms of 16 bit mono audio. */
    private static final int BLOCK_SIZE = SAMPLE_RATE * 2 / 25;

    private final PusherMode mode;
    private volatile boolean running;
    private volatile boolean micEnabled = true;

    public StreamPusher(PusherMode mode) {
        this.mode = mode == null ? PusherMode.PUSH : mode;
    }

    public PusherMode getMode() {
        return mode;
    }

    public void setMicEnabled(boolean enabled) {
        this.micEnabled = enabled;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        running = true;
        AudioRecord recorder = null;
        try {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, BLOCK_SIZE * 4));
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                AvLog.e("StreamPusher: microphone unavailable, " + mode + " goes on without audio");
                return;
            }
            recorder.startRecording();
            byte[] block = new byte[BLOCK_SIZE];
            while (running && !Thread.currentThread().isInterrupted()) {
                int read = recorder.read(block, 0, block.length);
                if (read < 0) {
                    AvLog.e("StreamPusher: read error " + read);
                    break;
                }
                if (read == 0) {
                    continue;
                }
                byte[] data = Arrays.copyOf(block, read);
                if (!micEnabled) {
                    Arrays.fill(data, (byte) 0);
                }
                MediaControl.getInstance().pushAudioData(data, 0, MediaControl.AgreementType.RTMP);
            }
        } catch (SecurityException e) {
            AvLog.e("StreamPusher: no RECORD_AUDIO permission, " + mode + " goes on without audio");
        } finally {
            running = false;
            if (recorder != null) {
                try {
                    if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        recorder.stop();
                    }
                } catch (IllegalStateException ignored) {
                    // never started
                }
                recorder.release();
            }
        }
    }
}
