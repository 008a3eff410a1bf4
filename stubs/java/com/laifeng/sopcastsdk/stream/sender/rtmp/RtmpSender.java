// Stand-in for SopCast (com.laifeng.sopcastsdk), the camera RTMP live pusher: camera view, configurations and a sender that connects to the RTMP server.
package com.laifeng.sopcastsdk.stream.sender.rtmp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * The RTMP sender: setVideoParams(w, h) video size, setAudioParams(rate, size, stereo) audio format,
 * setSenderListener(listener), setAddress(url) address, connect(). Connecting opens a TCP connection to
 * the url's host and port (1935 by default) and tells the listener onConnected, or onPublishFail when it cannot.
 */
public class RtmpSender {
    private final Handler main = new Handler(Looper.getMainLooper());
    private int width;
    private int height;
    private int sampleRate;
    private int sampleSize;
    private boolean stereo;
    private String url;
    private OnSenderListener listener;
    private volatile Socket socket;

    /** Sender listener: connection progress, publish failure, network quality and disconnection. */
    public interface OnSenderListener {
        void onConnecting();

        void onConnected();

        void onPublishFail();

        void onNetGood();

        void onDisConnected();

        void onNetBad();
    }

    public void setVideoParams(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setAudioParams(int sampleRate, int sampleSize, boolean stereo) {
        this.sampleRate = sampleRate;
        this.sampleSize = sampleSize;
        this.stereo = stereo;
    }

    public void setSenderListener(OnSenderListener listener) {
        this.listener = listener;
    }

    public void setAddress(String url) {
        this.url = url;
    }

    /** Connects on a worker thread. */
    public void connect() {
        final OnSenderListener target = listener;
        if (target != null) {
            main.post(target::onConnecting);
        }
        new Thread(() -> {
            boolean ok = false;
            try {
                URI uri = URI.create(url);
                if (!"rtmp".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
                    throw new IOException("not an rtmp url: " + url);
                }
                Socket s = new Socket();
                s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935), 5000);
                socket = s;
                ok = true;
            } catch (IOException | IllegalArgumentException | NullPointerException e) {
                ok = false;
            }
            if (target != null) {
                main.post(ok ? target::onConnected : target::onPublishFail);
            }
        }, "rtmp-connect").start();
    }

    /** Whether a connection is open. */
    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /** Closes the connection (a deliberate stop, so the listener is not told). */
    public void stop() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
