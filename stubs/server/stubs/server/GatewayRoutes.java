package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.server.StandInServer.str;
import static stubs.server.StandInServer.list;

/**
 * Stands in for the cloud server's gateway routes: each gateway's child devices with
 * their states, the gateway commands (CommandBuilder's GET/SET_GATEWAY_* actions and countdown
 * tasks in the "data" parameter of device_get_status / device_set_status), timed tasks, key names,
 * sensor logs and scene-switch key programmes (missions). Countdowns of plain appliances (the
 * clothes hanger) are kept here too.
 * <p>
 * Everything is kept in memory and worked out from the request and that state. Paths, devices
 * or actions it does not know answer null, so another area's routes may answer them.
 */
public class GatewayRoutes implements StandInServer.Routes {

    public static final String MSG_NO_DEVICE = "设备不存在";
    public static final String MSG_BAD_TIME = "执行时间格式错误";
    public static final String MSG_BAD_DAY = "重复日期错误";
    public static final String MSG_NO_TASK = "任务不存在";
    public static final int PAGE_SIZE = 20;

    /** A gateway, or a plain appliance that only keeps countdowns (children stay empty). */
    private static final class Gateway {
        final String id;
        final String userId;
        final Map<String, Child> children = new LinkedHashMap<>();
        final List<Map<String, Object>> timers = new ArrayList<>();
        final List<Map<String, Object>> countdowns = new ArrayList<>();

        Gateway(String id, String userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    /** A device behind a gateway. */
    private static final class Child {
        final String id;
        final String type;
        final Gateway gateway;
        String name;
        String status = "1";
        int home = 1;
        final Map<String, Object> fields = new LinkedHashMap<>();
        final Map<String, String> props = new LinkedHashMap<>();   // state_push, reverse...
        final List<String> keyNames = new ArrayList<>();
        final List<Map<String, Object>> log = new ArrayList<>();   // newest first

        Child(String id, String type, String name, Gateway gateway) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.gateway = gateway;
        }
    }

    /** A scene-switch key programme: what one key runs. */
    private static final class Mission {
        final String id;
        final String switchId;
        final int key;
        List<Object> directions;
        List<Object> conditions;

        Mission(String id, String switchId, int key) {
            this.id = id;
            this.switchId = switchId;
            this.key = key;
        }
    }

    private final StandInServer server;
    private final Map<String, Gateway> gateways = new LinkedHashMap<>();
    private final Map<String, Child> children = new LinkedHashMap<>();
    private final Map<String, Mission> missions = new LinkedHashMap<>();
    private int nextId = 1;

    public GatewayRoutes(StandInServer server) {
        this.server = server;
    }

    // ---- for tests: the server side, without going through the app ----

    /** Binds a gateway (type GW) to the user, on Home too, as binding would. */
    public void addGateway(String userId, String gatewayId, String name) {
        synchronized (server) {
            server.home.addDevice(userId, gatewayId, "GW", name);
            gateways.put(gatewayId, new Gateway(gatewayId, userId));
        }
    }

    /** Pairs a child of type tag (e.g. "G-K3", "G-C1", "G-CM", "G-MC", "G-S-K4") with the gateway. */
    public void addChild(String gatewayId, String childId, String typeTag, String name) {
        synchronized (server) {
            Gateway g = gateways.get(gatewayId);
            Child c = new Child(childId, typeTag, name, g);
            for (int i = 0; i < keyCount(typeTag); i++) {
                c.keyNames.add("按键" + (i + 1));
                if (!typeTag.equals("G-S-K4")) c.fields.put("switch_" + (i + 1), "0");
            }
            if (typeTag.equals("G-C1")) c.fields.put("power_switch", "0");
            if (typeTag.equals("G-CM")) c.fields.put("open_pct", "0");
            if (typeTag.equals("G-CM")) c.props.put("reverse", "1");
            c.props.put("state_push", "1");
            g.children.put(childId, c);
            children.put(childId, c);
        }
    }

