package stubs.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.StandInServer.str;

/**
 * Stands in for the cloud server's door-lock routes: each lock's users with their
 * fingerprints, passwords and cards, temporary and cycle passwords, go-home plans, settings and
 * push switches, anti-hijack (stress) keys, open records and messages, the log of users and keys
 * added, and the commands a lock page sends in the "data" parameter (GET_GATEWAY_DEVICE_LIST /
 * GET_GATEWAY_DEVICE_STATUS, SET_LOCK_USER_ADD, SET_LOCK_USER_INFO_ADD, the normally-open plan
 * GET_LOCK_OTL / SET_LOCK_OTL / SET_CHANGE_LOCK_OTL).
 * <p>
 * Every device bound through HomeRoutes with a lock's type tag ({@link #TYPES}) has its lock here:
 * given by a test ({@link #giveLock}), by the start's devices, or bound in the app. It shows on the
 * home grid and answers simple field reads and writes there. A gateway lock (I9P series) also
 * holds an inner "LOCK" device, the one the gateway reports. Everything is kept in
 * memory; what one screen saves another shows. Paths or ids it does not know answer null.
 */
public class LockRoutes implements StandInServer.Routes {

    public static final String MSG_NO_LOCK = "门锁不存在";
    public static final String MSG_NO_USER = "门锁用户不存在";
    public static final String MSG_BAD_PASSWORD = "密码须为6-10位数字";
    public static final String MSG_BAD_TIME = "结束时间须晚于开始时间";
    public static final String MSG_PASSWORD_EXISTS = "密码已存在";

    /** One lock and everything the server keeps for it. */
    private static final class Lock {
        final String id;
        final String owner;
        final String type;
        final String innerId;       // the gateway's LOCK device, or null
        final long boundAt = System.currentTimeMillis() / 1000;
        final Map<String, Object> settings = new LinkedHashMap<>();
        final Map<String, Object> status = new LinkedHashMap<>();   // what the lock itself reports
        final List<Map<String, Object>> users = new ArrayList<>();
        final List<Map<String, Object>> keys = new ArrayList<>();   // fingerprints, passwords, cards of users
        final List<Map<String, Object>> passwords = new ArrayList<>();
        final List<Map<String, Object>> plans = new ArrayList<>();
        final List<Map<String, Object>> records = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        final List<Map<String, Object>> log = new ArrayList<>();    // user management on the lock, newest first
        Map<String, Object> normallyOpen;                           // the timed normally-open plan: switch, data

        Lock(String id, String owner, String type, String innerId) {
            this.id = id;
            this.owner = owner;
            this.type = type;
            this.innerId = innerId;
        }
    }

    /** The type tags of locks (the app's DeviceType.isLock). */
    static final List<String> TYPES = java.util.Arrays.asList("I9", "I9P", "I9P-H", "L5", "L5P", "L6", "L6P", "L6PH",
            "Q7", "Q7P", "I9M", "I9M-H", "I10M", "S50", "F5", "I20M", "B1");

    private final StandInServer server;
    private final Map<String, Lock> locks = new LinkedHashMap<>();
    private int nextId = 1;

    public LockRoutes(StandInServer server) {
        this.server = server;
    }

    // ---- for tests: the server side, without going through the app ----

    /**
     * Gives the user a lock of type tag ("I9", "L5", "I9P"...), bound as binding would. For the
     * gateway series (tag ending in "P" or "PH") the gateway also reports an inner LOCK device,
     * whose id is returned; otherwise the lock's own id is.
     */
    public String giveLock(String userId, String lockId, String typeTag, String name) {
        synchronized (server) {
            server.home.addDevice(userId, lockId, typeTag, name);   // which calls bound
            Lock lock = locks.get(lockId);
            return lock.innerId == null ? lockId : lock.innerId;
        }
    }

