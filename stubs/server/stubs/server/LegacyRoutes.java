package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.StandInServer.str;

/**
 * Stands in for the cloud server's routes that only the first commit's unreachable screens call
 *: the gateways a new lock can be bound to, the groups and the devices with their groups, a feeder's log, a camera's screenshots, and the two share lists (what the user
 * shares, what others shared with the user). Answers are worked out from what the
 * other route files keep (the user's devices in HomeRoutes, the shares in PetShareRoutes).
 */
public class LegacyRoutes implements StandInServer.Routes {

    public static final int PAGE_SIZE = 20;

    private final StandInServer server;

    public LegacyRoutes(StandInServer server) {
        this.server = server;
    }

    @Override
    public Map<String, Object> answer(String name, Map<String, Object> p) {
        switch (name) {
            case "gateway_bind_device_list": // GET (+ token): the user's gateways, each {device_id, name}
                return gatewaysOfUser(p);
            case "device_share":             // list form, page (ShareFragment): the devices the user shares;
                return p.containsKey("device_id") ? null : sharedByUser(p); // with device_id: PetShareRoutes' invite
            case "group_list":               // GET (+ token): the user's groups (rooms) with their devices
                return groups(p);
            case "group_device_list":        // GET (+ token): the user's devices and the group each is in
                return devicesWithGroups(p);
            case "pet_logs":                 // GET device_id, page: the feeder's log (its feedings), newest first
                return server.home.ownerOf(str(p, "device_id")) == null ? null : petLogs(p);
            case "accept_list":              // GET page: the devices others shared with the user, accepted
                return sharedWithUser(p);
            case "get_camera_shot":          // GET mac_id, page: the camera's snapshots ("media") as the shot grid reads them
                return cameraShots(p);
            case "delete_camera_shot":       // POST mac_id, shot_id ("12,15,"): those snapshots of the camera
                return deleteCameraShots(p);
            default:
                return null;
        }
    }

    /** MessageRoutes' snapshots of the camera mac_id, each as {shot_id, screen_shot, create_time} under "lists". */
    @SuppressWarnings("unchecked")
    private Map<String, Object> cameraShots(Map<String, Object> p) {
        Map<String, Object> q = new LinkedHashMap<>(p);
        q.put("device_id", str(p, "mac_id"));
        Map<String, Object> media = server.messages.answer("media", q);
        if (!Integer.valueOf(StandInServer.OK).equals(media.get("code"))) return media;
        List<Object> rows = new ArrayList<>();
        for (Object o : (List<Object>) media.get("data")) {
            Map<String, Object> snap = (Map<String, Object>) o;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("shot_id", String.valueOf(snap.get("id")));
            row.put("screen_shot", snap.get("url"));
            row.put("create_time", snap.get("create_time"));
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("lists", rows);
        return StandInServer.success("", data);
    }

    /** Deletes each listed snapshot through MessageRoutes; refused when the camera is not the user's. */
    private Map<String, Object> deleteCameraShots(Map<String, Object> p) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        if (!userId.equals(server.home.ownerOf(str(p, "mac_id")))) return StandInServer.failure(StandInServer.FAIL, HomeRoutes.MSG_NO_DEVICE);
        for (String id : str(p, "shot_id").split(",")) {
            if (id.trim().isEmpty()) continue;
            Map<String, Object> q = new LinkedHashMap<>(p);
            q.put("id", id.trim());
            Map<String, Object> deleted = server.messages.answer("delete_media", q);
            if (!Integer.valueOf(StandInServer.OK).equals(deleted.get("code"))) return deleted;
        }
        return StandInServer.success("删除成功", new LinkedHashMap<>());
    }

