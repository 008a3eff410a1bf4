package device.connect;

/**
 * What the user saw while adding a device with the older wizard (src/main/java/device), each with
 * the help it gets: the green light not flashing (GLNW), the RIS hint light not flashing (HLNW), no
 * chime after the reset (NIC), nothing heard from the sound wave (WFNCF).
 */
public enum ConnectMode {
    GLNW("The green light is not flashing: hold the reset button for five seconds until it flashes, then go on."),
    HLNW("The hint light is not flashing: power the camera off and on, wait for the light, then go on."),
    NIC("No chime after the reset: hold the reset button again until the camera chimes."),
    WFNCF("The camera did not answer the sound wave: turn the phone's volume up, hold it near the camera and send again.");

    private final String hint;

    ConnectMode(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }
}
