package com.welnetra.common.adding;

import com.galsania.sdlib.smartconfig.SmartConfigManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * The far end of smart config: a Wi-Fi plug in pairing mode on this machine's loopback. It listens
 * where the phone's smart-config library sends ("ssid\npassword"; the port is a free one, handed to
 * the library through its port property, so that runs on one machine stay apart); when a packet
 * names the router's network and password it joins, reports to the cloud (joined) and answers its
 * UUID to the sender. A packet with other credentials gets no answer, as the plug cannot join.
 */
final class PairingPlug implements AutoCloseable {

    private final DatagramSocket socket;

    PairingPlug(String routerSsid, String routerPwd, String uuid, Runnable joined) throws IOException {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        System.setProperty(SmartConfigManager.PORT_PROPERTY, String.valueOf(socket.getLocalPort()));
        Thread listen = new Thread(() -> {
            byte[] buffer = new byte[512];
            boolean online = false;
            while (!socket.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                    socket.receive(in);
                    String[] credentials = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8).split("\n", -1);
                    if (credentials.length == 2 && credentials[0].equals(routerSsid) && credentials[1].equals(routerPwd)) {
                        if (!online) joined.run();
                        online = true;
                        byte[] answer = uuid.getBytes(StandardCharsets.UTF_8);
                        socket.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
                    }
                } catch (IOException e) {
                    return;   // closed
                }
            }
        }, "pairing-plug");
        listen.setDaemon(true);
        listen.start();
    }

    @Override
    public void close() {
        System.clearProperty(SmartConfigManager.PORT_PROPERTY);
        socket.close();
    }
}
