package stubs.server;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.server.StandInServer.str;

/**
 * Stands in for the cloud server's live-streaming routes: lives (device or phone) with their chat group,
 * the shop goods a user may show in a live and the goods bound to each room, follows (fans), real-name
 * certification, the live plaza and user search. Everything is kept in memory; paths it does not know answer null,
 * so another area's routes may answer them. It is a member of each live's chat room on the IM stand-in, as the
 * server's own user, and keeps the text messages sent there as the room's chat records.
 */
public class LiveRoutes implements StandInServer.Routes {

    public static final String MSG_NOT_CERTIFIED = "请先完成实名认证";
    public static final String MSG_NO_COVER = "请上传封面";
    public static final String MSG_DEVICE_LIVE = "该设备正在直播";
    public static final String MSG_NO_LIVE = "直播不存在";
    public static final String MSG_NO_DEVICE = "请选择设备";
    /** Real-name states as the app reads them: 0 none, 1 in review, 2 passed, 3 refused. */
    public static final String AUTH_NONE = "0", AUTH_REVIEW = "1", AUTH_PASSED = "2", AUTH_REFUSED = "3";

    /** One live room, keyed by the device it streams from ("phone-USERID" for a phone live). */
    private static final class Live {
        /** Its video id, as the older screens name a live (the same numbering as the kept videos). */
        final String id;
        final String deviceId;
        final String userId;
        final String chatGroupId;
        final String title;
        final String image;
        final String liveType;
        final long begin = System.currentTimeMillis() / 1000;
        final List<String> goodsIds = new ArrayList<>();
        String explaining = "";
        int favour;
        /** "1": the viewers may chat; "0": the anchor muted all (live_command NOTALKING). */
        String chatFlag = "1";
        /** The password a viewer gives to watch ("" for an open live), set by video_pwd. */
        String password = "";
        /** The group (category) it is shown in, as its start named it. */
        String groupId = "";
        final Set<String> viewers = new LinkedHashSet<>();

        Live(String id, String deviceId, String userId, String chatGroupId, String title, String image, String liveType) {
            this.id = id;
            this.deviceId = deviceId;
            this.userId = userId;
            this.chatGroupId = chatGroupId;
            this.title = title;
            this.image = image;
            this.liveType = liveType;
        }
    }

    private final StandInServer server;
    private final Map<String, Live> lives = new LinkedHashMap<>();                    // device id -> open live
    private final Map<String, Live> lastLives = new HashMap<>();                      // user id + "/" + live type -> last live
    private final Map<String, List<Map<String, Object>>> goods = new LinkedHashMap<>(); // user id -> shop goods
    private final Map<String, Set<String>> follows = new LinkedHashMap<>();            // user id -> followed ids
    private final Map<String, Map<String, Object>> certifications = new LinkedHashMap<>(); // user id -> papers
    /** The port of the RTMP ingest the push URLs name (a test may listen there on loopback). */
    public int rtmpPort = 1935;
    private int nextGoodsId = 1;
    /** Chat group ids are unique across server runs, as the IM service outlives one server in a test JVM. */
    private final String groupPrefix = "live-" + Long.toString(System.nanoTime(), 36) + "-";
    private int nextGroup = 1;
    /** The server's own IM user, a member of every live's chat room, and the text messages it heard, by room. */
    private final EMClient im = EMClient.createClient();
    private final Map<String, List<Map<String, Object>>> chatRecords = new LinkedHashMap<>();

    public LiveRoutes(StandInServer server) {
        this.server = server;
        im.loginWithToken(groupPrefix + "server", groupPrefix + "server", new EMCallBack() {
            public void onSuccess() { }

            public void onError(int code, String error) { }

            public void onProgress(int progress, String status) { }
        });
        im.chatManager().addMessageListener(new EMMessageListener() {
            public void onMessageReceived(List<EMMessage> messages) {
                for (EMMessage m : messages) record(m);
            }

            public void onCmdMessageReceived(List<EMMessage> messages) { }

            public void onMessageRead(List<EMMessage> messages) { }

            public void onMessageDelivered(List<EMMessage> messages) { }

            public void onMessageChanged(EMMessage message, Object change) { }
        });
    }

    // ---- for tests: the server side, without going through the app ----

    /** Puts a good in the user's shop, as the mall would, and returns its id. */
    public String addGoods(String userId, String name, String price, int stock) {
        synchronized (server) {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("id", String.valueOf(nextGoodsId++));
            g.put("name", name);
            g.put("goods_price", price);
            g.put("stock", String.valueOf(stock));
            g.put("pic_index", "");
            g.put("attr", "");
            goods.computeIfAbsent(userId, k -> new ArrayList<>()).add(g);
            return (String) g.get("id");
        }
    }

    /** Opens a live for the user as StartLiveActivity's request would (liveType "1" = phone), and returns its device id. */
    public String startLive(String userId, String deviceId, String title, String liveType) {
        synchronized (server) {
            String id = "1".equals(liveType) ? "phone-" + userId : deviceId;
            lives.put(id, listen(new Live(String.valueOf(nextVideo++), id, userId, groupPrefix + (nextGroup++), title, "file:///cover.png", liveType)));
            return id;
        }
    }

