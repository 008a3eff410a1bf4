// Stand-in for the buihha audio recorder (com.buihha.audiorecorder): records the microphone to a file.
package com.buihha.audiorecorder;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The recorder: setOnRecordListener, isRecording, startRecording(dir, name), stopRecording.
 * Without the LAME encoder the stand-in writes the microphone's PCM as a WAV file under the name
 * it is given; the listener hears each buffer's size and volume (onRecording), the start
 * (onStart) and the end (onStop).
 */
public class Mp3Recorder {
    /** Recording listener: onRecording(bytesRead, volume) per buffer, onStart, onStop. */
    public interface OnRecordListener {
        void onRecording(int bufferReadResult, double volume);

        void onStart();

        void onStop();
    }

    private final int sampleRate;
    private final int channelConfig;
    private final PCMFormat format;
    private OnRecordListener listener;
    private volatile boolean recording;
    private Thread worker;

    /** channel is an AudioFormat channel config; 2 (CHANNEL_CONFIGURATION_MONO) records one channel. */
    public Mp3Recorder(int sampleRate, int channel, PCMFormat format) {
        this.sampleRate = sampleRate;
        this.channelConfig = channel;
        this.format = format;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    /** Starts recording into dir/name; IOException when the file cannot be made or no microphone. */
    public void startRecording(String dir, String name) throws IOException {
        if (recording) {
            return;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        final File file = new File(folder, name);
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, channelConfig, format.audioFormat);
        if (minBuffer <= 0) {
            throw new IOException("recording not supported: " + sampleRate + " Hz");
        }
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, format.audioFormat, minBuffer * 2);
            record.startRecording();
        } catch (RuntimeException e) {
            throw new IOException("microphone unavailable", e);
        }
        final FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[44]);
        recording = true;
        if (listener != null) {
            listener.onStart();
        }
        final int bufferSize = minBuffer;
        worker = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            long total = 0;
            try {
                while (recording) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read <= 0) {
                        continue;
                    }
                    out.write(buffer, 0, read);
                    total += read;
                    if (listener != null) {
                        listener.onRecording(read, volume(buffer, read));
                    }
                }
            } catch (IOException ignored) {
                recording = false;
            } finally {
                try {
                    record.stop();
                } catch (RuntimeException ignored) {
                    // already stopped
                }
                record.release();
                try {
                    out.close();
                    writeWavHeader(file, total);
                } catch (IOException ignored) {
                    // the data stays without a header
                }
            }
        }, "audio-recorder");
        worker.start();
    }

    /** Stops and finishes the file. */
    public void stopRecording() {
        recording = false;
        Thread t = worker;
        if (t != null) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        worker = null;
        if (listener != null) {
            listener.onStop();
        }
    }

    /** Root-mean-square level in decibels of 16-bit samples (or 8-bit when so recorded). */
    private double volume(byte[] buffer, int length) {
        double sum = 0;
        int samples = 0;
        if (format == PCMFormat.PCM_16BIT) {
            for (int i = 0; i + 1 < length; i += 2) {
                int s = (short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8));
                sum += (double) s * s;
                samples++;
            }
        } else {
            for (int i = 0; i < length; i++) {
                int s = (buffer[i] & 0xFF) - 128;
                sum += (double) s * s;
                samples++;
            }
        }
        double rms = samples == 0 ? 0 : Math.sqrt(sum / samples);
        return rms <= 0 ? 0 : 20 * Math.log10(rms);
    }

    private void writeWavHeader(File file, long dataLength) throws IOException {
        int channels = channelConfig == 12 || channelConfig == 3 ? 2 : 1;
        int bytesPerSample = format.bytesPerFrame;
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.seek(0);
            raf.writeBytes("RIFF");
            raf.writeInt(Integer.reverseBytes((int) (36 + dataLength)));
            raf.writeBytes("WAVEfmt ");
            raf.writeInt(Integer.reverseBytes(16));
            raf.writeShort(Short.reverseBytes((short) 1));
            raf.writeShort(Short.reverseBytes((short) channels));
            raf.writeInt(Integer.reverseBytes(sampleRate));
            raf.writeInt(Integer.reverseBytes(sampleRate * channels * bytesPerSample));
            raf.writeShort(Short.reverseBytes((short) (channels * bytesPerSample)));
            raf.writeShort(Short.reverseBytes((short) (8 * bytesPerSample)));
            raf.writeBytes("data");
            raf.writeInt(Integer.reverseBytes((int) dataLength));
        }
    }
}
