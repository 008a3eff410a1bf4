package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

import static stubs.server.StandInServer.str;

/**
 * Stands in for the cloud server's camera settings routes: a camera's detail for the
 * settings page (service states, room, time zone city, read from what the camera and the other
 * routes keep in HomeRoutes) and unbinding a camera. Simple field reads and writes of the settings
 * pages are HomeRoutes' GET_SIMPLE_FIELD / SET_SIMPLE_FIELD, so what one page saves another shows.
 * The older device screens' camera commands are here too: the clock set from the phone
 * (SET_SYNC_TIME), a TF card file played as a stream (SET_TF_PLAYBACK, SET_TF_PLAYBACK_STOP) and what
 * the camera tells of itself (GET_DEVICE_INFO).
 */
public class SettingsRoutes implements StandInServer.Routes {

    /** How long a TF-card format takes on the stand-in camera. */
    public static final long FORMAT_MILLIS = 1500;

    /** The firmware a stand-in camera comes with, after its type tag (e.g. "Q2P_1.0.0"). */
    public static final String FACTORY_FIRMWARE = "1.0.0";

    /** How long a firmware upgrade takes on the stand-in camera. */
    public static final long UPGRADE_MILLIS = 1500;

    private final StandInServer server;
    /** Timed messages per device, in the order they were added. */
    private final Map<String, java.util.List<Map<String, Object>>> messages = new LinkedHashMap<>();
    private int nextMessageId = 1;
    /** Alarm plans per device: start_time/end_time in minutes of the day, weekdays as "0,2" (0 Sunday). */
    private final Map<String, java.util.List<Map<String, Object>>> plans = new LinkedHashMap<>();
    /** The time zones a camera can be set to: city and UTC offset. */
    private static final String[][] ZONES = {{"Beijing", "UTC+08:00"}, {"Tokyo", "UTC+09:00"}, {"London", "UTC+00:00"},
            {"New York", "UTC-05:00"}, {"Sydney", "UTC+10:00"}};
    /** Size of the file the network speed test downloads (StandInServer serves it under /apk/). */
    public static final int TEST_FILE_BYTES = 256 * 1024;
    /** Speed-test uploads received and test files served. */
    private int uploads, downloads;
    /** Firmware the server offers per device: version and description. */
    private final Map<String, String[]> offers = new LinkedHashMap<>();

    public SettingsRoutes(StandInServer server) {
        this.server = server;
    }

    /** Offers firmware version (e.g. "Q2P_1.0.3") with its description to a device. */
    public void offerFirmware(String deviceId, String version, String description) {
        synchronized (server) {
            offers.put(deviceId, new String[]{version, description});
        }
    }

    /** Adds an alarm plan to a device, as the camera's plan settings keep it. */
    public void addAlarmPlan(String deviceId, int startMinute, int endMinute, String weekdays) {
        synchronized (server) {
            Map<String, Object> plan = new LinkedHashMap<>();
            plan.put("id", String.valueOf(nextMessageId++));
            plan.put("start_time", String.valueOf(startMinute));
            plan.put("end_time", String.valueOf(endMinute));
            plan.put("weekdays", weekdays);
            plans.computeIfAbsent(deviceId, k -> new java.util.ArrayList<>()).add(plan);
        }
    }

