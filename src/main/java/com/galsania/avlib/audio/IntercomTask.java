/*
 * Captures microphone audio for a talk session and forwards it to the media layer. run() checks
 * the RECORD_AUDIO permission first, then opens an AudioRecord at the rate of the chosen
 * AudioSamplingFrequencyType and reads 40 ms blocks in a loop. A fresh copy of each block goes to
 * MediaControl.pushAudioData with the chosen agreement type. The volatile running flag is shared
 * between that loop and stop(), which another thread may call. Every exit clears the flag, and
 * once a recorder exists the finally block releases it.
 */
package com.galsania.avlib.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.utils.AvLog;

/**
 * Talk (intercom) task: run it on its own thread; it records the microphone (16 bit mono PCM at
 * the device's sampling rate) and feeds every block to MediaControl.pushAudioData on channel 0
 * until {@link #stop()} is called or the thread is interrupted.
 */
public class IntercomTask implements Runnable {

    /** The app has no RECORD_AUDIO permission. */
    public static final int ERROR_PERMISSION_DENIED = 1;
    /** The microphone could not be opened or stopped delivering data. */
    public static final int ERROR_RECORD_FAILED = 2;

    /**
     * Sampling rate the device's talk channel expects.
     */
    public enum AudioSamplingFrequencyType {
        /**
         * With Intercom_8 the block size in run() works out to 8000 * 2 / 25 = 640 bytes, half the
         * 16 kHz figure.
         */
        Intercom_8(8000), Intercom_16(16000);

        private final int sampleRate;

        AudioSamplingFrequencyType(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        public int getSampleRate() {
            return sampleRate;
        }
    }

    /**
     * Called on the task's thread with one of the ERROR_ codes.
     */
    public interface OnErrorListener {
        void onError(int errorCode);
    }

    private final Context context;
    private final AudioSamplingFrequencyType frequencyType;
    private final MediaControl.AgreementType agreementType;
    /**
     * Volatile because stop() is normally called from another thread while run() polls this flag
     * each loop pass.
     */
    private volatile boolean running;
    private OnErrorListener errorListener;
    /**
     * When this is null, permission failures fall back to errorListener.
     */
    private OnErrorListener permissionDeniedListener;

    public IntercomTask(Context context, AudioSamplingFrequencyType frequencyType, MediaControl.AgreementType agreementType) {
        // If getApplicationContext() returns null, the context passed in is kept instead.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A null frequency type means 16 kHz and a null agreement type means P2P, so run() never
        // sees a null for either.
        this.frequencyType = frequencyType == null ? AudioSamplingFrequencyType.Intercom_16 : frequencyType;
        this.agreementType = agreementType == null ? MediaControl.AgreementType.P2P : agreementType;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnPermissionDeniedListener(OnErrorListener listener) {
        this.permissionDeniedListener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Ends the recording loop; the thread finishes after the block it is reading.
     */
    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        // Checked before any AudioRecord is built, so a missing permission returns here without
        // touching the microphone and without setting running.
        if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            fail(permissionDeniedListener != null ? permissionDeniedListener : errorListener, ERROR_PERMISSION_DENIED);
            return;
        }
        int sampleRate = frequencyType.getSampleRate();
        // If getMinBufferSize returns a negative error code, the Math.max below falls back to four
        // blocks.
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // 40 ms blocks: 16000 Hz * 2 bytes * 0.04 s = 1280 bytes.
        int blockSize = sampleRate * 2 / 25;
        AudioRecord recorder = null;
        // Set before the recorder is opened, so isRunning() is already true during setup, and a
        // stop() call made before this point is overwritten.
        running = true;
        try {
            // The buffer holds at least four blocks: at 16 kHz that is 4 * 1280 = 5120 bytes,
            // unless the device minimum is larger.
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, blockSize * 4));
            // A recorder that failed to initialise is still released in the finally block.
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                fail(errorListener, ERROR_RECORD_FAILED);
                return;
            }
            recorder.startRecording();
            byte[] block = new byte[blockSize];
            while (running && !Thread.currentThread().isInterrupted()) {
                // A negative result is an AudioRecord error code and ends the loop; zero bytes are
                // skipped without pushing anything.
                int read = recorder.read(block, 0, block.length);
                if (read < 0) {
                    fail(errorListener, ERROR_RECORD_FAILED);
                    break;
                }
                if (read > 0) {
                    // block is reused by the next read, so a copy is handed on; a short read of,
                    // say, 600 bytes yields a 600-byte array.
                    byte[] data = read == block.length ? block.clone() : java.util.Arrays.copyOf(block, read);
                    // Always channel 0.
                    MediaControl.getInstance().pushAudioData(data, 0, agreementType);
                }
            }
        } catch (SecurityException e) {
            // Covers the permission being refused when the recorder is opened even though the
            // earlier check passed.
            fail(permissionDeniedListener != null ? permissionDeniedListener : errorListener, ERROR_PERMISSION_DENIED);
        } catch (RuntimeException e) {
            AvLog.logException(e);
            fail(errorListener, ERROR_RECORD_FAILED);
        } finally {
            // Runs on every exit, including the error paths, so isRunning() reports false once
            // run() returns.
            running = false;
            if (recorder != null) {
                try {
                    // stop() is only called while recording, so a recorder that never started is
                    // just released.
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

    /**
     * Clears running so the loop stops, logs the code, and calls the listener on the task's own
     * thread; a null listener only logs.
     */
    private void fail(OnErrorListener listener, int code) {
        running = false;
        AvLog.e("IntercomTask error " + code);
        if (listener != null) {
            listener.onError(code);
        }
    }
}
