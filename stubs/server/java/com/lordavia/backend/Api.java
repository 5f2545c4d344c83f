/*
 * Stands in for the endpoints of the app's backend (https://musicpad.lordavia.com), its config and
 * privacy-policy services, and the key and token side of its CDN and BOS storage, none of which can
 * be had here. Each answer is the envelope {code, msg, data} that the app's ResponseResult reads,
 * computed from the Store. Codes: 0 ok, 1111 failure, 1010 already registered, 1000 code wrong or
 * expired, 1112 not enough points, 4444 message for the user, 3333 / 2222 app token invalid /
 * expired, 55555 user token invalid. Orders and purchases always answer unpaid.
 */
package com.lordavia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.lordavia.backend.BackendServer.GSON;
import static com.lordavia.backend.Store.DAY;
import static com.lordavia.backend.Store.HOUR;
import static com.lordavia.backend.Store.MINUTE;

/**
 * The backend's endpoints. {@link #call} checks the app token (and the user token where an
 * endpoint needs a user), then runs the handler registered for the method and path; path segments
 * that carry an id match "{id}". All calls run under this object's lock.
 */
final class Api {
    /** The server's own base, http://127.0.0.1:PORT; links and URLs it hands out start with it. */
    volatile String baseUrl = "";
    /**
     * The Store holds every piece of mutable state: accounts, tokens, codes, packs, tickets,
     * orders and objects. Each method here that touches it runs inside a synchronized entry point
     * (call, the synchronized helpers, or lastMessage's block), so handlers never need their own
     * locking.
     */
    private final Store s;
    /**
     * dataDir is made absolute and normalized in the constructor; files is kept as given. cdnFile
     * looks under files/cdn first and dataDir/cdn second, and policyZip reads
     * dataDir/privacy_policy.
     */
    private final Path dataDir, files, assets;
    /**
     * Keys are "METHOD path", for example "GET /api/v5/repairs/{id}", with "{id}" written
     * literally. The map is filled once by register in the constructor and is only read afterwards
     * by call.
     */
    private final Map<String, Route> routes = new HashMap<>();

    /**
     * The content type and body of one BOS object, kept in the Store under "bucket/key" by
     * putObject and read back by getObject.
     */
    record StoredObject(String type, byte[] bytes) {
    }

    /**
     * When needsUser is true, call answers 55555 before the handler runs if the user token does
     * not resolve to a live account; otherwise the handler may receive a null account.
     */
    private record Route(boolean needsUser, Handler handler) {
    }

    private interface Handler {
        /**
         * p holds the request parameters, u is the account of a valid user token or null, id is
         * the path segment that matched "{id}" (null for exact routes), and userToken is the raw
         * token, which handlers such as user and updateUser echo back.
         */
        Object handle(Map<String, String> p, Store.Account u, String id, String userToken);
    }

    /** A refused call: its code, message and (rarely) data. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        /**
         * Sent as the envelope's data. earn, for example, attaches the user's current points state
         * to its refusals so the app can still refresh its view.
         */
        final Object data;

        Fail(int code, String msg) {
            this(code, msg, null);
        }