    /** The open live of a device as the app sees it (the publish answer), or null. */
    public Map<String, Object> liveOf(String deviceId) {
        synchronized (server) {
            Live l = lives.get(deviceId);
            return l == null ? null : liveData(l, l.userId);
        }
    }

    /** The goods ids bound to a device's open live. */
    public List<String> roomGoods(String deviceId) {
        synchronized (server) {
            return new ArrayList<>(lives.get(deviceId).goodsIds);
        }
    }

    /** The short videos and kept lives of a user. */
    public List<Map<String, Object>> videosOf(String userId) {
        synchronized (server) {
            return new ArrayList<>(videos.getOrDefault(userId, new ArrayList<>()));
        }
    }

    /** The comments on a live or video, newest first. */
    public List<Map<String, Object>> commentsOf(String videoId) {
        synchronized (server) {
            return new ArrayList<>(comments.getOrDefault(videoId, new ArrayList<>()));
        }
    }

    /** follower follows userId, as the follow button would leave it. */
    public void follow(String follower, String userId) {
        synchronized (server) {
            followed(follower).add(userId);
        }
    }

    /** Whether follower follows userId. */
    public boolean follows(String follower, String userId) {
        synchronized (server) {
            return followed(follower).contains(userId);
        }
    }

    /** The papers a user sent for certification (tel, name, id_num, id_front, id_back, id_hold), or null. */
    public Map<String, Object> certificationOf(String userId) {
        synchronized (server) {
            return certifications.get(userId);
        }
    }

    /** What the account's auth info shows of its certification: id_type 1 (id card), id_num, name, tel; empty when none. */
    public Map<String, Object> papersOf(String userId) {
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> papers = certifications.get(userId);
        if (papers == null) return out;
        out.put("id_type", 1);
        out.put("id_num", papers.get("id_num"));
        out.put("name", papers.get("name"));
        out.put("tel", papers.get("tel"));
        return out;
    }

    /** Papers sent and passed, as user_auth and a review would leave them (id photos as uploaded URLs). */
    public void certified(String userId, String tel, String name, String idNum) {
        synchronized (server) {
            Map<String, Object> papers = new LinkedHashMap<>();
            papers.put("tel", tel);
            papers.put("name", name);
            papers.put("id_num", idNum);
            for (String key : new String[]{"id_front", "id_back", "id_hold"}) papers.put(key, "file:///" + key + ".jpg");
            certifications.put(userId, papers);
        }
        server.setAuth(userId, AUTH_PASSED);
    }

    /** The review of a certification: passed, or refused. */
    public void review(String userId, boolean passed) {
        server.setAuth(userId, passed ? AUTH_PASSED : AUTH_REFUSED);
    }

    // ---- routes ----

    @Override
    public Map<String, Object> answer(String name, Map<String, Object> p) {
        Map<String, Object> older = olderAnswer(name, p);
        if (older != null) return older;
        switch (name) {
            case "device_list":           // GET page?: the user's cameras, device_status "1" when online
            case "tenc_room_live":        // POST image, title, device_id, direction, live_type, description, commodity_ids?
            case "update_tenc_room":      // POST device_id, commodity_ids ("0" = none)
            case "stop_tenc_room":        // POST device_id: ends the live; data last/favour/views
            case "tenc_room_commodities": // GET device_id: goods bound to the room
            case "room_commodities":      // GET: the user's shop goods
            case "tenc_room_notify":      // POST chat_group_id, commodity_id, tip_status: the good being explained
            case "my_live":               // GET user_id, page: the user's open lives
            case "live_list":             // GET recommend | focus, page: the plaza
            case "user_focus":            // POST focus_user_id, focus 1|0
            case "user_fans":             // GET user_id
            case "user_follows":          // GET user_id
            case "search_user":           // GET account
            case "check_version":         // GET user_id?: an anchor page's head
            case "user_auth":             // POST tel, name, id_num, id_front, id_back, id_hold
            case "user_favour":           // POST user_id, device_id: a like
            case "user_sig":              // GET: the IM signature of the user
            case "chat_records":          // GET chatroom_id (the live's device id), page, limit: its chat room's messages
            case "live_command":          // POST cmd NOTALKING, camera_id (the live's device id), status 0 muted | 1 open
                break;
            case "active_tenc_room":      // GET user_id: an anchor's open lives (without user_id it is not ours)
                if (str(p, "user_id").isEmpty()) return null;
                break;
            default:
                return null;
        }
        String me = server.userIdOf(str(p, "token"));
        if (me == null) return StandInServer.failure(StandInServer.NOT_LOGGED_IN, StandInServer.MSG_NOT_LOGGED_IN);
        switch (name) {
            case "device_list": return cameras(p);
            case "tenc_room_live": return publish(me, p);
            case "update_tenc_room": return bindGoods(me, p);
            case "stop_tenc_room": return stop(me, p);
            case "tenc_room_commodities": return roomGoodsList(p);
            case "room_commodities": return StandInServer.success("", new ArrayList<>(goods.getOrDefault(me, new ArrayList<>())));
            case "tenc_room_notify": return explain(p);
            case "my_live": return liveList(me, me, false);
            case "active_tenc_room": return liveList(str(p, "user_id"), me, false);
            case "live_list": return liveList(null, me, !str(p, "focus").isEmpty() && str(p, "recommend").isEmpty());
            case "user_focus": return focus(me, p);
            case "user_fans": return users(fansOf(str(p, "user_id")), me);
            case "user_follows": return users(new ArrayList<>(followed(str(p, "user_id"))), me);
            case "search_user": return search(me, p);
            case "check_version": return profile(me, str(p, "user_id").isEmpty() ? me : str(p, "user_id"));
            case "user_auth": return certify(me, p);
            case "user_favour": return like(p);
            case "chat_records": return chatRecords(p);
            case "live_command": return command(me, p);
            default: {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("sig", "sig-" + me);
                return StandInServer.success("", data);
            }
        }
    }

