package com.welnetra.common.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Moves data to and from a server for the network speed test. Each transfer runs on its own
 * thread; the screen measures the traffic itself and only needs to know when a transfer ends.
 * Setting {@link #stopUpload} / {@link #stopDownload} (or {@link #stopAll()}) ends a running
 * transfer early, which then reports success.
 */
public class SpeedTestHelper {

    /** Tells a running upload to stop. */
    public static volatile boolean stopUpload;
    /** Tells a running download to stop. */
    public static volatile boolean stopDownload;

    private static final int TIMEOUT_MS = 15000;
    private static final int BUFFER_SIZE = 8192;

    /** The end of one transfer; called on the transfer's thread. */
    public interface SpeedTestCallback {
        void onSuccess();

        void onFailure();
    }

    private SpeedTestHelper() {
    }

    /**
     * POSTs the file at filePath to url as the request body.
     */
    public static void upload(final String url, final String filePath, final SpeedTestCallback callback) {
        stopUpload = false;
        new Thread(() -> {
            HttpURLConnection connection = null;
            try (InputStream in = new FileInputStream(filePath)) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setChunkedStreamingMode(BUFFER_SIZE);
                try (OutputStream out = connection.getOutputStream()) {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int read;
                    while (!stopUpload && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                if (!stopUpload) {
                    connection.getResponseCode();
                }
                finish(callback, true);
            } catch (IOException | RuntimeException e) {
                finish(callback, stopUpload);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }, "speed-upload").start();
    }

    /**
     * GETs url and reads the whole answer, keeping nothing.
     */
    public static void download(final String url, final SpeedTestCallback callback) {
        stopDownload = false;
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    finish(callback, false);
                    return;
                }
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    while (!stopDownload && in.read(buffer) != -1) {
                        // the bytes only count as traffic
                    }
                }
                finish(callback, true);
            } catch (IOException | RuntimeException e) {
                finish(callback, stopDownload);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }, "speed-download").start();
    }

    /** Stops both transfers. */
    public static void stopAll() {
        stopUpload = true;
        stopDownload = true;
    }

    private static void finish(SpeedTestCallback callback, boolean success) {
        if (callback == null) {
            return;
        }
        if (success) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }
}
