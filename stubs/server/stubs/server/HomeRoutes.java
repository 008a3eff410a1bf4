package stubs.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.StandInServer.notLoggedIn;
import static stubs.server.StandInServer.str;

/**
 * Stands in for the cloud server's home routes: the logged-in user's devices and rooms
 * ("groups" or "scenes" to the app), the home grid, and the simple device commands a card sends
 * (CommandBuilder's GET_SIMPLE_FIELD / SET_SIMPLE_FIELD in the "data" parameter).
 * <p>
 * Devices and rooms are kept per user in memory. A device in no room has group id "0".
 * Paths or device actions it does not know answer null, so another area's routes may answer them.
 */
public class HomeRoutes implements StandInServer.Routes {

    public static final String MSG_NO_DEVICE = "设备不存在";
    public static final String MSG_NO_ROOM = "分组不存在";
    public static final String MSG_ROOM_EXISTS = "分组名称已存在";
    /** Devices a home page holds per page. */
    public static final int PAGE_SIZE = 20;

    /** One bound device. */
    private static final class Device {
        final String id;
        final String userId;
        final String type;
        String name;
        String online = "1";
        String groupId = "0";
        final Map<String, Object> fields = new LinkedHashMap<>();

        Device(String id, String userId, String type, String name) {
            this.id = id;
            this.userId = userId;
            this.type = type;
            this.name = name;
        }
    }

    /** One room of a user. */
    private static final class Room {
        final String id;
        String name;

