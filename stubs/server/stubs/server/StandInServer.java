package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the app's cloud server (the host ServerApiClient names, api-iot.devicecloud.example):
 * a plain in-memory HTTP server on loopback that answers the account jobs under /api/ in the shape
 * NetRequest parses, {"code":200,"msg":...,"data":{...}}, code 200 meaning success.
 * <p>
 * Accounts, SMS codes and login tokens live in memory; every answer is worked out from the request
 * and that state. Paths it does not know answer a plain failure.
 */
public class StandInServer {

    /** Failure codes; any code but 200 is a failure to the app. */
    public static final int OK = 200;
    public static final int FAIL = 400;
    public static final int NOT_LOGGED_IN = 401;
    public static final int NOT_FOUND = 404;

    public static final String MSG_WRONG_PASSWORD = "密码错误";
    public static final String MSG_NO_ACCOUNT = "账号未注册";
    public static final String MSG_ACCOUNT_EXISTS = "该手机号已注册";
    public static final String MSG_WRONG_CODE = "验证码错误";
    public static final String MSG_NOT_LOGGED_IN = "请先登录";
    /** Third-party login of an open id no phone is bound to yet: the app opens the bind-phone screen. */
    public static final int NEED_BIND_PHONE = 4106;
    public static final String MSG_BIND_PHONE = "请绑定手机号";
    /** The region the cloud-storage buckets are in. */
    public static final String STORAGE_REGION = "ap-guangzhou";

    /** One account, keyed by its phone number (the app's "username"). */
    private static final class Account {
        final String userId;
        String phone;
        String zone;
        String password;
        String nickname;
        String profile = "";
        String regid = "";
        String auth = "0";

        Account(String userId, String phone, String zone, String password) {
            this.userId = userId;
            this.phone = phone;
            this.zone = zone;
            this.password = password;
            this.nickname = phone;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();    // token -> phone
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();  // phone -> code
    private final Map<String, String> thirdBindings = new ConcurrentHashMap<>(); // "wx:openid" -> phone
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;
    private HttpServer server;

    /** Routes of other areas, each in its own file: answer(name, params) or null when the path is not theirs. */
    public interface Routes {
        Map<String, Object> answer(String name, Map<String, Object> params);
    }

    private final List<Routes> routes = new ArrayList<>();

    /** Adds an area's routes; they are asked, in order, for the paths this class does not answer. */
    public <T extends Routes> T add(T area) {
        routes.add(area);
        return area;
    }

    // ---- route files of the areas (one line each) ----
    public final HomeRoutes home = add(new HomeRoutes(this));
    public final GatewayRoutes gateways = add(new GatewayRoutes(this));
    public final MessageRoutes messages = add(new MessageRoutes(this));
    public final AccountRoutes account = add(new AccountRoutes(this));
    public final DeviceRoutes device = add(new DeviceRoutes(this));
    public final LiveRoutes live = add(new LiveRoutes(this));
    public final LockRoutes locks = add(new LockRoutes(this));
    public final ShopRoutes shop = add(new ShopRoutes(this));
    public final AddDeviceRoutes adding = add(new AddDeviceRoutes(this));
    public final SettingsRoutes settings = add(new SettingsRoutes(this));
    public final LegacyRoutes legacy = add(new LegacyRoutes(this)); // before pets: device_share's list form
    public final PetShareRoutes pets = add(new PetShareRoutes(this));
    public final SceneRoutes scenes = add(new SceneRoutes(this));

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        // Not under the lock: stop waits for the dispatcher, which may be waiting for the lock to answer a request.
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) running.stop(0);
    }

    /** The base URL the app's server setting takes, e.g. http://127.0.0.1:8080. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- for tests: the server side of the jobs, without going through the app ----

    /** Creates an account as registration would (no SMS step) and returns its user id. */
    public synchronized String register(String phone, String password) {
        Account account = new Account(String.valueOf(nextUserId++), phone, "86", password);
        accounts.put(phone, account);
        return account.userId;
    }

    /** The last SMS code sent to phone and not yet used, or null. */
    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The stored password of phone's account, or null when there is none. */
    public String passwordOf(String phone) {
        Account account = accounts.get(phone);
        return account == null ? null : account.password;
    }

