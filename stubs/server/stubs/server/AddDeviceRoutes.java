package stubs.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.StandInServer.str;

/**
 * Stands in for the cloud server's device-adding routes: the catalogue of device types
 * the add screen lists (/api/qcloud_info), the user's gateways (/api/gateway), the bind poll
 * (/api/bind_status), a device's bind state (/api/gateway_device, /api/gateway_sensor), a hub's
 * pairing commands (SET_GATEWAY_DEVICE_MATCH_START/STOP, GET_GATEWAY_FIND_DEVICE_LIST,
 * SET_GATEWAY_DEVICE_ADD), a new lock's id (/api/create_lock) and naming a newly bound device
 * (/api/device, "camera_add").
 * <p>
 * A camera binds itself when it hears the sound wave: the test plays the camera with
 * {@link #deviceHeard}. The bind is held per user until the app's poll picks it up. A device that
 * joined the Wi-Fi some other way (smart config, a hub just powered) reports on line unbound
 * ({@link #deviceOnline}) and is bound by the app's "camera_add". A sub-device pressed into pairing
 * is heard by a hub only while the hub matches ({@link #subDevicePairing}). Paths it does not know
 * answer null, for other areas' routes.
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

    /** The sub-devices a gateway takes: {category, device_type tag, shown name}. */
    private static final String[][] SUB_DEVICES = {
            {"Switches", "G-K1", "1-key switch"},
            {"Switches", "G-K3", "3-key switch"},
            {"Sockets", "G-C1", "Socket"},
            {"Curtains", "G-CM", "Curtain"},
            {"Sensors", "G-MC", "Door sensor"},
    };

    private final StandInServer server;
    /** user id -> device id bound by the camera and not yet picked up by the bind poll. */
    private final Map<String, String> pendingBinds = new LinkedHashMap<>();
    /** device id -> type tag: devices on line that nobody has bound yet ("": a lock create_lock gave, typed when named). */
    private final Map<String, String> unbound = new LinkedHashMap<>();
    private int nextLock = 1;
    /** hub id -> the time (ms) its matching (SET_GATEWAY_DEVICE_MATCH_START) ends. */
    private final Map<String, Long> matching = new LinkedHashMap<>();
    /** hub id -> sub-devices it heard while matching: device id -> type tag. */
    private final Map<String, Map<String, String>> heard = new LinkedHashMap<>();
    /** sub-device id -> {hub id, type tag}: taken by SET_GATEWAY_DEVICE_ADD, bound when named. */
    private final Map<String, String[]> added = new LinkedHashMap<>();

    public AddDeviceRoutes(StandInServer server) {
        this.server = server;
    }

    // ---- for tests: the device side ----

    /**
     * The camera deviceId of type typeTag heard the user's Wi-Fi credentials (the payload the
     * sender plays: "ssid\npwd\nuserId\nappId") and binds itself to the user named in it. A camera
     * that user holds already (a Wi-Fi re-configure) just comes back on line.
     */
    public void deviceHeard(String payload, String deviceId, String typeTag) {
        String[] parts = payload.split("\n");
        synchronized (server) {
            if (parts[2].equals(server.home.ownerOf(deviceId))) {
                server.home.setOnline(deviceId, true);
                return;
            }
            server.home.addDevice(parts[2], deviceId, typeTag, typeTag);
            pendingBinds.put(parts[2], deviceId);
        }
    }

    /**
     * A device of type typeTag joined the network and reports to the cloud: bound to nobody, or,
     * when a user holds it already (its Wi-Fi was set again), back on line.
     */
    public void deviceOnline(String deviceId, String typeTag) {
        synchronized (server) {
            if (server.home.ownerOf(deviceId) != null) {
                server.home.setOnline(deviceId, true);
            } else {
                unbound.put(deviceId, typeTag);
            }
        }
    }

    /**
     * A sub-device of type typeTag is put into pairing near hub hubId. The hub hears it only while
     * it matches; the answer says whether it did.
     */
    public boolean subDevicePairing(String hubId, String deviceId, String typeTag) {
        synchronized (server) {
            Long until = matching.get(hubId);
            if (until == null || until < System.currentTimeMillis()) return false;
            heard.computeIfAbsent(hubId, k -> new LinkedHashMap<>()).put(deviceId, typeTag);
            return true;
        }
    }

    /** The hub a sub-device was added to by SET_GATEWAY_DEVICE_ADD, or null. */
    public String hubOf(String deviceId) {
        synchronized (server) {
            String[] a = added.get(deviceId);
            return a == null ? null : a[0];
        }
    }

    // ---- HTTP ----

    @Override
    public Map<String, Object> answer(String name, Map<String, Object> p) {
        switch (name) {
            case "qcloud_info":
            case "create_lock":
            case "gateway":
            case "bind_status":
            case "device":
            case "sensor_list":
            case "offline_device":
            case "gateway_device":
            case "gateway_sensor":
                break;
            case "device_get_status":
            case "device_set_status":
                if (!unbound.containsKey(str(p, "device_id")) && server.home.ownerOf(str(p, "device_id")) == null) return null;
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
                case "create_lock": {    // GET: a new lock's device_id, unbound until "camera_add" names it with its device_type
                    String id = String.format("LCK%013d", nextLock++);
                    unbound.put(id, "");
                    Map<String, Object> m = StandInServer.success("", new LinkedHashMap<>());
                    m.put("device_id", id);
                    return m;
                }
                case "sensor_list":      // GET level "2": [ {cate_name, type: [sub-device rows]} ] by category
                    return StandInServer.success("", catalogue(SUB_DEVICES));
                case "gateway": {        // GET: the user's gateways
                    List<Map<String, Object>> gateways = new ArrayList<>();
                    for (String id : server.home.deviceIdsOf(userId, "GW")) {
                        Map<String, Object> g = new LinkedHashMap<>();
                        g.put("device_id", id);
                        g.put("device_name", server.home.nameOf(id));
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
                case "offline_device": { // GET device_id: a device of the user's whose Wi-Fi is being set again
                    String id = str(p, "device_id");
                    if (!userId.equals(server.home.ownerOf(id))) return StandInServer.failure(StandInServer.FAIL, HomeRoutes.MSG_NO_DEVICE);
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("device_id", id);
                    data.put("online", server.home.onlineOf(id));
                    return StandInServer.success("", data);
                }
                case "gateway_device":   // GET device_id: online, bind (0 nobody's, 1 yours, 2 another user's)
                    return bindState(userId, str(p, "device_id"));
                case "gateway_sensor": { // GET gateway_id, device_id: bind "1" when the sub-device is bound already
                    Map<String, Object> data = new LinkedHashMap<>();
                    String[] a = added.get(str(p, "device_id"));
                    data.put("bind", a != null && a.length > 2 ? "1" : "0");
                    return StandInServer.success("", data);
                }
                case "device_get_status":
                case "device_set_status":
                    return pairing(userId, p);
                default:                 // "device": POST device_id, device_name, gateway_id?, scene_id?
                    return addOrName(userId, p);
            }
        }
    }

    private List<Object> catalogue(String[][] rows) {
        Map<String, List<Map<String, Object>>> byCategory = new LinkedHashMap<>();
        for (String[] row : rows) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("device_type", row[1]);
            t.put("cate_type", row[2]);
            t.put("pic", "");
            byCategory.computeIfAbsent(row[0], k -> new ArrayList<>()).add(t);
        }
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : byCategory.entrySet()) {
            Map<String, Object> category = new LinkedHashMap<>();
            category.put("cate_name", e.getKey());
            category.put("type", e.getValue());
            data.add(category);
        }
        return data;
    }

    private Map<String, Object> bindState(String userId, String deviceId) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("device_id", deviceId);
        String owner = server.home.ownerOf(deviceId);
        if (unbound.containsKey(deviceId)) {
            data.put("online", "1");
            data.put("bind", "0");
        } else if (owner != null) {
            data.put("online", server.home.onlineOf(deviceId));
            data.put("bind", owner.equals(userId) ? "1" : "2");
        } else {
            data.put("online", "0");     // never seen on line
            data.put("bind", "");
        }
        return StandInServer.success("", data);
    }

    /** A hub's pairing commands; other actions are left to other areas' routes. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> pairing(String userId, Map<String, Object> p) {
        String hubId = str(p, "device_id");
        Object data = p.get("data");
        Map<String, Object> cmd = (Map<String, Object>) (data instanceof Map ? data : StandInServer.Json.read(str(p, "data")));
        String owner = server.home.ownerOf(hubId);
        if (owner != null && !owner.equals(userId)) return null;
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (String.valueOf(cmd.get("action"))) {
            case "GET_GATEWAY_DEVICE_LIST":      // a hub nobody has bound has no sub-devices yet
                if (owner != null) return null;
                answer.put("device_list", new ArrayList<>());
                return StandInServer.success("", answer);
            case "SET_GATEWAY_DEVICE_MATCH_START": {
                String time = str(cmd, "time");
                if (!time.matches("\\d+")) return StandInServer.failure(StandInServer.FAIL, "参数错误");
                matching.put(hubId, System.currentTimeMillis() + Long.parseLong(time) * 1000);
                heard.remove(hubId);
                return StandInServer.success("", answer);
            }
            case "SET_GATEWAY_DEVICE_MATCH_STOP":
                matching.remove(hubId);
                return StandInServer.success("", answer);
            case "GET_GATEWAY_FIND_DEVICE_LIST": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, String> e : heard.getOrDefault(hubId, new LinkedHashMap<>()).entrySet()) {
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("device_id", e.getKey());
                    d.put("device_type", e.getValue());
                    list.add(d);
                }
                answer.put("device_list", list);
                return StandInServer.success("", answer);
            }
            case "SET_GATEWAY_DEVICE_ADD": {
                Object ids = cmd.get("device_id");
                Map<String, String> found = heard.getOrDefault(hubId, new LinkedHashMap<>());
                for (Object id : ids instanceof Collection ? (Collection<?>) ids : java.util.Collections.singletonList(ids)) {
                    String type = found.remove(String.valueOf(id));
                    if (type == null) return StandInServer.failure(StandInServer.FAIL, HomeRoutes.MSG_NO_DEVICE);
                    added.put(String.valueOf(id), new String[]{hubId, type});
                    server.notifyUser(userId, "{\"type\":\"G_DEVICE_BIND\",\"data\":{\"status\":\"1\",\"sensor_id\":\"" + id + "\"}}");
                }
                return StandInServer.success("", answer);
            }
            default:
                return null;
        }
    }

    /**
     * "camera_add": names a device the user holds, binds a device on line that nobody holds, or
     * binds a sub-device a hub took, under the hub given as gateway_id.
     */
    private Map<String, Object> addOrName(String userId, Map<String, Object> p) {
        String id = str(p, "device_id");
        if (server.home.ownerOf(id) != null) return server.home.answer("set_device", p);
        String name = str(p, "device_name").trim();
        if (name.isEmpty()) return StandInServer.failure(StandInServer.FAIL, "名称不能为空");
        String[] sub = added.get(id);
        if (sub != null && sub.length == 2 && sub[0].equals(str(p, "gateway_id"))) {
            server.gateways.addChild(sub[0], id, sub[1], name);
            added.put(id, new String[]{sub[0], sub[1], userId});
            return StandInServer.success("添加成功", new LinkedHashMap<>());
        }
        String type = unbound.remove(id);
        if (type == null) return StandInServer.failure(StandInServer.FAIL, HomeRoutes.MSG_NO_DEVICE);
        server.home.addDevice(userId, id, type.isEmpty() ? str(p, "device_type") : type, name);
        if (p.containsKey("scene_id")) return server.home.answer("set_device", p);
        return StandInServer.success("添加成功", new LinkedHashMap<>());
    }
}