    private Map<String, Object> cameras(Map<String, Object> p) {
        Map<String, Object> q = new LinkedHashMap<>(p);
        q.remove("group_id");
        Map<String, Object> all = server.home.answer("devices", q);
        List<Object> list = new ArrayList<>();
        if (all != null && all.get("data") instanceof List) {
            for (Object o : (List<?>) all.get("data")) {
                @SuppressWarnings("unchecked") Map<String, Object> d = new LinkedHashMap<>((Map<String, Object>) o);
                d.put("device_status", d.get("online"));
                d.put("is_share", d.get("share"));
                list.add(d);
            }
        }
        return StandInServer.success("", list);
    }

    private Map<String, Object> publish(String me, Map<String, Object> p) {
        if (!AUTH_PASSED.equals(server.authOf(me))) return StandInServer.failure(StandInServer.FAIL, MSG_NOT_CERTIFIED);
        if (str(p, "image").isEmpty()) return StandInServer.failure(StandInServer.FAIL, MSG_NO_COVER);
        String liveType = str(p, "live_type").isEmpty() ? "0" : str(p, "live_type");
        String deviceId = "1".equals(liveType) ? "phone-" + me : str(p, "device_id");
        if (deviceId.isEmpty()) return StandInServer.failure(StandInServer.FAIL, MSG_NO_DEVICE);
        Live old = lives.get(deviceId);
        if (old != null && !"1".equals(liveType)) return StandInServer.failure(StandInServer.FAIL, MSG_DEVICE_LIVE);
        Live live = new Live(String.valueOf(nextVideo++), deviceId, me, groupPrefix + (nextGroup++), str(p, "title"), str(p, "image"), liveType);
        setGoods(live, str(p, "commodity_ids"));
        live.groupId = str(p, "group_id");
        lives.put(deviceId, listen(live));
        lastLives.put(me + "/" + liveType, live);
        return StandInServer.success("开播成功", liveData(live, me));
    }

    private Map<String, Object> bindGoods(String me, Map<String, Object> p) {
        Live live = live(str(p, "device_id"));
        if (live == null || !live.userId.equals(me)) return StandInServer.failure(StandInServer.FAIL, MSG_NO_LIVE);
        setGoods(live, str(p, "commodity_ids"));
        return StandInServer.success("", new LinkedHashMap<>());
    }

    private Map<String, Object> stop(String me, Map<String, Object> p) {
        Live live = live(str(p, "device_id"));
        if (live == null || !live.userId.equals(me)) return StandInServer.failure(StandInServer.FAIL, MSG_NO_LIVE);
        lives.remove(live.deviceId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("last", (int) ((System.currentTimeMillis() / 1000 - live.begin) / 60));
        data.put("favour", live.favour);
        data.put("views", live.viewers.size());
        return StandInServer.success("已关播", data);
    }

    private Map<String, Object> roomGoodsList(Map<String, Object> p) {
        Live live = live(str(p, "device_id"));
        if (live == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_LIVE);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> g : goods.getOrDefault(live.userId, new ArrayList<>())) {
            if (!live.goodsIds.contains(g.get("id"))) continue;
            Map<String, Object> m = new LinkedHashMap<>(g);
            m.put("is_explain", g.get("id").equals(live.explaining) ? "1" : "0");
            m.put("url", goodsPage(g));
            list.add(m);
        }
        Map<String, Object> answer = StandInServer.success("", list);
        answer.put("g_lists", list); // the older player's goods list
        return answer;
    }

    private Map<String, Object> explain(Map<String, Object> p) {
        for (Live live : lives.values()) {
            if (!live.chatGroupId.equals(str(p, "chat_group_id"))) continue;
            live.explaining = "1".equals(str(p, "tip_status")) ? str(p, "commodity_id") : "";
            return StandInServer.success("", new LinkedHashMap<>());
        }
        return StandInServer.failure(StandInServer.FAIL, MSG_NO_LIVE);
    }

    /** Open lives of owner (all when null); onlyFollowed keeps those of users me follows. */
    private Map<String, Object> liveList(String owner, String me, boolean onlyFollowed) {
        List<Object> list = new ArrayList<>();
        for (Live l : lives.values()) {
            if (owner != null && !owner.equals(l.userId)) continue;
            if (onlyFollowed && !followed(me).contains(l.userId)) continue;
            list.add(liveData(l, me));
        }
        return StandInServer.success("", list);
    }

