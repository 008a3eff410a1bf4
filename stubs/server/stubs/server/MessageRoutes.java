package stubs.server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static stubs.server.StandInServer.notLoggedIn;
import static stubs.server.StandInServer.str;

/**
 * Stands in for the cloud server's playback and message routes: a camera's cloud
 * recordings by day, each user's alarm messages (a camera's alarm clips) with their read state,
 * a camera's snapshots, and the storage host the clip and snapshot files are fetched from (HTTPS
 * on loopback, as the app fetches clips over https).
 * <p>
 * Everything is kept in memory; times are epoch seconds as the app sends them. Paths it does not
 * know, and device_detail of cameras without a cloud plan here, answer null so other areas may.
 * The older alarm screens read and delete messages by their ids (read_video ids, delete_video).
 */
public class MessageRoutes implements StandInServer.Routes {

    /** Messages and snapshots a list page holds. */
    public static final int PAGE_SIZE = 10;

    /** One alarm message: a clip a camera uploaded for its owner. */
    private static final class Message {
        final int id;
        final String userId;
        final String deviceId;
        final String deviceType;
        final String deviceName;
        final String type;
        final long time;
        int status;   // 0 new, 1 read

        Message(int id, String userId, String deviceId, String deviceType, String deviceName, String type, long time) {
            this.id = id;
            this.userId = userId;
            this.deviceId = deviceId;
            this.deviceType = deviceType;
            this.deviceName = deviceName;
            this.type = type;
            this.time = time;
        }
    }

    private final StandInServer server;
    private final Map<String, Boolean> cloudPlans = new LinkedHashMap<>();            // device -> cloud service on
    private final Map<String, List<long[]>> recordings = new LinkedHashMap<>();       // device -> [start, end]
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> snapshots = new LinkedHashMap<>(); // device -> rows
    private int nextId = 1;
    private HttpsServer files;
    private SSLContext ssl;

    public MessageRoutes(StandInServer server) {
        this.server = server;
    }

    // ---- for tests: the server side, without going through the app ----

    /** Turns a camera's cloud service (cloud recording and alarm clips) on or off. */
    public void setCloudPlan(String deviceId, boolean on) {
        synchronized (server) {
            cloudPlans.put(deviceId, on);
        }
    }

    /** Keeps a cloud recording of a camera from start to end (epoch seconds). */
    public void addRecording(String deviceId, long start, long end) {
        synchronized (server) {
            recordings.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(new long[]{start, end});
        }
    }

    /** An alarm clip of a camera at time (epoch s) becomes a new message of its owner; returns its id. */
    public int addMessage(String userId, String deviceId, String deviceType, String deviceName, String type, long time) {
        synchronized (server) {
            Message m = new Message(nextId++, userId, deviceId, deviceType, deviceName, type, time);
            messages.add(m);
            return m.id;
        }
    }

    /** A snapshot a camera took at time (epoch s); returns its id. */
    public int addSnapshot(String deviceId, long time) {
        synchronized (server) {
            int id = nextId++;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", id);
            row.put("device_id", deviceId);
            row.put("url", fileUrl("snap/" + id + ".jpg"));
            row.put("create_time", format(time));
            snapshots.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(0, row);
            return id;
        }
    }

    /** How many of the user's messages are unread. */
    public int unreadOf(String userId) {
        synchronized (server) {
            int n = 0;
            for (Message m : messages) if (m.userId.equals(userId) && m.status == 0) n++;
            return n;
        }
    }

    /** The snapshot ids a camera still holds, newest first. */
    public List<Integer> snapshotIds(String deviceId) {
        synchronized (server) {
            List<Integer> ids = new ArrayList<>();
            for (Map<String, Object> row : snapshots.getOrDefault(deviceId, new ArrayList<>())) ids.add((Integer) row.get("id"));
            return ids;
        }
    }