        Room(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final StandInServer server;
    private final Map<String, Device> devices = new LinkedHashMap<>();        // device id -> device
    private final Map<String, List<Room>> rooms = new LinkedHashMap<>();      // user id -> rooms, in order
    private int nextRoomId = 1;

    public HomeRoutes(StandInServer server) {
        this.server = server;
    }

    // ---- for tests: the server side, without going through the app ----

    /** Binds a device of type tag (DeviceType's TAG, e.g. "Q2P", "PS1") to the user, as binding would. */
    public void addDevice(String userId, String deviceId, String typeTag, String name) {
        synchronized (server) {
            Device d = new Device(deviceId, userId, typeTag, name);
            // An IPC camera plays over RTMP from its stream address (the media stand-in plays an address on loopback).
            if (typeTag.equals("IPC")) d.fields.put("url", "rtmp://127.0.0.1/ipc/" + deviceId);
            devices.put(deviceId, d);
            if (LockRoutes.TYPES.contains(typeTag)) server.locks.bound(userId, deviceId, typeTag);
        }
    }

    /** Puts a device into a room ("0": none), as the app's set_device would. */
    public void moveDevice(String deviceId, String roomId) {
        synchronized (server) {
            devices.get(deviceId).groupId = roomId;
        }
    }

    /** Takes a device off line (it then refuses commands) or back on. */
    public void setOnline(String deviceId, boolean online) {
        synchronized (server) {
            devices.get(deviceId).online = online ? "1" : "0";
        }
    }

    /** "1" when the device is on line, else "0". */
    public String onlineOf(String deviceId) {
        synchronized (server) {
            return devices.get(deviceId).online;
        }
    }

    /** A stored field of a device (what SET_SIMPLE_FIELD wrote), or null. */
    public Object fieldOf(String deviceId, String field) {
        synchronized (server) {
            return devices.get(deviceId).fields.get(field);
        }
    }

    /** Sets a device's own field, as the device reports it (for other areas' routes and tests). */
    public void setField(String deviceId, String field, Object value) {
        synchronized (server) {
            devices.get(deviceId).fields.put(field, value);
        }
    }

    /** The ids of a user's devices of type typeTag (null: of any type), in the order they were bound. */
    public List<String> deviceIdsOf(String userId, String typeTag) {
        synchronized (server) {
            List<String> ids = new ArrayList<>();
            for (Device d : devices.values()) if (d.userId.equals(userId) && (typeTag == null || d.type.equals(typeTag))) ids.add(d.id);
            return ids;
        }
    }

    /** A device's type tag, or null when no one holds it (LegacyRoutes' share lists). */
    public String typeOf(String deviceId) {
        synchronized (server) {
            Device d = devices.get(deviceId);
            return d == null ? null : d.type;
        }
    }

    /** A device's name, or null when no one holds it (settings routes, tests). */
    public String nameOf(String deviceId) {
        synchronized (server) {
            Device d = devices.get(deviceId);
            return d == null ? null : d.name;
        }
    }

    /** A copy of all stored fields of a device (what it reports and what settings saved). */
    public Map<String, Object> fieldsOf(String deviceId) {
        synchronized (server) {
            return new LinkedHashMap<>(devices.get(deviceId).fields);
        }
    }

    /** The id of the user who holds a device, or null when it is bound to no one. */
    public String ownerOf(String deviceId) {
        synchronized (server) {
            Device d = devices.get(deviceId);
            return d == null ? null : d.userId;
        }
    }

    /** Unbinds a device: it leaves its user's home (settings' unbind_device). */
    public void removeDevice(String deviceId) {
        synchronized (server) {
            devices.remove(deviceId);
        }
    }

    /** The name of the room a device is in, or null when it is in none. */
    public String roomOf(String deviceId) {
        synchronized (server) {
            Device d = devices.get(deviceId);
            Room r = room(d.userId, d.groupId);
            return r == null ? null : r.name;
        }
    }

    /** The names of the user's rooms, in their order. */
    public List<String> roomNames(String userId) {
        synchronized (server) {
            List<String> names = new ArrayList<>();
            for (Room r : rooms(userId)) names.add(r.name);
            return names;
        }
    }

    /** Creates a room for the user, as the app's "group" request would, and returns its id. */
    public String addRoom(String userId, String name) {
        synchronized (server) {
            Room r = new Room(String.valueOf(nextRoomId++), name);
            rooms(userId).add(r);
            return r.id;
        }
    }

    // ---- routes ----

    @Override
    public Map<String, Object> answer(String name, Map<String, Object> p) {
        switch (name) {
            case "home_data":          // GET group_id?, page: the home grid, all devices or one room's
            case "devices":            // GET group_id: a room's devices ("0": those in no room)
            case "scene_camera_list":  // GET group_id "0": devices a new room may take
                return deviceList(p);
            case "scene":              // GET: the rooms
                return roomList(p);
            case "group":              // POST group_name: new room, data.id
                return createRoom(p);
            case "update_group":       // POST id, group_name?, new_device_ids?, del_device_ids?
                return updateRoom(p);
            case "delete_group":       // POST id: its devices go back to no room
                return deleteRoom(p);
            case "group_seq":          // POST group_ids: the rooms' new order
                return reorderRooms(p);
            case "set_device":         // POST device_id + scene_id (move) or device_name (rename)
                return setDevice(p);
            case "device_get_status":  // GET device_id, data {"action":"GET_SIMPLE_FIELD","field":[..]}
            case "device_set_status":  // POST device_id, data {"action":"SET_SIMPLE_FIELD", key: value..}
                return deviceCommand(p);
            default:
                return null;
        }
    }

    private Map<String, Object> deviceList(Map<String, Object> p) {
        String userId = user(p);
        if (userId == null) return notLoggedIn();
        String groupId = str(p, "group_id");
        List<Object> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if ((d.userId.equals(userId) || server.pets.isSharedWith(d.id, userId)) && (groupId.isEmpty() || groupId.equals(d.groupId))) {
                Map<String, Object> m = deviceData(d);
                if (!d.userId.equals(userId)) {   // shared with this user: marked so, with the permission given
                    m.put("share", "1");
                    m.put("permission", server.pets.permissionOf(d.id, userId));
                    if (server.pets.shareNameOf(d.id, userId) != null) m.put("device_name", server.pets.shareNameOf(d.id, userId));
                }
                list.add(m);
            }
        }
        if (groupId.isEmpty()) list.addAll(server.gateways.homeCards(userId));   // gateway sub-devices shown on Home
        int page = str(p, "page").isEmpty() ? 1 : Integer.parseInt(str(p, "page"));
        int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
        return StandInServer.success("", new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE))));
    }

    private Map<String, Object> roomList(Map<String, Object> p) {
        String userId = user(p);
        if (userId == null) return notLoggedIn();
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < rooms(userId).size(); i++) {
            Room r = rooms(userId).get(i);
            int count = 0;
            for (Device d : devices.values()) if (d.userId.equals(userId) && r.id.equals(d.groupId)) count++;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", r.id);
            m.put("name", r.name);
            m.put("group_name", r.name);
            m.put("sequence", String.valueOf(i + 1));
            m.put("device_count", count);
            m.put("custom", "1");
            list.add(m);
        }
        return StandInServer.success("", list);
    }

    private Map<String, Object> createRoom(Map<String, Object> p) {
        String userId = user(p);
        if (userId == null) return notLoggedIn();
        String name = str(p, "group_name").trim();
        if (name.isEmpty()) return StandInServer.failure(StandInServer.FAIL, "分组名称不能为空");
        if (roomNamed(userId, name) != null) return StandInServer.failure(StandInServer.FAIL, MSG_ROOM_EXISTS);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", addRoom(userId, name));
        return StandInServer.success("添加成功", data);
    }

    private Map<String, Object> updateRoom(Map<String, Object> p) {
        String userId = user(p);
        if (userId == null) return notLoggedIn();
        Room r = room(userId, str(p, "id"));
        if (r == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_ROOM);
        String name = str(p, "group_name").trim();
        if (!name.isEmpty() && roomNamed(userId, name) != null && roomNamed(userId, name) != r) {
            return StandInServer.failure(StandInServer.FAIL, MSG_ROOM_EXISTS);
        }
        for (Object id : list(p.get("new_device_ids"))) {
            if (own(userId, String.valueOf(id)) == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_DEVICE);
        }
        if (!name.isEmpty()) r.name = name;
        for (Object id : list(p.get("new_device_ids"))) own(userId, String.valueOf(id)).groupId = r.id;
        for (Object id : list(p.get("del_device_ids"))) {
            Device d = own(userId, String.valueOf(id));
            if (d != null && r.id.equals(d.groupId)) d.groupId = "0";
        }
        return StandInServer.success("修改成功", new LinkedHashMap<>());
    }

    private Map<String, Object> deleteRoom(Map<String, Object> p) {
        String userId = user(p);
        if (userId == null) return notLoggedIn();
        Room r = room(userId, str(p, "id"));
        if (r == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_ROOM);
        rooms(userId).remove(r);
        for (Device d : devices.values()) if (d.userId.equals(userId) && r.id.equals(d.groupId)) d.groupId = "0";
        return StandInServer.success("删除成功", new LinkedHashMap<>());
    }

    private Map<String, Object> reorderRooms(Map<String, Object> p) {
        String userId = user(p);
        if (userId == null) return notLoggedIn();
        List<Room> ordered = new ArrayList<>();
        for (Object id : list(p.get("group_ids"))) {
            Room r = room(userId, String.valueOf(id));
            if (r != null && !ordered.contains(r)) ordered.add(r);
        }
        for (Room r : rooms(userId)) if (!ordered.contains(r)) ordered.add(r);
        rooms(userId).clear();
        rooms(userId).addAll(ordered);
        return StandInServer.success("", new LinkedHashMap<>());
    }

    private Map<String, Object> setDevice(Map<String, Object> p) {
        if (!p.containsKey("scene_id") && !p.containsKey("device_name")) return null;
        if (!devices.containsKey(str(p, "device_id"))) return null;   // another area's device
        String userId = user(p);
        if (userId == null) return notLoggedIn();
        Device d = own(userId, str(p, "device_id"));
        if (d == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_DEVICE);
        if (p.containsKey("scene_id")) {
            String roomId = str(p, "scene_id");
            if (!roomId.equals("0") && room(userId, roomId) == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_ROOM);
            d.groupId = roomId;
        }
        if (p.containsKey("device_name")) {
            if (str(p, "device_name").trim().isEmpty()) return StandInServer.failure(StandInServer.FAIL, "名称不能为空");
            d.name = str(p, "device_name").trim();
        }
        return StandInServer.success("修改成功", deviceData(d));
    }

    /** Simple field reads and writes; other actions are left to other areas' routes. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> deviceCommand(Map<String, Object> p) {
        Object data = p.get("data");
        if (!(data instanceof Map) && !str(p, "data").trim().startsWith("{")) return null;
        Map<String, Object> command = (Map<String, Object>) (data instanceof Map ? data : StandInServer.Json.read(str(p, "data")));
        String action = String.valueOf(command.get("action"));
        if (!action.equals("GET_SIMPLE_FIELD") && !action.equals("SET_SIMPLE_FIELD")) return null;
        if (!devices.containsKey(str(p, "device_id"))) return null;   // another area's device
        String userId = user(p);
        if (userId == null) return notLoggedIn();
        Device d = own(userId, str(p, "device_id"));
        if (d == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_DEVICE);
        if (!"1".equals(d.online)) return StandInServer.failure(StandInServer.FAIL, "设备离线");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (action.equals("GET_SIMPLE_FIELD")) {
            for (Object field : list(command.get("field"))) {
                Object value = d.fields.get(String.valueOf(field));
                answer.put(String.valueOf(field), value == null ? "" : value);
            }
        } else {
            for (Map.Entry<String, Object> e : command.entrySet()) {
                if (e.getKey().equals("action")) continue;
                d.fields.put(e.getKey(), e.getValue());
                answer.put(e.getKey(), e.getValue());
            }
        }
        return StandInServer.success("", answer);
    }

    // ---- helpers ----

    private Map<String, Object> deviceData(Device d) {
        Room r = room(d.userId, d.groupId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("device_id", d.id);
        m.put("device_name", d.name);
        m.put("device_type", d.type);
        m.put("online", d.online);
        m.put("share", "0");
        m.put("group_id", d.groupId);
        m.put("group_name", r == null ? "" : r.name);
        m.put("scene_id", d.groupId);
        m.put("scene_name", r == null ? "" : r.name);
        m.put("icon", "");
        if (d.fields.containsKey("url")) m.put("url", d.fields.get("url"));   // an IPC camera's stream
        return m;
    }

    private String user(Map<String, Object> p) {
        return server.userIdOf(str(p, "token"));
    }

    private List<Room> rooms(String userId) {
        return rooms.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    private Room room(String userId, String id) {
        for (Room r : rooms(userId)) if (r.id.equals(id)) return r;
        return null;
    }

    private Room roomNamed(String userId, String name) {
        for (Room r : rooms(userId)) if (r.name.equals(name)) return r;
        return null;
    }

    private Device own(String userId, String deviceId) {
        Device d = devices.get(deviceId);
        return d != null && d.userId.equals(userId) ? d : null;
    }

    /** A list parameter: a JSON array in a POST body, JSON text in a query, or one plain value. */
    private static Collection<?> list(Object v) {
        if (v == null) return new ArrayList<>();
        if (v instanceof List) return (List<?>) v;
        String s = String.valueOf(v).trim();
        if (s.startsWith("[")) return (List<?>) StandInServer.Json.read(s);
        List<Object> one = new ArrayList<>();
        if (!s.isEmpty()) for (String part : s.split(",")) one.add(part.trim());
        return one;
    }
}