    /** HomeRoutes bound a device of a lock's type tag to the user: its lock, as a new lock reports it. */
    void bound(String userId, String lockId, String typeTag) {
        synchronized (server) {
            boolean gateway = typeTag.endsWith("P") || typeTag.endsWith("PH");
            Lock lock = new Lock(lockId, userId, typeTag, gateway ? lockId + "-1" : null);
            lock.status.put("lock_elec_value", "80");
            lock.status.put("device_status", "1");
            for (String push : new String[]{"open_push", "battery_low_push", "move_push", "offline_push", "fail_push",
                    "bell_push", "break_push", "key_push", "indoor_push"}) {
                lock.settings.put(push, "1");
            }
            lock.settings.put("pri_switch", "0");
            lock.settings.put("pri_push", "0");
            lock.settings.put("emergency_tel", "");
            String[][] own = {{"lock_volume_value", "60"}, {"display_light_value", "50"}, {"c_pwd_switch", "0"},
                    {"c_kb_switch", "0"}, {"gateway_bell_switch", "0"}, {"c_inside_locked_switch", "0"},
                    {"electricity_value", "80"}, {"wifi_signal", "70"}, {"power_save", "0"}, {"stay_voice", ""},
                    {"pri_switch", "0"}, {"move_sensitive", "1"}};
            for (String[] f : own) server.home.setField(lockId, f[0], f[1]);   // what the lock itself reports
            locks.put(lockId, lock);
        }
    }

    /** A user made on the lock's own keypad (category 0 admin, 1 user); returns its user_num. */
    public String addUser(String lockId, String category, String nickname) {
        synchronized (server) {
            return newUser(lock(lockId), category, nickname);
        }
    }