    private Map<String, Object> gatewaysOfUser(Map<String, Object> p) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        List<Object> rows = new ArrayList<>();
        for (String id : server.home.deviceIdsOf(userId, "GW")) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("device_id", id);
            row.put("name", server.home.nameOf(id));
            rows.add(row);
        }
        return StandInServer.success("", rows);
    }

    /**
     * The user's rooms, as HomeRoutes lists them, in the old group shape: group_id, group_name,
     * device_count, icon, sub_devices [{mac_id}].
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> groups(Map<String, Object> p) {
        Map<String, Object> rooms = server.home.answer("scene", p);
        if (!Integer.valueOf(StandInServer.OK).equals(rooms.get("code"))) return rooms;
        String userId = server.userIdOf(str(p, "token"));
        List<Object> rows = new ArrayList<>();
        for (Object o : (List<Object>) rooms.get("data")) {
            Map<String, Object> room = (Map<String, Object>) o;
            List<Object> members = new ArrayList<>();
            for (String id : server.home.deviceIdsOf(userId, null)) {
                if (str(room, "group_name").equals(server.home.roomOf(id))) {
                    Map<String, Object> member = new LinkedHashMap<>();
                    member.put("mac_id", id);
                    members.add(member);
                }
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("group_id", str(room, "id"));
            row.put("group_name", str(room, "group_name"));
            row.put("device_count", String.valueOf(members.size()));
            row.put("icon", "");
            row.put("sub_devices", members);
            rows.add(row);
        }
        return StandInServer.success("", rows);
    }

    /** One row per device of the user: name, mac_id (its id), in_group "1"/"0", group_name (its room's). */
    private Map<String, Object> devicesWithGroups(Map<String, Object> p) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        List<Object> rows = new ArrayList<>();
        for (String id : server.home.deviceIdsOf(userId, null)) {
            String room = server.home.roomOf(id);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("name", server.home.nameOf(id));
            row.put("mac_id", id);
            row.put("in_group", room == null ? "0" : "1");
            row.put("group_name", room == null ? "" : room);
            rows.add(row);
        }
        return StandInServer.success("", rows);
    }

    /** One row per device of the user with a share not declined: device_id, device_name, device_type, share_cnt. */
    private Map<String, Object> sharedByUser(Map<String, Object> p) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Map<String, Object> share : server.pets.allShares()) {
            if (!userId.equals(str(share, "owner")) || "2".equals(str(share, "status"))) continue;
            Map<String, Object> row = rows.computeIfAbsent(str(share, "device_id"), this::deviceRow);
            row.put("share_cnt", (Integer) row.get("share_cnt") + 1);
        }
        return page(new ArrayList<Object>(rows.values()), p);
    }

    /** One row per accepted share to the user: device_id, device_name, device_type, nickname (the owner's). */
    private Map<String, Object> sharedWithUser(Map<String, Object> p) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> share : server.pets.allShares()) {
            if (!userId.equals(str(share, "share_uid")) || !"1".equals(str(share, "status"))) continue;
            Map<String, Object> row = deviceRow(str(share, "device_id"));
            row.put("nickname", server.nicknameOfUser(str(share, "owner")));
            rows.add(row);
        }
        return page(rows, p);
    }

    /** The feeder's feedings as log rows: id, create_time (epoch milliseconds, as text), type, weight. */
    private Map<String, Object> petLogs(Map<String, Object> p) {
        List<Object> rows = new ArrayList<>();
        java.text.SimpleDateFormat stamp = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        for (Map<String, Object> record : server.pets.recordsOf(str(p, "device_id"))) {
            Map<String, Object> row = new LinkedHashMap<>(record);
            try {
                row.put("create_time", String.valueOf(stamp.parse(str(record, "create_time")).getTime()));
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
            rows.add(row);
        }
        return page(rows, p);
    }

    private Map<String, Object> deviceRow(String deviceId) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("device_id", deviceId);
        row.put("device_name", server.home.nameOf(deviceId));
        row.put("device_type", server.home.typeOf(deviceId));
        row.put("share_cnt", 0);
        return row;
    }

    /** Page "page" (from 1) of rows, PAGE_SIZE a page. */
    private static Map<String, Object> page(List<Object> rows, Map<String, Object> p) {
        int page = str(p, "page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(str(p, "page")));
        int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
        return StandInServer.success("", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE))));
    }
}