    /** Binds an appliance (e.g. a clothes hanger "CH2") to the user, on Home too; countdowns live here. */
    public void addAppliance(String userId, String deviceId, String typeTag, String name) {
        synchronized (server) {
            server.home.addDevice(userId, deviceId, typeTag, name);
            gateways.put(deviceId, new Gateway(deviceId, userId));
        }
    }

    /** The user's gateways' children shown on Home (home 1), as home cards: each names its gateway. */
    List<Map<String, Object>> homeCards(String userId) {
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Gateway g : gateways.values()) {
            if (!g.userId.equals(userId)) continue;
            for (Child c : g.children.values()) {
                if (c.home != 1) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("device_id", c.id);
                m.put("device_name", c.name);
                m.put("device_type", c.type);
                m.put("online", c.status);
                m.put("share", "0");
                m.put("gateway_id", g.id);
                m.put("group_id", "0");
                m.put("icon", "");
                cards.add(m);
            }
        }
        return cards;
    }

    /** What a child reports on its own (a sensor event, a reading): stored and logged. */
    public void report(String childId, String field, String value) {
        synchronized (server) {
            Child c = children.get(childId);
            c.fields.put(field, value);
            log(c, field + "=" + value);
        }
    }

    public Object fieldOf(String childId, String field) {
        synchronized (server) {
            return children.get(childId).fields.get(field);
        }
    }

    public String propOf(String childId, String prop) {
        synchronized (server) {
            return children.get(childId).props.get(prop);
        }
    }

    public int homeOf(String childId) {
        synchronized (server) {
            return children.get(childId).home;
        }
    }

    /** The gateway's (or appliance's) timed tasks / countdowns, as stored. */
    public List<Map<String, Object>> timersOf(String gatewayId) {
        synchronized (server) {
            return new ArrayList<>(gateways.get(gatewayId).timers);
        }
    }

    public List<Map<String, Object>> countdownsOf(String deviceId) {
        synchronized (server) {
            return new ArrayList<>(gateways.get(deviceId).countdowns);
        }
    }

    /** The stored directions (command JSON texts) of a scene switch's key, or null. */
    public List<Object> programmeOf(String switchId, int key) {
        synchronized (server) {
            Mission m = mission(switchId, key);
            return m == null ? null : m.directions;
        }
    }

    // ---- routes ----

    @Override
    public Map<String, Object> answer(String name, Map<String, Object> p) {
        switch (name) {
            case "device_list":         // GET gateway_id, page: the gateway's children
                return gateways.containsKey(str(p, "gateway_id")) ? childList(p, false) : null;
            case "get_sub_device_info": // GET gateway_id: children with their "home" flag
                return gateways.containsKey(str(p, "gateway_id")) ? childList(p, true) : null;
            case "set_device":          // POST device_id, home (show the child on Home)
                return children.containsKey(str(p, "device_id")) && p.containsKey("home") ? setHome(p) : null;
            case "device_detail":       // GET device_id
                return detail(p);
            case "update_device":       // POST device_id, key: value (state_push, reverse)
                return children.containsKey(str(p, "device_id")) ? updateProps(p) : null;
            case "device_sub_names":    // GET device_id: key names
            case "button_list":         // GET device_id: keys to pick for a timer
                return children.containsKey(str(p, "device_id")) ? keyNames(p) : null;
            case "device_sub_name":     // POST device_id, sub_id, sub_name
                return children.containsKey(str(p, "device_id")) ? renameKey(p) : null;
            case "gateway_log":         // GET device_id, start_time?, page
                return children.containsKey(str(p, "device_id")) ? log(p) : null;
            case "timing_list":         // GET device_id (gateway), data GET_GATEWAY_TIME_TASK_LIST
                return gateways.containsKey(str(p, "device_id")) ? command(p) : null;
            case "device_get_status":
            case "device_set_status":
                return gateways.containsKey(str(p, "device_id")) ? command(p) : null;
            case "mission_condition":   // GET device_id, device_type: a scene switch's keys
                return children.containsKey(str(p, "device_id")) ? switchKeys(p) : null;
            case "mission":             // GET device_id, value (key): the key's programme
                return children.containsKey(str(p, "device_id")) && p.containsKey("value") ? keyProgramme(p) : null;
            case "mission_base":        // POST id?, directions, conditions, device_id, gateway_id, value
                return children.containsKey(str(p, "device_id")) ? saveProgramme(p) : null;
            case "run_mission":         // GET id: runs a key programme
                return missions.containsKey(str(p, "id")) ? runProgramme(p) : null;
            case "task_list":           // GET type, device_id: devices a key may command
                return children.containsKey(str(p, "device_id")) ? targets(p) : null;
            case "subtask_list":        // GET device_type: the commands of that type
                return isChildType(str(p, "device_type")) ? commands(str(p, "device_type")) : null;
            default:
                return null;
        }
    }