    @Override
    public Map<String, Object> answer(String name, Map<String, Object> p) {
        switch (name) {
            case "device_detail":   // GET device_id: the settings page's head
                return server.home.ownerOf(str(p, "device_id")) == null ? null : detail(p);
            case "update_device":   // POST device_id, key: value (push switches and other properties)
            case "set_device":      // POST device_id, key: value (leave_push, alarm_auto, alarm_url); moves and renames are HomeRoutes'
                return server.home.ownerOf(str(p, "device_id")) == null ? null : update(p);
            case "device_get_status": // GET/POST device_id, data {"action":"GET_FORMAT_TF" | "SET_FORMAT_TF"}
            case "device_set_status":
                return server.home.ownerOf(str(p, "device_id")) == null ? null : command(p);
            case "firmware_check":   // GET device_id: current and offered firmware, update_status
                return server.home.ownerOf(str(p, "device_id")) == null ? null : firmware(p);
            case "firmware_update":  // POST device_id: the camera starts loading the offered firmware
                return server.home.ownerOf(str(p, "device_id")) == null ? null : startUpgrade(p);
            case "firmware_process": // GET device_id: update_status 1 loading, 3 done
                return server.home.ownerOf(str(p, "device_id")) == null ? null : upgradeProgress(p);
            case "timer_voice_base": // POST device_id, title, content?, trigger_time, cycle, play_url, type, msg_type
                return server.home.ownerOf(str(p, "device_id")) == null ? null : addMessage(p);
            case "voice_list":       // GET device_id, type, page: the camera's timed messages of that list type
                return server.home.ownerOf(str(p, "device_id")) == null ? null : messages(p);
            case "update_timer_voice": // POST id, device_id, switch, msg_type, title?, content?, trigger_time?, cycle?: a timed message (else a feeding plan: PetShareRoutes)
                return server.home.ownerOf(str(p, "device_id")) == null ? null : updateMessage(p);
            case "delete_timer_voice": // POST id, device_id: a timed message (else a feeding plan: PetShareRoutes)
                return server.home.ownerOf(str(p, "device_id")) == null ? null : deleteMessage(p);
            case "alarm_plan_list":  // GET mac_id: the camera's alarm plans
                return server.home.ownerOf(str(p, "mac_id")) == null ? null : alarmPlans(p);
            case "delete_alarm_plan": // POST mac_id, id: one of the camera's alarm plans
                return server.home.ownerOf(str(p, "mac_id")) == null ? null : deleteAlarmPlan(p);
            case "device_timezone":  // GET device_id: the zones, selected 1 on the camera's city; POST device_id, city: set it
                return server.home.ownerOf(str(p, "device_id")) == null ? null : timeZone(p);
            case "receive_file_test": // POST (any body): the speed test's upload
                synchronized (server) {
                    uploads++;
                }
                return StandInServer.success("", new LinkedHashMap<>());
            case "delete_device_share": // POST device_id: the user it is shared with removes it from their devices
                if (server.userIdOf(str(p, "token")) == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
                return server.pets.endShare(str(p, "device_id"), server.userIdOf(str(p, "token")))
                        ? StandInServer.success("删除成功", new LinkedHashMap<>()) : StandInServer.failure(StandInServer.FAIL, HomeRoutes.MSG_NO_DEVICE);
            case "unbind_device":   // POST device_id, clear (1: drop its cloud records too)
                return server.home.ownerOf(str(p, "device_id")) == null ? null : unbind(p);
            default:
                return null;
        }
    }

    private Map<String, Object> detail(Map<String, Object> p) {
        String id = str(p, "device_id");
        String refused = refusal(p, id);
        if (refused != null) return StandInServer.failure(StandInServer.FAIL, refused);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("device_id", id);
        data.put("device_name", server.home.nameOf(id));
        String room = server.home.roomOf(id);
        data.put("scene_name", room == null ? "" : room);
        data.put("online", server.home.onlineOf(id));   // the Wi-Fi re-configure check reads it
        for (Map.Entry<String, Object> e : server.home.fieldsOf(id).entrySet()) {
            if (e.getValue() != null) data.put(e.getKey(), String.valueOf(e.getValue()));
        }
        // Service states: numbers (the record and alarm pages cast them to int), 1 bought/running, otherwise 0;
        // nothing is bought unless paid for.
        for (String key : new String[]{"tried", "buy", "video", "alarm"}) {
            Object v = server.home.fieldOf(id, key);
            data.put(key, "1".equals(String.valueOf(v)) ? 1 : 0);
        }
        for (String key : new String[]{"alarm_expire", "video_expire", "city", "play_id", "cry_play_name", "voice_cnt", "share_cnt"}) {
            Object v = server.home.fieldOf(id, key);
            data.put(key, v == null ? "" : String.valueOf(v));
        }
        return StandInServer.success("", data);
    }

    private Map<String, Object> update(Map<String, Object> p) {
        String id = str(p, "device_id");
        String refused = refusal(p, id);
        if (refused != null) return StandInServer.failure(StandInServer.FAIL, refused);
        Map<String, Object> data = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : p.entrySet()) {
            if (e.getKey().equals("device_id") || e.getKey().equals("token")) continue;
            server.home.setField(id, e.getKey(), String.valueOf(e.getValue()));
            data.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return StandInServer.success("修改成功", data);
    }

    /** TF-card format: started by SET_FORMAT_TF, it runs FORMAT_MILLIS, then reads as done. */
    private Map<String, Object> command(Map<String, Object> p) {
        Object data = p.get("data");   // a JSON object in a POST body, JSON text in a query
        if (!(data instanceof Map) && !str(p, "data").trim().startsWith("{")) return null;
        Object action = ((Map<?, ?>) (data instanceof Map ? data : StandInServer.Json.read(str(p, "data")))).get("action");
        String id = str(p, "device_id");
        if ("SET_FORMAT_TF".equals(action)) {
            String refused = refusal(p, id);
            if (refused != null) return StandInServer.failure(StandInServer.FAIL, refused);
            server.home.setField(id, "format_started", String.valueOf(System.currentTimeMillis()));
            return StandInServer.success("", new LinkedHashMap<>());
        } else if ("SET_XW_QQ_LOGIN".equals(action)) {   // the camera's assistant takes the user's QQ login
            String refused = refusal(p, id);
            if (refused != null) return StandInServer.failure(StandInServer.FAIL, refused);
            Map<?, ?> login = (Map<?, ?>) (data instanceof Map ? data : StandInServer.Json.read(str(p, "data")));
            if (login.get("openid") == null || String.valueOf(login.get("openid")).isEmpty()) return StandInServer.failure(StandInServer.FAIL, "openid");
            server.home.setField(id, "qq_openid", String.valueOf(login.get("openid")));
            server.home.setField(id, "login_status", "1");
            return StandInServer.success("", new LinkedHashMap<>());
        } else if ("SET_SYNC_TIME".equals(action)) {   // the older device settings: the camera takes the phone's clock
            String refused = refusal(p, id);
            if (refused != null) return StandInServer.failure(StandInServer.FAIL, refused);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("info", "Time synchronised");
            return StandInServer.success("", info);
        } else if ("SET_TF_PLAYBACK".equals(action) || "SET_TF_PLAYBACK_STOP".equals(action)) {   // a TF card file as a stream
            String refused = refusal(p, id);
            if (refused != null) return StandInServer.failure(StandInServer.FAIL, refused);
            Object file = ((Map<?, ?>) (data instanceof Map ? data : StandInServer.Json.read(str(p, "data")))).get("file");
            Map<String, Object> stream = new LinkedHashMap<>();
            if (file != null) stream.put("fileurl", "rtmp://127.0.0.1/tf/" + id + "/" + file);
            return StandInServer.success("", stream);
        } else if ("GET_DEVICE_INFO".equals(action)) {   // the older device information page: what the camera knows of itself
            String refused = refusal(p, id);
            if (refused != null) return StandInServer.failure(StandInServer.FAIL, refused);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("DevType", server.home.typeOf(id));
            info.put("DeviceNum", id);
            if (!currentVersion(id).isEmpty()) info.put("SystemVersion", currentVersion(id));
            String[][] reported = {{"WifiName", "wifi_name"}, {"IpAddr", "ip_address"}, {"MacAddr", "mac_address"}};
            for (String[] r : reported) if (server.home.fieldOf(id, r[1]) != null) info.put(r[0], String.valueOf(server.home.fieldOf(id, r[1])));
            return StandInServer.success("", info);
        } else if ("GET_FORMAT_TF".equals(action)) {
            String refused = refusal(p, id);
            if (refused != null) return StandInServer.failure(StandInServer.FAIL, refused);
            Object started = server.home.fieldOf(id, "format_started");
            Map<String, Object> status = new LinkedHashMap<>();
            // 0 not started, 1 formatting, 2 done
            status.put("format_status", started == null ? "0"
                    : System.currentTimeMillis() - Long.parseLong(String.valueOf(started)) < FORMAT_MILLIS ? "1" : "2");
            return StandInServer.success("", status);
        }
        return null;
    }

    private Map<String, Object> firmware(Map<String, Object> p) {
        String id = str(p, "device_id");
        String refused = refusal(p, id);
        if (refused != null) return StandInServer.failure(StandInServer.FAIL, refused);
        finishUpgrade(id);
        String current = currentVersion(id);
        String[] offer = offers.get(id);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("current_version", current);
        data.put("latest_version", offer == null ? current : offer[0]);
        data.put("update_description", offer == null ? "" : offer[1]);
        // 1: a newer version is offered, 2: the camera runs the latest
        data.put("update_status", offer == null || offer[0].equals(current) ? "2" : "1");
        return StandInServer.success("", data);
    }

    private Map<String, Object> startUpgrade(Map<String, Object> p) {
        String id = str(p, "device_id");
        String refused = refusal(p, id);
        if (refused != null) return StandInServer.failure(StandInServer.FAIL, refused);
        if (offers.get(id) == null || offers.get(id)[0].equals(currentVersion(id))) {
            return StandInServer.failure(StandInServer.FAIL, "已是最新版本");
        }
        server.home.setField(id, "upgrade_started", String.valueOf(System.currentTimeMillis()));
        return StandInServer.success("", new LinkedHashMap<>());
    }

    private Map<String, Object> upgradeProgress(Map<String, Object> p) {
        String id = str(p, "device_id");
        String refused = refusal(p, id);
        if (refused != null) return StandInServer.failure(StandInServer.FAIL, refused);
        boolean loading = server.home.fieldOf(id, "upgrade_started") != null;
        finishUpgrade(id);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("update_status", server.home.fieldOf(id, "upgrade_started") != null ? "1" : loading ? "3" : "0");
        return StandInServer.success("", data);
    }

    /** An upgrade that has run UPGRADE_MILLIS is installed: the camera then runs the offered version. */
    private void finishUpgrade(String id) {
        Object started = server.home.fieldOf(id, "upgrade_started");
        if (started == null || System.currentTimeMillis() - Long.parseLong(String.valueOf(started)) < UPGRADE_MILLIS) return;
        server.home.setField(id, "current_version", offers.get(id)[0]);
        server.home.setField(id, "upgrade_started", null);
    }

    /** The firmware the camera runs: the one it was last upgraded to, else the one it came with. */
    private String currentVersion(String id) {
        Object v = server.home.fieldOf(id, "current_version");
        return v == null ? server.home.typeOf(id) + "_" + FACTORY_FIRMWARE : String.valueOf(v);
    }

    private Map<String, Object> addMessage(Map<String, Object> p) {
        String id = str(p, "device_id");
        String refused = refusal(p, id);
        if (refused != null) return StandInServer.failure(StandInServer.FAIL, refused);
        if (str(p, "title").trim().isEmpty()) return StandInServer.failure(StandInServer.FAIL, "标题不能为空");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(nextMessageId++));
        m.put("title", str(p, "title"));
        m.put("content", str(p, "content"));
        m.put("trigger_time", str(p, "trigger_time"));
        m.put("cycle", days(p));
        m.put("play_url", str(p, "play_url"));
        m.put("type", str(p, "type"));
        m.put("msg_type", str(p, "msg_type"));
        m.put("switch", "1");
        messages.computeIfAbsent(id, k -> new java.util.ArrayList<>()).add(m);
        server.home.setField(id, "voice_cnt", String.valueOf(messages.get(id).size()));
        return StandInServer.success("添加成功", new LinkedHashMap<>(m));
    }