    /** The lock records an opening by a user ("open_type" index: 1 password, 2 fingerprint, 3 card). */
    public void recordOpening(String lockId, String nickname, int openType, long epochSeconds) {
        synchronized (server) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", nextId++);
            r.put("nickname", nickname);
            r.put("profile", "");
            r.put("open_type", String.valueOf(openType));
            r.put("create_time", String.valueOf(epochSeconds));
            locks.get(lockId).records.add(0, r);
        }
    }

    /** The lock reports a message of a type (the lock-message filter's index; 8, 10, 11 carry a video) at a time. */
    public void reportMessage(String lockId, int type, String content, long epochSeconds) {
        synchronized (server) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", nextId++);
            m.put("type", type);
            m.put("msg", content);
            m.put("create_time", String.valueOf(epochSeconds));
            m.put("created_at", StandInTime.format("yyyy-MM-dd HH:mm:ss", epochSeconds));   // the list's day headers read it
            if (type == 8 || type == 10 || type == 11) m.put("video_id", m.get("id"));           // the message's video, read on a tap
            locks.get(lockId).messages.add(0, m);
        }
    }

    /** The lock reports that a user's key (1 password, 2 fingerprint, 3 card) was enrolled; returns its type_id. */
    public String enrolKey(String lockId, String userNum, int type) {
        synchronized (server) {
            Map<String, Object> k = new LinkedHashMap<>();
            k.put("user_num", userNum);
            k.put("type", String.valueOf(type));
            k.put("type_id", String.valueOf(nextId++));
            k.put("name", "");
            k.put("switch", 0);
            locks.get(lockId).keys.add(k);
            log(locks.get(lockId), "用户 " + userNum + " 添加" + (type == 1 ? "密码" : type == 2 ? "指纹" : "卡"));
            server.notifyUser(locks.get(lockId).owner, "{\"type\":\"UPDATEUSER\",\"data\":{\"update_type\":\"1\",\"user_num\":\""
                    + userNum + "\",\"type_id\":\"" + k.get("type_id") + "\"}}");   // the add screen waits for it
            return (String) k.get("type_id");
        }
    }

    /** Copies of the lock's users, temporary/cycle passwords, plans, keys and settings. */
    public List<Map<String, Object>> usersOf(String lockId) { return copy(lock(lockId).users); }

    public List<Map<String, Object>> passwordsOf(String lockId) { return copy(lock(lockId).passwords); }

    public List<Map<String, Object>> plansOf(String lockId) { return copy(lock(lockId).plans); }

    public List<Map<String, Object>> keysOf(String lockId) { return copy(lock(lockId).keys); }

    /** The lock's normally-open plan as last set (switch, data {execute_time, repeat}), or null. */
    public Map<String, Object> normallyOpenOf(String lockId) {
        synchronized (server) {
            return lock(lockId).normallyOpen;
        }
    }

    public Object settingOf(String lockId, String key) {
        synchronized (server) {
            return lock(lockId).settings.get(key);
        }
    }

    // ---- routes ----

    @Override
    public Map<String, Object> answer(String name, Map<String, Object> p) {
        synchronized (server) {
            switch (name) {
                case "device_get_status":        // GET device_id, data {"action": GET_GATEWAY_DEVICE_LIST | GET_GATEWAY_DEVICE_STATUS ..}
                case "device_set_status":        // POST device_id, data {"action": SET_LOCK_USER_ADD | SET_LOCK_USER_INFO_ADD | SET_KEEP_WAKEUP ..}
                    return command(p);
                default:
                    break;
            }
            Lock lock = find(str(p, "device_id"), str(p, "gateway_id"));
            String me = server.userIdOf(str(p, "token"));
            switch (name) {
                case "device_detail":            // GET device_id: online, days since bound
                    return lock == null ? null : detail(lock);
                case "awake_lock":               // GET device_id: the user's own lock wakes (on line); any other device fails
                    if (lock == null || !lock.owner.equals(me)) return noLock();
                    lock.status.put("device_status", "1");
                    return StandInServer.success("", new LinkedHashMap<String, Object>());
                case "lock":                     // GET device_id: settings and counts
                    return lock == null ? null : settings(lock);
                case "update_lock":              // POST device_id, <field>: one setting
                case "lock_pri_push":            // POST device_id, pri_push
                    return lock == null ? null : updateSettings(lock, p);
                case "lock_record":              // GET device_id | gateway_id+device_id, start_time?, end_time?, page
                    return lock == null ? null : page(inRange(lock.records, p, null), p);
                case "lock_msg": {               // GET device_id, type?, start_time?, end_time?, page: data.data
                    if (lock == null) return null;
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("data", page(inRange(lock.messages, p, str(p, "type")), p).get("data"));
                    return StandInServer.success("", d);
                }
                case "lock_password":            // POST device_id, password, begin, end?, cycle?, type?, times?, username?
                    return lock == null ? noLock() : addPassword(lock, p);
                case "lock_password_base":       // GET device_id, sensor_id?, page: one-time passwords
                    return lock == null ? null : page(passwords(lock, "3"), p);
                case "password_list":            // GET device_id, type 0: temporary passwords
                case "cycle_pass_list":          // GET device_id, type 2: cycle passwords
                    return lock == null ? null : page(passwords(lock, name.equals("password_list") ? "0" : "2"), p);
                case "delete_lock_password":     // POST device_id, id?: one password, or all
                    return lock == null ? noLock() : deletePasswords(lock, p);
                case "lock_family_member_list":  // GET device_id, sensor_id?: the lock's users
                    return lock == null ? null : StandInServer.success("", users(lock));
                case "lock_user":                // GET device_id: users; POST device_id, lock_inside_user_id, fields
                    if (lock == null) return null;
                    return str(p, "lock_inside_user_id").isEmpty() ? StandInServer.success("", users(lock)) : updateUser(lock, p);
                case "lock_member_list":         // GET device_id, lock_inside_user_id: the user's keys by type
                    return lock == null ? null : memberKeys(lock, str(p, "lock_inside_user_id"));
                case "update_lock_user":         // POST id, nickname?, tel?, profile?, finger_name?, open_push
                    return updateUserById(p);
                case "go_home_plan":             // GET device_id, sensor_id?
                    return lock == null ? null : StandInServer.success("", plans(lock));
                case "lock_plan":                // POST device_id, lock_user_id, begin, end, cycle?
                    return lock == null ? noLock() : addPlan(lock, p);
                case "update_lock_plan":         // POST id, switch | lock_user_id?, begin?, end?, cycle?
                    return updatePlan(p);
                case "delete_lock_plan":         // POST id
                    return deletePlan(p);
                case "lock_user_forces":         // GET device_id, type 0 fingerprints | 1 passwords, sensor_id?
                    return lock == null ? null : forces(lock, str(p, "type"));
                case "doorbell_record":          // GET device_id: family members' bell pushes (no shares kept here)
                    return lock == null ? null : StandInServer.success("", new ArrayList<Object>());
                case "lock_log": {               // GET device_id, page: users and keys added, as data.data
                    if (lock == null) return null;
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("data", page(lock.log, p).get("data"));
                    return StandInServer.success("", d);
                }
                case "lock_user_force":          // POST id, type, switch, type_id
                    return setForce(p);
                default:
                    return null;
            }
        }
    }

    // ---- device commands ----

    @SuppressWarnings("unchecked")
    private Map<String, Object> command(Map<String, Object> p) {
        Object data = p.get("data");
        Map<String, Object> c = (Map<String, Object>) (data instanceof Map ? data : StandInServer.Json.read(str(p, "data")));
        String action = String.valueOf(c.get("action"));
        Lock lock = find(str(p, "device_id"), null);
        if (lock == null) return null;
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (action) {
            case "GET_GATEWAY_DEVICE_LIST": {
                List<Object> list = new ArrayList<>();
                if (lock.innerId != null) {
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("device_id", lock.innerId);
                    d.put("device_type", "LOCK");
                    d.put("device_status", lock.status.get("device_status"));
                    list.add(d);
                }
                answer.put("device_list", list);
                return StandInServer.success("", answer);
            }
            case "GET_GATEWAY_DEVICE_STATUS":
                for (Object f : list(c.get("field"))) {
                    Object v = lock.status.get(String.valueOf(f));
                    answer.put(String.valueOf(f), v == null ? "" : v);
                }
                return StandInServer.success("", answer);
            case "SET_KEEP_WAKEUP":
                return StandInServer.success("", answer);
            case "SET_LOCK_USER_ADD":        // user_category 0 admin, 1 user
                answer.put("user_num", newUser(lock, str(c, "user_category"), ""));
                return StandInServer.success("", answer);
            case "GET_LOCK_OTL":             // the normally-open plan as data {switch, execute_time, repeat}, {} when none was set
                if (lock.normallyOpen != null) {
                    answer.put("switch", lock.normallyOpen.get("switch"));
                    answer.putAll((Map<String, Object>) lock.normallyOpen.get("data"));
                }
                return StandInServer.success("", answer);
            case "SET_LOCK_OTL":             // switch, data {execute_time [{start, end}], repeat}
            case "SET_CHANGE_LOCK_OTL": {
                Map<String, Object> plan = (Map<String, Object>) c.get("data");
                Map<String, Object> period = (Map<String, Object>) ((List<?>) plan.get("execute_time")).get(0);
                if (str(period, "end").compareTo(str(period, "start")) <= 0) return StandInServer.failure(StandInServer.FAIL, MSG_BAD_TIME);
                answer.put("switch", str(c, "switch"));
                answer.put("data", plan);
                lock.normallyOpen = answer;
                return StandInServer.success("设置成功", new LinkedHashMap<>(answer));
            }
            case "SET_LOCK_USER_INFO_ADD":    // user_num, add_type: the lock waits for the key to be entered
                if (user(lock, str(c, "user_num")) == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_USER);
                answer.put("user_num", str(c, "user_num"));
                answer.put("add_type", str(c, "add_type"));
                return StandInServer.success("", answer);
            default:
                return null;
        }
    }

    // ---- settings ----

    private Map<String, Object> detail(Lock lock) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("device_id", lock.id);
        d.put("online", lock.status.get("device_status"));
        d.put("days", String.valueOf((System.currentTimeMillis() / 1000 - lock.boundAt) / 86400 + 1));
        d.put("bind_device", "1");
        return StandInServer.success("", d);
    }

    private Map<String, Object> settings(Lock lock) {
        Map<String, Object> d = new LinkedHashMap<>(lock.settings);
        d.put("tmp_password_cnt", String.valueOf(lock.passwords.size()));
        d.put("user_cnt", String.valueOf(lock.users.size()));
        d.put("plan_cnt", String.valueOf(lock.plans.size()));
        d.put("share_cnt", "0");
        d.put("voice_cnt", "0");
        d.put("force_finger_cnt", String.valueOf(countForces(lock, "2")));
        d.put("force_password_cnt", String.valueOf(countForces(lock, "1")));
        return StandInServer.success("", d);
    }

    private Map<String, Object> updateSettings(Lock lock, Map<String, Object> p) {
        for (Map.Entry<String, Object> e : p.entrySet()) {
            if (e.getKey().equals("device_id") || e.getKey().equals("token")) continue;
            if (e.getKey().equals("emergency_tel") && !String.valueOf(e.getValue()).matches("\\d{5,15}")) {
                return StandInServer.failure(StandInServer.FAIL, "手机号格式错误");
            }
            lock.settings.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return StandInServer.success("设置成功", new LinkedHashMap<>(lock.settings));
    }

    // ---- passwords ----

    /**
     * type 3 (sent without type): a one-time password from begin for 10 minutes; 0 temporary from
     * begin to end with a use count (times, 4 = unlimited); 2 a cycle password on weekdays.
     */
    private Map<String, Object> addPassword(Lock lock, Map<String, Object> p) {
        String password = str(p, "password");
        if (!password.matches("\\d{6,10}")) return StandInServer.failure(StandInServer.FAIL, MSG_BAD_PASSWORD);
        for (Map<String, Object> old : lock.passwords) {
            if (old.get("password").equals(password)) return StandInServer.failure(StandInServer.FAIL, MSG_PASSWORD_EXISTS);
        }
        String type = str(p, "type").isEmpty() ? "3" : str(p, "type");
        Map<String, Object> pw = new LinkedHashMap<>();
        pw.put("id", nextId++);
        pw.put("type", type);
        pw.put("password", password);
        pw.put("username", str(p, "username"));
        String begin = str(p, "begin");
        String end = str(p, "end");
        if (type.equals("3")) {
            long from = Long.parseLong(begin);
            pw.put("date", StandInTime.date(from));
            pw.put("time", StandInTime.clock(from) + "-" + StandInTime.clock(from + 600));
            pw.put("expire", System.currentTimeMillis() / 1000 > from + 600 ? 1 : 0);
        } else {
            if (end.compareTo(begin) <= 0) return StandInServer.failure(StandInServer.FAIL, MSG_BAD_TIME);
            pw.put("begin", begin);
            pw.put("end", end);
            // a dated password ("yyyy-MM-dd HH:mm"): its day (or first~last day) in date, the times of day in time
            String[] from = begin.split(" "), to = end.split(" ");
            pw.put("date", type.equals("2") ? String.join(",", strings(p.get("cycle"))) : from[0].equals(to[0]) ? from[0] : from[0] + "~" + to[0]);
            pw.put("time", from[from.length - 1] + "-" + to[to.length - 1]);
            pw.put("times", str(p, "times"));
            pw.put("cycle", strings(p.get("cycle")));
            pw.put("expire", 0);
        }
        lock.passwords.add(0, pw);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", pw.get("id"));
        return StandInServer.success("添加成功", d);
    }

    private List<Map<String, Object>> passwords(Lock lock, String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> pw : lock.passwords) if (type.equals(pw.get("type"))) out.add(new LinkedHashMap<>(pw));
        return out;
    }

    private Map<String, Object> deletePasswords(Lock lock, Map<String, Object> p) {
        String id = str(p, "id");
        if (id.isEmpty()) {
            lock.passwords.clear();
        } else if (!lock.passwords.removeIf(pw -> String.valueOf(pw.get("id")).equals(id))) {
            return StandInServer.failure(StandInServer.FAIL, "密码不存在");
        }
        return StandInServer.success("删除成功", new LinkedHashMap<>());
    }

    // ---- users and their keys ----

    private List<Map<String, Object>> users(Lock lock) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : lock.users) {
            Map<String, Object> m = new LinkedHashMap<>(u);
            if (String.valueOf(m.get("nickname")).isEmpty()) m.put("nickname", m.get("user_num"));
            // which kinds of key the user opens with, 1 or 0 (the member list reads them as Integers)
            for (String[] kind : new String[][]{{"password", "1"}, {"finger", "2"}, {"card", "3"}}) {
                int has = 0;
                for (Map<String, Object> k : lock.keys) {
                    if (k.get("user_num").equals(u.get("user_num")) && kind[1].equals(k.get("type"))) has = 1;
                }
                m.put(kind[0], has);
            }
            out.add(m);
        }
        return out;
    }

    private String newUser(Lock lock, String category, String nickname) {
        Map<String, Object> u = new LinkedHashMap<>();
        String userNum = String.format("%03d", lock.users.size() + 1);
        u.put("id", nextId++);
        u.put("lock_inside_user_id", userNum);
        u.put("user_num", userNum);
        u.put("user_category", category);
        u.put("permission", category);
        u.put("nickname", nickname);
        u.put("tel", "");
        u.put("profile", "");
        u.put("open_push", 1);
        lock.users.add(u);
        log(lock, ("0".equals(category) ? "添加管理员 " : "添加用户 ") + userNum);
        return userNum;
    }

    private void log(Lock lock, String msg) {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", nextId++);
        e.put("msg", msg);
        e.put("create_time", String.valueOf(now));
        e.put("created_at", StandInTime.format("yyyy-MM-dd HH:mm:ss", now));
        lock.log.add(0, e);
    }

    private Map<String, Object> user(Lock lock, String userNum) {
        for (Map<String, Object> u : lock.users) if (u.get("user_num").equals(userNum)) return u;
        return null;
    }

    /** One row for the user with a type_list: a header per type (1 password, 2 fingerprint, 3 card) then its keys. */
    private Map<String, Object> memberKeys(Lock lock, String userNum) {
        Map<String, Object> u = user(lock, userNum);
        if (u == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_USER);
        List<Object> typeList = new ArrayList<>();
        for (Map<String, Object> k : lock.keys) {
            if (k.get("user_num").equals(userNum)) typeList.add(new LinkedHashMap<>(k));
        }
        Map<String, Object> row = new LinkedHashMap<>(u);
        row.put("type_list", typeList);
        List<Object> data = new ArrayList<>();
        data.add(row);
        return StandInServer.success("", data);
    }

    private Map<String, Object> updateUser(Lock lock, Map<String, Object> p) {
        Map<String, Object> u = user(lock, str(p, "lock_inside_user_id"));
        if (u == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_USER);
        if (!str(p, "type_id").isEmpty()) {          // naming one of the user's keys
            for (Map<String, Object> k : lock.keys) {
                if (k.get("type_id").equals(str(p, "type_id"))) {
                    k.put("name", str(p, "name"));
                    return StandInServer.success("保存成功", new LinkedHashMap<>(k));
                }
            }
            return StandInServer.failure(StandInServer.FAIL, "开锁方式不存在");
        }
        for (String key : new String[]{"nickname", "tel", "profile", "open_push"}) {
            if (!str(p, key).isEmpty()) u.put(key, key.equals("open_push") ? Integer.parseInt(str(p, key)) : str(p, key));
        }
        return StandInServer.success("保存成功", new LinkedHashMap<>(u));
    }

    private Map<String, Object> updateUserById(Map<String, Object> p) {
        for (Lock lock : locks.values()) {
            for (Map<String, Object> u : lock.users) {
                if (!String.valueOf(u.get("id")).equals(str(p, "id"))) continue;
                for (String key : new String[]{"nickname", "tel", "profile"}) {
                    if (!str(p, key).isEmpty()) u.put(key, str(p, key));
                }
                if (!str(p, "open_push").isEmpty()) u.put("open_push", Integer.parseInt(str(p, "open_push")));
                return StandInServer.success("保存成功", new LinkedHashMap<>(u));
            }
        }
        return null;
    }

    /** Stress keys: the users' fingerprints (type 0 asks for key type 2) or passwords (type 1 asks for key type 1). */
    private Map<String, Object> forces(Lock lock, String type) {
        String keyType = "0".equals(type) ? "2" : "1";
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> k : lock.keys) {
            if (!keyType.equals(k.get("type"))) continue;
            Map<String, Object> u = user(lock, (String) k.get("user_num"));
            Map<String, Object> m = new LinkedHashMap<>(k);
            m.put("id", u.get("id"));
            m.put("nickname", u.get("nickname"));
            m.put("0".equals(type) ? "force_finger" : "force_password", k.get("switch"));
            out.add(m);
        }
        return StandInServer.success("", out);
    }

    private int countForces(Lock lock, String keyType) {
        int n = 0;
        for (Map<String, Object> k : lock.keys) if (keyType.equals(k.get("type")) && Integer.valueOf(1).equals(k.get("switch"))) n++;
        return n;
    }

    private Map<String, Object> setForce(Map<String, Object> p) {
        for (Lock lock : locks.values()) {
            for (Map<String, Object> k : lock.keys) {
                if (k.get("type_id").equals(str(p, "type_id"))) {
                    k.put("switch", Integer.parseInt(str(p, "switch")));
                    return StandInServer.success("设置成功", new LinkedHashMap<>(k));
                }
            }
        }
        return null;
    }

    // ---- go-home plans ----

    private List<Map<String, Object>> plans(Lock lock) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> plan : lock.plans) {
            Map<String, Object> m = new LinkedHashMap<>(plan);
            Map<String, Object> u = userById(lock, (Integer) plan.get("lock_user_id"));
            m.put("nickname", u == null ? "" : users(lock).get(lock.users.indexOf(u)).get("nickname"));
            out.add(m);
        }
        return out;
    }

    private Map<String, Object> userById(Lock lock, int id) {
        for (Map<String, Object> u : lock.users) if (Integer.valueOf(id).equals(u.get("id"))) return u;
        return null;
    }

    private Map<String, Object> addPlan(Lock lock, Map<String, Object> p) {
        int userId = parseInt(str(p, "lock_user_id"));
        if (userById(lock, userId) == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_USER);
        if (str(p, "end").compareTo(str(p, "begin")) <= 0) return StandInServer.failure(StandInServer.FAIL, MSG_BAD_TIME);
        Map<String, Object> plan = new LinkedHashMap<>();
        plan.put("id", nextId++);
        plan.put("lock_user_id", userId);
        plan.put("begin", str(p, "begin"));
        plan.put("end", str(p, "end"));
        plan.put("cycle", strings(p.get("cycle")).toString());   // as the app reads it: "[1, 2]"
        plan.put("switch", 1);
        lock.plans.add(plan);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", plan.get("id"));
        return StandInServer.success("添加成功", d);
    }

    private Map<String, Object> updatePlan(Map<String, Object> p) {
        Map<String, Object> plan = planById(str(p, "id"));
        if (plan == null) return null;
        if (!str(p, "switch").isEmpty()) plan.put("switch", parseInt(str(p, "switch")));
        if (!str(p, "lock_user_id").isEmpty()) plan.put("lock_user_id", parseInt(str(p, "lock_user_id")));
        if (!str(p, "begin").isEmpty()) plan.put("begin", str(p, "begin"));
        if (!str(p, "end").isEmpty()) plan.put("end", str(p, "end"));
        if (p.containsKey("cycle")) plan.put("cycle", strings(p.get("cycle")).toString());
        if (String.valueOf(plan.get("end")).compareTo(String.valueOf(plan.get("begin"))) <= 0) {
            return StandInServer.failure(StandInServer.FAIL, MSG_BAD_TIME);
        }
        return StandInServer.success("保存成功", new LinkedHashMap<>(plan));
    }

    private Map<String, Object> deletePlan(Map<String, Object> p) {
        for (Lock lock : locks.values()) {
            if (lock.plans.removeIf(plan -> String.valueOf(plan.get("id")).equals(str(p, "id")))) {
                return StandInServer.success("删除成功", new LinkedHashMap<>());
            }
        }
        return null;
    }

    private Map<String, Object> planById(String id) {
        for (Lock lock : locks.values()) {
            for (Map<String, Object> plan : lock.plans) if (String.valueOf(plan.get("id")).equals(id)) return plan;
        }
        return null;
    }

    // ---- helpers ----

    /** The lock a device id (the lock, or its gateway's inner LOCK device) or a gateway id names. */
    private Lock find(String deviceId, String gatewayId) {
        for (Lock lock : locks.values()) {
            if (lock.id.equals(deviceId) || deviceId.equals(lock.innerId) || lock.id.equals(gatewayId)) return lock;
        }
        return null;
    }

    private Lock lock(String id) {
        synchronized (server) {
            return find(id, null);
        }
    }

    /** Rows whose create_time lies in [start_time, end_time] (0 or absent = open), of a type when given. */
    private static List<Map<String, Object>> inRange(List<Map<String, Object>> rows, Map<String, Object> p, String type) {
        long start = parseLong(str(p, "start_time"));
        long end = parseLong(str(p, "end_time"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            long t = Long.parseLong(String.valueOf(r.get("create_time")));
            if (start > 0 && t < start) continue;
            if (end > 0 && t > end) continue;
            if (type != null && !type.isEmpty() && !type.equals("0") && !type.equals(String.valueOf(r.get("type")))) continue;
            out.add(new LinkedHashMap<>(r));
        }
        return out;
    }

    /** One page (page 1 first, 20 a page) of rows, as data. */
    private static Map<String, Object> page(List<Map<String, Object>> rows, Map<String, Object> p) {
        int page = Math.max(1, parseInt(str(p, "page")));
        int from = Math.min(rows.size(), (page - 1) * 20);
        return StandInServer.success("", new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + 20))));
    }

    private static Map<String, Object> noLock() {
        return StandInServer.failure(StandInServer.FAIL, MSG_NO_LOCK);
    }

    private List<Map<String, Object>> copy(List<Map<String, Object>> rows) {
        synchronized (server) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : rows) out.add(new LinkedHashMap<>(r));
            return out;
        }
    }

    /** A list parameter: a JSON array in a POST body, or its JSON text in a query. */
    private static List<String> strings(Object v) {
        if (v == null) return Collections.emptyList();
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (s.isEmpty()) return Collections.emptyList();
            v = s.startsWith("[") ? StandInServer.Json.read(s) : java.util.Arrays.asList(s.split(","));
        }
        List<String> out = new ArrayList<>();
        for (Object o : (Collection<?>) v) out.add(String.valueOf(o).trim());
        return out;
    }

    private static Collection<?> list(Object v) {
        if (v instanceof Collection) return (Collection<?>) v;
        return strings(v);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }


    /** Date and clock text of epoch seconds in the server's zone (China time, as the app shows it). */
    private static final class StandInTime {
        private static final java.util.TimeZone ZONE = java.util.TimeZone.getTimeZone("GMT+08:00");

        static String date(long seconds) {
            return format("yyyy-MM-dd", seconds);
        }

        static String clock(long seconds) {
            return format("HH:mm", seconds);
        }

        private static String format(String pattern, long seconds) {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(pattern, java.util.Locale.US);
            f.setTimeZone(ZONE);
            return f.format(new java.util.Date(seconds * 1000));
        }
    }
}