        Fail(int code, String msg, Object data) {
            // No cause, suppression off and no stack trace: a Fail is thrown only to unwind a
            // handler back to call, which turns its code and message into the envelope, so
            // capturing a trace would be wasted work.
            super(msg, null, false, false);
            this.code = code;
            this.data = data;
        }
    }

    /**
     * The assets folder comes from the backend.assets system property if set. Failing that, it is
     * PROJECT/src/main/assets when dataDir has at least three name elements. Otherwise it is
     * src/main/assets relative to the working directory.
     */
    Api(Path dataDir, Path files) throws IOException {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        this.files = files;
        String a = System.getProperty("backend.assets");
        // data is PROJECT/stubs/server/data, so the app's assets are PROJECT/src/main/assets
        Path project = this.dataDir.getNameCount() >= 3 ? this.dataDir.getParent().getParent().getParent() : null;
        // Example: a dataDir of /p/stubs/server/data climbs three parents to /p, giving
        // /p/src/main/assets. A dataDir with fewer than three elements falls back to the relative
        // path.
        this.assets = a != null ? Paths.get(a) : project != null ? project.resolve("src/main/assets") : Paths.get("src/main/assets");
        // The Store is built before register, because the route lambdas read s when they run.
        // register itself only captures this.
        s = new Store(this.dataDir, assets);
        register();
    }

    // ======================================================================================
    // dispatch
    // ======================================================================================

    synchronized JsonObject call(String method, String path, Map<String, String> p, String appToken, String userToken) {
        // Every Fail thrown by a helper or handler below, including those from num and require, is
        // turned into an envelope by the catch. Other runtime exceptions, such as a missing JSON
        // field, are not caught here.
        try {
            // Admin paths are matched before the route table and before any app or user token is
            // read. admin answers null for paths it does not know.
            if (path.startsWith("/admin/")) return admin(method, path, p);
            // The privacy-policy check is also answered without an app token. privacyCheck builds
            // its own {code, msg, data} object, which is returned as is.
            if (path.equals("/config/v2/privacy-policy/check_version")) return privacyCheck(p);
            // A leading "/" makes seg[0] empty. For example, "/api/v5/repairs/7" splits into "",
            // "api", "v5", "repairs", "7".
            String[] seg = path.split("/");
            // The exact path is tried first, so fixed routes such as GET /api/v5/musics/query win
            // over GET /api/v5/musics/{id}.
            Route r = routes.get(method + " " + path);
            String id = null;
            // The loop replaces one segment at a time with "{id}", starting at index 2, and stops
            // at the first match. Trace for GET /api/v5/repairs/7: index 2 gives
            // /api/{id}/repairs/7 and index 3 gives /api/v5/{id}/7, both with no route; index 4
            // gives /api/v5/repairs/{id}, which matches with id "7". POST /api/v5/lights/3/unlock
            // matches at index 4 as lights/{id}/unlock. Only one segment is ever replaced per try.
            for (int i = 2; r == null && i < seg.length; i++) {
                // The clone is needed so each try starts from the original segments rather than
                // from an earlier replacement.
                String[] t = seg.clone();
                t[i] = "{id}";
                r = routes.get(method + " " + String.join("/", t));
                id = seg[i];
            }
            // An unknown route yields null rather than an envelope, leaving the caller to decide
            // how to answer.
            if (r == null) return null;
            // gettoken is the call that creates app tokens, so it is the only route run without
            // one.
            if (!path.equals("/api/v1/gettoken")) {
                // appTokens maps each token to its expiry in epoch milliseconds.
                Long exp = appToken == null ? null : s.appTokens.get(appToken);
                if (exp == null) return envelope(3333, "invalid app token", null);
                if (exp < now()) {
                    // An expired token is removed, so the first call with it gets 2222 and any
                    // later call gets 3333.
                    s.appTokens.remove(appToken);
                    return envelope(2222, "app token expired", null);
                }
            }
            // The user is resolved even for routes that do not need one. This lets optional-user
            // handlers such as musics, lights and banners add the caller's collect and unlock
            // state.
            Store.Account u = userOf(userToken);
            if (r.needsUser && u == null) return envelope(55555, "invalid user token", null);
            // Whatever the handler returns becomes data: a String, an int, a JsonElement or null.
            return envelope(0, "", r.handler.handle(p, u, id, userToken));
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), f.data);
        }
    }

    /**
     * GSON.toJsonTree handles strings, numbers and JsonElements alike. A null data becomes an
     * explicit JSON null, not a missing key.
     */
    private static JsonObject envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        return o;
    }

    /**
     * An expired token gives null, just like an unknown one, but it is left in the map. A token
     * whose account was deleted also gives null, because accounts.get misses.
     */
    private Store.Account userOf(String token) {
        Store.UserToken t = token == null ? null : s.userTokens.get(token);
        if (t == null || t.expires() < now()) return null;
        return s.accounts.get(t.userId());
    }

    private void on(String route, boolean needsUser, Handler h) {
        routes.put(route, new Route(needsUser, h));
    }

    private void register() {
        // tokens, CDN and BOS keys
        on("POST /api/v1/gettoken", false, (p, u, id, t) -> appToken(p));
        on("POST /api/v2/token/user", false, (p, u, id, t) -> refreshUserToken(p));
        on("POST /api/v6/huaweicloud/cdn_key", false, (p, u, id, t) -> cdnKey());
        on("POST /api/v1/getbaidu", false, (p, u, id, t) -> bosToken(null, false, u));
        on("POST /api/v2/token/bos_write", true, (p, u, id, t) -> bosToken(p.get("bucket_name"), true, u));
        // accounts
        on("POST /api/v2/user/get_cpatcha", false, (p, u, id, t) -> smsCode(p));
        on("POST /api/v2/user/register", false, (p, u, id, t) -> registerPhone(p));
        on("POST /api/v3/user/login", false, (p, u, id, t) -> loginPhone(p));
        on("POST /api/v3/user/send_validation_email", false, (p, u, id, t) -> emailCode(p));
        on("POST /api/v3/user/email_register", false, (p, u, id, t) -> registerEmail(p));
        on("POST /api/v3/user/email_login", false, (p, u, id, t) -> loginEmail(p));
        on("POST /api/v2/user/send_reset_email", false, (p, u, id, t) -> resetEmail(p));
        on("POST /api/v2/user/set_email", true, (p, u, id, t) -> setEmail(p, u));
        on("POST /api/v2/user/get_user_info", true, (p, u, id, t) -> user(u, t));
        on("POST /api/v2/user/update_user_info", true, (p, u, id, t) -> updateUser(p, u, t));
        on("POST /api/v3/user/destroy", true, (p, u, id, t) -> destroy(u));
        // One shared handler backs all three third-party sign-in routes and always refuses with
        // 1111.
        Handler thirdParty = (p, u, id, t) -> {
            throw new Fail(1111, "This sign-in service is not available");
        };
        on("POST /api/v5/e_users/login_by_huawei", false, thirdParty);
        on("POST /api/v3/user/other_login", false, thirdParty);
        on("POST /api/v3/user/zfb_login", false, thirdParty);
        // catalogue
        on("POST /api/v1/listbanner", false, (p, u, id, t) -> banners(null, u));
        on("POST /api/v4/banner/ios", false, (p, u, id, t) -> banners(p.get("banner_type"), u));
        on("GET /api/v5/musics", false, (p, u, id, t) -> musics(p, u, null));
        on("POST /api/v4/music/by_artist_id", false, (p, u, id, t) -> musics(p, u, p.get("artist_id")));
        on("GET /api/v5/musics/query", false, (p, u, id, t) -> query(p, u));
        on("GET /api/v5/musics/fetch", false, (p, u, id, t) -> fetch(p, u, false));
        on("GET /api/v5/musics/collect", false, (p, u, id, t) -> fetch(p, u, true));
        // packOrFail refuses a non-numeric id or an unknown pack with 1111 before music runs. This
        // single-pack answer is the only one that includes the pack's courses.
        on("GET /api/v5/musics/{id}", false, (p, u, id, t) -> music(packOrFail(id), u, true));
        on("POST /api/v4/artist/by", false, (p, u, id, t) -> artist(p));
        on("POST /api/v4/music/download", false, (p, u, id, t) -> countDownload(p));
        on("POST /api/v4/community_course/download", false, (p, u, id, t) -> countCommunityDownload(p));
        on("POST /api/v4/course/all", false, (p, u, id, t) -> coursesOf(null, u));
        on("POST /api/v3/courseby", false, (p, u, id, t) -> coursesOf(num(p, "music_id", -1), u));
        on("POST /api/v4/community_course/list", false, (p, u, id, t) -> communityCourses(p.get("uuid"), u));
        on("GET /api/v5/lights", false, (p, u, id, t) -> lights(p, u));
        on("GET /api/v5/questions", false, (p, u, id, t) -> questions(p));
        on("GET /api/v5/vips/products", false, (p, u, id, t) -> vipProducts());
        on("POST /api/v3/version/check_update", false, (p, u, id, t) -> checkUpdate(p));
        // the user's own state
        on("POST /api/v2/user/set_collect", true, (p, u, id, t) -> collect(p, u));
        on("POST /api/v2/user/set_status", true, (p, u, id, t) -> learned(p, u));
        on("POST /api/v2/music/sync", true, (p, u, id, t) -> syncMusic(p, u));
        on("POST /api/v3/user/submit_score", true, (p, u, id, t) -> submitScore(p, u));
        on("POST /api/v3/user/update_user_course", true, (p, u, id, t) -> syncCourses(p, u));
        on("POST /api/v5/lights/{id}/unlock", true, (p, u, id, t) -> unlockLight(id, u));
        // points and VIP
        on("POST /api/v3/integral/get_integral", true, (p, u, id, t) -> conversionIntegral(p.get("conversion_name"), u));
        on("POST /api/v3/integral/update_integral", true, (p, u, id, t) -> earn(p, u));
        on("POST /api/v3/integral/get_users_record", true, (p, u, id, t) -> records(p, u));
        // The answer text depends only on u.sharedApp, which earn sets when i_type 8 is rewarded.
        on("POST /api/v3/integral/share_app", true, (p, u, id, t) -> u.sharedApp ? "已分享" : "可以分享");
        on("POST /api/v2/integral/sync", true, (p, u, id, t) -> syncPoints(p, u));
        // No user is needed here; without one the point balance is reported as 0.
        on("POST /api/v2/integral/get_conversion_list", false, (p, u, id, t) -> conversionList(u));
        on("POST /api/v2/vip/conversion", true, (p, u, id, t) -> convertVip(p, u));
        // feedback tickets
        on("GET /api/v5/repairs", true, (p, u, id, t) -> tickets(u));
        on("POST /api/v5/repairs", true, (p, u, id, t) -> newTicket(p, u));
        on("GET /api/v5/repairs/{id}", true, (p, u, id, t) -> ticketDetail(ticketOf(id, u)));
        on("POST /api/v5/repairs/{id}/reply", true, (p, u, id, t) -> reply(ticketOf(id, u), u.id, p));
        on("PUT /api/v5/repairs/{id}/finish", true, (p, u, id, t) -> finish(ticketOf(id, u)));
        // orders and purchases: created, never paid
        on("POST /api/v5/orders/wechat/unified_order", true, (p, u, id, t) -> order(p, u, "wechat"));
        on("POST /api/v5/orders/alipay/unified_order", true, (p, u, id, t) -> order(p, u, "alipay"));
        on("POST /api/v5/orders/wechat/query_order_result", true, (p, u, id, t) -> orderResult(p, u));
        on("POST /api/v5/orders/alipay/query_order_result", true, (p, u, id, t) -> orderResult(p, u));
        on("POST /api/v5/orders/huawei_pay/delivery", true, (p, u, id, t) -> unpaid("The purchase could not be verified"));
        on("POST /api/v5/orders/huawei_pay/purchases/verify", true, (p, u, id, t) -> unpaid("The purchase could not be verified"));
        // remote config
        on("POST /config/v4/config/get_config", false, (p, u, id, t) -> s.config.deepCopy());
    }

    // ======================================================================================
    // small helpers
    // ======================================================================================

    private static long now() {
        return System.currentTimeMillis();
    }

    /**
     * The arguments alternate key and value, and keys must be Strings. A JsonElement value is
     * added as is, null becomes JSON null, and anything else goes through Gson. For example,
     * obj("a", 1, "b", null) gives {"a":1,"b":null}. An odd number of arguments makes the read of
     * kv[i + 1] fail with an index error.
     */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement e ? e : GSON.toJsonTree(v));
        }
        return o;
    }

    /**
     * A missing or blank parameter counts as absent (null), and anything else is trimmed. So " 12
     * " becomes "12", and "   " becomes null.
     */
    private static String str(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null || v.isBlank() ? null : v.trim();
    }

    /**
     * An absent or blank parameter gives def. A value that is not an int, such as "abc" or one too
     * large for an int, is refused with 1111 instead of failing the call with a parse error.
     */
    private static int num(Map<String, String> p, String name, int def) {
        try {
            String v = str(p, name);
            return v == null ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Fail(1111, "Bad number in " + name);
        }
    }

    private static void require(boolean ok, int code, String msg) {
        if (!ok) throw new Fail(code, msg);
    }

    /** Writes an SMS or e-mail to standard output, the server's stand-in for both. */
    private void message(String to, String text) {
        // Messages are keyed by the lower-cased address, so lastMessage finds them whatever case
        // the caller uses. Each new message to an address replaces the last one.
        s.lastMessage.put(to.toLowerCase(), text);
        System.out.println("[backend " + (to.contains("@") ? "MAIL" : "SMS") + " to " + to + "] " + text);
        System.out.flush();
    }

    /**
     * Only the latest message per address is kept; older codes and links sent to the same address
     * can no longer be read here.
     */
    String lastMessage(String to) {
        synchronized (this) {
            return to == null ? null : s.lastMessage.get(to.toLowerCase());
        }
    }

    /**
     * A login containing "@" is looked up as an e-mail address, anything else as a phone number.
     * The answer is the whole account as Gson serializes it, or null.
     */
    synchronized String account(String login) {
        Store.Account a = login == null ? null : login.contains("@") ? s.byEmail(login) : s.byPhone(login);
        return a == null ? null : GSON.toJson(a);
    }

    /**
     * The record id is the record count plus one, so ids run 1, 2, 3 in order. The symbol is "-"
     * for a negative amount and "+" for zero or more. For example, an amount of -30 lowers points
     * by 30 and records num -30 with symbol "-".
     */
    private void addPoints(Store.Account a, int iType, String explain, int amount) {
        a.points += amount;
        a.records.add(new Store.PointRecord(a.records.size() + 1, iType, explain, amount, amount < 0 ? "-" : "+", now()));
    }

    /**
     * Each call adds a new token without dropping older ones, so one account can have several live
     * sessions. The lifetime is user_token_days from the settings.
     */
    private String issueUserToken(Store.Account a) {
        String token = Store.random(24);
        s.userTokens.put(token, new Store.UserToken(a.id, now() + s.setting("user_token_days") * DAY));
        return token;
    }

    /**
     * Every token of the user is removed. A password reset and an account deletion both call this,
     * so any session in use ends with 55555.
     */
    private void dropUserTokens(int userId) {
        s.userTokens.values().removeIf(t -> t.userId() == userId);
    }

    // ======================================================================================
    // tokens, CDN and BOS keys
    // ======================================================================================

    private String appToken(Map<String, String> p) {
        // app_key picks an entry in the settings' apps object, and its value must equal
        // secret_key. A missing secret can never match, because String.equals(null) is false.
        String key = str(p, "app_key"), secret = str(p, "secret_key");
        JsonElement want = key == null ? null : s.settings.getAsJsonObject("apps").get(key);
        require(want != null && want.getAsString().equals(secret), 1111, "Unknown app key or secret");
        String token = Store.random(20);
        // App tokens live app_token_hours from the settings; call compares this stored expiry on
        // each request.
        s.appTokens.put(token, now() + s.setting("app_token_hours") * HOUR);
        return token;
    }

    /**
     * The old token is removed from the map before the account check. Each old token can therefore
     * be exchanged only once, and it is gone even if the refresh is refused.
     */
    private String refreshUserToken(Map<String, String> p) {
        String old = str(p, "old_user_token");
        Store.UserToken t = old == null ? null : s.userTokens.remove(old);
        require(t != null && s.accounts.containsKey(t.userId()), 1111, "Please log in again");
        return issueUserToken(s.accounts.get(t.userId()));
    }

    /**
     * The issue time is stored so that cdnAllowed can drop keys older than cdn_key_days.
     */
    private String cdnKey() {
        String key = Store.random(16);
        s.cdnKeys.put(key, now());
        return key;
    }

    /**
     * True when auth_key is "TIME-RAND-UID-MD5" with TIME (seconds) not older than the URL lifetime
     * and MD5 = md5(PATH-TIME-RAND-UID-KEY) for a CDN key this server issued and that is still valid.
     */
    synchronized boolean cdnAllowed(String path, String rawPath, String authKey) {
        // A missing auth_key is refused outright.
        if (authKey == null) return false;
        String[] a = authKey.split("-");
        // Exactly four dash-separated parts are required, so none of TIME, RAND, UID or the digest
        // may contain "-".
        if (a.length != 4) return false;
        long ts;
        try {
            ts = Long.parseLong(a[0]);
        } catch (NumberFormatException e) {
            return false;
        }
        long nowSec = now() / 1000;
        // The timestamp may run up to 300 seconds ahead of this server's clock and back as far as
        // cdn_url_valid_seconds. For example, with the time now at 1000 s and a lifetime of 600,
        // any TIME from 400 to 1300 passes.
        if (ts > nowSec + 300 || ts < nowSec - s.setting("cdn_url_valid_seconds")) return false;
        // Expired keys are pruned before matching, so a URL signed with an expired key fails even
        // if its timestamp is fresh.
        s.cdnKeys.values().removeIf(issued -> issued < now() - s.setting("cdn_key_days") * DAY);
        // sig is "TIME-RAND-UID-", so each candidate string hashed is PATH-TIME-RAND-UID-KEY.
        String sig = a[0] + "-" + a[1] + "-" + a[2] + "-";
        for (String key : s.cdnKeys.keySet()) {
            // Both the decoded path and the raw request path are tried, so the digest matches
            // whichever form the client signed. Every live key is tried in turn.
            if (md5(path + "-" + sig + key).equals(a[3]) || md5(rawPath + "-" + sig + key).equals(a[3])) return true;
        }
        return false;
    }

    /** The file the CDN serves for a path: data/files/cdn/PATH or data/cdn/PATH, else the app's asset of the same file name. */
    Path cdnFile(String rel) {
        // files/cdn is searched before dataDir/cdn. Each root is normalized so the startsWith
        // check below compares like with like.
        for (Path cdn : new Path[]{files.resolve("cdn").normalize(), dataDir.resolve("cdn").normalize()}) {
            // A leading "/" is stripped so the path resolves inside the root. After normalize, the
            // startsWith test rejects any path that climbs out with "..", and that root is
            // skipped.
            Path p = cdn.resolve(rel.startsWith("/") ? rel.substring(1) : rel).normalize();
            if (p.startsWith(cdn) && Files.isRegularFile(p)) return p;
        }
        // The fallback uses only the last path element. For example, /music/a/song.mp3 is served
        // from assets/song.mp3. A path with no file name gives "" and so null.
        String name = Paths.get(rel).getFileName() == null ? "" : Paths.get(rel).getFileName().toString();
        Path asset = assets.resolve(name).normalize();
        return !name.isEmpty() && asset.startsWith(assets.normalize()) && Files.isRegularFile(asset) ? asset : null;
    }

    /**
     * The answer is lower-case hex, two digits per byte, 32 characters in all, computed over the
     * UTF-8 bytes of the text.
     */
    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Every Java platform is required to provide MD5, so this is reached only if the
            // digest itself fails.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The read grant from getbaidu has a null bucket and write set to false. A write grant needs a
     * bucket named in the settings' buckets. Only the session token is stored and later checked by
     * bosCheck; the access key and secret are random and never stored.
     */
    private JsonObject bosToken(String bucket, boolean write, Store.Account u) {
        require(!write || buckets().contains(bucket), 1111, "Unknown bucket");
        long created = now(), expires = created + s.setting("bos_token_minutes") * MINUTE;
        String session = Store.random(24);
        // The user id is 0 when no user token came with the request.
        s.bosTokens.put(session, new Store.BosGrant(bucket, write, u == null ? 0 : u.id, expires));
        return obj("accessKeyId", "AK" + Store.random(8), "secretAccessKey", Store.random(16), "sessionToken", session,
                "createTime", Store.iso(created), "expiration", Store.iso(expires), "userId", u == null ? "" : String.valueOf(u.id));
    }

    /**
     * A new set is built from the settings on each call, so buckets added to the settings take
     * effect at once.
     */
    synchronized Set<String> buckets() {
        Set<String> b = new java.util.HashSet<>();
        s.settings.getAsJsonArray("buckets").forEach(e -> b.add(e.getAsString()));
        return b;
    }

    /**
     * Null when the request may go on. Reads need no token (public-read buckets, e.g. the update
     * download), but a token that is sent must be valid; writes need a write token for the bucket.
     */
    synchronized String bosCheck(String method, String bucket, String authorization, String sessionToken) {
        // Only GET and HEAD count as reads; every other method counts as a write.
        boolean write = !method.equals("GET") && !method.equals("HEAD");
        if (sessionToken == null) return write ? "AccessDenied" : null;
        Store.BosGrant g = s.bosTokens.get(sessionToken);
        // A session token that is sent but unknown or expired is refused even for a read.
        if (g == null || g.expires() < now()) return "InvalidSessionToken";
        // A write grant is bound to the one bucket it was issued for, and a read grant can never
        // write.
        if (write && (!g.write() || !bucket.equals(g.bucket()))) return "AccessDenied";
        return null;
    }

    synchronized String putObject(String bucket, String key, byte[] body, String type) {
        // An object put under an existing bucket/key replaces the stored one.
        s.objects.put(bucket + "/" + key, new StoredObject(type == null ? "application/octet-stream" : type, body));
        System.out.println("[backend BOS] put " + bucket + "/" + key + " (" + body.length + " bytes)");
        // The answer is a quoted hex digest computed by md5 over the body read as ISO-8859-1 text.
        return "\"" + md5(new String(body, StandardCharsets.ISO_8859_1)) + "\"";
    }

    synchronized StoredObject getObject(String bucket, String key) {
        return s.objects.get(bucket + "/" + key);
    }

    // ======================================================================================
    // accounts
    // ======================================================================================

    private static boolean isPhone(String v) {
        // An optional "+" followed by 5 to 15 digits. For example, "+12345" passes, but "123 456"
        // fails on the space.
        return v != null && v.matches("\\+?[0-9]{5,15}");
    }

    private static boolean isEmail(String v) {
        return v != null && v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /**
     * The six-digit code is stored under a random token, not under the address. Several codes can
     * therefore be live for one address, and the client must send code_token back along with the
     * code.
     */
    private String newCode(String to, String purpose) {
        String code = Store.digits(6), token = Store.random(16);
        s.codes.put(token, new Store.Code(to.toLowerCase(), code, purpose, now() + s.setting("code_minutes") * MINUTE));
        return token;
    }

    /** Checks and uses up the code that was sent to `to` under code_token. */
    private void useCode(Map<String, String> p, String to, String purpose) {
        String token = str(p, "code_token"), code = str(p, "code");
        Store.Code c = token == null ? null : s.codes.get(token);
        // The token, address (lower-cased), purpose and code must all match, or the call is
        // refused with 1000. A code sent to one address cannot register another.
        require(c != null && c.to().equals(to.toLowerCase()) && c.purpose().equals(purpose) && c.code().equals(code), 1000, "The code is wrong");
        // Expiry is checked only after a match, so it gets its own message. An expired code is
        // left in the map.
        require(c.expires() >= now(), 1000, "The code has expired");
        // The code is removed only on success; a wrong guess leaves it usable until it expires.
        s.codes.remove(token);
    }

    /**
     * The code itself reaches only the message. The caller gets just the token it must return with
     * the code.
     */
    private String smsCode(Map<String, String> p) {
        String phone = str(p, "phone");
        require(isPhone(phone), 1111, "Please enter a correct phone number");
        require(s.byPhone(phone) == null, 1010, "This phone number is already registered");
        String token = newCode(phone, "register");
        message(phone, "Your registration code is " + s.codes.get(token).code() + ". It is valid for "
                + s.setting("code_minutes") + " minutes.");
        return token;
    }

    /**
     * The password is checked before an id is taken, so a refusal does not use up a user id.
     * Because loggedInBefore starts true, a later login reports first_login false. Welcome points
     * are added as a record of type 2 only when welcome_points is positive.
     */
    private Store.Account newAccount(String password) {
        require(password != null && password.length() >= 6, 1111, "The password needs at least 6 characters");
        Store.Account a = new Store.Account();
        a.id = s.nextUserId++;
        a.setPassword(password);
        a.created = a.updated = now();
        a.loggedInBefore = true;
        s.accounts.put(a.id, a);
        int welcome = s.setting("welcome_points");
        if (welcome > 0) addPoints(a, 2, "Welcome gift", welcome);
        return a;
    }

    /**
     * The duplicate check runs again at register time because the code was issued in a separate,
     * earlier call.
     */
    private JsonObject registerPhone(Map<String, String> p) {
        String phone = str(p, "phone");
        require(isPhone(phone), 1111, "Please enter a correct phone number");
        require(s.byPhone(phone) == null, 1010, "This phone number is already registered");
        // The code is used up before newAccount checks the password, so a password that is too
        // short needs a fresh code.
        useCode(p, phone, "register");
        Store.Account a = newAccount(str(p, "password"));
        a.phone = phone;
        a.name = "User" + a.id;
        a.loginWay = -1;
        return user(a, issueUserToken(a));
    }

    /**
     * An unknown number and a wrong password give the same refusal. The password is passed
     * untrimmed (p.get rather than str).
     */
    private JsonObject loginPhone(Map<String, String> p) {
        Store.Account a = s.byPhone(str(p, "phone"));
        require(a != null && a.checkPassword(p.get("password")), 1111, "Wrong phone number or password");
        return login(a);
    }

    /**
     * first is read before the flag is set, so it is true only on the first login of an account
     * whose flag was false.
     */
    private JsonObject login(Store.Account a) {
        boolean first = !a.loggedInBefore;
        a.loggedInBefore = true;
        return obj("user", user(a, issueUserToken(a)), "server_info", serverInfo(a), "first_login", first);
    }

    /**
     * Only the language value "cn" picks the Chinese text; any other value, or none, picks
     * English. Refusals here use 4444, whose message the app shows to the user.
     */
    private String emailCode(Map<String, String> p) {
        String email = str(p, "email");
        require(isEmail(email), 4444, "Please enter a correct e-mail address");
        require(s.byEmail(email) == null, 4444, "This e-mail address is already registered");
        String token = newCode(email, "register");
        String code = s.codes.get(token).code();
        message(email, "cn".equals(p.get("language"))
                ? "您的注册验证码是 " + code + "，" + s.setting("code_minutes") + " 分钟内有效。"
                : "Your registration code is " + code + ". It is valid for " + s.setting("code_minutes") + " minutes.");
        return token;
    }

    private JsonObject registerEmail(Map<String, String> p) {
        String email = str(p, "email");
        require(isEmail(email), 4444, "Please enter a correct e-mail address");
        require(s.byEmail(email) == null, 4444, "This e-mail address is already registered");
        useCode(p, email, "register");
        Store.Account a = newAccount(str(p, "password"));
        a.email = email;
        a.emailVerified = true;
        a.activate = "true";
        a.name = email.substring(0, email.indexOf('@'));
        a.loginWay = 3;
        return user(a, issueUserToken(a));
    }

    /**
     * Unverified addresses cannot log in, and that includes an address just set by setEmail until
     * its link is opened.
     */
    private JsonObject loginEmail(Map<String, String> p) {
        Store.Account a = s.byEmail(str(p, "email"));
        require(a != null && a.emailVerified && a.checkPassword(p.get("password")), 1111, "Wrong e-mail address or password");
        return login(a);
    }

    /**
     * The link lasts one day and carries its token as a query parameter under baseUrl, which must
     * already be set to give a usable link.
     */
    private String mailLink(Store.Account a, String purpose, String email, String path) {
        String token = Store.random(16);
        s.mailLinks.put(token, new Store.MailLink(a.id, purpose, email, now() + DAY));
        return baseUrl + path + "?token=" + token;
    }

    /**
     * Only a verified address gets a reset link.
     */
    private String resetEmail(Map<String, String> p) {
        String email = str(p, "email");
        Store.Account a = s.byEmail(email);
        require(a != null && a.emailVerified, 1111, "No account uses this e-mail address");
        message(email, "To choose a new password open " + mailLink(a, "reset", email, "/mail/reset") + " (valid for 24 hours).");
        return "sent";
    }

    /**
     * Setting one's own current address again is allowed. The address becomes unverified, and
     * loginEmail refuses it, until activateEmail runs.
     */
    private String setEmail(Map<String, String> p, Store.Account u) {
        String email = str(p, "email");
        require(isEmail(email), 1111, "Please enter a correct e-mail address");
        Store.Account other = s.byEmail(email);
        require(other == null || other == u, 1111, "This e-mail address is already registered");
        u.email = email;
        u.emailVerified = false;
        u.activate = "token";
        u.updated = now();
        message(email, "Please confirm your e-mail address: " + mailLink(u, "activate", email, "/mail/activate") + " (valid for 24 hours).");
        return "sent";
    }

    /** The confirmation link of a mailed address: marks the address verified. */
    synchronized boolean activateEmail(String token) {
        Store.MailLink l = token == null ? null : s.mailLinks.get(token);
        Store.Account a = l == null ? null : s.accounts.get(l.userId());
        // The link's address must still be the account's address (ignoring case). A link for an
        // address that has since been replaced therefore fails.
        if (a == null || !l.purpose().equals("activate") || l.expires() < now() || !l.email().equalsIgnoreCase(a.email)) return false;
        s.mailLinks.remove(token);
        a.emailVerified = true;
        a.activate = "true";
        a.updated = now();
        return true;
    }

    /** The page behind a mailed reset link: GET shows a form, POST sets the new password. */
    synchronized String resetPage(String method, Map<String, String> p) {
        String token = p.get("token");
        Store.MailLink l = token == null ? null : s.mailLinks.get(token);
        Store.Account a = l == null ? null : s.accounts.get(l.userId());
        // An unknown, expired or wrong-purpose token, or one whose account is gone, all give the
        // same page.
        if (a == null || !l.purpose().equals("reset") || l.expires() < now()) return page("This link is not valid.");
        if (method.equals("POST")) {
            String pw = p.get("password");
            // A short password keeps the link, so the form can be sent again.
            if (pw == null || pw.length() < 6) return page("The password needs at least 6 characters.");
            a.setPassword(pw);
            a.updated = now();
            // The link is spent and every session is dropped, so the old password's tokens stop
            // working.
            s.mailLinks.remove(token);
            dropUserTokens(a.id);
            return page("Your password has been changed. You can log in with it now.");
        }
        // The token goes back into a hidden field so the POST can find the link again.
        return page("<form method=\"post\"><input type=\"hidden\" name=\"token\" value=\"" + token + "\">"
                + "New password: <input type=\"password\" name=\"password\"> <input type=\"submit\" value=\"Save\"></form>");
    }

    private static String page(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }

    /** The app's User2; token is the user token to hand back (null leaves it out). */
    private JsonObject user(Store.Account a, String token) {
        // vipEnd is 0 for a user who never had VIP.
        long end = a.vipEnd;
        boolean vip = end > now();
        // Remaining days are rounded up and past days counted negatively from -1. For example, an
        // end 1.5 days ahead gives 2. An end 0.5 days ago gives -1, and 2.5 days ago gives -3. An
        // end exactly at now is not VIP and gives -1.
        int validDays = end == 0 ? 0 : vip ? (int) ((end - now() + DAY - 1) / DAY) : -(int) ((now() - end) / DAY) - 1;
        // account shows the phone if there is one, otherwise the e-mail address; head_portrait is
        // always null.
        return obj("id", a.id, "account", a.phone != null ? a.phone : a.email, "head_portrait", null, "e_image", a.image,
                "e_name", a.name, "e_sex", a.sex, "e_birthday", a.birthday, "created_at", Store.iso(a.created),
                "updated_at", Store.iso(a.updated), "user_token", token, "login_way", a.loginWay, "email", a.email,
                "activate", a.activate, "e_integral", a.points, "expired_at", end == 0 ? null : Store.text(end),
                "valid_days", validDays, "vip", vip);
    }

    /** The app's ServerInfo: the current VIP period, or null for a user who never had one. */
    private JsonObject serverInfo(Store.Account a) {
        if (a.vipEnd == 0) return null;
        // The open days are rounded up; for example, a period of 30 days plus one millisecond
        // gives 31.
        return obj("id", a.id, "e_user_id", a.id, "start_at", Store.iso(a.vipStart), "end_at", Store.iso(a.vipEnd),
                "created_at", Store.iso(a.vipStart), "updated_at", Store.iso(now()),
                "server_open_days", (int) ((a.vipEnd - a.vipStart + DAY - 1) / DAY));
    }

    /**
     * Only non-blank fields change. e_sex changes whenever the key is present; if it is blank, num
     * falls back to the current value.
     */
    private JsonObject updateUser(Map<String, String> p, Store.Account u, String token) {
        if (str(p, "e_image") != null) u.image = str(p, "e_image");
        if (str(p, "e_name") != null) u.name = str(p, "e_name");
        if (str(p, "e_birthday") != null) u.birthday = str(p, "e_birthday");
        if (p.containsKey("e_sex")) u.sex = num(p, "e_sex", u.sex);
        u.updated = now();
        return user(u, token);
    }

    /**
     * Only the account and its tokens are removed; its tickets, orders, codes and links stay in
     * the Store.
     */
    private String destroy(Store.Account u) {
        s.accounts.remove(u.id);
        dropUserTokens(u.id);
        System.out.println("[backend] account " + u.id + " deleted");
        return "deleted";
    }

    // ======================================================================================
    // catalogue
    // ======================================================================================

    private JsonObject packOrFail(String id) {
        // A non-numeric id and an unknown id both end in the same 1111 refusal.
        JsonObject p;
        try {
            p = s.pack(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            p = null;
        }
        require(p != null, 1111, "No such sound pack");
        return p;
    }

    /** The app's ResponseMusic for a pack, with the user's collect and unlock state. */
    private JsonObject music(JsonObject pack, Store.Account u, boolean withCourses) {
        // The pack is deep-copied so the added per-request fields never reach the Store.
        // user_music is null without a user; otherwise is_collect and look_status are 1 or 0.
        JsonObject m = pack.deepCopy();
        int id = pack.get("id").getAsInt();
        m.addProperty("download_num", s.packDownloads.getOrDefault(id, 0));
        // has_course is true when any course has this pack's music_id.
        m.addProperty("has_course", s.courses.stream().anyMatch(c -> Store.intOf(c, "music_id") == id));
        m.add("user_music", u == null ? JsonNull.INSTANCE : obj("is_collect", u.collects.containsKey(id) ? 1 : 0,
                "user_id", u.id, "look_status", u.unlockedPacks.contains(id) ? 1 : 0));
        if (withCourses) m.add("course", coursesOf(id, u));
        return m;
    }

    private static String updated(JsonObject pack) {
        return pack.get("updated_at").getAsString();
    }

    /**
     * Ordering is by the updated_at text, then by id, with the whole order reversed. The newest
     * comes first, and for equal updated_at the higher id comes first.
     */
    private static final Comparator<JsonObject> NEWEST_FIRST = Comparator.comparing(Api::updated)
            .thenComparing(o -> o.get("id").getAsInt()).reversed();

    private Stream<JsonObject> packsOf(Map<String, String> p) {
        // Integer.MIN_VALUE marks the absent parameter and means no model filter; a non-numeric
        // value is refused by num.
        int model = num(p, "music_model", Integer.MIN_VALUE);
        return s.packs.stream().filter(x -> model == Integer.MIN_VALUE || Store.intOf(x, "music_model") == model);
    }

    private JsonArray list(Stream<JsonObject> packs, Store.Account u) {
        JsonArray a = new JsonArray();
        packs.forEach(x -> a.add(music(x, u, false)));
        return a;
    }

    /** E22 and E23: pages (page from 1, num per page) of all packs or one artist's, filtered by name. */
    private JsonArray musics(Map<String, String> p, Store.Account u, String artist) {
        // page and num are clamped to at least 1. For example, page 3 with num 10 skips 20 packs
        // and takes the next 10. The name filter is a case-insensitive substring match, and artist
        // is compared as text with artist_id.
        int page = Math.max(1, num(p, "page", 1)), size = Math.max(1, num(p, "num", 20));
        String name = str(p, "name");
        return list(packsOf(p)
                .filter(x -> artist == null || x.get("artist_id").getAsString().equals(artist))
                .filter(x -> name == null || x.get("packet_name").getAsString().toLowerCase().contains(name.toLowerCase()))
                .sorted(NEWEST_FIRST).skip((long) (page - 1) * size).limit(size), u);
    }

    /**
     * This matches the name in either packet_name or artist, case-insensitively, with no paging.
     */
    private JsonArray query(Map<String, String> p, Store.Account u) {
        String name = str(p, "name");
        require(name != null, 1111, "Please enter a name");
        return list(packsOf(p).filter(x -> x.get("packet_name").getAsString().toLowerCase().contains(name.toLowerCase())
                || x.get("artist").getAsString().toLowerCase().contains(name.toLowerCase())).sorted(NEWEST_FIRST), u);
    }

    /**
     * E25 and E31: the packs (or the user's collected packs) by updated_at, newest first. query_type
     * 0 pages down: packs older than updated_at; 1 refreshes: the packs next newer than updated_at;
     * music_type 0 means every genre.
     */
    private JsonArray fetch(Map<String, String> p, Store.Account u, boolean collected) {
        // A collected list without a user is empty rather than a 55555, since the route does not
        // need a user.
        if (collected && u == null) return new JsonArray();
        int size = Math.max(1, num(p, "size", 20)), queryType = num(p, "query_type", 0);
        String cursor = str(p, "updated_at"), type = str(p, "music_type");
        // The collected list ignores music_model and music_type; the full list applies both.
        Stream<JsonObject> st = (collected ? s.packs.stream() : packsOf(p))
                .filter(x -> !collected || u.collects.containsKey(x.get("id").getAsInt()))
                .filter(x -> collected || type == null || type.equals("0") || type.equals(x.get("music_type").getAsString()));
        List<JsonObject> picked;
        // Refresh takes the size packs just newer than the cursor (oldest first, so those nearest
        // the cursor) and then reverses them to newest first. For example, with the cursor at T,
        // packs at T+1 to T+5 and size 2, it picks T+1 and T+2 and answers T+2 then T+1.
        if (cursor != null && queryType == 1) {
            picked = new ArrayList<>(st.filter(x -> updated(x).compareTo(cursor) > 0).sorted(NEWEST_FIRST.reversed()).limit(size).toList());
            picked.sort(NEWEST_FIRST);
        } else {
            // Otherwise it takes packs strictly older than the cursor, newest first. With no
            // cursor, which includes query_type 1 sent without one, it takes the newest size
            // packs.
            picked = st.filter(x -> cursor == null || updated(x).compareTo(cursor) < 0).sorted(NEWEST_FIRST).limit(size).toList();
        }
        return list(picked.stream(), u);
    }

    private JsonArray banners(String type, Store.Account u) {
        JsonArray a = new JsonArray();
        // Banners are ordered by weight, lowest first; the type filter compares banner_type as
        // text.
        s.banners.stream().filter(b -> type == null || b.get("banner_type").getAsString().equals(type))
                .sorted(Comparator.comparingInt(b -> Store.intOf(b, "weight"))).forEach(b -> {
                    JsonObject pack = s.pack(Store.intOf(b, "music_id"));
                    // banner_url is wrapped as {"url": ...}, and music is null when the banner's
                    // music_id names no pack.
                    a.add(obj("id", b.get("id"), "banner_url", obj("url", b.get("banner_url")), "details_type", b.get("details_type"),
                            "details", b.get("details"), "banner_type", b.get("banner_type"),
                            "music", pack == null ? null : music(pack, u, false), "weight", b.get("weight")));
                });
        return a;
    }

    private JsonObject artist(Map<String, String> p) {
        // A missing artist_id becomes -1 and is looked up like any other id; the match is
        // deep-copied.
        int id = num(p, "artist_id", -1);
        return s.artists.stream().filter(a -> a.get("id").getAsInt() == id).findFirst()
                .orElseThrow(() -> new Fail(1111, "No such artist")).deepCopy();
    }

    private int countDownload(Map<String, String> p) {
        JsonObject pack = packOrFail(String.valueOf(num(p, "music_id", -1)));
        // merge answers the new count, so the first download of a pack answers 1.
        return s.packDownloads.merge(pack.get("id").getAsInt(), 1, Integer::sum);
    }

    private int countCommunityDownload(Map<String, String> p) {
        String uuid = str(p, "uuid");
        require(uuid != null && s.communityCourses.containsKey(uuid), 1111, "No such community pack");
        return s.communityDownloads.merge(uuid, 1, Integer::sum);
    }

    private JsonObject userCourse(Store.Account u, int courseId) {
        // Progress is stored as {last score, best score, lock}. There is none without a user or
        // for a course the user never played.
        int[] r = u == null ? null : u.courses.get(courseId);
        if (r == null) return null;
        return obj("id", courseId, "course_id", courseId, "last_score", r[0], "best_score", r[1], "is_lock", r[2], "e_user_id", u.id);
    }

    /** CourseBean (or CourseLeadBean when uuid is given) with the user's progress. */
    private JsonObject course(JsonObject c, Store.Account u, String uuid) {
        JsonObject o = c.deepCopy();
        // icon_url is wrapped as {"url": ...}. Progress goes under userCourse, or under
        // userLeadCourse along with community_music_id when a uuid is given.
        o.add("icon_url", obj("url", c.get("icon_url")));
        JsonObject progress = userCourse(u, c.get("id").getAsInt());
        if (uuid == null) {
            o.add("userCourse", progress == null ? JsonNull.INSTANCE : progress);
        } else {
            o.addProperty("community_music_id", uuid);
            o.add("userLeadCourse", progress == null ? JsonNull.INSTANCE : progress);
        }
        return o;
    }

    private JsonArray coursesOf(Integer musicId, Store.Account u) {
        JsonArray a = new JsonArray();
        // Courses are ordered by music_id, then by index within a pack.
        s.courses.stream().filter(c -> musicId == null || Store.intOf(c, "music_id") == musicId)
                .sorted(Comparator.comparingInt((JsonObject c) -> Store.intOf(c, "music_id")).thenComparingInt(c -> Store.intOf(c, "index")))
                .forEach(c -> a.add(course(c, u, null)));
        return a;
    }

    private JsonArray communityCourses(String uuid, Store.Account u) {
        List<JsonObject> list = uuid == null ? null : s.communityCourses.get(uuid);
        require(list != null, 1111, "No such community pack");
        JsonArray a = new JsonArray();
        // Community courses keep their stored order.
        list.forEach(c -> a.add(course(c, u, uuid)));
        return a;
    }

    /**
     * Newest created_at comes first, compared as text, paged like musics. A light with consume 0
     * shows as unlocked even to a caller with no user; total.count counts all lights, not the
     * page.
     */
    private JsonObject lights(Map<String, String> p, Store.Account u) {
        int page = Math.max(1, num(p, "page", 1)), size = Math.max(1, num(p, "num", 20));
        JsonArray a = new JsonArray();
        s.lights.stream().sorted(Comparator.comparing((JsonObject l) -> l.get("created_at").getAsString()).reversed())
                .skip((long) (page - 1) * size).limit(size).forEach(l -> {
                    JsonObject o = l.deepCopy();
                    o.addProperty("user_unlock", Store.intOf(l, "consume") == 0 || u != null && u.unlockedLights.contains(l.get("id").getAsLong()));
                    a.add(o);
                });
        return obj("lights", a, "total", obj("count", s.lights.size(), "current", page, "size", size));
    }

    private JsonArray questions(Map<String, String> p) {
        // A size of 0 or less, including an absent one, lists every question.
        int size = num(p, "size", 0);
        JsonArray a = new JsonArray();
        s.questions.stream().limit(size > 0 ? size : Long.MAX_VALUE).forEach(q -> {
            String url = q.get("url").getAsString();
            // A URL starting with "/" is made absolute with baseUrl.
            a.add(obj("title", q.get("title"), "url", url.startsWith("/") ? baseUrl + url : url));
        });
        return a;
    }

    private JsonObject vipProducts() {
        return obj("vip_products", s.vip.get("products"), "vip_privileges", s.vip.get("privileges"));
    }

    /** The APK path (below the BOS /v1/ base) when the data names a newer version than the app's. */
    private String checkUpdate(Map<String, String> p) {
        // When there is no newer version, the answer is a 1111 refusal, not empty data.
        JsonObject up = s.settings.getAsJsonObject("update");
        String have = str(p, "version");
        require(have != null && compareVersions(up.get("version").getAsString(), have) > 0, 1111, "No newer version");
        return up.get("path").getAsString();
    }

    /**
     * Parts are compared as numbers, and missing parts count as 0. For example, 2.10.0 beats 2.9.5
     * at the second part, and "1.2" equals "1.2.0".
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? parse(x[i]) : 0, i < y.length ? parse(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /**
     * Non-digits are dropped first: "3beta" gives 3. A part with no digits, or one too long for an
     * int, gives 0.
     */
    private static int parse(String v) {
        try {
            return Integer.parseInt(v.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ======================================================================================
    // the user's own state
    // ======================================================================================

    private String collect(Map<String, String> p, Store.Account u) {
        // type 0 collects, with the time, and any other value uncollects. The answer reports the
        // state afterwards.
        int id = packOrFail(String.valueOf(num(p, "music_id", -1))).get("id").getAsInt();
        if (num(p, "type", 0) == 0) u.collects.put(id, now());
        else u.collects.remove(id);
        return u.collects.containsKey(id) ? "collected" : "uncollected";
    }

    private String learned(Map<String, String> p, Store.Account u) {
        u.learnedPacks.add(packOrFail(String.valueOf(num(p, "music_id", -1))).get("id").getAsInt());
        return "ok";
    }

    /**
     * Takes the app's local collects and unlocks, [{"userSoundBeans":{"is_collect","lock_status",
     * "sound_id"}}]. An unlock counts only for a points or VIP pack (get_type 2 or 3) that the
     * user can pay for now with points (the points are taken).
     */
    private String syncMusic(Map<String, String> p, Store.Account u) {
        // A missing or non-array parameter is refused by parseArray before anything changes.
        JsonArray beans = parseArray(p.get("user_sound_beans"));
        int unlocked = 0;
        for (JsonElement e : beans) {
            // Each entry may be wrapped in userSoundBeans or be the bean itself.
            JsonObject b = e.getAsJsonObject().has("userSoundBeans") ? e.getAsJsonObject().getAsJsonObject("userSoundBeans") : e.getAsJsonObject();
            JsonObject pack = s.pack(Store.intOf(b, "sound_id"));
            // Unknown sound ids are skipped without error.
            if (pack == null) continue;
            int id = pack.get("id").getAsInt(), cost = Store.intOf(pack, "consume");
            // putIfAbsent keeps an earlier collect time. An is_collect of 0 never removes a
            // collect here.
            if (Store.intOf(b, "is_collect") == 1) u.collects.putIfAbsent(id, now());
            // An unlock is charged only once and only when the balance covers it; otherwise the
            // pack stays locked, with no error. For example, with 50 points and two packs costing
            // 30 each, the first is unlocked (leaving 20) and the second is skipped.
            if (Store.intOf(b, "lock_status") == 1 && Store.intOf(pack, "get_type") >= 2 && !u.unlockedPacks.contains(id) && u.points >= cost) {
                addPoints(u, 5, "Unlocked " + pack.get("packet_name").getAsString(), -cost);
                u.unlockedPacks.add(id);
                unlocked++;
            }
        }
        return "synced, " + unlocked + " unlocked";
    }

    /**
     * Any parse failure, or JSON that is not an array, becomes the same 1111 refusal.
     */
    private static JsonArray parseArray(String text) {
        try {
            JsonElement e = text == null ? null : JsonParser.parseString(text);
            require(e != null && e.isJsonArray(), 1111, "Expected a JSON array");
            return e.getAsJsonArray();
        } catch (RuntimeException e) {
            // A Fail from require is rethrown unchanged, so it is not wrapped twice.
            if (e instanceof Fail f) throw f;
            throw new Fail(1111, "Expected a JSON array");
        }
    }

    /**
     * The last score is overwritten, the best score keeps the maximum and the lock keeps the
     * minimum, so a lock of 0 can never go back to 1. For example, stored {80, 90, 1} merged with
     * (70, 95, 0) gives {70, 95, 0}.
     */
    private void saveScore(Store.Account u, int courseId, int last, int best, int lock) {
        int[] r = u.courses.get(courseId);
        if (r == null) u.courses.put(courseId, new int[]{last, best, lock});
        else {
            r[0] = last;
            r[1] = Math.max(r[1], best);
            r[2] = Math.min(r[2], lock);
        }
    }

    /**
     * The submitted score serves as both last and best; saveScore keeps the higher best. is_lock
     * defaults to 1.
     */
    private String submitScore(Map<String, String> p, Store.Account u) {
        int id = num(p, "course_id", -1), score = num(p, "score", -1);
        require(s.course(id) != null, 1111, "No such course");
        require(score >= 0 && score <= 100, 1111, "The score must be 0 to 100");
        saveScore(u, id, score, score, num(p, "is_lock", 1));
        return "saved";
    }

    /** Merges the app's local progress, [{"course_user":{course_id,last_score,best_score,is_lock}}], and answers the user's progress. */
    private JsonArray syncCourses(Map<String, String> p, Store.Account u) {
        // Scores are capped at 100 but have no lower bound here, and unknown courses are skipped.
        // The answer lists every course the user has progress on.
        for (JsonElement e : parseArray(p.get("local_data"))) {
            JsonObject c = e.getAsJsonObject().has("course_user") ? e.getAsJsonObject().getAsJsonObject("course_user") : e.getAsJsonObject();
            int id = Store.intOf(c, "course_id");
            if (s.course(id) == null) continue;
            saveScore(u, id, Math.min(100, Store.intOf(c, "last_score")), Math.min(100, Store.intOf(c, "best_score")), Store.intOf(c, "is_lock"));
        }
        JsonArray a = new JsonArray();
        u.courses.keySet().forEach(id -> a.add(userCourse(u, id)));
        return a;
    }

    /**
     * A non-numeric id and an unknown id give the same refusal.
     */
    private String unlockLight(String id, Store.Account u) {
        JsonObject l;
        try {
            l = s.light(Long.parseLong(id));
        } catch (NumberFormatException e) {
            l = null;
        }
        require(l != null, 1111, "No such light kit");
        long lid = l.get("id").getAsLong();
        int cost = Store.intOf(l, "consume");
        // Free or already unlocked kits answer "unlocked" without a charge.
        if (u.unlockedLights.contains(lid) || cost == 0) return "unlocked";
        // A short balance is refused with 1112, and nothing is taken.
        require(u.points >= cost, 1112, "Not enough points");
        addPoints(u, 10, "Unlocked light kit " + l.get("name").getAsString(), -cost);
        u.unlockedLights.add(lid);
        return "unlocked";
    }

    // ======================================================================================
    // points and VIP
    // ======================================================================================

    private JsonObject rules(String name) {
        JsonObject all = s.settings.getAsJsonObject("conversions");
        // An unknown or null name falls back to the first entry of conversions, in the
        // JsonObject's key order. conversion_name still echoes the name that was asked for, even
        // null.
        JsonObject r = all.getAsJsonObject(name != null && all.has(name) ? name : all.keySet().iterator().next()).deepCopy();
        r.addProperty("conversion_name", name);
        r.addProperty("created_at", Store.iso(0));
        r.addProperty("updated_at", Store.iso(0));
        return r;
    }

    private int today(Store.Account u, int type) {
        // Daily counters are keyed "DAY:type", so they start again from 0 each new day given by
        // Store.day.
        return u.daily.getOrDefault(Store.day(now()) + ":" + type, 0);
    }

    private JsonObject conversionIntegral(String name, Store.Account u) {
        return obj("num", u.points, "conversion", rules(name), "user_conversion", obj("id", String.valueOf(u.id),
                "user_sign_num", today(u, 0), "user_chare_num", today(u, 1), "user_conversion", today(u, 2),
                "user_advertis_num", today(u, 3)));
    }

    /** E8: i_type 0 sign-in, 1 share, 2 record, 3 ad, 8 sharing the app (once). */
    private JsonObject earn(Map<String, String> p, Store.Account u) {
        // An i_type that is absent becomes -1 and falls to the default branch.
        int type = num(p, "i_type", -1);
        String name = str(p, "conversion_name");
        JsonObject r = rules(name);
        if (type == 8) {
            // The app share is rewarded once per account. The refusal carries the current state so
            // the app can refresh.
            if (u.sharedApp) throw new Fail(1111, "The app share was already rewarded", conversionIntegral(name, u));
            u.sharedApp = true;
            addPoints(u, 8, "Shared the app", s.setting("share_app_points"));
            return conversionIntegral(name, u);
        }
        // Each row names the points field, the daily-limit field and the record text for that
        // task.
        String[] keys = switch (type) {
            case 0 -> new String[]{"sign_in_integral", "sign_in_num", "Daily sign-in"};
            case 1 -> new String[]{"chare_integral", "chare_num", "Shared a recording"};
            case 2 -> new String[]{"transcribe_integral", "transcribe_num", "Recorded a performance"};
            case 3 -> new String[]{"advertis_integral", "advertis_num", "Watched a video"};
            default -> throw new Fail(1111, "Unknown task type");
        };
        // For example, with a sign_in_num of 1 the first sign-in of the day finds 0 done, counts 1
        // and adds sign_in_integral points; a second sign-in is refused.
        if (today(u, type) >= r.get(keys[1]).getAsInt()) {
            throw new Fail(1111, "Today's limit for this task is reached", conversionIntegral(name, u));
        }
        u.daily.merge(Store.day(now()) + ":" + type, 1, Integer::sum);
        addPoints(u, type, keys[2], r.get(keys[0]).getAsInt());
        return conversionIntegral(name, u);
    }

    /**
     * Records are shown newest first: the list is a reversed copy, so the account's own list keeps
     * its order. Paging works as in musics.
     */
    private JsonArray records(Map<String, String> p, Store.Account u) {
        int page = Math.max(1, num(p, "page", 1)), size = Math.max(1, num(p, "num", 20));
        JsonArray a = new JsonArray();
        List<Store.PointRecord> list = new ArrayList<>(u.records);
        java.util.Collections.reverse(list);
        list.stream().skip((long) (page - 1) * size).limit(size).forEach(r -> a.add(obj("id", r.id(), "e_user_id", u.id,
                "i_type", r.iType(), "explain", r.explain(), "num", r.num(), "symbol", r.symbol(),
                "created_at", Store.iso(r.time()), "updated_at", Store.iso(r.time()))));
        return a;
    }

    private String syncPoints(Map<String, String> p, Store.Account u) {
        // Each call may add from 1 to sync_max_points. The answer is the new balance as text.
        int n = num(p, "e_integral", 0);
        require(n > 0 && n <= s.setting("sync_max_points"), 1111, "These points cannot be synchronised");
        addPoints(u, 7, "Points earned on this device", n);
        return String.valueOf(u.points);
    }

    private JsonObject conversionList(Store.Account u) {
        // Without a user the balance shows as 0.
        return obj("num", u == null ? 0 : u.points, "vip_list", s.vip.get("conversion_list"));
    }

    /** E38: points for VIP days; the days run on from the end of a current VIP period. */
    private JsonObject convertVip(Map<String, String> p, Store.Account u) {
        int id = num(p, "integral_vip_id", -1);
        JsonObject offer = null;
        // If several offers share an id, the last one wins.
        for (JsonElement e : s.vip.getAsJsonArray("conversion_list")) if (Store.intOf(e.getAsJsonObject(), "id") == id) offer = e.getAsJsonObject();
        require(offer != null, 1111, "No such offer");
        int cost = Store.intOf(offer, "integral"), days = Store.intOf(offer, "vip_days");
        require(u.points >= cost, 1112, "Not enough points");
        addPoints(u, 4, days + " VIP days", -cost);
        // The days run from the later of now and the current end. For example, VIP ending in 5
        // days plus a 30-day offer ends 35 days from now with vipStart unchanged. An expired VIP
        // restarts now and ends 30 days from now.
        long from = Math.max(now(), u.vipEnd);
        if (u.vipEnd < now()) u.vipStart = now();
        u.vipEnd = from + days * DAY;
        u.updated = now();
        return serverInfo(u);
    }

    // ======================================================================================
    // feedback tickets
    // ======================================================================================

    private Store.Ticket ticketOf(String id, Store.Account u) {
        // Another user's ticket gets the same refusal as a missing one.
        Store.Ticket t = s.tickets.get(id);
        require(t != null && t.userId == u.id, 1111, "No such feedback");
        return t;
    }

    private JsonObject record(Store.Reply r) {
        Store.Account a = s.accounts.get(r.userId());
        // Replies by user 0, or by an account that no longer exists, show the support_name from
        // the settings instead of a user.
        JsonObject who = r.userId() == 0 || a == null
                ? obj("id", r.userId(), "e_name", s.settings.get("support_name").getAsString(), "vip", false)
                : user(a, null);
        return obj("user", who, "issue_content", r.content(), "created_at", Store.text(r.time()), "issue_images", r.images());
    }

    private JsonArray tickets(Store.Account u) {
        JsonArray a = new JsonArray();
        // Tickets are listed in the reverse of the map's iteration order. issue_content comes from
        // the first record and last_record from the newest one.
        List<Store.Ticket> list = new ArrayList<>(s.tickets.values());
        java.util.Collections.reverse(list);
        list.stream().filter(t -> t.userId == u.id).forEach(t -> a.add(obj("issue_type", t.issueType,
                "issue_content", t.records.get(0).content(), "last_record", record(t.records.get(t.records.size() - 1)),
                "created_at", Store.text(t.created), "id", t.id, "status", t.status)));
        return a;
    }

    /**
     * A blank value or the text "null" means no images, and JSON nulls inside the array are
     * skipped; anything else that is not an array is refused with 1111.
     */
    private static List<String> images(String json) {
        List<String> list = new ArrayList<>();
        if (json == null || json.isBlank() || json.equals("null")) return list;
        for (JsonElement e : parseArray(json)) if (!e.isJsonNull()) list.add(e.getAsString());
        return list;
    }

    /**
     * Text or at least one image is required. The id is a running number held as text. A negative
     * issue_type becomes 0. The first record stores "" when only images were sent.
     */
    private JsonObject newTicket(Map<String, String> p, Store.Account u) {
        String content = str(p, "issue_content");
        List<String> images = images(p.get("issue_images"));
        require(content != null || !images.isEmpty(), 1111, "Please describe the problem");
        Store.Ticket t = new Store.Ticket();
        t.id = String.valueOf(s.nextTicket++);
        t.userId = u.id;
        t.issueType = Math.max(0, num(p, "issue_type", 0));
        t.contact = str(p, "contact");
        t.orderInfo = str(p, "order_info");
        t.created = now();
        t.records.add(new Store.Reply(u.id, content == null ? "" : content, images, t.created));
        s.tickets.put(t.id, t);
        System.out.println("[backend FEEDBACK #" + t.id + " from user " + u.id + "] " + t.records.get(0).content()
                + (images.isEmpty() ? "" : " " + images) + (t.contact == null ? "" : " contact: " + t.contact));
        return obj("id", t.id);
    }

    private JsonObject ticketDetail(Store.Ticket t) {
        JsonArray records = new JsonArray();
        t.records.forEach(r -> records.add(record(r)));
        return obj("issue_type", t.issueType, "created_at", Store.text(t.created), "id", t.id, "records", records);
    }

    /** A reply by the user (status back to waiting, 0) or by support (userId 0, status replied, 1). */
    private JsonObject reply(Store.Ticket t, int userId, Map<String, String> p) {
        // A closed ticket (status 2) takes no more replies, from either side.
        require(t.status != 2, 1111, "This feedback is closed");
        String content = str(p, "issue_content");
        List<String> images = images(p.get("issue_images"));
        require(content != null || !images.isEmpty(), 1111, "Please write a reply");
        t.records.add(new Store.Reply(userId, content == null ? "" : content, images, now()));
        // This is what moves a ticket between waiting and replied; admin calls it with userId 0.
        t.status = userId == 0 ? 1 : 0;
        return ticketDetail(t);
    }

    private String finish(Store.Ticket t) {
        // Closing has no status check, so closing twice is harmless.
        t.status = 2;
        return "closed";
    }

    // ======================================================================================
    // orders: created, never paid (billing stand-in)
    // ======================================================================================

    private JsonObject order(Map<String, String> p, Store.Account u, String channel) {
        // The order is stored and printed before any answer is built. The channel string then
        // selects the answer shape: an order_info query string for one channel, or a set of pay
        // fields for the other. No later code here marks an order paid.
        String goods = str(p, "goods");
        require(goods != null, 1111, "No goods");
        Store.Order o = new Store.Order(Store.random(12), u.id, channel, goods, now());
        s.orders.put(o.id(), o);
        System.out.println("[backend ORDER " + o.id() + " " + channel + " from user " + u.id + "] " + goods);
        if (channel.equals("alipay")) {
            return obj("order_info", "app_id=YOUR_ALIPAY_APP_ID&out_trade_no=" + o.id() + "&subject=" + goods, "out_trade_no", o.id());
        }
        return obj("appid", "YOUR_WECHAT_APP_ID", "timestamp", String.valueOf(o.created() / 1000), "noncestr", Store.random(8),
                "partnerid", "0", "out_trade_no", o.id(), "prepayid", "prepay_" + o.id(), "package_value", "Sign=WXPay",
                "paySign", md5(o.id() + o.created()));
    }

    private JsonObject orderResult(Map<String, String> p, Store.Account u) {
        // A missing order_id gives a null key, which finds no order. An order must belong to the
        // caller before the unpaid answer is given.
        Store.Order o = s.orders.get(str(p, "order_id"));
        require(o != null && o.userId() == u.id, 1111, "No such order");
        return unpaid("The order has not been paid");
    }

    private static JsonObject unpaid(String reason) {
        // pay_result 1 goes with a reason; every order and purchase route answers this way.
        return obj("pay_result", 1, "reason", reason);
    }

    // ======================================================================================
    // privacy-policy service
    // ======================================================================================

    private JsonObject privacyCheck(Map<String, String> p) {
        // A missing version_code counts as 0.
        int have = num(p, "version_code", 0), current = s.settings.getAsJsonObject("privacy_policy").get("version_code").getAsInt();
        // An update is offered only if policyZip can build a zip, so the download link never
        // points at nothing.
        boolean update = have < current && policyZip() != null;
        return obj("code", 0, "msg", "", "data", obj("needUpdate", update,
                "download_url", update ? baseUrl + "/privacy-policy/" + current + ".zip" : null, "version_code", current));
    }

    /** The policy pages zipped: data/privacy_policy/*.html, else the app's asset privacy_policy_cn.html. */
    synchronized byte[] policyZip() {
        // The zip is rebuilt on each call, and each entry is named by the page's file name. Pages
        // in data/privacy_policy take precedence, and the asset is used only when that folder has
        // no .html files.
        try {
            List<Path> pages = new ArrayList<>();
            Path dir = dataDir.resolve("privacy_policy");
            if (Files.isDirectory(dir)) try (Stream<Path> l = Files.list(dir)) {
                l.filter(f -> f.toString().endsWith(".html")).forEach(pages::add);
            }
            Path asset = assets.resolve("privacy_policy/privacy_policy_cn.html");
            if (pages.isEmpty() && Files.isRegularFile(asset)) pages.add(asset);
            if (pages.isEmpty()) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (Path f : pages) {
                    zip.putNextEntry(new ZipEntry(f.getFileName().toString()));
                    zip.write(Files.readAllBytes(f));
                    zip.closeEntry();
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    // ======================================================================================
    // admin: what the support staff does (reply to feedback), for tests and operators
    // ======================================================================================

    private JsonObject admin(String method, String path, Map<String, String> p) {
        // For example, "/admin/repairs/7/reply" splits into "", "admin", "repairs", "7", "reply",
        // which is why length 5 and seg[3] are used below.
        String[] seg = path.split("/");
        if (method.equals("GET") && path.equals("/admin/repairs")) {
            JsonArray a = new JsonArray();
            s.tickets.values().forEach(t -> a.add(ticketDetail(t)));
            return envelope(0, "", a);
        }
        if (method.equals("GET") && path.equals("/admin/users")) {
            JsonArray a = new JsonArray();
            s.accounts.values().forEach(u -> a.add(user(u, null)));
            return envelope(0, "", a);
        }
        if (method.equals("POST") && seg.length == 5 && seg[2].equals("repairs") && seg[4].equals("reply")) {
            Store.Ticket t = s.tickets.get(seg[3]);
            require(t != null, 1111, "No such feedback");
            // The reply is made as user 0, so the ticket's status becomes replied (1).
            return envelope(0, "", reply(t, 0, p));
        }
        if (method.equals("POST") && path.equals("/admin/users")) {
            // A phone account set up by staff; vip_days ends its VIP that many days from now (negative: in the past).
            Store.Account a = newAccount(str(p, "password"));
            a.phone = str(p, "phone");
            a.name = "User" + a.id;
            a.loginWay = -1;
            if (p.containsKey("vip_days")) {
                // A staff-made VIP is dated from 30 days ago; a vip_days of 0 ends it now.
                a.vipStart = now() - 30 * DAY;
                a.vipEnd = now() + num(p, "vip_days", 0) * DAY;
            }
            return envelope(0, "", a.id);
        }
        if (method.equals("POST") && seg.length == 5 && seg[2].equals("packs") && seg[4].equals("version")) {
            // A new release of a pack: its packet_version (the app sees it when it next asks for the pack).
            JsonObject pack = packOrFail(seg[3]);
            // Without a version parameter, the pack's packet_version goes up by one.
            pack.addProperty("packet_version", num(p, "version", Store.intOf(pack, "packet_version") + 1));
            return envelope(0, "", pack.get("packet_version"));
        }
        if (method.equals("POST") && path.equals("/admin/update")) {
            // Publishes a new version: its number, and the APK (apk, a character per byte) at its BOS path bucket/key.
            String apk = str(p, "path");
            // This replaces the whole update setting that checkUpdate reads.
            s.settings.add("update", obj("version", str(p, "version"), "path", apk));
            // The path is split at its first "/": "apps/app.apk" gives bucket "apps" and key
            // "app.apk". ISO-8859-1 turns each character from 0 to 255 into one byte.
            putObject(apk.substring(0, apk.indexOf('/')), apk.substring(apk.indexOf('/') + 1),
                    p.getOrDefault("apk", "").getBytes(StandardCharsets.ISO_8859_1), "application/vnd.android.package-archive");
            return envelope(0, "", null);
        }
        // Unknown admin paths give null, the same as unknown routes in call.
        return null;
    }
}
