package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the cloud server's device-adding routes (issue 6): the catalogue of device types
 * the add screen lists (/api/qcloud_info), the user's gateways (/api/gateway), the bind poll
 * (/api/bind_status) and naming a newly bound device (/api/device, "camera_add").
 * <p>
 * A camera binds itself when it hears the sound wave (or gets the smart-config packet): the test
 * plays the camera with {@link #deviceHeard}. The bind is held per user until the app's poll picks
 * it up. Paths it does not know answer null, for other areas' routes.
 */
public class AddDeviceRoutes implements StandInServer.Routes {

    /** The device types on sale: {category, device_type tag, shown name}. */
    private static final String[][] CATALOGUE = {
            {"Cameras", "Q2P", "Q2 Pro"},
            {"Cameras", "QT2", "QT2"},
            {"Locks", "I9", "I9"},
            {"Gateway", "GW", "GW5"},
            {"Gateway", "G-C1", "G-C1"},
    };

    private final StandInServer server;
    /** user id -> device id bound by the camera and not yet picked up by the bind poll. */
    private final Map<String, String> pendingBinds = new LinkedHashMap<>();

    public AddDeviceRoutes(StandInServer server) {
        this.server = server;
    }

    // ---- for tests: the device side ----

    /**
     * The camera deviceId of type typeTag heard the user's Wi-Fi credentials (the payload the
     * sender plays: "ssid\npwd\nuserId\nappId") and binds itself to the user named in it.
     */
    public void deviceHeard(String payload, String deviceId, String typeTag) {
        String[] parts = payload.split("\n");
        synchronized (server) {
            server.home.addDevice(parts[2], deviceId, typeTag, typeTag);
            pendingBinds.put(parts[2], deviceId);
        }
    }

    // ---- HTTP ----

    @Override
    public Map<String, Object> answer(String name, Map<String, Object> p) {
        switch (name) {
            case "qcloud_info":
            case "gateway":
            case "bind_status":
            case "device":
                break;
            default:
                return null;
        }
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        synchronized (server) {
            switch (name) {
                case "qcloud_info": {    // GET: [ {type: [catalogue rows]} ]
                    List<Map<String, Object>> types = new ArrayList<>();
                    for (String[] row : CATALOGUE) {
                        Map<String, Object> t = new LinkedHashMap<>();
                        t.put("cate_name", row[0]);
                        t.put("device_type", row[1]);
                        t.put("cate_type", row[2]);
                        t.put("pic", "");
                        t.put("guide_pic", server.url() + "/h5/device_guide.html?type=" + row[1]);
                        types.add(t);
                    }
                    Map<String, Object> first = new LinkedHashMap<>();
                    first.put("type", types);
                    List<Object> data = new ArrayList<>();
                    data.add(first);
                    return StandInServer.success("", data);
                }
                case "gateway": {        // GET: the user's gateways
                    List<Map<String, Object>> gateways = new ArrayList<>();
                    for (String id : server.home.deviceIdsOf(userId, "GW")) {
                        Map<String, Object> g = new LinkedHashMap<>();
                        g.put("device_id", id);
                        gateways.add(g);
                    }
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("cnt", gateways.size());
                    data.put("gateways", gateways);
                    return StandInServer.success("", data);
                }
                case "bind_status": {    // GET: "1" with the device id once a device bound itself
                    String deviceId = pendingBinds.remove(userId);
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("bind_status", deviceId == null ? "0" : "1");
                    Map<String, Object> m = StandInServer.success("", data);
                    if (deviceId != null) m.put("device_id", deviceId);
                    return m;
                }
                default:                 // "device": POST device_id, device_name, scene_id?
                    return server.home.answer("set_device", p);
            }
        }
    }

    private static String str(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v == null ? "" : String.valueOf(v);
    }
}
