package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.server.StandInServer.str;

/**
 * Stands in for the cloud server's pet feeder and device sharing routes: the feed summary
 * (/api/pet), feed now (/api/pet_feed), feeding plans (timer_voice, update_timer_voice,
 * delete_timer_voice), feeding records (feed_record), feeding voices (add_music, music_lists,
 * update_music, delete_music), and sharing (device_share, device_user_list,
 * device_permission, share invitations), and the older device screens' share codes (share_code,
 * share_code_info, share_code_accept, share_code_cancel).
 * <p>
 * Everything is kept in memory per device, so a plan one screen saves is listed by the next, and a
 * feed shows in the records. Devices and their owners are HomeRoutes'.
 */
public class PetShareRoutes implements StandInServer.Routes {

    public static final String MSG_NO_DEVICE = "设备不存在";
    public static final String MSG_NO_PLAN = "计划不存在";
    public static final String MSG_NO_USER = "用户不存在";

    private final StandInServer server;
    /** device id -> its feeding plans, in order of creation. */
    private final Map<String, List<Map<String, Object>>> plans = new LinkedHashMap<>();
    /** device id -> its feeding records, newest first. */
    private final Map<String, List<Map<String, Object>>> records = new LinkedHashMap<>();
    /** The shares, in order: id, device_id, owner, share_uid, username, nickname, permission, status (0 asked, 1 accepted, 2 declined). */
    private final List<Map<String, Object>> shares = new ArrayList<>();
    /** device id -> its feeding voices (id, device_id, name, time, url, type), in order of creation. */
    private final Map<String, List<Map<String, Object>>> voices = new LinkedHashMap<>();
    /** device id -> its share code (the older device screens'). */
    private final Map<String, String> shareCodes = new LinkedHashMap<>();
    private int nextId = 1;

    public PetShareRoutes(StandInServer server) {
        this.server = server;
    }

    // ---- for tests ----

    /** The feeding plans of deviceId as the server keeps them (id, trigger_time, weight, switch). */
    public List<Map<String, Object>> plansOf(String deviceId) {
        synchronized (server) {
            return new ArrayList<>(list(plans, deviceId));
        }
    }

    /** The feeding records of deviceId, newest first (create_time, type, weight). */
    public List<Map<String, Object>> recordsOf(String deviceId) {
        synchronized (server) {
            return new ArrayList<>(list(records, deviceId));
        }
    }

    /** The feeding voices of deviceId (id, device_id, name, time, url, type). */
    public List<Map<String, Object>> voicesOf(String deviceId) {
        synchronized (server) {
            return new ArrayList<>(list(voices, deviceId));
        }
    }

    /** Whether deviceId is shared with userId and the invitation was accepted. */
    public boolean isSharedWith(String deviceId, String userId) {
        for (Map<String, Object> share : shares) {
            if (share.get("device_id").equals(deviceId) && share.get("share_uid").equals(Integer.valueOf(userId))
                    && "1".equals(share.get("status"))) return true;
        }
        return false;
    }

    /** The permission userId's share of deviceId was given (as the invitation set it), "" when there is none. */
    public String permissionOf(String deviceId, String userId) {
        for (Map<String, Object> share : shares) {
            if (share.get("device_id").equals(deviceId) && str(share, "share_uid").equals(userId)) return str(share, "permission");
        }
        return "";
    }

    /** The name userId gave deviceId on taking its share code, null when none was given. */
    public String shareNameOf(String deviceId, String userId) {
        for (Map<String, Object> share : shares) {
            if (share.get("device_id").equals(deviceId) && str(share, "share_uid").equals(userId)) return (String) share.get("device_name");
        }
        return null;
    }

    /** Ends userId's share of deviceId (the shared user removes the device); false when there was none. */
    public boolean endShare(String deviceId, String userId) {
        synchronized (server) {
            return shares.removeIf(share -> share.get("device_id").equals(deviceId) && str(share, "share_uid").equals(userId));
        }
    }

