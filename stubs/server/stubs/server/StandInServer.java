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

    /** One account, keyed by its phone number (the app's "username"). */
    private static final class Account {
        final String userId;
        final String phone;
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
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;
    private HttpServer server;

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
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

    /** Whether token is a live login session. */
    public boolean isSession(String token) {
        return token != null && tokens.containsKey(token);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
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
            } else {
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
            default:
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

    private static String str(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static Map<String, Object> success(String msg, Map<String, Object> data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", OK);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> failure(int code, String msg) {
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
