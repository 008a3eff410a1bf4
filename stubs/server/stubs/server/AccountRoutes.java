package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the cloud server's app-release route: GET /api/apk with the
 * app's "version" answers the newest published release, and whether it is newer than that one
 * ("update" 1) or not ("update" 0). Releases are published by a test; with none the app's own
 * version is the newest. The download URL points at this server. A logged-in user's answer also
 * carries the user (name, nickname, picture and IM ticket, the user id), which the app keeps with it.
 */
public class AccountRoutes implements StandInServer.Routes {

    /** One published app release. */
    private static final class Release {
        final String version;
        final String notes;
        final long size;

        Release(String version, String notes, long size) {
            this.version = version;
            this.notes = notes;
            this.size = size;
        }
    }

    private final StandInServer server;
    private final List<Release> releases = new ArrayList<>();

    AccountRoutes(StandInServer server) {
        this.server = server;
    }

    /** Publishes a release, e.g. ("2.1.0", "修复问题", 25 MB). */
    public synchronized void publish(String version, String notes, long sizeBytes) {
        releases.add(new Release(version, notes, sizeBytes));
    }

    @Override
    public synchronized Map<String, Object> answer(String name, Map<String, Object> p) {
        if (!"apk".equals(name)) return null;
        String current = p.get("version") == null ? "" : String.valueOf(p.get("version"));
        Release newest = null;
        for (Release r : releases) {
            if (newest == null || compare(r.version, newest.version) > 0) newest = r;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        boolean newer = newest != null && compare(newest.version, current) > 0;
        data.put("update", newer ? "1" : "0");
        data.put("version", newer ? newest.version : current);
        data.put("version_number", newer ? newest.version : current);
        if (newer) {
            data.put("size", String.format("%.1fM", newest.size / 1048576.0));
            data.put("url", server.url() + "/download/app-" + newest.version + ".apk");
        }
        String me = server.userIdOf(StandInServer.str(p, "token"));
        if (me != null) {
            data.put("username", server.nicknameOfUser(me));
            data.put("nickname", server.nicknameOfUser(me));
            data.put("headimgurl", server.profileOf(server.phoneOf(me)));
            data.put("userTicket", me);
        }
        // The app reads the release notes as the answer's "msg".
        return StandInServer.success(newer ? newest.notes : "已是最新版本", data);
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"); a leading "v" is ignored. */
    static int compare(String a, String b) {
        String[] x = a.replaceFirst("^[vV]", "").split("\\.");
        String[] y = b.replaceFirst("^[vV]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int xi = i < x.length ? parse(x[i]) : 0;
            int yi = i < y.length ? parse(y[i]) : 0;
            if (xi != yi) return Integer.compare(xi, yi);
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