    private Map<String, Object> childList(Map<String, Object> p, boolean admin) {
        Gateway g = gateways.get(str(p, "gateway_id"));
        if (!owns(p, g)) return notOwned();
        List<Object> list = new ArrayList<>();
        for (Child c : g.children.values()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("device_id", c.id);
            m.put("device_name", c.name);
            m.put("device_type", c.type);
            m.put("device_status", c.status);
            m.put("icon", "");
            if (admin) m.put("home", c.home);
            else m.putAll(c.fields);
            list.add(m);
        }
        return page(p, list);
    }

    private Map<String, Object> setHome(Map<String, Object> p) {
        Child c = children.get(str(p, "device_id"));
        if (!owns(p, c.gateway)) return notOwned();
        if (!str(p, "home").matches("[01]")) return StandInServer.failure(StandInServer.FAIL, "参数错误");
        c.home = Integer.parseInt(str(p, "home"));
        return StandInServer.success("修改成功", new LinkedHashMap<>());
    }

    private Map<String, Object> detail(Map<String, Object> p) {
        String id = str(p, "device_id");
        Map<String, Object> data = new LinkedHashMap<>();
        if (children.containsKey(id)) {
            Child c = children.get(id);
            if (!owns(p, c.gateway)) return notOwned();
            data.put("device_id", c.id);
            data.put("device_name", c.name);
            data.put("device_type", c.type);
            data.put("gateway_id", c.gateway.id);
            data.put("online", c.status);
            data.putAll(c.props);
        } else if (gateways.containsKey(id)) {
            if (!owns(p, gateways.get(id))) return notOwned();
            data.put("device_id", id);
            data.put("online", "1");
            data.put("state_push", "1");
        } else {
            return null;
        }
        return StandInServer.success("", data);
    }

    private Map<String, Object> updateProps(Map<String, Object> p) {
        Child c = children.get(str(p, "device_id"));
        if (!owns(p, c.gateway)) return notOwned();
        Map<String, Object> data = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : p.entrySet()) {
            if (e.getKey().equals("device_id") || e.getKey().equals("token")) continue;
            c.props.put(e.getKey(), String.valueOf(e.getValue()));
            data.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return StandInServer.success("修改成功", data);
    }

