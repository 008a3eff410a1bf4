// Stand-in for the device set-up library (com.galsania.sdlib): hands Wi-Fi credentials to a camera in pairing mode.
package com.galsania.sdlib.smartconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Smart config over UDP, kept on this machine's loopback: every second the credentials
 * ("ssid\npassword") go to 127.0.0.1 at the device port, where a device in pairing mode listens,
 * and a device answers its UUID to the sender. The listener hears state 0 with the devices that
 * answered, or state 1 with none when the timeout passes.
 */
public class SmartConfigManager {
    /** The device port, unless the system property {@link #PORT_PROPERTY} names another. */
    public static final int DEVICE_PORT = 18266;
    /** Moves the device port, so that runs on one machine stay apart. */
    public static final String PORT_PROPERTY = "sdlib.smartconfig.port";

    /** Told once per start: state 0 and the devices found, or 1 and an empty list on timeout. */
    public interface OnDeviceDiscoverListener {
        void onDeviceDiscovered(int state, List<DiscoveredDevice> devices);
    }

    private static final SmartConfigManager INSTANCE = new SmartConfigManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The current run's socket; a run whose socket is no longer this one was stopped. */
    private volatile DatagramSocket socket;

    public static SmartConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Context context, String ssid, String password, long timeoutMs,
                                   final OnDeviceDiscoverListener listener) {
        stop();
        final byte[] config = (ssid + "\n" + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8);
        try {
            socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            socket.setSoTimeout(1000);
        } catch (IOException e) {
            main.post(() -> listener.onDeviceDiscovered(1, new ArrayList<>()));
            return;
        }
        final DatagramSocket s = socket;
        final int devicePort = Integer.getInteger(PORT_PROPERTY, DEVICE_PORT);
        new Thread(() -> {
            long deadline = System.currentTimeMillis() + timeoutMs;
            List<DiscoveredDevice> found = new ArrayList<>();
            byte[] buffer = new byte[256];
            while (socket == s && found.isEmpty() && System.currentTimeMillis() < deadline) {
                try {
                    s.send(new DatagramPacket(config, config.length, InetAddress.getLoopbackAddress(), devicePort));
                    DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                    s.receive(reply);
                    String uuid = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8).trim();
                    if (!uuid.isEmpty()) {
                        found.add(new DiscoveredDevice(uuid, reply.getAddress().getHostAddress()));
                    }
                } catch (SocketTimeoutException e) {
                    // nobody answered yet
                } catch (IOException e) {
                    break;
                }
            }
            s.close();
            boolean stoppedByCaller;
            synchronized (SmartConfigManager.this) {
                stoppedByCaller = socket != s;
                if (!stoppedByCaller) socket = null;
            }
            if (!stoppedByCaller) {
                final List<DiscoveredDevice> result = found;
                main.post(() -> listener.onDeviceDiscovered(result.isEmpty() ? 1 : 0, result));
            }
        }, "smart-config").start();
    }

    /** Stops sending; no result is reported for a stopped run. */
    public synchronized void stop() {
        DatagramSocket s = socket;
        socket = null;
        if (s != null) {
            s.close();
        }
    }
}