    /** Copies of every share, in order (the share lists of LegacyRoutes). */
    public List<Map<String, Object>> allShares() {
        synchronized (server) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> share : shares) out.add(new LinkedHashMap<>(share));
            return out;
        }
    }

    /** The shares of deviceId, in order (share_uid, username, permission, status). */
    public List<Map<String, Object>> sharesOf(String deviceId) {
        synchronized (server) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> share : shares) if (share.get("device_id").equals(deviceId)) out.add(new LinkedHashMap<>(share));
            return out;
        }
    }

    /**
     * The push the server sends userId for each invitation still unanswered, as JPush's extras
     * ({"type":3, "id": invitation id, "msg": text}).
     */
    public List<String> invitationPushesFor(String userId) {
        synchronized (server) {
            List<String> out = new ArrayList<>();
            for (Map<String, Object> share : shares) {
                if (!share.get("share_uid").equals(Integer.valueOf(userId)) || !"0".equals(share.get("status"))) continue;
                String msg = "User " + share.get("owner") + " shares " + server.home.nameOf((String) share.get("device_id")) + " with you";
                out.add("{\"type\":3,\"id\":" + share.get("id") + ",\"msg\":\"" + msg + "\"}");
            }
            return out;
        }
    }

    // ---- HTTP ----

    @Override
    public Map<String, Object> answer(String name, Map<String, Object> p) {
        switch (name) {
            case "pet":                  // GET device_id: today's feeding summary
            case "pet_feed":             // POST device_id, weight: feed now
            case "timer_voice":          // GET device_id, type, page: plans; POST device_id, trigger_time, weight, type: add
            case "update_timer_voice":   // POST id, device_id, trigger_time, weight, switch?, play_url?
            case "delete_timer_voice":   // POST id, device_id
            case "feed_record":          // GET device_id, page: records
            case "add_music":            // POST device_id, name, time, url, type: a recorded feeding voice
            case "music_lists":          // GET device_id, page: the feeding voices
                break;
            case "update_music":         // POST music_id, name?, time?, url?
            case "delete_music":         // POST music_id
                return changeVoice(name, p);
            case "device_share":         // POST device_id, share_username, share_nickname?, permission: invite
            case "device_user_list":     // GET device_id: the users it is shared with
            case "device_permission":    // POST device_id, share_uid, permission
                return sharing(name, p);
            case "device_share_update":  // POST id, status (1 accept, 2 decline): the invited user answers
                return answerInvitation(p);
            case "share_code":           // GET device_id: the device's share code; POST device_id, invite_code: a new one (older device screens)
            case "share_code_info":      // GET invite_code: who shares what
            case "share_code_accept":    // POST invite_code, device_name: the user takes the shared device
            case "share_code_cancel":    // POST id: the owner ends that share
                return shareCode(name, p);
            case "device_set_status":    // POST device_id, data {"action":"SET_FEED_RESET_WEIGHT"}: the bowl is emptied
                return resetBowl(p);
            default:
                return null;
        }
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        String deviceId = str(p, "device_id");
        if (!userId.equals(server.home.ownerOf(deviceId))) return StandInServer.failure(StandInServer.FAIL, MSG_NO_DEVICE);
        switch (name) {
            case "pet":
                return StandInServer.success("", summary(deviceId));
            case "pet_feed":
                return feed(deviceId, str(p, "weight"));
            case "timer_voice":
                return p.containsKey("trigger_time") ? addPlan(deviceId, p) : StandInServer.success("", page(list(plans, deviceId), str(p, "page")));
            case "update_timer_voice":
                return updatePlan(deviceId, p);
            case "delete_timer_voice":
                return deletePlan(deviceId, str(p, "id"));
            case "add_music":
                return addVoice(deviceId, p);
            case "music_lists":
                return StandInServer.success("", page(list(voices, deviceId), str(p, "page")));
            default:
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("data", page(list(records, deviceId), str(p, "page")));
                return StandInServer.success("", data);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> resetBowl(Map<String, Object> p) {
        Object data = p.get("data");
        Map<String, Object> cmd = (Map<String, Object>) (data instanceof Map ? data : StandInServer.Json.read(str(p, "data")));
        if (!"SET_FEED_RESET_WEIGHT".equals(cmd.get("action"))) return null;
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        String deviceId = str(p, "device_id");
        if (!userId.equals(server.home.ownerOf(deviceId))) return StandInServer.failure(StandInServer.FAIL, MSG_NO_DEVICE);
        server.home.setField(deviceId, "food_weight", "0");
        return StandInServer.success("", new LinkedHashMap<>());
    }

    private Map<String, Object> sharing(String name, Map<String, Object> p) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        String deviceId = str(p, "device_id");
        if (!userId.equals(server.home.ownerOf(deviceId))) return StandInServer.failure(StandInServer.FAIL, MSG_NO_DEVICE);
        if ("device_user_list".equals(name)) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> share : shares) {
                if (share.get("device_id").equals(deviceId) && !"2".equals(share.get("status"))) list.add(new LinkedHashMap<>(share));
            }
            return StandInServer.success("", list);
        }
        if ("device_permission".equals(name)) {
            for (Map<String, Object> share : shares) {
                if (share.get("device_id").equals(deviceId) && str(share, "share_uid").equals(str(p, "share_uid"))) {
                    share.put("permission", str(p, "permission"));
                    return StandInServer.success("", new LinkedHashMap<>());
                }
            }
            return StandInServer.failure(StandInServer.FAIL, MSG_NO_USER);
        }
        String phone = str(p, "share_username");
        String to = server.userIdOfPhone(phone);
        if (to == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_USER);
        if (to.equals(userId)) return StandInServer.failure(StandInServer.FAIL, "不能分享给自己");
        for (Map<String, Object> share : shares) {
            if (share.get("device_id").equals(deviceId) && str(share, "share_uid").equals(to) && !"2".equals(share.get("status"))) {
                return StandInServer.failure(StandInServer.FAIL, "已分享给该用户");
            }
        }
        Map<String, Object> share = new LinkedHashMap<>();
        share.put("id", nextId++);
        share.put("device_id", deviceId);
        share.put("owner", userId);
        share.put("share_uid", Integer.valueOf(to));
        share.put("username", phone);
        share.put("nickname", str(p, "share_nickname").isEmpty() ? phone : str(p, "share_nickname"));
        share.put("profile", "");
        share.put("permission", str(p, "permission"));
        share.put("status", "0");
        shares.add(share);
        return StandInServer.success("邀请已发送", new LinkedHashMap<>());
    }

    /**
     * The older device screens' share codes: a device's owner gets a code (made on first asking, a new
     * one replacing it on a POST); whoever has it sees who shares which device, and takes the device
     * under a name of their own (an accepted share); the owner can end any share.
     */
    private Map<String, Object> shareCode(String name, Map<String, Object> p) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        if ("share_code".equals(name)) {
            String deviceId = str(p, "device_id");
            if (!userId.equals(server.home.ownerOf(deviceId))) return StandInServer.failure(StandInServer.FAIL, MSG_NO_DEVICE);
            String code = shareCodes.get(deviceId);
            if (code == null || !str(p, "invite_code").isEmpty()) {
                shareCodes.put(deviceId, code = String.format("%08d", nextId++ * 7919 % 100000000));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("invite_code", code);
            data.put("image", "");
            return StandInServer.success("", data);
        }
        if ("share_code_cancel".equals(name)) {
            boolean gone = shares.removeIf(share -> str(share, "id").equals(str(p, "id")) && userId.equals(share.get("owner")));
            return gone ? StandInServer.success("", new LinkedHashMap<>()) : StandInServer.failure(StandInServer.FAIL, "邀请不存在");
        }
        String deviceId = null;
        for (Map.Entry<String, String> e : shareCodes.entrySet()) if (e.getValue().equals(str(p, "invite_code"))) deviceId = e.getKey();
        if (deviceId == null) return StandInServer.failure(StandInServer.FAIL, "分享码无效");
        String owner = server.home.ownerOf(deviceId);
        if (owner == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_DEVICE);
        if ("share_code_info".equals(name)) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("username", server.phoneOf(owner));
            data.put("image", "");
            data.put("device_id", deviceId);
            data.put("device_name", server.home.nameOf(deviceId));
            return StandInServer.success("", data);
        }
        if (owner.equals(userId)) return StandInServer.failure(StandInServer.FAIL, "不能分享给自己");
        if (isSharedWith(deviceId, userId)) return StandInServer.failure(StandInServer.FAIL, "已分享给该用户");
        if (str(p, "device_name").trim().isEmpty()) return StandInServer.failure(StandInServer.FAIL, "名称不能为空");
        Map<String, Object> share = new LinkedHashMap<>();
        share.put("id", nextId++);
        share.put("device_id", deviceId);
        share.put("owner", owner);
        share.put("share_uid", Integer.valueOf(userId));
        share.put("username", server.phoneOf(userId));
        share.put("nickname", str(p, "device_name").trim());
        share.put("device_name", str(p, "device_name").trim());   // the friend's own name for the device
        share.put("profile", "");
        share.put("permission", "1");
        share.put("status", "1");
        shares.add(share);
        return StandInServer.success("添加成功", new LinkedHashMap<>());
    }

    private Map<String, Object> answerInvitation(Map<String, Object> p) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        String status = str(p, "status");
        if (!"1".equals(status) && !"2".equals(status)) return StandInServer.failure(StandInServer.FAIL, "status");
        for (Map<String, Object> share : shares) {
            if (str(share, "id").equals(str(p, "id")) && str(share, "share_uid").equals(userId)) {
                if (!"0".equals(share.get("status"))) return StandInServer.failure(StandInServer.FAIL, "邀请已处理");
                share.put("status", status);
                return StandInServer.success("", new LinkedHashMap<>());
            }
        }
        return StandInServer.failure(StandInServer.FAIL, "邀请不存在");
    }

    private Map<String, Object> feed(String deviceId, String weight) {
        int portions;
        try {
            portions = Integer.parseInt(weight);
        } catch (NumberFormatException e) {
            return StandInServer.failure(StandInServer.FAIL, "weight");
        }
        if (portions <= 0) return StandInServer.failure(StandInServer.FAIL, "weight");
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", nextId++);
        record.put("create_time", now("yyyy-MM-dd HH:mm:ss"));
        record.put("type", "2");                 // fed by hand, not by a plan
        record.put("weight", portions);
        list(records, deviceId).add(0, record);
        return StandInServer.success("", new LinkedHashMap<>());
    }

    /** all = portions of the plans that are on; now = portions fed today; snack = of those by hand. */
    private Map<String, Object> summary(String deviceId) {
        int all = 0;
        String next = "";
        String time = now("HH:mm");
        for (Map<String, Object> plan : list(plans, deviceId)) {
            if (!"1".equals(String.valueOf(plan.get("switch")))) continue;
            all += (Integer) plan.get("weight");
            String at = (String) plan.get("trigger_time");
            if (at.compareTo(time) > 0 && (next.isEmpty() || at.compareTo(next) < 0)) next = at;
        }
        int fed = 0, snack = 0;
        String last = "";
        String today = now("yyyy-MM-dd");
        for (Map<String, Object> record : list(records, deviceId)) {
            String at = (String) record.get("create_time");
            if (last.isEmpty()) last = at.substring(11, 16);
            if (!at.startsWith(today)) continue;
            fed += (Integer) record.get("weight");
            if ("2".equals(record.get("type"))) snack += (Integer) record.get("weight");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("all", String.valueOf(all));
        data.put("now", String.valueOf(fed));
        data.put("snack", String.valueOf(snack));
        data.put("last", last);
        data.put("next", next);
        return data;
    }

    private Map<String, Object> addVoice(String deviceId, Map<String, Object> p) {
        if (str(p, "name").isEmpty() || str(p, "url").isEmpty()) return StandInServer.failure(StandInServer.FAIL, "name/url");
        Map<String, Object> voice = new LinkedHashMap<>();
        voice.put("id", nextId++);
        voice.put("device_id", deviceId);
        for (String key : new String[]{"name", "time", "url", "type"}) voice.put(key, str(p, key));
        list(voices, deviceId).add(voice);
        return StandInServer.success("", new LinkedHashMap<>(voice));
    }

    /** Renames / replaces (the keys sent) or deletes the voice music_id of one of the user's devices. */
    private Map<String, Object> changeVoice(String name, Map<String, Object> p) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        for (Map.Entry<String, List<Map<String, Object>>> device : voices.entrySet()) {
            if (!userId.equals(server.home.ownerOf(device.getKey()))) continue;
            for (Map<String, Object> voice : device.getValue()) {
                if (!str(voice, "id").equals(str(p, "music_id"))) continue;
                if ("delete_music".equals(name)) {
                    device.getValue().remove(voice);
                } else {
                    for (String key : new String[]{"name", "time", "url"}) if (p.containsKey(key)) voice.put(key, str(p, key));
                }
                return StandInServer.success("", new LinkedHashMap<>());
            }
        }
        return StandInServer.failure(StandInServer.FAIL, "语音不存在");
    }

    private Map<String, Object> addPlan(String deviceId, Map<String, Object> p) {
        Map<String, Object> plan = new LinkedHashMap<>();
        plan.put("id", nextId++);
        plan.put("device_id", deviceId);
        Map<String, Object> refused = fill(plan, p);
        if (refused != null) return refused;
        plan.put("switch", "1");
        plan.put("play_url", str(p, "play_url"));
        list(plans, deviceId).add(plan);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", plan.get("id"));
        return StandInServer.success("", data);
    }

    private Map<String, Object> updatePlan(String deviceId, Map<String, Object> p) {
        Map<String, Object> plan = find(deviceId, str(p, "id"));
        if (plan == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_PLAN);
        Map<String, Object> changed = new LinkedHashMap<>(plan);
        Map<String, Object> refused = fill(changed, p);
        if (refused != null) return refused;
        if (p.containsKey("switch")) changed.put("switch", str(p, "switch"));
        if (p.containsKey("play_url")) changed.put("play_url", str(p, "play_url"));
        plan.putAll(changed);
        return StandInServer.success("", new LinkedHashMap<>());
    }

    private Map<String, Object> deletePlan(String deviceId, String id) {
        Map<String, Object> plan = find(deviceId, id);
        if (plan == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_PLAN);
        list(plans, deviceId).remove(plan);
        return StandInServer.success("", new LinkedHashMap<>());
    }

    /** Sets trigger_time (HH:mm) and weight (portions > 0) from p; the refusal, or null. */
    private static Map<String, Object> fill(Map<String, Object> plan, Map<String, Object> p) {
        String at = str(p, "trigger_time");
        if (!at.matches("([01]\\d|2[0-3]):[0-5]\\d")) return StandInServer.failure(StandInServer.FAIL, "trigger_time");
        int weight;
        try {
            weight = Integer.parseInt(str(p, "weight"));
        } catch (NumberFormatException e) {
            weight = 0;
        }
        if (weight <= 0) return StandInServer.failure(StandInServer.FAIL, "weight");
        plan.put("trigger_time", at);
        plan.put("weight", weight);
        return null;
    }

    private Map<String, Object> find(String deviceId, String id) {
        for (Map<String, Object> plan : list(plans, deviceId)) {
            if (String.valueOf(plan.get("id")).equals(id)) return plan;
        }
        return null;
    }

    /** One page of 20; page "" or "1" is the first. */
    private static List<Object> page(List<Map<String, Object>> all, String page) {
        int n = page.isEmpty() ? 1 : Integer.parseInt(page);
        List<Object> out = new ArrayList<>();
        for (int i = (n - 1) * 20; i < Math.min(all.size(), n * 20); i++) out.add(new LinkedHashMap<>(all.get(i)));
        return out;
    }

    private static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> byDevice, String deviceId) {
        return byDevice.computeIfAbsent(deviceId, k -> new ArrayList<>());
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