    /** The days as the message list reads them back: "[1,2,3]". */
    private static String days(Map<String, Object> p) {
        Object cycle = p.get("cycle");
        return cycle instanceof java.util.List ? "[" + String.join(",", ((java.util.List<?>) cycle).stream().map(String::valueOf).toArray(String[]::new)) + "]" : str(p, "cycle");
    }

    /** Changes the timed message id of the device (its switch, and each field sent); null (not this area's) when it has none of that id. */
    private Map<String, Object> updateMessage(Map<String, Object> p) {
        String id = str(p, "device_id");
        for (Map<String, Object> m : messages.getOrDefault(id, new java.util.ArrayList<>())) {
            if (!m.get("id").equals(str(p, "id"))) continue;
            String refused = refusal(p, id);
            if (refused != null) return StandInServer.failure(StandInServer.FAIL, refused);
            for (String key : new String[]{"title", "content", "trigger_time", "play_url", "switch"}) {
                if (p.containsKey(key)) m.put(key, str(p, key));
            }
            if (p.containsKey("cycle")) m.put("cycle", days(p));
            return StandInServer.success("保存成功", new LinkedHashMap<>(m));
        }
        return null;
    }

    private Map<String, Object> messages(Map<String, Object> p) {
        String id = str(p, "device_id");
        String refused = refusal(p, id);
        if (refused != null) return StandInServer.failure(StandInServer.FAIL, refused);
        java.util.List<Object> list = new java.util.ArrayList<>();
        int page = str(p, "page").isEmpty() ? 1 : Integer.parseInt(str(p, "page"));
        if (page == 1) {
            for (Map<String, Object> m : messages.getOrDefault(id, new java.util.ArrayList<>())) {
                if (m.get("type").equals(str(p, "type"))) list.add(new LinkedHashMap<>(m));
            }
        }
        return StandInServer.success("", list);
    }