    private Map<String, Object> focus(String me, Map<String, Object> p) {
        String other = str(p, "focus_user_id");
        if (other.equals(me)) return StandInServer.failure(StandInServer.FAIL, "不能关注自己");
        if (server.phoneOf(other) == null) return StandInServer.failure(StandInServer.FAIL, "用户不存在");
        if ("1".equals(str(p, "focus"))) followed(me).add(other);
        else followed(me).remove(other);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("focus", followed(me).contains(other) ? 1 : 0);
        return StandInServer.success("", data);
    }

    private Map<String, Object> users(List<String> ids, String me) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) list.add(userData(id, me));
        return StandInServer.success("", list);
    }

    private Map<String, Object> search(String me, Map<String, Object> p) {
        String key = str(p, "account").trim();
        List<String> ids = new ArrayList<>();
        if (!key.isEmpty()) {
            for (int id = 10001; server.phoneOf(String.valueOf(id)) != null; id++) {
                String phone = server.phoneOf(String.valueOf(id));
                String nickname = server.nicknameOf(phone);
                if (phone.equals(key) || (nickname != null && nickname.contains(key))) ids.add(String.valueOf(id));
            }
        }
        return users(ids, me);
    }

    private Map<String, Object> profile(String me, String userId) {
        if (server.phoneOf(userId) == null) return StandInServer.failure(StandInServer.FAIL, "用户不存在");
        Map<String, Object> data = userData(userId, me);
        data.put("auth", Integer.parseInt(server.authOf(userId)));
        data.put("reason", "");
        data.put("live_id", userId);
        data.put("follows", followed(userId).size());
        data.put("fans", fansOf(userId).size());
        int favour = 0;
        for (Live l : lives.values()) if (l.userId.equals(userId)) favour += l.favour;
        data.put("favour", favour);
        data.put("block", 0);
        return StandInServer.success("", data);
    }

    private Map<String, Object> certify(String me, Map<String, Object> p) {
        for (String key : new String[]{"name", "id_num", "id_front", "id_back", "id_hold"}) {
            if (str(p, key).isEmpty()) return StandInServer.failure(StandInServer.FAIL, "请完善认证资料");
        }
        if (!str(p, "id_num").matches("\\d{17}[\\dXx]")) return StandInServer.failure(StandInServer.FAIL, "身份证号格式错误");
        if (AUTH_PASSED.equals(server.authOf(me))) return StandInServer.failure(StandInServer.FAIL, "已通过认证");
        Map<String, Object> papers = new LinkedHashMap<>();
        for (String key : new String[]{"tel", "name", "id_num", "id_front", "id_back", "id_hold"}) papers.put(key, str(p, key));
        certifications.put(me, papers);
        server.setAuth(me, AUTH_REVIEW);
        return StandInServer.success("提交成功", new LinkedHashMap<>());
    }

    private Map<String, Object> like(Map<String, Object> p) {
        Live live = live(str(p, "device_id"));
        if (live == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_LIVE);
        live.favour++;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("favour", live.favour);
        return StandInServer.success("", data);
    }

    /** A page of a live's chat records, oldest first; page 1 holds the latest limit messages, page 2 those before. */
    private Map<String, Object> chatRecords(Map<String, Object> p) {
        Live live = live(str(p, "chatroom_id"));
        if (live == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_LIVE);
        int page = str(p, "page").isEmpty() ? 1 : Integer.parseInt(str(p, "page"));
        int limit = str(p, "limit").isEmpty() ? 50 : Integer.parseInt(str(p, "limit"));
        List<Map<String, Object>> all = chatRecords.getOrDefault(live.chatGroupId, new ArrayList<>());
        int end = Math.max(0, all.size() - (page - 1) * limit);
        return StandInServer.success("", new ArrayList<Object>(all.subList(Math.max(0, end - limit), end)));
    }

    private Map<String, Object> command(String me, Map<String, Object> p) {
        Live live = live(str(p, "camera_id"));
        if (live == null || !live.userId.equals(me)) return StandInServer.failure(StandInServer.FAIL, MSG_NO_LIVE);
        if (!"NOTALKING".equals(str(p, "cmd"))) return StandInServer.failure(StandInServer.FAIL, "未知指令");
        live.chatFlag = "0".equals(str(p, "status")) ? "0" : "1";
        return StandInServer.success("", new LinkedHashMap<>());
    }

    // ---- helpers ----

    /** The open live a request names, by its device id or (as the older screens name it) its video id; null when none. */
    private Live live(String key) {
        if (lives.containsKey(key)) return lives.get(key);
        for (Live l : lives.values()) if (l.id.equals(key)) return l;
        return null;
    }

    /** The web page of a shop goods item. */
    private String goodsPage(Map<String, Object> g) {
        return server.url() + "/h5/mall/goods.html?goods_id=" + g.get("id");
    }

    /** The server's IM user joins the live's chat room, so that it hears what is said there. */
    private Live listen(Live live) {
        im.chatroomManager().joinChatRoom(live.chatGroupId, new EMValueCallBack<EMChatRoom>() {
            public void onSuccess(EMChatRoom room) { }

            public void onError(int error, String errorMsg) { }
        });
        return live;
    }

    /** A text message heard in a chat room, kept in the shape the chat history reads. */
    private void record(EMMessage m) {
        if (m.getType() != EMMessage.Type.TXT || m.getChatType() != EMMessage.ChatType.ChatRoom) return;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("from", m.getFrom());
        r.put("to", m.getTo());
        r.put("nickName", m.getStringAttribute("USERNAME", ""));
        r.put("timestamp", String.valueOf(m.getMsgTime()));
        r.put("content", ((EMTextMessageBody) m.getBody()).getMessage());
        r.put("msgtype", m.getStringAttribute("MSGTYPE", ""));
        synchronized (server) {
            chatRecords.computeIfAbsent(m.getTo(), k -> new ArrayList<>()).add(r);
        }
    }

    private void setGoods(Live live, String ids) {
        live.goodsIds.clear();
        for (String id : ids.split(",")) {
            id = id.trim();
            if (!id.isEmpty() && !"0".equals(id)) live.goodsIds.add(id);
        }
    }

    /** A live as the app's room, list and resume screens read it (PopAnimations.putLiveExtras keys). */
    private Map<String, Object> liveData(Live l, String me) {
        String phone = server.phoneOf(l.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("device_id", l.deviceId);
        m.put("chat_group_id", l.chatGroupId);
        m.put("host", l.userId.equals(me) ? "1" : "0"); // 1: the anchor (may end it), 0: a viewer
        m.put("user_id", l.userId);
        m.put("nickname", server.nicknameOf(phone));
        m.put("profile", server.profileOf(phone));
        m.put("title", l.title);
        m.put("image", l.image);
        m.put("live_type", l.liveType);
        m.put("live_status", "1");
        m.put("live_id", l.userId);
        m.put("begin_time", String.valueOf(l.begin));
        m.put("views", String.valueOf(l.viewers.size()));
        m.put("focus", followed(me).contains(l.userId) ? "1" : "0");
        m.put("focus_num", String.valueOf(fansOf(l.userId).size()));
        m.put("feeds", "0");
        m.put("chat_flag", l.chatFlag);
        m.put("video_pwd", l.password);
        m.put("push_url", "rtmp://127.0.0.1:" + rtmpPort + "/live/" + l.chatGroupId);
        m.put("play_url", "rtmp://127.0.0.1:" + rtmpPort + "/live/" + l.chatGroupId);
        m.put("video_id", l.id);
        m.put("id", l.id);   // the older Device tab's rows open the player with it
        return m;
    }

    /** A live as the older screens read it (the player's video_info, the lists that open it): type 1, by its video id. */
    private Map<String, Object> olderLive(Live l, String me) {
        Map<String, Object> m = liveData(l, me);
        m.put("id", l.id);
        m.put("type", "1");
        m.put("name", l.title);
        m.put("rtmp_path", m.get("play_url"));
        m.put("screen_shot", l.image);
        m.put("mac_id", l.deviceId);
        m.put("mactype", "1".equals(l.liveType) ? "PHONE" : "CAMERA");
        m.put("username", m.get("nickname"));
        m.put("headimgurl", m.get("profile"));
        m.put("chat_room", l.chatGroupId);
        m.put("view_num", m.get("views"));
        m.put("view_number", m.get("views"));
        m.put("is_gz", m.get("focus"));
        m.put("is_pwd", l.password.isEmpty() ? "0" : "1");
        m.put("have_goods", l.goodsIds.isEmpty() ? "0" : "1");
        m.put("group_id", l.groupId);
        List<Object> bound = new ArrayList<>();
        for (Map<String, Object> g : goods.getOrDefault(l.userId, new ArrayList<>())) if (l.goodsIds.contains(g.get("id"))) bound.add(new LinkedHashMap<>(g));
        m.put("goods_list", bound);
        return m;
    }

    /** A kept video as the older player reads it: type 0, played from its path. */
    private Map<String, Object> olderVideo(String owner, Map<String, Object> v, String me) {
        Map<String, Object> m = new LinkedHashMap<>(v);
        String phone = server.phoneOf(owner);
        m.put("type", "0");
        m.put("path", v.get("url"));
        m.put("user_id", owner);
        m.put("username", server.nicknameOf(phone));
        m.put("headimgurl", server.profileOf(phone));
        m.put("view_num", v.getOrDefault("view_number", "0"));
        m.put("is_gz", followed(me).contains(owner) ? "1" : "0");
        return m;
    }

    private Map<String, Object> userData(String userId, String me) {
        String phone = server.phoneOf(userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", Integer.parseInt(userId));
        m.put("user_id", userId);
        m.put("nickname", server.nicknameOf(phone));
        m.put("profile", server.profileOf(phone));
        m.put("focus", followed(me).contains(userId) ? 1 : 0);
        m.put("host", userId.equals(me) ? 1 : 0);
        return m;
    }

    private Set<String> followed(String userId) {
        return follows.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    List<String> fansOf(String userId) {
        List<String> fans = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : follows.entrySet()) if (e.getValue().contains(userId)) fans.add(e.getKey());
        return fans;
    }

    // ---- the older live/mall/mine screens' routes; answers carry their lists at the top level ----

    /** Videos kept from ended phone lives, by user id. */
    private final Map<String, List<Map<String, Object>>> videos = new LinkedHashMap<>();
    /** The words each user searched lives with. */
    private final Map<String, Set<String>> searchWords = new LinkedHashMap<>();
    /** Comments, newest first, by live or video id. */
    private final Map<String, List<Map<String, Object>>> comments = new LinkedHashMap<>();
    private int nextVideo = 1;

    private Map<String, Object> olderAnswer(String name, Map<String, Object> p) {
        switch (name) {
            case "my_fans_follow":      // GET user_id, type 1 follows | 2 fans, kind 1 people | 2 shops
            case "per_index":           // GET user_id: a user's page head and videos
            case "user_info":           // GET: the older Me tab's head (the user, counts, real-name state)
            case "splash_ad":           // GET: the start screen's ad: the cover of the most watched open live (none open: none)
            case "video_byuser":        // GET type 1 lives | 2 videos (status?: "0" drafts, "1" published): the user's own
            case "video_list":          // GET: the user's videos (to attach to a goods item)
            case "video_delete":        // POST video_id
            case "device_live_switch":  // POST mac_id: ends the live of the device
            case "goods_save":          // POST goods_id ("" = new), name, category_id, sku (JSON), sign, video_id, detail, images (","), cover
            case "goods_detail":        // GET goods_id: a goods item of the user's shop as the goods form reads it
            case "video_record":        // POST op save | del, video_id, view_number: an ended phone live kept as a video, or not
            case "comment":             // GET video_id: the comments on a live or video
            case "comment_add":         // POST video_id, content
            case "last_push_info":      // GET type: the title and cover of the user's last live of that type
            case "video_pwd":           // POST device_id, video_pwd: the password of the user's open live
            case "video_save":          // POST id?, title, url, cover, duration, status (1 published): a short video of the user (new, or changed)
            case "video_info":          // GET video_id: an open live or a kept video
            case "live_heartbeat":      // POST video_id: a viewer still watches
            case "banner_list":         // GET key, count: the covers of open lives
            case "app_video_list":      // GET keyword: open lives whose title or anchor holds it (kept as a search word)
            case "expert_video":        // GET: the open lives of their anchors, one an anchor ("list")
            case "popular_video":       // GET: open lives, most watched first ("video_list")
            case "popularity_goods":    // GET keyword: shop goods whose name holds it
            case "special_list":        // GET keyword: the same, as special goods
            case "promotion_list":      // GET: specials ("special_list"; none are kept)
            case "special":             // GET keyword: specials found (none are kept)
            case "search_keyword":      // GET type: the user's search words ("use_keyword") and the hot words (open lives' titles)
            case "search_keyword_clear":// POST type: forgets the user's search words
                break;
            default:
                return null;
        }
        synchronized (server) {
            String me = server.userIdOf(str(p, "token"));
            if (me == null) return StandInServer.notLoggedIn();
            String user = str(p, "user_id").isEmpty() ? me : str(p, "user_id");
            Map<String, Object> answer = StandInServer.success("", new ArrayList<>());
            switch (name) {
                case "my_fans_follow": {
                    List<Object> people = new ArrayList<>(), shops = new ArrayList<>();
                    List<String> ids = "2".equals(str(p, "type")) ? fansOf(user) : new ArrayList<>(followed(user));
                    for (String id : ids) {
                        Map<String, Object> row = userData(id, me);
                        row.put("follow_id", id);
                        people.add(row);
                        if (server.shop.hasShop(id)) shops.add(row);
                    }
                    answer.put("follow_list", people);
                    answer.put("fans_lis", people);
                    answer.put("seller_list", shops);
                    return answer;
                }
                case "user_info": {
                    String phone = server.phoneOf(me);
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("user_id", me);
                    data.put("mobile", phone);
                    data.put("nickname", server.nicknameOf(phone));
                    answer.put("data", data);
                    answer.put("username", server.nicknameOf(phone));
                    answer.put("ico", server.profileOf(phone));
                    answer.put("card_status", server.authOf(me));   // 0 none, 1 in review, 2 passed, 3 refused
                    answer.put("check", "");   // a refusal keeps no reason here
                    answer.put("goods_nums", "0");   // collected goods are the web shop's; none are kept here
                    answer.put("total_follow", String.valueOf(followed(me).size()));
                    answer.put("fans_nums", String.valueOf(fansOf(me).size()));
                    return answer;
                }
                case "splash_ad": {
                    Live top = null;
                    for (Live l : lives.values()) if (top == null || l.viewers.size() > top.viewers.size()) top = l;
                    answer.put("image", top == null ? "" : top.image);
                    answer.put("url", "");   // the ad opens no page
                    return answer;
                }
                case "per_index": {
                    if (server.phoneOf(user) == null) return StandInServer.failure(StandInServer.FAIL, "用户不存在");
                    String phone = server.phoneOf(user);
                    answer.put("username", server.nicknameOf(phone));
                    answer.put("headimgurl", server.profileOf(phone));
                    answer.put("follow_id", user);
                    answer.put("is_follow", followed(me).contains(user) ? "1" : "0");
                    answer.put("fans_nums", String.valueOf(fansOf(user).size()));
                    answer.put("video_fans", String.valueOf(followed(user).size()));
                    answer.put("seller_fans", "0");
                    answer.put("seller", "");
                    answer.put("goods", new ArrayList<>(goods.getOrDefault(user, new ArrayList<>())));
                    answer.put("video", new ArrayList<>(videos.getOrDefault(user, new ArrayList<>())));
                    return answer;
                }
                case "video_list":
                case "video_byuser": {
                    List<Object> rows = new ArrayList<>();
                    if ("1".equals(str(p, "type")) && "video_byuser".equals(name)) {
                        for (Live l : lives.values()) if (l.userId.equals(me)) rows.add(olderLive(l, me));
                    } else {
                        for (Map<String, Object> v : videos.getOrDefault(me, new ArrayList<>())) {
                            if (str(p, "status").isEmpty() || str(p, "status").equals(v.get("status"))) rows.add(v);
                        }
                    }
                    answer.put("data", rows);
                    return answer;
                }
                case "video_delete": {
                    List<Map<String, Object>> mine = videos.getOrDefault(me, new ArrayList<>());
                    if (!mine.removeIf(v -> str(p, "video_id").equals(v.get("video_id")))) {
                        return StandInServer.failure(StandInServer.FAIL, "视频不存在");
                    }
                    return StandInServer.success("已删除", new LinkedHashMap<>());
                }
                case "goods_save": return saveGoods(me, p);
                case "video_record": {
                    if (!"save".equals(str(p, "op"))) return StandInServer.success("已删除", new LinkedHashMap<>());
                    Map<String, Object> video = new LinkedHashMap<>();
                    video.put("id", String.valueOf(nextVideo++));
                    video.put("video_id", str(p, "video_id"));
                    video.put("name", server.nicknameOf(server.phoneOf(me)));
                    video.put("view_number", str(p, "view_number"));
                    videos.computeIfAbsent(me, k -> new ArrayList<>()).add(video);
                    return StandInServer.success("已保存", video);
                }
                case "comment":
                    answer.put("data", new ArrayList<>(comments.getOrDefault(str(p, "video_id"), new ArrayList<>())));
                    return answer;
                case "comment_add": {
                    if (str(p, "content").trim().isEmpty()) return StandInServer.failure(StandInServer.FAIL, "请输入评论内容");
                    Map<String, Object> comment = new LinkedHashMap<>();
                    comment.put("user_id", me);
                    comment.put("nickname", server.nicknameOf(server.phoneOf(me)));
                    comment.put("content", str(p, "content"));
                    comments.computeIfAbsent(str(p, "video_id"), k -> new ArrayList<>()).add(0, comment);
                    return StandInServer.success("评论成功", comment);
                }
                case "last_push_info": {
                    Live last = lastLives.get(me + "/" + str(p, "type"));
                    Map<String, Object> info = new LinkedHashMap<>();
                    if (last != null) {
                        info.put("name", last.title);
                        info.put("live_image", last.image);
                    }
                    return StandInServer.success("", info);
                }
                case "video_save": {
                    List<Map<String, Object>> mine = videos.computeIfAbsent(me, k -> new ArrayList<>());
                    Map<String, Object> video = null;
                    for (Map<String, Object> v : mine) if (v.get("id").equals(str(p, "id"))) video = v;
                    if (video == null) {
                        video = new LinkedHashMap<>();
                        video.put("id", String.valueOf(nextVideo++));
                        video.put("video_id", video.get("id"));
                        mine.add(video);
                    }
                    for (String key : new String[]{"title", "url", "cover", "duration", "status"}) if (!str(p, key).isEmpty()) video.put(key, str(p, key));
                    video.put("name", video.get("title"));
                    video.put("screen_shot", video.get("cover"));
                    video.put("play_url", video.get("url"));
                    return StandInServer.success("已保存", new LinkedHashMap<>(video));
                }
                case "video_info": {
                    Live live = live(str(p, "video_id"));
                    if (live != null) return StandInServer.success("", olderLive(live, me));
                    for (Map.Entry<String, List<Map<String, Object>>> kept : videos.entrySet()) {
                        for (Map<String, Object> v : kept.getValue()) if (str(p, "video_id").equals(v.get("id"))) return StandInServer.success("", olderVideo(kept.getKey(), v, me));
                    }
                    return StandInServer.failure(StandInServer.FAIL, "视频不存在");
                }
                case "live_heartbeat": {
                    Live live = live(str(p, "video_id"));
                    if (live == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_LIVE);
                    live.viewers.add(me);
                    return StandInServer.success("", new LinkedHashMap<>());
                }
                case "banner_list": {
                    List<Object> banners = new ArrayList<>();
                    for (Live l : lives.values()) {
                        Map<String, Object> b = new LinkedHashMap<>();
                        b.put("pic", l.image);
                        b.put("change_type", "4"); // 4: plays the live (item_id) in the older player
                        b.put("item_id", l.id);
                        banners.add(b);
                    }
                    answer.put("data", banners);
                    return answer;
                }
                case "app_video_list":
                case "expert_video":
                case "popular_video": {
                    String key = str(p, "keyword").trim();
                    if (!key.isEmpty()) searchWords.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(key);
                    List<Live> found = new ArrayList<>();
                    for (Live l : lives.values()) {
                        String anchor = String.valueOf(server.nicknameOf(server.phoneOf(l.userId)));
                        if (key.isEmpty() || l.title.contains(key) || anchor.contains(key)) found.add(l);
                    }
                    if ("popular_video".equals(name)) found.sort((a, b) -> b.viewers.size() - a.viewers.size());
                    List<Object> rows = new ArrayList<>();
                    Set<String> anchors = new LinkedHashSet<>();
                    for (Live l : found) if (!"expert_video".equals(name) || anchors.add(l.userId)) rows.add(olderLive(l, me));
                    answer.put("data", rows);
                    answer.put("list", rows);
                    answer.put("video_list", rows);
                    return answer;
                }
                case "popularity_goods":
                case "special_list": {
                    List<Object> rows = new ArrayList<>();
                    for (List<Map<String, Object>> list : goods.values()) {
                        for (Map<String, Object> g : list) {
                            if (!String.valueOf(g.get("name")).contains(str(p, "keyword").trim())) continue;
                            Map<String, Object> row = new LinkedHashMap<>(g);
                            row.put("goods_url", goodsPage(g));
                            rows.add(row);
                        }
                    }
                    answer.put("data", rows);
                    return answer;
                }
                case "promotion_list":
                case "special":
                    answer.put("special_list", new ArrayList<>());
                    return answer;
                case "search_keyword": {
                    List<Object> used = new ArrayList<>(), hot = new ArrayList<>();
                    for (String word : searchWords.getOrDefault(me, new LinkedHashSet<>())) used.add(keyword(word));
                    for (Live l : lives.values()) if (hot.size() < 8) hot.add(keyword(l.title));
                    answer.put("use_keyword", used);
                    answer.put("hot_keyword", hot);
                    return answer;
                }
                case "search_keyword_clear":
                    searchWords.remove(me);
                    return StandInServer.success("", new LinkedHashMap<>());
                case "video_pwd": {
                    Live live = live(str(p, "device_id"));
                    if (live == null || !live.userId.equals(me)) return StandInServer.failure(StandInServer.FAIL, MSG_NO_LIVE);
                    live.password = str(p, "video_pwd");
                    return StandInServer.success("口令已更改", new LinkedHashMap<>());
                }
                case "goods_detail": {
                    for (Map<String, Object> g : goods.getOrDefault(me, new ArrayList<>())) {
                        if (!g.get("id").equals(str(p, "goods_id"))) continue;
                        answer.putAll(g);
                        answer.put("imgs", new ArrayList<>(java.util.Arrays.asList(String.valueOf(g.get("images")).split(","))));
                        return answer;
                    }
                    return StandInServer.failure(StandInServer.FAIL, "商品不存在");
                }
                default: { // device_live_switch
                    Live live = live(str(p, "mac_id"));
                    if (live == null || !live.userId.equals(me)) return StandInServer.failure(StandInServer.FAIL, MSG_NO_LIVE);
                    lives.remove(live.deviceId);
                    return StandInServer.success("已关播", new LinkedHashMap<>());
                }
            }
        }
    }

    /** The goods of a user's shop (those the older goods form saved, and those a test put there). */
    public List<Map<String, Object>> goodsOf(String userId) {
        synchronized (server) {
            return new ArrayList<>(goods.getOrDefault(userId, new ArrayList<>()));
        }
    }

    /** The older goods form: the first model's price and the models' stock; the cover is the first picture. */
    private Map<String, Object> saveGoods(String me, Map<String, Object> p) {
        if (!server.shop.hasShop(me)) return StandInServer.failure(StandInServer.FAIL, ShopRoutes.MSG_NO_SHOP);
        if (str(p, "name").isEmpty() || str(p, "images").isEmpty()) return StandInServer.failure(StandInServer.FAIL, "请完善商品信息");
        java.util.regex.Matcher price = java.util.regex.Pattern.compile("\"price\"\\s*:\\s*\"?([0-9.]+)").matcher(str(p, "sku"));
        java.util.regex.Matcher number = java.util.regex.Pattern.compile("\"number\"\\s*:\\s*\"?([0-9]+)").matcher(str(p, "sku"));
        int stock = 0;
        while (number.find()) stock += Integer.parseInt(number.group(1));
        Map<String, Object> g = null;
        for (Map<String, Object> old : goods.getOrDefault(me, new ArrayList<>())) if (old.get("id").equals(str(p, "goods_id"))) g = old;
        if (g == null) {
            g = new LinkedHashMap<>();
            g.put("id", String.valueOf(nextGoodsId++));
            goods.computeIfAbsent(me, k -> new ArrayList<>()).add(g);
        }
        g.put("name", str(p, "name"));
        g.put("goods_price", price.find() ? price.group(1) : "0");
        g.put("stock", String.valueOf(stock));
        g.put("pic_index", str(p, "cover"));
        g.put("attr", "");
        g.put("images", str(p, "images"));
        g.put("content", str(p, "detail"));
        g.put("catid", str(p, "category_id"));
        g.put("sku", str(p, "sku"));
        g.put("sign", str(p, "sign"));
        g.put("video_id", str(p, "video_id"));
        return StandInServer.success("发布成功", new LinkedHashMap<>(g));
    }

    private static Map<String, Object> keyword(String word) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("keyword", word);
        return m;
    }
}