    /** The bytes the storage host serves for a clip or snapshot path (generated from the path). */
    public static byte[] fileBytes(String path) {
        StringBuilder sb = new StringBuilder("stand-in media file ").append(path).append('\n');
        for (int i = 0; i < 64; i++) sb.append((char) ('a' + (path.hashCode() + i & 0x7fffffff) % 26));
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The TLS context of the storage host; a client trusts the host by using it. */
    public SSLContext sslContext() {
        synchronized (server) {
            startFiles();
            return ssl;
        }
    }

    /** Stops the storage host (the API server is stopped by StandInServer.stop). */
    public void stopFiles() {
        synchronized (server) {
            if (files != null) files.stop(0);
            files = null;
        }
    }

    // ---- routes ----

    @Override
    public Map<String, Object> answer(String name, Map<String, Object> p) {
        switch (name) {
            case "device_detail": // GET device_id: cloud service state of a camera with a plan here
                return cloudPlans.containsKey(str(p, "device_id")) ? deviceDetail(str(p, "device_id")) : null;
            case "video_lists":   // GET device_id, start_time: the day's cloud recordings from start_time
                return recordingsOfDay(p);
            case "video":         // GET device_id?, type?, start?, end?, page?: messages and unread count
                return messageList(p);
            case "video_read":    // POST: all the user's messages read
                return markRead(p, null);
            case "read_video":    // POST device_id? or ids (comma separated): one camera's or those messages read
                return str(p, "ids").isEmpty() ? markRead(p, str(p, "device_id")) : readOrDelete(p, false);
            case "delete_video":  // POST ids (comma separated): the user's messages deleted (the older alarm screens)
                return readOrDelete(p, true);
            case "media":         // GET device_id, page: a camera's snapshots, newest first
                return snapshotList(p);
            case "delete_media":  // POST id
                return deleteSnapshot(p);
            default:
                return null;
        }
    }

    private Map<String, Object> deviceDetail(String deviceId) {
        int on = cloudPlans.get(deviceId) ? 1 : 0;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("device_id", deviceId);
        data.put("device_name", server.home.nameOf(deviceId));
        if (server.home.nameOf(deviceId) != null && server.home.fieldOf(deviceId, "url") != null) data.put("url", server.home.fieldOf(deviceId, "url"));   // an IPC camera's stream
        data.put("online", 1);
        data.put("video", on);
        data.put("alarm", on);
        data.put("tried", 0);
        return StandInServer.success("", data);
    }

    private Map<String, Object> recordingsOfDay(Map<String, Object> p) {
        if (userOf(p) == null) return notLoggedIn();
        String deviceId = str(p, "device_id");
        long from;
        try {
            from = Long.parseLong(str(p, "start_time"));
        } catch (NumberFormatException e) {
            return StandInServer.failure(StandInServer.FAIL, "start_time");
        }
        long to = from + 86400 - 1;
        List<Object> times = new ArrayList<>();
        for (long[] r : recordings.getOrDefault(deviceId, new ArrayList<>())) {
            if (r[1] >= from && r[0] <= to) {
                Map<String, Object> slot = new LinkedHashMap<>();
                slot.put("start_time", r[0]);
                slot.put("end_time", r[1]);
                times.add(slot);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("play_url", "rtmp://127.0.0.1/cloud/" + deviceId + "?device_id=" + deviceId);
        data.put("times", times);
        return StandInServer.success("", data);
    }

    private Map<String, Object> messageList(Map<String, Object> p) {
        String userId = userOf(p);
        if (userId == null) return notLoggedIn();
        String deviceId = str(p, "device_id");
        String type = str(p, "type");
        long start = num(p, "start", Long.MIN_VALUE);
        long end = num(p, "end", Long.MAX_VALUE);
        int page = (int) Math.max(1, num(p, "page", 1));
        List<Message> hits = new ArrayList<>();
        for (Message m : messages) {
            if (!m.userId.equals(userId)) continue;
            if (!deviceId.isEmpty() && !deviceId.equals(m.deviceId)) continue;
            if (!type.isEmpty() && !type.equals(m.type)) continue;
            if (m.time < start || m.time > end) continue;
            hits.add(m);
        }
        hits.sort((a, b) -> Long.compare(b.time, a.time));
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < hits.size() && i < page * PAGE_SIZE; i++) rows.add(row(hits.get(i)));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("videos", rows);
        data.put("unread", unreadOf(userId));
        return StandInServer.success("", data);
    }

    private Map<String, Object> row(Message m) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", m.id);
        r.put("device_id", m.deviceId);
        r.put("device_type", m.deviceType);
        r.put("device_name", m.deviceName);
        r.put("type", m.type);
        r.put("status", m.status);
        r.put("msg", "");
        r.put("create_time", format(m.time));
        r.put("video_url", fileUrl("clip/" + m.id + ".mp4"));
        r.put("video_image", "");
        return r;
    }

    private Map<String, Object> markRead(Map<String, Object> p, String deviceId) {
        String userId = userOf(p);
        if (userId == null) return notLoggedIn();
        for (Message m : messages) {
            if (m.userId.equals(userId) && (deviceId == null || deviceId.isEmpty() || deviceId.equals(m.deviceId))) m.status = 1;
        }
        return StandInServer.success("", new LinkedHashMap<>());
    }

    private Map<String, Object> readOrDelete(Map<String, Object> p, boolean delete) {
        String userId = userOf(p);
        if (userId == null) return notLoggedIn();
        java.util.Set<String> ids = new java.util.HashSet<>(java.util.Arrays.asList(str(p, "ids").split(",")));
        int hit = 0;
        for (java.util.Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
            Message m = it.next();
            if (!m.userId.equals(userId) || !ids.contains(String.valueOf(m.id))) continue;
            hit++;
            if (delete) it.remove(); else m.status = 1;
        }
        return hit == 0 ? StandInServer.failure(StandInServer.FAIL, "消息不存在") : StandInServer.success("", new LinkedHashMap<>());
    }

    private Map<String, Object> snapshotList(Map<String, Object> p) {
        if (userOf(p) == null) return notLoggedIn();
        List<Map<String, Object>> all = snapshots.getOrDefault(str(p, "device_id"), new ArrayList<>());
        int page = (int) Math.max(1, num(p, "page", 1));
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < all.size() && i < page * PAGE_SIZE; i++) rows.add(new LinkedHashMap<>(all.get(i)));
        Map<String, Object> m = StandInServer.success("", null);
        m.put("data", rows);
        return m;
    }

