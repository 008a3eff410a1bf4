package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.StandInServer.notLoggedIn;
import static stubs.server.StandInServer.str;
import static stubs.server.StandInServer.list;

/**
 * Stands in for the cloud server's smart-scene routes: a user's one-click scenes, timed
 * scenes and linkages (all "missions" without a device_id; a scene switch's key programmes, which
 * carry one, stay with GatewayRoutes), the devices a scene may command or be triggered by, the
 * conditions each sensor type offers, and running, switching and deleting a scene.
 * <p>
 * The devices are the children of the user's gateways, read through GatewayRoutes' own answers
 * (get_sub_device_info, subtask_list); a running one-click scene sets its commands on them as the
 * devices would report them. Scenes are kept in memory; answers are worked out from the request
 * and that state. Paths it does not know, and mission_base with a device_id, answer null.
 */
public class SceneRoutes implements StandInServer.Routes {

    public static final int ONE_CLICK = 0;
    public static final int TIMED = 1;
    public static final int LINKAGE = 2;
    public static final String MSG_NO_NAME = "请先添加智能名称！";
    public static final String MSG_NO_TASK = "请先添加智能任务！";
    public static final String MSG_NO_CONDITION = "请先添加智能条件！";
    public static final String MSG_NO_DEVICE = "设备不存在";
    public static final String MSG_BAD_TIME = "执行时间格式错误";
    public static final String MSG_BAD_DAY = "重复日期错误";
    public static final String MSG_BAD_PERIOD = "结束时间不能小于开始时间";
    public static final String MSG_BAD_CONDITION = "条件不存在";
    public static final String MSG_NO_SCENE = "场景不存在";
    /** Scene ids start here, apart from the ids of scene-switch key programmes (GatewayRoutes). */
    private static final int FIRST_ID = 5001;

    /** One scene of a user: the request's fields as saved, with its direction and condition texts. */
    private static final class Scene {
        final int id;
        final String userId;
        final int type;
        final Map<String, Object> fields = new LinkedHashMap<>();
        List<Object> directions = new ArrayList<>();
        List<Object> conditions = new ArrayList<>();

        Scene(int id, String userId, int type) {
            this.id = id;
            this.userId = userId;
            this.type = type;
        }
    }

    private final StandInServer server;
    private final Map<Integer, Scene> scenes = new LinkedHashMap<>();
    private int nextId = FIRST_ID;
    private int nextConditionId = 1;

    public SceneRoutes(StandInServer server) {
        this.server = server;
    }

    // ---- for tests: the server side, without going through the app ----

    /** Saves a scene for the user as mission_base would, with one direction JSON text per command; returns its id. */
    public int addScene(String userId, int type, String name, String quick, String... directions) {
        synchronized (server) {
            Scene s = new Scene(nextId++, userId, type);
            s.fields.put("switch", "1");
            s.fields.put("name", name);
            s.fields.put("icon", "0");
            if (quick != null) s.fields.put("quick", quick);
            s.directions = new ArrayList<>(Arrays.asList((Object[]) directions));
            scenes.put(s.id, s);
            return s.id;
        }
    }

    /** The names of a user's scenes of one type (ONE_CLICK, TIMED, LINKAGE), in the order saved. */
    public List<String> namesOf(String userId, int type) {
        synchronized (server) {
            List<String> names = new ArrayList<>();
            for (Scene s : scenes.values()) if (s.userId.equals(userId) && s.type == type) names.add(str(s.fields, "name"));
            return names;
        }
    }

    /** A saved field of the user's scene named name (e.g. "trigger_time", "cycle", "fulfill"), or null. */
    public Object fieldOf(String userId, String name, String field) {
        synchronized (server) {
            Scene s = named(userId, name);
            return s == null ? null : s.fields.get(field);
        }
    }

