package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.StandInServer.str;

/**
 * Stands in for the cloud server's camera routes: the device commands a live page sends
 * that are not simple fields (pan/tilt SET_PDZ_START / SET_PDZ_STOP, music SET_VOICE_PLAY /
 * SET_VOICE_CTRL / GET_VOICE_STATUS, in the "data" parameter of device_set_status and
 * device_get_status) and the lullaby catalogue (/api/music, /api/music_list); a camera's preset
 * positions (preset_list, update_preset, delete_preset, run_preset) and cruise switch (cruise, read
 * back through device_detail as the field "cruise"); an S1 base station's cameras
 * (station_camera_list, api_station_camera_list for a shared station, unbind_station_camera); whether
 * a camera's live video is shared and how many watch it (live_share, the older settings page).
 * <p>
 * Each camera's state is kept in memory by device id, so what one request sets the next one reads.
 * Other paths and actions answer null, for other areas' routes.
 */
public class DeviceRoutes implements StandInServer.Routes {

    /** One camera's state as the cloud relays it. */
    private static final class Camera {
        /** Pan/tilt commands in order: "value/power" for a step or start, "stop" for a stop. */
        final List<String> moves = new ArrayList<>();
        String musicStatus = "0";
        String playId = "";
        String playUrl = "";
        /** Saved preset positions by slot (0..5): name, cover picture, time saved. */
        final Map<Integer, Map<String, Object>> presets = new java.util.TreeMap<>();
        /** The slot of the preset the camera last turned to, or -1. */
        int position = -1;
    }

    /** A camera paired to a base station (it reaches the cloud through the station). */
    private static final class StationCamera {
        final String id;
        final String type;
        final String name;
        String beat = "1";          // 1 online, 3 asleep, 0 offline
        final String battery;