    private Map<String, Object> deleteSnapshot(Map<String, Object> p) {
        if (userOf(p) == null) return notLoggedIn();
        long id = num(p, "id", -1);
        for (List<Map<String, Object>> rows : snapshots.values()) {
            if (rows.removeIf(r -> ((Integer) r.get("id")) == id)) return StandInServer.success("删除成功", new LinkedHashMap<>());
        }
        return StandInServer.failure(StandInServer.FAIL, "图片不存在");
    }

    // ---- the storage host ----

    private String fileUrl(String path) {
        startFiles();
        return "https://127.0.0.1:" + files.getAddress().getPort() + "/" + path;
    }

    /** Starts the HTTPS storage host once, with a key pair made by the JDK's keytool for 127.0.0.1. */
    private void startFiles() {
        if (files != null) return;
        try {
            if (ssl == null) {
                File store = File.createTempFile("standin-files", ".p12");
                store.delete();
                store.deleteOnExit();
                String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
                Process kt = new ProcessBuilder(keytool, "-genkeypair", "-alias", "files", "-keyalg", "RSA",
                        "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                        "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin")
                        .redirectErrorStream(true).start();
                if (kt.waitFor() != 0) throw new IOException("keytool failed");
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    ks.load(in, "standin".toCharArray());
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, "standin".toCharArray());
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(ks);
                ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            }
            files = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            files.setHttpsConfigurator(new HttpsConfigurator(ssl));
            files.createContext("/", exchange -> {
                byte[] body = fileBytes(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            files.start();
        } catch (Exception e) {
            throw new IllegalStateException("storage host: " + e, e);
        }
    }

    // ---- helpers ----

    private String userOf(Map<String, Object> p) {
        return server.userIdOf(str(p, "token"));
    }


    private static String format(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    private static long num(Map<String, Object> p, String key, long fallback) {
        try {
            return Long.parseLong(str(p, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