    /** The direction (or, with conditions true, condition) rows of the user's scene named name. */
    public List<Map<String, Object>> rowsOf(String userId, String name, boolean conditions) {
        synchronized (server) {
            Scene s = named(userId, name);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object text : conditions ? s.conditions : s.directions) rows.add(parse(text));
            return rows;
        }
    }

    // ---- routes ----

    @Override
    public Map<String, Object> answer(String name, Map<String, Object> p) {
        switch (name) {
            case "mission_base":       // GET: the lists; POST name.. (new/edit) or id + switch only
                if (!str(p, "device_id").isEmpty()) return null;     // a scene switch's key programme
                if (!p.containsKey("name") && !p.containsKey("switch") && !p.containsKey("id")) return lists(p);
                return p.containsKey("name") ? save(p) : setSwitch(p);
            case "mission_num":        // GET: cnt, the one-click scenes shown as Home quick buttons
                return quickCount(p);
            case "delete_mission":     // POST id
                return delete(p);
            case "run_mission":        // GET id: runs a one-click scene
                return run(p);
            case "task_list":          // GET type "0": devices a scene may command (a child's id: GatewayRoutes)
                return devices(p, false);
            case "mission_devices":    // GET type "1", device_id?: devices a linkage may be triggered by
                return devices(p, true);
            case "subcondition_list":  // GET device_type: the conditions of that type
                return conditionList(str(p, "device_type"));
            default:
                return null;
        }
    }

    private Map<String, Object> lists(Map<String, Object> p) {
        String userId = user(p);
        if (userId == null) return notLoggedIn();
        Map<String, Map<String, Object>> children = children(p);
        List<Object> one = new ArrayList<>(), timer = new ArrayList<>(), link = new ArrayList<>();
        for (Scene s : scenes.values()) {
            if (!s.userId.equals(userId)) continue;
            Map<String, Object> m = new LinkedHashMap<>(s.fields);
            m.put("id", s.id);
            List<Object> directions = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (Object text : s.directions) {
                Map<String, Object> row = directionRow(parse(text), children);
                directions.add(row);
                if (row.containsKey("device_name") && !names.contains(row.get("device_name"))) names.add((String) row.get("device_name"));
            }
            m.put("directions", directions);
            m.put("device_names", String.join("、", names));
            if (s.type == LINKAGE) {
                List<Object> conditions = new ArrayList<>();
                for (Object text : s.conditions) conditions.add(conditionRow(parse(text), children));
                m.put("conditions", conditions);
            }
            (s.type == ONE_CLICK ? one : s.type == TIMED ? timer : link).add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("one", one);
        data.put("timer", timer);
        data.put("link", link);
        return StandInServer.success("", data);
    }

    private Map<String, Object> save(Map<String, Object> p) {
        String userId = user(p);
        if (userId == null) return notLoggedIn();
        int type = (int) Double.parseDouble(str(p, "type").isEmpty() ? "0" : str(p, "type"));
        if (str(p, "name").trim().isEmpty()) return StandInServer.failure(StandInServer.FAIL, MSG_NO_NAME);
        Map<String, Map<String, Object>> children = children(p);
        List<Object> directions = new ArrayList<>(list(p.get("directions")));
        boolean commands = false;
        for (Object text : directions) {
            Map<String, Object> d = parse(text);
            if (str(d, "device_id").isEmpty()) continue;
            if (!children.containsKey(str(d, "device_id"))) return StandInServer.failure(StandInServer.FAIL, MSG_NO_DEVICE);
            commands = true;
        }
        if (!commands) return StandInServer.failure(StandInServer.FAIL, MSG_NO_TASK);
        List<Object> conditions = new ArrayList<>(list(p.get("conditions")));
        if (type == TIMED) {
            if (!str(p, "trigger_time").matches("([01]\\d|2[0-3]):[0-5]\\d")) return StandInServer.failure(StandInServer.FAIL, MSG_BAD_TIME);
        }
        if (type == TIMED || type == LINKAGE) {
            for (Object day : list(p.get("cycle"))) {
                if (!String.valueOf(day).matches("[0-6]")) return StandInServer.failure(StandInServer.FAIL, MSG_BAD_DAY);
            }
        }
        if (type == LINKAGE) {
            if (conditions.isEmpty()) return StandInServer.failure(StandInServer.FAIL, MSG_NO_CONDITION);
            for (int i = 0; i < conditions.size(); i++) {
                Map<String, Object> c = parse(conditions.get(i));
                Map<String, Object> device = children.get(str(c, "device_id"));
                if (device == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_DEVICE);
                if (brief(conditionsOf(str(device, "device_type")), "condition", str(c, "condition")) == null) {
                    return StandInServer.failure(StandInServer.FAIL, MSG_BAD_CONDITION);
                }
                if (str(c, "cnd_id").isEmpty()) c.put("cnd_id", String.valueOf(nextConditionId++));
                conditions.set(i, c);
            }
            if ("0".equals(str(p, "whole"))) {
                String begin = str(p, "begin_time"), end = str(p, "end_time");
                if (!begin.matches("\\d\\d:\\d\\d") || !end.matches("\\d\\d:\\d\\d")) return StandInServer.failure(StandInServer.FAIL, MSG_BAD_TIME);
                if (end.compareTo(begin) <= 0) return StandInServer.failure(StandInServer.FAIL, MSG_BAD_PERIOD);
            }
        }
        Scene s;
        if (!str(p, "id").isEmpty()) {
            s = scenes.get((int) Double.parseDouble(str(p, "id")));
            if (s == null || !s.userId.equals(userId) || s.type != type) return StandInServer.failure(StandInServer.FAIL, MSG_NO_SCENE);
        } else {
            s = new Scene(nextId++, userId, type);
            s.fields.put("switch", "1");
            scenes.put(s.id, s);
        }
        for (String key : new String[]{"name", "icon", "quick", "trigger_time", "repeat", "whole", "begin_time", "end_time", "fulfill"}) {
            if (p.containsKey(key) && p.get(key) != null) s.fields.put(key, str(p, key).trim());
        }
        if (p.containsKey("cycle")) s.fields.put("cycle", list(p.get("cycle")).toString());
        s.directions = directions;
        s.conditions = conditions;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", s.id);
        return StandInServer.success("保存成功", data);
    }

    private Map<String, Object> setSwitch(Map<String, Object> p) {
        Scene s = owned(p);
        if (s == null) return user(p) == null ? notLoggedIn() : StandInServer.failure(StandInServer.FAIL, MSG_NO_SCENE);
        if (!str(p, "switch").matches("[01]")) return StandInServer.failure(StandInServer.FAIL, "参数错误");
        s.fields.put("switch", str(p, "switch"));
        return StandInServer.success("设置成功", new LinkedHashMap<>());
    }

    private Map<String, Object> quickCount(Map<String, Object> p) {
        String userId = user(p);
        if (userId == null) return notLoggedIn();
        int count = 0;
        for (Scene s : scenes.values()) if (s.userId.equals(userId) && s.type == ONE_CLICK && "1".equals(s.fields.get("quick"))) count++;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cnt", count);
        return StandInServer.success("", data);
    }

    private Map<String, Object> delete(Map<String, Object> p) {
        Scene s = owned(p);
        if (s == null) return user(p) == null ? notLoggedIn() : null;
        scenes.remove(s.id);
        return StandInServer.success("删除成功", new LinkedHashMap<>());
    }

    private Map<String, Object> run(Map<String, Object> p) {
        Scene s = owned(p);
        if (s == null) return user(p) == null ? notLoggedIn() : null;
        if (s.type != ONE_CLICK) return StandInServer.failure(StandInServer.FAIL, MSG_NO_SCENE);
        Map<String, Map<String, Object>> children = children(p);
        for (Object text : s.directions) {
            Map<String, Object> d = parse(text);
            String command = str(d, "command");
            if (!children.containsKey(str(d, "device_id")) || !command.contains("=")) continue;
            // The gateway passes the command on; the device reports its new state.
            server.gateways.report(str(d, "device_id"), command.substring(0, command.indexOf('=')), command.substring(command.indexOf('=') + 1));
        }
        return StandInServer.success("执行成功", new LinkedHashMap<>());
    }

    /** The user's gateway children that take commands (conditions false) or offer conditions. */
    private Map<String, Object> devices(Map<String, Object> p, boolean conditions) {
        if (user(p) == null) return notLoggedIn();
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : children(p).values()) {
            String type = str(c, "device_type");
            if ((conditions ? conditionsOf(type) : commandsOf(type)).isEmpty()) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("device_id", c.get("device_id"));
            m.put("device_name", c.get("device_name"));
            m.put("device_type", type);
            m.put("icon", "");
            list.add(m);
        }
        return StandInServer.success("", list);
    }

    private Map<String, Object> conditionList(String type) {
        List<Map<String, Object>> list = conditionsOf(type);
        return list.isEmpty() ? null : StandInServer.success("", new ArrayList<Object>(list));
    }

    /** The conditions a sensor type offers: "field=value" texts on the fields the sensor reports. */
    private static List<Map<String, Object>> conditionsOf(String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        switch (type) {
            case "G-MC":
                list.add(condition(type, "door=1", "门窗打开"));
                list.add(condition(type, "door=0", "门窗关闭"));
                break;
            case "G-IR":
                list.add(condition(type, "human=1", "有人移动"));
                break;
            case "G-WA":
                list.add(condition(type, "water=1", "检测到浸水"));
                break;
            case "G-SM":
                list.add(condition(type, "smoke=1", "检测到烟雾"));
                break;
            case "G-GA":
                list.add(condition(type, "gas=1", "检测到燃气泄漏"));
                break;
            case "G-SO":
                list.add(condition(type, "rain=1", "检测到雨水"));
                break;
            default:
                break;
        }
        return list;
    }

    private static Map<String, Object> condition(String type, String condition, String brief) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("device_type", type);
        m.put("condition", condition);
        m.put("brief", brief);
        return m;
    }

    /** The commands GatewayRoutes offers for a child type (its subtask_list answer). */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> commandsOf(String type) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("device_type", type);
        Map<String, Object> a = server.gateways.answer("subtask_list", p);
        List<Map<String, Object>> list = new ArrayList<>();
        if (a != null && a.get("data") instanceof List) for (Object o : (List<Object>) a.get("data")) list.add((Map<String, Object>) o);
        return list;
    }

    /** A stored command text as a task row: device_id, sub_id (a number), command, delay, name, type, brief. */
    private Map<String, Object> directionRow(Map<String, Object> d, Map<String, Map<String, Object>> children) {
        Map<String, Object> row = new LinkedHashMap<>();
        // The app reads sub_id as a number on every row, delay rows too; a row saved without one is 0.
        row.put("sub_id", str(d, "sub_id").isEmpty() ? 0 : Integer.parseInt(str(d, "sub_id")));
        if (!str(d, "delay").isEmpty()) row.put("delay", (int) Double.parseDouble(str(d, "delay")));
        if (str(d, "device_id").isEmpty()) return row;
        Map<String, Object> device = children.get(str(d, "device_id"));
        row.put("device_id", str(d, "device_id"));
        row.put("command", str(d, "command"));
        if (device != null) {
            row.put("device_name", device.get("device_name"));
            row.put("device_type", device.get("device_type"));
            row.put("icon", "");
            String brief = brief(commandsOf(str(device, "device_type")), "command", str(d, "command"));
            row.put("brief", brief == null ? str(d, "command") : brief);
        }
        return row;
    }

    private Map<String, Object> conditionRow(Map<String, Object> c, Map<String, Map<String, Object>> children) {
        Map<String, Object> row = new LinkedHashMap<>();
        Map<String, Object> device = children.get(str(c, "device_id"));
        row.put("device_id", str(c, "device_id"));
        row.put("cnd_id", Integer.parseInt(str(c, "cnd_id")));
        row.put("condition", str(c, "condition"));
        if (device != null) {
            row.put("device_name", device.get("device_name"));
            row.put("device_type", device.get("device_type"));
            row.put("icon", "");
            row.put("brief", brief(conditionsOf(str(device, "device_type")), "condition", str(c, "condition")));
        }
        return row;
    }

    private static String brief(List<Map<String, Object>> options, String key, String value) {
        for (Map<String, Object> m : options) if (value.equals(m.get(key))) return (String) m.get("brief");
        return null;
    }

    /** The children of the user's gateways by id, as GatewayRoutes lists them to the user. */
    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> children(Map<String, Object> p) {
        Map<String, Map<String, Object>> all = new LinkedHashMap<>();
        String userId = user(p);
        if (userId == null) return all;
        for (String gatewayId : server.home.deviceIdsOf(userId, "GW")) {
            Map<String, Object> q = new LinkedHashMap<>();
            q.put("token", p.get("token"));
            q.put("gateway_id", gatewayId);
            q.put("page", String.valueOf(1));
            for (int page = 1; ; page++) {
                q.put("page", String.valueOf(page));
                Map<String, Object> a = server.gateways.answer("get_sub_device_info", q);
                List<Object> rows = a == null || !(a.get("data") instanceof List) ? new ArrayList<>() : (List<Object>) a.get("data");
                for (Object row : rows) all.put(str((Map<String, Object>) row, "device_id"), (Map<String, Object>) row);
                if (rows.size() < GatewayRoutes.PAGE_SIZE) break;
            }
        }
        return all;
    }

    private Scene owned(Map<String, Object> p) {
        String userId = user(p);
        if (userId == null || !str(p, "id").matches("\\d+(\\.0)?")) return null;
        Scene s = scenes.get((int) Double.parseDouble(str(p, "id")));
        return s != null && s.userId.equals(userId) ? s : null;
    }

    private Scene named(String userId, String name) {
        for (Scene s : scenes.values()) if (s.userId.equals(userId) && name.equals(s.fields.get("name"))) return s;
        return null;
    }

    private String user(Map<String, Object> p) {
        return server.userIdOf(str(p, "token"));
    }


    /** A direction or condition: a JSON text as the app sends it, or a map once stored. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> parse(Object text) {
        return new LinkedHashMap<>((Map<String, Object>) (text instanceof Map ? text : StandInServer.Json.read(String.valueOf(text))));
    }
}