    /** Binds a WeChat ("wx") or QQ ("qq") open id to phone's account, as a finished bind-phone step would. */
    public void bindThirdParty(String openType, String openId, String phone) {
        thirdBindings.put(openType + ":" + openId, phone);
    }

    /** The user id of phone's account, or null when there is none. */
    public String userIdOfPhone(String phone) {
        Account account = accounts.get(phone);
        return account == null ? null : account.userId;
    }

    /** The nickname of the account with userId, or null (for route files). */
    public String nicknameOfUser(String userId) {
        for (Account a : accounts.values()) if (a.userId.equals(userId)) return a.nickname;
        return null;
    }

    /** Whether token is a live login session. */
    public boolean isSession(String token) {
        return token != null && tokens.containsKey(token);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/apk/")) {   // the network speed test's download file
            settings.testFileServed();
            exchange.sendResponseHeaders(200, SettingsRoutes.TEST_FILE_BYTES);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[SettingsRoutes.TEST_FILE_BYTES]);
            }
            return;
        }
        Map<String, Object> answer;
        try {
            Map<String, Object> params = readParams(exchange);
            String path = exchange.getRequestURI().getPath();
            answer = path.startsWith("/api/") ? answer(path.substring(5), params) : failure(NOT_FOUND, "Not found: " + path);
        } catch (RuntimeException e) {
            answer = failure(FAIL, "Bad request: " + e.getMessage());
        }
        byte[] body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query parameters plus, for a POST, the JSON object (or form) body. */
    private static Map<String, Object> readParams(HttpExchange exchange) throws IOException {
        Map<String, Object> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            String body = readAll(exchange.getRequestBody()).trim();
            if (body.startsWith("{")) {
                Object parsed = Json.read(body);
                if (parsed instanceof Map) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) parsed).entrySet()) params.put(String.valueOf(e.getKey()), e.getValue());
                }
            } else if (!"application/octet-stream".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {   // a file body holds no fields
                parseForm(body, params);
            }
        }
        return params;
    }

    private static void parseForm(String raw, Map<String, Object> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString(StandardCharsets.UTF_8);
    }

    // ---- the account jobs ----

    private synchronized Map<String, Object> answer(String name, Map<String, Object> p) {
        switch (name) {
            case "login":          // POST username, password, zone, regid?
                return login(p);
            case "sms_send":       // GET tel, zone
                return sendSms(p);
            case "sms_verify":     // GET tel, code, zone
                return verifySms(p);
            case "register":       // POST username, password, code, zone, invite_code?
                return registerAccount(p);
            case "forget_pass":    // POST username, code, password, zone
                return forgetPassword(p);
            case "reset_pass":     // POST old, pass, repass (+ token)
                return changePassword(p);
            case "update_user":    // POST profile?, nickname?, regid? (+ token)
                return updateUser(p);
            case "user_auth_info": // GET (+ token): data.status is the real-name auth state
                return userAuthInfo(p);
            case "push_share":     // GET (+ token): notification settings, read after login
                return pushSettings(p);
            case "logout":         // POST (+ token)
                return logout(p);
            case "third_login":    // POST open_id, union_id, nickname, profile, open_type, zone, username?, code?, password?, regid?, invite_code?
                return thirdLogin(p);
            case "third_bind_tel": // GET username: data.exist 1 when the phone has an account
            case "check_username": // GET username, zone: the same question before changing the bound phone
                return phoneExists(p);
            case "check_invite":   // POST wx_union_id | qq_open_id: data.invite 0 for a new third-party user
                return checkInvite(p);
            case "reset_username": // POST username, code, zone (+ token): moves the account to a new phone
                return changePhone(p);
            case "unbind_info":    // GET (+ token): the user's cloud-storage bucket and region
                return storageInfo(p);
            default:
                for (Routes area : routes) {
                    Map<String, Object> a = area.answer(name, p);
                    if (a != null) return a;
                }
                return failure(NOT_FOUND, "Unknown request: /api/" + name);
        }
    }

    private Map<String, Object> login(Map<String, Object> p) {
        String phone = str(p, "username");
        Account account = accounts.get(phone);
        if (account == null) return failure(FAIL, MSG_NO_ACCOUNT);
        if (!account.password.equals(str(p, "password"))) return failure(FAIL, MSG_WRONG_PASSWORD);
        if (!str(p, "regid").isEmpty()) account.regid = str(p, "regid");
        String token = newToken();
        tokens.put(token, phone);
        Map<String, Object> data = userData(account);
        data.put("token", token);
        return success("登录成功", data);
    }

    private Map<String, Object> sendSms(Map<String, Object> p) {
        String phone = str(p, "tel");
        if (!phone.matches("\\d{5,15}")) return failure(FAIL, "手机号格式错误");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return success("验证码已发送", new LinkedHashMap<>());
    }

    private Map<String, Object> verifySms(Map<String, Object> p) {
        if (!codeMatches(str(p, "tel"), str(p, "code"))) return failure(FAIL, MSG_WRONG_CODE);
        return success("验证成功", new LinkedHashMap<>());
    }

    private Map<String, Object> registerAccount(Map<String, Object> p) {
        String phone = str(p, "username");
        String password = str(p, "password");
        if (accounts.containsKey(phone)) return failure(FAIL, MSG_ACCOUNT_EXISTS);
        if (!codeMatches(phone, str(p, "code"))) return failure(FAIL, MSG_WRONG_CODE);
        if (password.isEmpty()) return failure(FAIL, "密码不能为空");
        smsCodes.remove(phone);
        String userId = register(phone, password);
        Account account = accounts.get(phone);
        if (!str(p, "zone").isEmpty()) account.zone = str(p, "zone");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user_id", userId);
        return success("注册成功", data);
    }

    private Map<String, Object> forgetPassword(Map<String, Object> p) {
        String phone = str(p, "username");
        Account account = accounts.get(phone);
        if (account == null) return failure(FAIL, MSG_NO_ACCOUNT);
        if (!codeMatches(phone, str(p, "code"))) return failure(FAIL, MSG_WRONG_CODE);
        if (str(p, "password").isEmpty()) return failure(FAIL, "密码不能为空");
        smsCodes.remove(phone);
        account.password = str(p, "password");
        dropSessions(phone);
        return success("密码重置成功", new LinkedHashMap<>());
    }

    private Map<String, Object> changePassword(Map<String, Object> p) {
        Account account = session(p);
        if (account == null) return failure(NOT_LOGGED_IN, MSG_NOT_LOGGED_IN);
        if (!account.password.equals(str(p, "old"))) return failure(FAIL, "原密码错误");
        if (str(p, "pass").isEmpty() || !str(p, "pass").equals(str(p, "repass"))) return failure(FAIL, "两次密码不一致");
        account.password = str(p, "pass");
        return success("修改成功", new LinkedHashMap<>());
    }

    private Map<String, Object> updateUser(Map<String, Object> p) {
        Account account = session(p);
        if (account == null) return failure(NOT_LOGGED_IN, MSG_NOT_LOGGED_IN);
        if (!str(p, "profile").isEmpty()) account.profile = str(p, "profile");
        if (!str(p, "nickname").isEmpty()) account.nickname = str(p, "nickname");
        if (!str(p, "regid").isEmpty()) account.regid = str(p, "regid");
        return success("修改成功", userData(account));
    }

    private Map<String, Object> userAuthInfo(Map<String, Object> p) {
        Account account = session(p);
        if (account == null) return failure(NOT_LOGGED_IN, MSG_NOT_LOGGED_IN);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", account.auth);
        data.putAll(live.papersOf(account.userId)); // the certification papers (RealNameAuthActivity)
        return success("", data);
    }

    private Map<String, Object> pushSettings(Map<String, Object> p) {
        Account account = session(p);
        if (account == null) return failure(NOT_LOGGED_IN, MSG_NOT_LOGGED_IN);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("regid", account.regid);
        return success("", data);
    }

    private Map<String, Object> logout(Map<String, Object> p) {
        String token = str(p, "token");
        if (!tokens.containsKey(token)) return failure(NOT_LOGGED_IN, MSG_NOT_LOGGED_IN);
        tokens.remove(token);
        return success("已退出登录", new LinkedHashMap<>());
    }

    /**
     * Third-party login: a known open id logs its bound account in. An unknown one is refused with
     * {@link #NEED_BIND_PHONE} unless the request carries a phone and its SMS code, which binds the
     * id to that phone's account (made here with the password when the phone has none).
     */
    private Map<String, Object> thirdLogin(Map<String, Object> p) {
        String key = str(p, "open_type") + ":" + str(p, "open_id");
        if (str(p, "open_id").isEmpty()) return failure(FAIL, "open_id不能为空");
        String phone = thirdBindings.get(key);
        if (phone == null) {
            phone = str(p, "username");
            if (phone.isEmpty()) return failure(NEED_BIND_PHONE, MSG_BIND_PHONE);
            if (!codeMatches(phone, str(p, "code"))) return failure(FAIL, MSG_WRONG_CODE);
            if (!accounts.containsKey(phone)) {
                if (str(p, "password").isEmpty()) return failure(FAIL, "密码不能为空");
                register(phone, str(p, "password"));
                Account made = accounts.get(phone);
                if (!str(p, "zone").isEmpty()) made.zone = str(p, "zone");
                if (!str(p, "nickname").isEmpty()) made.nickname = str(p, "nickname");
                made.profile = str(p, "profile");
            }
            smsCodes.remove(phone);
            thirdBindings.put(key, phone);
            if (!str(p, "union_id").isEmpty()) thirdBindings.put("union:" + str(p, "open_type") + ":" + str(p, "union_id"), phone);
        }
        Account account = accounts.get(phone);
        if (!str(p, "regid").isEmpty()) account.regid = str(p, "regid");
        String token = newToken();
        tokens.put(token, phone);
        Map<String, Object> data = userData(account);
        data.put("token", token);
        return success("登录成功", data);
    }

    private Map<String, Object> phoneExists(Map<String, Object> p) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("exist", accounts.containsKey(str(p, "username")) ? "1" : "0");
        return success("", data);
    }

    private Map<String, Object> checkInvite(Map<String, Object> p) {
        String key = p.containsKey("wx_union_id") ? "union:wx:" + str(p, "wx_union_id") : "qq:" + str(p, "qq_open_id");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("invite", thirdBindings.containsKey(key) ? "1" : "0");
        return success("", data);
    }

    private Map<String, Object> changePhone(Map<String, Object> p) {
        Account account = session(p);
        if (account == null) return failure(NOT_LOGGED_IN, MSG_NOT_LOGGED_IN);
        String phone = str(p, "username");
        if (accounts.containsKey(phone)) return failure(FAIL, MSG_ACCOUNT_EXISTS);
        if (!codeMatches(phone, str(p, "code"))) return failure(FAIL, MSG_WRONG_CODE);
        smsCodes.remove(phone);
        String old = account.phone;
        accounts.remove(old);
        account.phone = phone;
        if (!str(p, "zone").isEmpty()) account.zone = str(p, "zone");
        accounts.put(phone, account);
        tokens.replaceAll((t, ph) -> ph.equals(old) ? phone : ph);
        thirdBindings.replaceAll((k, ph) -> ph.equals(old) ? phone : ph);
        return success("手机号修改成功", userData(account));
    }

    private Map<String, Object> storageInfo(Map<String, Object> p) {
        Account account = session(p);
        if (account == null) return failure(NOT_LOGGED_IN, MSG_NOT_LOGGED_IN);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("qcloud_bucket", "user-" + account.userId);
        data.put("qcloud_region", STORAGE_REGION);
        return success("", data);
    }

    /** The account's phone now, looked up by user id (null when there is none). */
    public String phoneOf(String userId) {
        for (Account a : accounts.values()) if (a.userId.equals(userId)) return a.phone;
        return null;
    }

    /** The real-name state of a user ("0" none, "1" in review, "2" passed, "3" refused), or null; setAuth changes it. */
    public String authOf(String userId) {
        for (Account a : accounts.values()) if (a.userId.equals(userId)) return a.auth;
        return null;
    }

    public void setAuth(String userId, String status) {
        for (Account a : accounts.values()) if (a.userId.equals(userId)) a.auth = status;
    }

    /** The stored nickname and avatar URL of phone's account, or null. */
    public String nicknameOf(String phone) {
        Account a = accounts.get(phone);
        return a == null ? null : a.nickname;
    }

    /** The push registration id bound to phone's account ("" none), or null. */
    public String regidOf(String phone) {
        Account a = accounts.get(phone);
        return a == null ? null : a.regid;
    }

    public String profileOf(String phone) {
        Account a = accounts.get(phone);
        return a == null ? null : a.profile;
    }

    // ---- helpers ----

    private Map<String, Object> userData(Account a) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user_id", a.userId);
        data.put("username", a.phone);
        data.put("nickname", a.nickname);
        data.put("profile", a.profile);
        data.put("zone", a.zone);
        data.put("auth", a.auth);
        data.put("reason", "");
        return data;
    }

    /**
     * The cloud's notify channel: publishes a device message (JSON text) on the user's MQTT topic
     * "userId-1f4", the one NotifyService subscribes to (for route files).
     */
    public void notifyUser(String userId, String json) {
        com.galsania.avlib.basemedia.MediaControl.getInstance().sendMessageToTopic(userId + "-1f4", json);
    }

    /** The user id of the login session token belongs to, or null (for route files). */
    public String userIdOf(String token) {
        String phone = token == null ? null : tokens.get(token);
        return phone == null || !accounts.containsKey(phone) ? null : accounts.get(phone).userId;
    }

    private Account session(Map<String, Object> p) {
        String phone = tokens.get(str(p, "token"));
        return phone == null ? null : accounts.get(phone);
    }

    private void dropSessions(String phone) {
        tokens.values().removeIf(phone::equals);
    }

    private boolean codeMatches(String phone, String code) {
        String sent = smsCodes.get(phone);
        return sent != null && sent.equals(code);
    }

    private String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    /** The answer to a request without a valid token. */
    static Map<String, Object> notLoggedIn() {
        return failure(NOT_LOGGED_IN, MSG_NOT_LOGGED_IN);
    }

    /** A parameter as text, "" when absent. */
    static String str(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    /** A list parameter: a JSON array in a POST body, JSON text in a query, or one plain value. */
    static Collection<?> list(Object v) {
        if (v == null) return new ArrayList<>();
        if (v instanceof Collection) return (Collection<?>) v;
        String s = String.valueOf(v).trim();
        if (s.startsWith("[")) return (Collection<?>) Json.read(s);
        List<Object> one = new ArrayList<>();
        if (!s.isEmpty()) one.add(s);
        return one;
    }

    static Map<String, Object> success(String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", OK);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    static Map<String, Object> failure(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", new LinkedHashMap<>());
        return m;
    }

    /** A small JSON reader/writer: objects, arrays, strings, numbers, booleans and null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object read(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != j.s.length()) throw new IllegalArgumentException("trailing text at " + j.i);
            return v;
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb);
            return sb.toString();
        }

        private static void write(Object v, StringBuilder sb) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    quote(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                for (int k = 0; k < ((List<?>) v).size(); k++) {
                    if (k > 0) sb.append(',');
                    write(((List<?>) v).get(k), sb);
                }
                sb.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else {
                quote(String.valueOf(v), sb);
            }
        }

        private static void quote(String str, StringBuilder sb) {
            sb.append('"');
            for (char c : str.toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
            char c = s.charAt(i);
            if (c == '{') return object();
            if (c == '[') return array();
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw new IllegalArgumentException("unexpected '" + c + "' at " + i);
            String num = s.substring(start, i);
            if (num.matches("-?\\d+")) return Long.parseLong(num);
            return Double.parseDouble(num);
        }

        private Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            ws();
            if (s.charAt(i) == '}') { i++; return m; }
            while (true) {
                ws();
                String key = string();
                ws();
                expect(':');
                m.put(key, value());
                ws();
                if (s.charAt(i) == ',') { i++; continue; }
                expect('}');
                return m;
            }
        }

        private List<Object> array() {
            List<Object> list = new ArrayList<>();
            i++;
            ws();
            if (s.charAt(i) == ']') { i++; return list; }
            while (true) {
                list.add(value());
                ws();
                if (s.charAt(i) == ',') { i++; continue; }
                expect(']');
                return list;
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                }
            }
        }

        private void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("expected '" + c + "' at " + i);
            i++;
        }
    }
}