    private Map<String, Object> keyNames(Map<String, Object> p) {
        Child c = children.get(str(p, "device_id"));
        if (!owns(p, c.gateway)) return notOwned();
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < c.keyNames.size(); i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("sub_id", String.valueOf(i));
            m.put("sub_name", c.keyNames.get(i));
            list.add(m);
        }
        return listAnswer(list);
    }

    private Map<String, Object> renameKey(Map<String, Object> p) {
        Child c = children.get(str(p, "device_id"));
        if (!owns(p, c.gateway)) return notOwned();
        String subId = str(p, "sub_id");
        if (!subId.matches("\\d+") || Integer.parseInt(subId) >= c.keyNames.size()) {
            return StandInServer.failure(StandInServer.FAIL, "按键不存在");
        }
        if (str(p, "sub_name").trim().isEmpty()) return StandInServer.failure(StandInServer.FAIL, "名称不能为空");
        c.keyNames.set(Integer.parseInt(subId), str(p, "sub_name").trim());
        return StandInServer.success("修改成功", new LinkedHashMap<>());
    }

    /** The child's log, newest first; start_time (epoch seconds of a midnight) keeps that day only. */
    private Map<String, Object> log(Map<String, Object> p) {
        Child c = children.get(str(p, "device_id"));
        if (!owns(p, c.gateway)) return notOwned();
        List<Object> list = new ArrayList<>();
        String start = str(p, "start_time");
        for (Map<String, Object> entry : c.log) {
            long at = Long.parseLong((String) entry.get("create_time"));
            if (!start.isEmpty() && (at < Long.parseLong(start) || at >= Long.parseLong(start) + 86400)) continue;
            list.add(entry);
        }
        return page(p, list);
    }

    // ---- gateway commands in "data" ----

    @SuppressWarnings("unchecked")
    private Map<String, Object> command(Map<String, Object> p) {
        Object data = p.get("data");
        Map<String, Object> cmd = (Map<String, Object>) (data instanceof Map ? data : StandInServer.Json.read(str(p, "data")));
        String action = String.valueOf(cmd.get("action"));
        Gateway g = gateways.get(str(p, "device_id"));
        boolean appliance = g.children.isEmpty() && !action.contains("GATEWAY");
        if (action.equals("GET_SIMPLE_FIELD") || action.equals("SET_SIMPLE_FIELD")) return null;
        if (!owns(p, g)) return notOwned();
        switch (action) {
            case "GET_GATEWAY_DEVICE_LIST":
                p.put("gateway_id", g.id);
                return childList(p, false);
            case "GET_GATEWAY_DEVICE_STATUS":
            case "SET_GATEWAY_DEVICE_STATUS": {
                Child c = g.children.get(str(cmd, "device_id"));
                if (c == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_DEVICE);
                if (!"1".equals(c.status)) return StandInServer.failure(StandInServer.FAIL, "设备离线");
                Map<String, Object> answer = new LinkedHashMap<>();
                if (action.startsWith("GET")) {
                    for (Object f : list(cmd.get("field"))) {
                        Object v = c.fields.get(String.valueOf(f));
                        answer.put(String.valueOf(f), v == null ? "" : v);
                    }
                } else {
                    for (Map.Entry<String, Object> e : cmd.entrySet()) {
                        if (e.getKey().equals("action") || e.getKey().equals("device_id")) continue;
                        set(c, e.getKey(), String.valueOf(e.getValue()));
                        answer.put(e.getKey(), c.fields.get(e.getKey()));
                    }
                }
                return StandInServer.success("", answer);
            }
            case "GET_COUNTDOWN_TASK": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> task : new ArrayList<>(g.countdowns)) {
                    long left = Long.parseLong((String) task.get("t_time")) - (System.currentTimeMillis() - (Long) task.get("at")) / 1000;
                    if (left <= 0) {
                        finishCountdown(g, task);
                        continue;
                    }
                    Map<String, Object> m = new LinkedHashMap<>(task);
                    m.remove("at");
                    m.put("countdown", String.valueOf(left));
                    list.add(m);
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("countdown_list", list);
                return StandInServer.success("", answer);
            }
            case "SET_ADD_COUNTDOWN_TASK":
            case "SET_GATEWAY_ADD_COUNTDOWN_TASK": {
                String seconds = str(cmd, "countdown");
                if (!seconds.matches("[1-9]\\d*")) return StandInServer.failure(StandInServer.FAIL, "倒计时时间错误");
                Child c = null;
                if (action.contains("GATEWAY")) {
                    c = g.children.get(str(cmd, "device_id"));
                    if (c == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_DEVICE);
                } else if (!appliance) {
                    return null;
                }
                Map<String, Object> task = new LinkedHashMap<>();
                task.put("id", String.valueOf(nextId++));
                if (c != null) task.put("device_id", c.id);
                task.put("todo", cmd.get("todo"));
                task.put("t_time", seconds);
                task.put("countdown", seconds);
                task.put("at", System.currentTimeMillis());
                if (c != null && cmd.get("control") instanceof Map) {
                    for (Map.Entry<String, Object> e : ((Map<String, Object>) cmd.get("control")).entrySet()) {
                        set(c, e.getKey(), String.valueOf(e.getValue()));
                    }
                }
                g.countdowns.add(task);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("id", task.get("id"));
                return StandInServer.success("", answer);
            }
            case "SET_DEL_COUNTDOWN_TASK":
                return g.countdowns.removeIf(t -> t.get("id").equals(str(cmd, "id")))
                        ? StandInServer.success("", new LinkedHashMap<>()) : StandInServer.failure(StandInServer.FAIL, MSG_NO_TASK);
            case "GET_GATEWAY_TIME_TASK_LIST": {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("task_list", new ArrayList<Object>(g.timers));
                return StandInServer.success("", answer);
            }
            case "SET_GATEWAY_ADD_TIME_TASK": {
                Child c = g.children.get(str(cmd, "device_id"));
                if (c == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_DEVICE);
                String bad = checkTime(cmd);
                if (bad != null) return StandInServer.failure(StandInServer.FAIL, bad);
                Map<String, Object> task = new LinkedHashMap<>();
                task.put("id", String.valueOf(nextId++));
                task.put("device_id", c.id);
                task.put("switch", str(cmd, "switch").isEmpty() ? "1" : str(cmd, "switch"));
                task.put("repeat", repeat(cmd.get("repeat")));
                task.put("execute_time", str(cmd, "execute_time"));
                task.put("todo", cmd.get("todo"));
                g.timers.add(task);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("id", task.get("id"));
                return StandInServer.success("", answer);
            }
            case "SET_GATEWAY_CHANGE_TIME_TASK": {
                Map<String, Object> task = timer(g, str(cmd, "id"));
                if (task == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_TASK);
                String bad = checkTime(cmd);
                if (bad != null) return StandInServer.failure(StandInServer.FAIL, bad);
                for (Map.Entry<String, Object> e : cmd.entrySet()) {
                    if (e.getKey().equals("action") || e.getKey().equals("id")) continue;
                    if (e.getKey().equals("switch") && !String.valueOf(e.getValue()).matches("[01]")) {
                        return StandInServer.failure(StandInServer.FAIL, "参数错误");
                    }
                    task.put(e.getKey(), e.getKey().equals("repeat") ? repeat(e.getValue())
                            : e.getValue() instanceof Collection ? new ArrayList<Object>((Collection<?>) e.getValue()) : e.getValue());
                }
                return StandInServer.success("", new LinkedHashMap<>(task));
            }
            case "SET_GATEWAY_DEL_TIME_TASK":
                return g.timers.removeIf(t -> t.get("id").equals(str(cmd, "id")))
                        ? StandInServer.success("", new LinkedHashMap<>()) : StandInServer.failure(StandInServer.FAIL, MSG_NO_TASK);
            case "SET_GATEWAY_DEVICE_DEL": {
                Child c = g.children.remove(str(cmd, "device_id"));
                if (c == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_DEVICE);
                children.remove(c.id);
                return StandInServer.success("", new LinkedHashMap<>());
            }
            default:
                return null;
        }
    }

    /**
     * Sets a child's field as the device would; a curtain's motor moves its open_pct as the app draws it
     * (0 drawn aside, 100 across: "up" opens, "down" closes) and the curtain reports where it is.
     */
    private void set(Child c, String key, String value) {
        if (key.equals("motor_direction") && c.type.equals("G-CM")) {
            if (value.equals("up")) c.fields.put("open_pct", "0");
            if (value.equals("down")) c.fields.put("open_pct", "100");
        }
        if (key.equals("open_pct") && (!value.matches("\\d+") || Integer.parseInt(value) > 100)) return;
        c.fields.put(key, value);
        log(c, key + "=" + value);
        if (c.type.equals("G-CM")) server.notifyUser(c.gateway.userId, "{\"type\":\"G_DEVICECHANGE\",\"data\":{\"device_id\":\"" + c.id + "\",\"open_pct\":\"" + c.fields.get("open_pct") + "\"}}");
    }

    @SuppressWarnings("unchecked")
    private void finishCountdown(Gateway g, Map<String, Object> task) {
        g.countdowns.remove(task);
        Child c = g.children.get(String.valueOf(task.get("device_id")));
        if (c != null && task.get("todo") instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) task.get("todo")).entrySet()) {
                set(c, e.getKey(), String.valueOf(e.getValue()));
            }
        }
    }

    /** Timed tasks run at "HH:mm:ss" on repeat days 0 (Sunday) to 6 (Saturday). */
    private static String checkTime(Map<String, Object> cmd) {
        if (cmd.containsKey("execute_time") && !str(cmd, "execute_time").matches("([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d")) {
            return MSG_BAD_TIME;
        }
        if (cmd.containsKey("repeat")) {
            for (Object day : list(cmd.get("repeat"))) {
                if (!String.valueOf(day).matches("[0-6]")) return MSG_BAD_DAY;
            }
        }
        return null;
    }

    /** A task's days as the app reads them: the day list, or "" for a task that runs once. */
    private static Object repeat(Object days) {
        return list(days).isEmpty() ? "" : new ArrayList<Object>(list(days));
    }

    private static Map<String, Object> timer(Gateway g, String id) {
        for (Map<String, Object> t : g.timers) if (t.get("id").equals(id)) return t;
        return null;
    }

    // ---- scene-switch key programmes ----

    private Map<String, Object> switchKeys(Map<String, Object> p) {
        Child c = children.get(str(p, "device_id"));
        if (!owns(p, c.gateway)) return notOwned();
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < c.keyNames.size(); i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("sub_id", String.valueOf(i));
            m.put("brief", c.keyNames.get(i));
            m.put("condition", "key_" + i);
            list.add(m);
        }
        return listAnswer(list);
    }

    private Map<String, Object> keyProgramme(Map<String, Object> p) {
        Child c = children.get(str(p, "device_id"));
        if (!owns(p, c.gateway)) return notOwned();
        Mission m = mission(c.id, (int) Double.parseDouble(str(p, "value")));
        Map<String, Object> data = new LinkedHashMap<>();
        if (m != null) {
            List<Object> directions = new ArrayList<>();
            for (Object text : m.directions) directions.add(direction(text));
            Map<String, Object> link = new LinkedHashMap<>();
            link.put("id", m.id);
            link.put("directions", directions);
            List<Object> links = new ArrayList<>();
            links.add(link);
            data.put("link", links);
        }
        return StandInServer.success("", data);
    }

    /** A stored command text shown as a task row: device_id, sub_id (a number), command, brief, delay. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> direction(Object text) {
        Map<String, Object> d = (Map<String, Object>) (text instanceof Map ? text : StandInServer.Json.read(String.valueOf(text)));
        Map<String, Object> row = new LinkedHashMap<>();
        Child target = children.get(str(d, "device_id"));
        row.put("device_id", str(d, "device_id"));
        // The app reads sub_id as a number on every row; a command saved without one is key 0.
        row.put("sub_id", d.containsKey("sub_id") ? Integer.parseInt(str(d, "sub_id")) : 0);
        row.put("command", str(d, "command"));
        if (d.containsKey("delay")) row.put("delay", Integer.parseInt(str(d, "delay")));
        if (target != null) {
            row.put("device_name", target.name);
            row.put("device_type", target.type);
            row.put("brief", brief(target.type, str(d, "command")));
        }
        return row;
    }

    private Map<String, Object> saveProgramme(Map<String, Object> p) {
        Child c = children.get(str(p, "device_id"));
        if (!owns(p, c.gateway)) return notOwned();
        List<Object> directions = new ArrayList<>(list(p.get("directions")));
        if (directions.isEmpty()) return StandInServer.failure(StandInServer.FAIL, "请先添加智能任务！");
        for (Object text : directions) {
            Map<String, Object> row = direction(text);
            if (!row.get("device_id").toString().isEmpty() && !c.gateway.children.containsKey(str(row, "device_id"))) {
                return StandInServer.failure(StandInServer.FAIL, MSG_NO_DEVICE);
            }
        }
        int key = (int) Double.parseDouble(str(p, "value"));
        Mission m = missions.get(str(p, "id"));
        if (m == null) {
            m = mission(c.id, key);
            if (m == null) m = new Mission(String.valueOf(nextId++), c.id, key);
        }
        m.directions = directions;
        m.conditions = new ArrayList<>(list(p.get("conditions")));
        missions.put(m.id, m);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", m.id);
        return StandInServer.success("保存成功", data);
    }

    private Map<String, Object> runProgramme(Map<String, Object> p) {
        Mission m = missions.get(str(p, "id"));
        Child sw = children.get(m.switchId);
        if (!owns(p, sw.gateway)) return notOwned();
        for (Object text : m.directions) {
            Map<String, Object> row = direction(text);
            Child target = children.get(str(row, "device_id"));
            String command = str(row, "command");
            if (target == null || !command.contains("=")) continue;
            set(target, command.substring(0, command.indexOf('=')), command.substring(command.indexOf('=') + 1));
        }
        log(sw, "key_" + m.key);
        return StandInServer.success("执行成功", new LinkedHashMap<>());
    }

    /** The other children of the scene switch's gateway that take commands. */
    private Map<String, Object> targets(Map<String, Object> p) {
        Child sw = children.get(str(p, "device_id"));
        if (!owns(p, sw.gateway)) return notOwned();
        List<Object> list = new ArrayList<>();
        for (Child c : sw.gateway.children.values()) {
            if (c == sw || commandList(c.type).isEmpty()) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("device_id", c.id);
            m.put("device_name", c.name);
            m.put("device_type", c.type);
            m.put("icon", "");
            list.add(m);
        }
        return listAnswer(list);
    }

    private Map<String, Object> commands(String type) {
        return listAnswer(new ArrayList<Object>(commandList(type)));
    }

    /** A type's commands: "field=value" texts with their labels. */
    private static List<Map<String, Object>> commandList(String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 1; i <= (type.equals("G-S-K4") ? 0 : keyCount(type)); i++) {
            list.add(command(type, "switch_" + i + "=1", "按键" + i + "开"));
            list.add(command(type, "switch_" + i + "=0", "按键" + i + "关"));
        }
        if (type.equals("G-C1")) {
            list.add(command(type, "power_switch=1", "打开插座"));
            list.add(command(type, "power_switch=0", "关闭插座"));
        }
        if (type.equals("G-CM")) {
            list.add(command(type, "open_pct=0", "打开窗帘"));
            list.add(command(type, "open_pct=100", "关闭窗帘"));
        }
        return list;
    }

    private static Map<String, Object> command(String type, String command, String brief) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("direction_id", type + ":" + command);
        m.put("device_type", type);
        m.put("command", command);
        m.put("brief", brief);
        return m;
    }

    private static String brief(String type, String command) {
        for (Map<String, Object> m : commandList(type)) if (m.get("command").equals(command)) return (String) m.get("brief");
        return command;
    }

    // ---- helpers ----

    private static int keyCount(String type) {
        switch (type) {
            case "G-K1": return 1;
            case "G-K2": return 2;
            case "G-K3": return 3;
            case "G-S-K4": return 4;
            default: return 0;
        }
    }

    private static boolean isChildType(String type) {
        return type.startsWith("G-");
    }

    private Mission mission(String switchId, int key) {
        for (Mission m : missions.values()) if (m.switchId.equals(switchId) && m.key == key) return m;
        return null;
    }

    private void log(Child c, String msg) {
        long now = System.currentTimeMillis();
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", String.valueOf(nextId++));
        entry.put("msg", c.name + " " + msg);
        entry.put("create_time", String.valueOf(now / 1000));
        entry.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(now)));
        c.log.add(0, entry);
    }

    private boolean owns(Map<String, Object> p, Gateway g) {
        return g.userId.equals(server.userIdOf(str(p, "token")));
    }

    private static Map<String, Object> notOwned() {
        return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
    }

    private static Map<String, Object> page(Map<String, Object> p, List<Object> all) {
        int page = str(p, "page").matches("\\d+") ? Math.max(1, Integer.parseInt(str(p, "page"))) : 1;
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return listAnswer(new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))));
    }

    private static Map<String, Object> listAnswer(List<Object> list) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", StandInServer.OK);
        m.put("msg", "");
        m.put("data", list);
        return m;
    }
}
