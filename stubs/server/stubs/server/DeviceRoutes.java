package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the cloud server's camera routes (issue 5): the device commands a live page sends
 * that are not simple fields (pan/tilt SET_PDZ_START / SET_PDZ_STOP, music SET_VOICE_PLAY /
 * SET_VOICE_CTRL / GET_VOICE_STATUS, in the "data" parameter of device_set_status and
 * device_get_status) and the lullaby catalogue (/api/music, /api/music_list).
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
    }

    private final StandInServer server;
    private final Map<String, Camera> cameras = new LinkedHashMap<>();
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

    // ---- HTTP ----

    @Override
    public Map<String, Object> answer(String name, Map<String, Object> p) {
        switch (name) {
            case "music":              // GET: the catalogue
            case "music_list":         // GET device_id, page: the catalogue offered for a device
                if (server.userIdOf(str(p, "token")) == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
                return StandInServer.success("", catalogue(str(p, "page")));
            case "device_get_status":
            case "device_set_status":
                return command(p);
            default:
                return null;
        }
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

    private Camera camera(String deviceId) {
        return cameras.computeIfAbsent(deviceId, k -> new Camera());
    }

    private static String str(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v == null ? "" : String.valueOf(v);
    }
}