    /** Removes the timed message id of the device; null (not this area's) when it has none of that id. */
    private Map<String, Object> deleteMessage(Map<String, Object> p) {
        String id = str(p, "device_id");
        String refused = refusal(p, id);
        if (refused != null) return StandInServer.failure(StandInServer.FAIL, refused);
        java.util.List<Map<String, Object>> list = messages.getOrDefault(id, new java.util.ArrayList<>());
        if (!list.removeIf(m -> m.get("id").equals(str(p, "id")))) return null;
        server.home.setField(id, "voice_cnt", String.valueOf(list.size()));
        return StandInServer.success("删除成功", new LinkedHashMap<>());
    }

    /** The titles of a device's timed messages, in order. */
    public java.util.List<String> messageTitles(String deviceId) {
        synchronized (server) {
            java.util.List<String> titles = new java.util.ArrayList<>();
            for (Map<String, Object> m : messages.getOrDefault(deviceId, new java.util.ArrayList<>())) titles.add(String.valueOf(m.get("title")));
            return titles;
        }
    }

    private Map<String, Object> alarmPlans(Map<String, Object> p) {
        String id = str(p, "mac_id");
        String refused = refusal(p, id);
        if (refused != null) return StandInServer.failure(StandInServer.FAIL, refused);
        java.util.List<Object> list = new java.util.ArrayList<>();
        for (Map<String, Object> plan : plans.getOrDefault(id, new java.util.ArrayList<>())) list.add(new LinkedHashMap<>(plan));
        return StandInServer.success("", list);
    }