        StationCamera(String id, String type, String name, String battery) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.battery = battery;
        }
    }

    private final StandInServer server;
    private final Map<String, Camera> cameras = new LinkedHashMap<>();
    /** Station id -> its cameras, in the order they were paired. */
    private final Map<String, Map<String, StationCamera>> stations = new LinkedHashMap<>();
    /** NVR id -> its channels in order, each "1" when the channel is set to play, else "0". */
    private final Map<String, StringBuilder> nvrChannels = new LinkedHashMap<>();
    /** The lullaby catalogue: id -> name. */
    private final Map<String, String> songs = new LinkedHashMap<>();

    public DeviceRoutes(StandInServer server) {
        this.server = server;
        songs.put("1", "Brahms Lullaby");
        songs.put("2", "Twinkle Twinkle Little Star");
        songs.put("3", "Rock-a-bye Baby");
    }

    // ---- for tests: what the camera was told ----

    /** The pan/tilt commands camera deviceId received, in order ("3/0" = left one step, "stop"). */
    public List<String> movesOf(String deviceId) {
        synchronized (server) {
            return new ArrayList<>(camera(deviceId).moves);
        }
    }

    /** The id of the track the camera plays, or "" when it plays none. */
    public String playingOf(String deviceId) {
        synchronized (server) {
            Camera c = camera(deviceId);
            return "2".equals(c.musicStatus) ? c.playId : "";
        }
    }

    /** Pairs a camera to the base station stationId, as pairing on the station would; battery in %. */
    public void addStationCamera(String stationId, String cameraId, String typeTag, String name, String battery) {
        synchronized (server) {
            stations.computeIfAbsent(stationId, k -> new LinkedHashMap<>())
                    .put(cameraId, new StationCamera(cameraId, typeTag, name, battery));
        }
    }

    /** Adds a channel to the NVR nvrId, as wiring a camera to it would; playing: the channel plays when opened. */
    public void addNvrChannel(String nvrId, boolean playing) {
        synchronized (server) {
            nvrChannels.computeIfAbsent(nvrId, k -> new StringBuilder()).append(playing ? '1' : '0');
        }
    }

    /** The ids of the cameras paired to a station, in order. */
    public List<String> stationCamerasOf(String stationId) {
        synchronized (server) {
            return new ArrayList<>(stations.getOrDefault(stationId, new LinkedHashMap<>()).keySet());
        }
    }

    /** The names of a camera's saved presets, by slot order. */
    public List<String> presetsOf(String deviceId) {
        synchronized (server) {
            List<String> names = new ArrayList<>();
            for (Map<String, Object> p : camera(deviceId).presets.values()) names.add(String.valueOf(p.get("name")));
            return names;
        }
    }

    /** The slot of the preset the camera last turned to, or -1 when it turned to none. */
    public int positionOf(String deviceId) {
        synchronized (server) {
            return camera(deviceId).position;
        }
    }

    // ---- HTTP ----

    @Override
    public Map<String, Object> answer(String name, Map<String, Object> p) {
        switch (name) {
            case "music":              // GET: the catalogue
            case "music_list":         // GET device_id, page: the catalogue offered for a device
                if (server.userIdOf(str(p, "token")) == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
                List<Object> tracks = catalogue(str(p, "page"));
                // The camera's music page (device_id given): play 1 on the track it plays on crying (cry_play_id).
                if (name.equals("music") && server.home.ownerOf(str(p, "device_id")) != null) for (Object t : tracks) {
                    ((Map<String, Object>) t).put("play", String.valueOf(((Map<?, ?>) t).get("id")).equals(String.valueOf(server.home.fieldOf(str(p, "device_id"), "cry_play_id"))) ? 1 : 0);
                }
                return StandInServer.success("", tracks);
            case "device_get_status":
            case "device_set_status":
                return command(p);
            case "preset_list":        // GET device_id: the presets; POST device_id, preset_id, name, pic: save one
            case "update_preset":      // POST device_id, preset_id, name: rename
            case "delete_preset":      // POST device_id, preset_id
            case "run_preset":         // POST device_id, preset_id: the camera turns to it
                return preset(name, p);
            case "cruise":             // POST device_id, cruise 1/0
                return cruise(p);
            case "station_camera_list":      // GET station_id, page
            case "api_station_camera_list":  // GET user_id, mac_id (the station), page: a shared station
                return stationCameras(p);
            case "unbind_station_camera":    // POST station_id, mac_id (the camera), clear 1/0
                return unbindStationCamera(p);
            case "nvr_info":           // GET device_id: an NVR's channel count and play states (one character a channel)
                return nvrChannels.containsKey(str(p, "device_id")) ? nvrInfo(p) : null;
            case "live_share":         // GET device_id: share_status, room_num; POST device_id, share_status: the older settings page
                return liveShare(p);
            default:
                return null;
        }
    }

    private Map<String, Object> nvrInfo(Map<String, Object> p) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        String deviceId = str(p, "device_id");
        if (!mayUse(deviceId, userId)) return StandInServer.failure(StandInServer.FAIL, HomeRoutes.MSG_NO_DEVICE);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("channel_num", String.valueOf(nvrChannels.get(deviceId).length()));
        data.put("play_status", nvrChannels.get(deviceId).toString());
        return StandInServer.success("", data);
    }

    /** Whether a camera's live video is shared ("1") and how many watch it; a POST changes the first. */
    private Map<String, Object> liveShare(Map<String, Object> p) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        String id = str(p, "device_id");
        if (!userId.equals(server.home.ownerOf(id))) return StandInServer.failure(StandInServer.FAIL, HomeRoutes.MSG_NO_DEVICE);
        if (p.containsKey("share_status")) server.home.setField(id, "live_share", str(p, "share_status"));
        Map<String, Object> data = new LinkedHashMap<>();
        String shared = String.valueOf(server.home.fieldOf(id, "live_share"));
        data.put("share_status", "1".equals(shared) ? "1" : "0");
        Map<String, Object> live = server.live.liveOf(id);
        data.put("room_num", "1".equals(shared) && live != null ? live.get("views") : "0");
        return StandInServer.success("", data);
    }

    private List<Object> catalogue(String page) {
        List<Object> list = new ArrayList<>();
        if (!page.isEmpty() && !"1".equals(page)) return list;   // one page holds the whole catalogue
        for (Map.Entry<String, String> e : songs.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", e.getKey());
            m.put("name", e.getValue());
            m.put("url", server.url() + "/media/lullaby_" + e.getKey() + ".mp3");
            list.add(m);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> command(Map<String, Object> p) {
        Object data = p.get("data");
        Map<String, Object> cmd = (Map<String, Object>) (data instanceof Map ? data : StandInServer.Json.read(str(p, "data")));
        String action = String.valueOf(cmd.get("action"));
        if (!action.startsWith("SET_PDZ_") && !action.endsWith("_VOICE_PLAY") && !action.equals("SET_VOICE_CTRL")
                && !action.equals("GET_VOICE_STATUS")) return null;
        if (server.userIdOf(str(p, "token")) == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        String deviceId = str(p, "device_id");
        if (deviceId.isEmpty()) return StandInServer.failure(StandInServer.FAIL, "device_id missing");
        Camera c = camera(deviceId);
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (action) {
            case "SET_PDZ_START": {
                String value = str(cmd, "value");
                if (!value.matches("[1-4]")) return StandInServer.failure(StandInServer.FAIL, "bad direction " + value);
                c.moves.add(value + "/" + str(cmd, "power"));
                break;
            }
            case "SET_PDZ_STOP":
                c.moves.add("stop");
                break;
            case "SET_VOICE_PLAY": {
                String id = str(cmd, "play_id");
                if (str(cmd, "url").isEmpty()) return StandInServer.failure(StandInServer.FAIL, "url missing");
                c.playId = id;
                c.playUrl = str(cmd, "url");
                c.musicStatus = "2";
                break;
            }
            case "SET_VOICE_CTRL":       // status "0" stops, "2" resumes the last track
                c.musicStatus = "2".equals(str(cmd, "status")) && !c.playUrl.isEmpty() ? "2" : "0";
                break;
            default:                     // GET_VOICE_STATUS
                break;
        }
        answer.put("status", c.musicStatus);
        answer.put("play_id", c.playId);
        answer.put("name", songs.getOrDefault(c.playId, ""));
        return StandInServer.success("", answer);
    }

    private Map<String, Object> preset(String name, Map<String, Object> p) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        String deviceId = str(p, "device_id");
        if (!mayUse(deviceId, userId)) return StandInServer.failure(StandInServer.FAIL, HomeRoutes.MSG_NO_DEVICE);
        Camera c = camera(deviceId);
        if (name.equals("preset_list") && !p.containsKey("name")) {
            List<Object> list = new ArrayList<>();
            if (!str(p, "page").isEmpty() && !"1".equals(str(p, "page"))) return StandInServer.success("", list);
            for (Map.Entry<Integer, Map<String, Object>> e : c.presets.entrySet()) {
                Map<String, Object> m = new LinkedHashMap<>(e.getValue());
                m.put("preset_id", e.getKey());
                list.add(m);
            }
            return StandInServer.success("", list);
        }
        int slot;
        try {
            slot = Integer.parseInt(str(p, "preset_id"));
        } catch (NumberFormatException e) {
            return StandInServer.failure(StandInServer.FAIL, "bad preset_id " + str(p, "preset_id"));
        }
        if (slot < 0 || slot > 5) return StandInServer.failure(StandInServer.FAIL, "bad preset_id " + slot);
        Map<String, Object> preset = c.presets.get(slot);
        switch (name) {
            case "preset_list": {       // save: the camera stores its current position in the slot
                if (str(p, "name").trim().isEmpty()) return StandInServer.failure(StandInServer.FAIL, "名称不能为空");
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("name", str(p, "name").trim());
                m.put("pic", "null".equals(str(p, "pic")) ? "" : str(p, "pic"));
                m.put("created_at", String.valueOf(System.currentTimeMillis() / 1000));
                c.presets.put(slot, m);
                return StandInServer.success("添加成功", new LinkedHashMap<>());
            }
            case "update_preset":
                if (preset == null) return StandInServer.failure(StandInServer.FAIL, "预设位不存在");
                if (str(p, "name").trim().isEmpty()) return StandInServer.failure(StandInServer.FAIL, "名称不能为空");
                preset.put("name", str(p, "name").trim());
                return StandInServer.success("修改成功", new LinkedHashMap<>());
            case "delete_preset":
                if (preset == null) return StandInServer.failure(StandInServer.FAIL, "预设位不存在");
                c.presets.remove(slot);
                if (c.position == slot) c.position = -1;
                return StandInServer.success("删除成功", new LinkedHashMap<>());
            default:                    // run_preset
                if (preset == null) return StandInServer.failure(StandInServer.FAIL, "预设位不存在");
                c.position = slot;
                return StandInServer.success("已转到 " + preset.get("name"), new LinkedHashMap<>());
        }
    }

    private Map<String, Object> cruise(Map<String, Object> p) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        String deviceId = str(p, "device_id");
        if (!mayUse(deviceId, userId)) return StandInServer.failure(StandInServer.FAIL, HomeRoutes.MSG_NO_DEVICE);
        String value = str(p, "cruise");
        if (!value.equals("0") && !value.equals("1")) return StandInServer.failure(StandInServer.FAIL, "bad cruise " + value);
        if (server.home.ownerOf(deviceId) == null) return StandInServer.failure(StandInServer.FAIL, HomeRoutes.MSG_NO_DEVICE);
        server.home.setField(deviceId, "cruise", value);   // the camera reports it in its detail
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cruise", value);
        return StandInServer.success("设置成功", data);
    }

    private Map<String, Object> stationCameras(Map<String, Object> p) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        boolean shared = p.containsKey("mac_id");
        String stationId = shared ? str(p, "mac_id") : str(p, "station_id");
        if (shared ? !server.pets.isSharedWith(stationId, userId) : !userId.equals(server.home.ownerOf(stationId))) {
            return StandInServer.failure(StandInServer.FAIL, HomeRoutes.MSG_NO_DEVICE);
        }
        List<Object> list = new ArrayList<>();
        if (!str(p, "page").isEmpty() && !"1".equals(str(p, "page"))) return StandInServer.success("", list);
        for (StationCamera sc : stations.getOrDefault(stationId, new LinkedHashMap<>()).values()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("device_id", sc.id);
            m.put("device_name", sc.name);
            m.put("name", sc.name);
            m.put("device_type", sc.type);
            m.put("station_id", stationId);
            m.put("online", "0".equals(sc.beat) ? "0" : "1");
            m.put("beat_status", sc.beat);
            m.put("electricity_value", sc.battery);
            m.put("share", shared ? "1" : "0");
            list.add(m);
        }
        return StandInServer.success("", list);
    }

    private Map<String, Object> unbindStationCamera(Map<String, Object> p) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        String stationId = str(p, "station_id");
        if (!userId.equals(server.home.ownerOf(stationId))) return StandInServer.failure(StandInServer.FAIL, HomeRoutes.MSG_NO_DEVICE);
        Map<String, StationCamera> paired = stations.getOrDefault(stationId, new LinkedHashMap<>());
        if (paired.remove(str(p, "mac_id")) == null) return StandInServer.failure(StandInServer.FAIL, HomeRoutes.MSG_NO_DEVICE);
        if ("1".equals(str(p, "clear"))) cameras.remove(str(p, "mac_id"));
        return StandInServer.success("删除成功", new LinkedHashMap<>());
    }

    /** Whether userId holds deviceId, has it shared, or holds the station it is paired to. */
    private boolean mayUse(String deviceId, String userId) {
        if (userId.equals(server.home.ownerOf(deviceId)) || server.pets.isSharedWith(deviceId, userId)) return true;
        for (Map.Entry<String, Map<String, StationCamera>> e : stations.entrySet()) {
            if (e.getValue().containsKey(deviceId) && userId.equals(server.home.ownerOf(e.getKey()))) return true;
        }
        return false;
    }

    private Camera camera(String deviceId) {
        return cameras.computeIfAbsent(deviceId, k -> new Camera());
    }
}
