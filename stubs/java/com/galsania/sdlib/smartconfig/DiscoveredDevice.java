// Stand-in for the device set-up library (com.galsania.sdlib): hands Wi-Fi credentials to a camera in pairing mode.
package com.galsania.sdlib.smartconfig;

/** A device that answered the smart config: its UUID and address. */
public class DiscoveredDevice {
    private final String uuid;
    private final String address;

    public DiscoveredDevice(String uuid, String address) {
        this.uuid = uuid;
        this.address = address;
    }

    public String getUUID() {
        return uuid;
    }

    public String getAddress() {
        return address;
    }
}