    private Map<String, Object> deleteAlarmPlan(Map<String, Object> p) {
        String id = str(p, "mac_id");
        String refused = refusal(p, id);
        if (refused != null) return StandInServer.failure(StandInServer.FAIL, refused);
        boolean removed = plans.getOrDefault(id, new java.util.ArrayList<>()).removeIf(plan -> str(plan, "id").equals(str(p, "id")));
        return removed ? StandInServer.success("删除成功", new LinkedHashMap<>()) : StandInServer.failure(StandInServer.FAIL, "计划不存在");
    }

    /** The ids of a device's alarm plans, in order. */
    public java.util.List<String> alarmPlanIds(String deviceId) {
        synchronized (server) {
            java.util.List<String> ids = new java.util.ArrayList<>();
            for (Map<String, Object> plan : plans.getOrDefault(deviceId, new java.util.ArrayList<>())) ids.add(str(plan, "id"));
            return ids;
        }
    }

    private Map<String, Object> timeZone(Map<String, Object> p) {
        String id = str(p, "device_id");
        String refused = refusal(p, id);
        if (refused != null) return StandInServer.failure(StandInServer.FAIL, refused);
        if (p.containsKey("city")) {
            for (String[] zone : ZONES) {
                if (zone[0].equals(str(p, "city"))) {
                    server.home.setField(id, "city", zone[0]);
                    server.home.setField(id, "time_zone", zone[1]);
                    return StandInServer.success("设置成功", new LinkedHashMap<>());
                }
            }
            return StandInServer.failure(StandInServer.FAIL, "时区不存在");
        }
        java.util.List<Object> list = new java.util.ArrayList<>();
        for (String[] zone : ZONES) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("city", zone[0]);
            m.put("time_zone", zone[1]);
            m.put("selected", zone[0].equals(server.home.fieldOf(id, "city")) ? "1" : "0");
            list.add(m);
        }
        return StandInServer.success("", list);
    }

    /** Counts a served speed-test file (StandInServer's /apk/ path). */
    void testFileServed() {
        synchronized (server) {
            downloads++;
        }
    }

    /** Speed-test uploads received and files served so far: {uploads, downloads}. */
    public int[] speedTestTransfers() {
        synchronized (server) {
            return new int[]{uploads, downloads};
        }
    }

    private Map<String, Object> unbind(Map<String, Object> p) {
        String id = str(p, "device_id");
        String refused = refusal(p, id);
        if (refused != null) return StandInServer.failure(StandInServer.FAIL, refused);
        server.home.removeDevice(id);
        return StandInServer.success("解绑成功", new LinkedHashMap<>());
    }

    /** Why the caller may not touch the device, or null. */
    private String refusal(Map<String, Object> p, String id) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return StandInServer.MSG_NOT_LOGGED_IN;
        return userId.equals(server.home.ownerOf(id)) ? null : HomeRoutes.MSG_NO_DEVICE;
    }
}
