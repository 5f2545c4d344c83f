/*
 * Stands in for the app's three remote services, which cannot be had here: its backend
 * (https://musicpad.lordavia.com, plus the config and privacy-policy services), the Huawei-cloud
 * CDN that serves pack zips through signed ?auth_key= URLs, and Baidu BOS object storage. One
 * plain JDK HTTP server on 127.0.0.1 serves all three:
 *   /api/...                  the backend's endpoints (Api), form-encoded in, ResponseResult JSON out;
 *   /config/...               the config and privacy-policy services;
 *   /cdn/PATH?auth_key=...    data/files/cdn/PATH or data/cdn/PATH, else the app's asset (src/main/assets) of the same file
 *                             name; 403 when the signature is wrong or old;
 *   /BUCKET/KEY, /v1/BUCKET/KEY  BOS objects (GET, HEAD, PUT) for the buckets named in settings.json;
 *   /mail/activate?token=...  the e-mail confirmation link that the server "mails";
 *   /mail/reset?token=...     the password-reset page behind the reset link it "mails";
 *   /privacy-policy/N.zip     the privacy-policy pages that /config/v2/privacy-policy/check_version names;
 *   /admin/...                what support staff does (GET /admin/repairs, POST /admin/repairs/ID/reply,
 *                             POST /admin/users phone,password[,vip_days], POST /admin/update version,path,apk);
 *   any other GET             the file data/files/PATH (FAQ pages, seeded BOS objects under BUCKET/KEY).
 * SMS and e-mail go to standard output, its stand-in for both. The app is pointed here with the
 * system property electrodrumpad.backend=http://127.0.0.1:PORT.
 */
package com.lordavia.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local replacement server: starts on 127.0.0.1, hands API paths to {@link Api} and serves
 * the CDN, BOS and static parts itself.
 */
public final class BackendServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path files;
    final Api api;

    private BackendServer(int port, Path dataDir) throws IOException {
        files = dataDir.resolve("files").toAbsolutePath().normalize();
        api = new Api(dataDir, files);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        api.baseUrl = "http://127.0.0.1:" + port();
    }

    /** Starts on the given port (0 = a free one) with the data folder found by {@link #defaultDataDir()}. */
    public static BackendServer start(int port) throws IOException {
        return start(port, defaultDataDir());
    }

    /** Starts on the given port (0 = a free one) with the given data folder. */
    public static BackendServer start(int port, Path dataDir) throws IOException {
        return new BackendServer(port, dataDir);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The text of the last SMS or e-mail sent to a phone number or address, waiting up to 15 s for one; or null. */
    public String lastMessage(String to) {
        for (int i = 0; i < 300 && api.lastMessage(to) == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return api.lastMessage(to);
    }

    /** The account with this phone number or e-mail address as JSON (points, collects, courses, ...), or null. */
    public String account(String login) {
        return api.account(login);
    }

    /** System property backend.data, else stubs/server/data or data below the working folder. */
    static Path defaultDataDir() {
        String p = System.getProperty("backend.data");
        if (p != null) return Paths.get(p);
        for (String c : new String[]{"stubs/server/data", "data"}) {
            if (Files.isDirectory(Paths.get(c))) return Paths.get(c);
        }
        throw new IllegalStateException("backend data folder not found; set -Dbackend.data=DIR");
    }

    /** Arguments: [port] [data folder]. Without a port it takes a free one. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer s = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("backend listening on http://127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            String method = ex.getRequestMethod();
            Map<String, String> params = params(ex);
            if (path.startsWith("/api/") || path.startsWith("/config/") || path.startsWith("/admin/")) {
                JsonObject out = api.call(method, path, params, ex.getRequestHeaders().getFirst("Authorization"),
                        ex.getRequestHeaders().getFirst("User-token"));
                if (out == null) send(ex, 404, "application/json", "{\"code\":404,\"msg\":\"not found\"}");
                else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out));
            } else if (path.equals("/mail/activate")) {
                boolean ok = api.activateEmail(params.get("token"));
                send(ex, ok ? 200 : 404, "text/html; charset=utf-8",
                        ok ? "<html><body>Your e-mail address is confirmed.</body></html>"
                                : "<html><body>This link is not valid.</body></html>");
            } else if (path.equals("/mail/reset")) {
                send(ex, 200, "text/html; charset=utf-8", api.resetPage(method, params));
            } else if (path.matches("/privacy-policy/[0-9]+\\.zip")) {
                byte[] zip = api.policyZip();
                if (zip == null) send(ex, 404, "text/plain", "Not found");
                else send(ex, 200, "application/zip", zip);
            } else if (path.startsWith("/cdn/")) {
                String rel = path.substring(4);
                String raw = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/").substring(4);
                Path f = api.cdnFile(rel);
                if (!api.cdnAllowed(rel, raw, params.get("auth_key"))) send(ex, 403, "text/plain", "Forbidden");
                else if (f == null) send(ex, 404, "text/plain", "Not found");
                else send(ex, 200, contentType(f.getFileName().toString()), Files.readAllBytes(f));
            } else if (bucketOf(path) != null) {
                bos(ex, method, path.startsWith("/v1/") ? path.substring(3) : path);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                file(ex, files.resolve(path.substring(1)));
            } else {
                send(ex, 405, "text/plain", "Method not allowed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", "Internal error: " + e);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** The BOS bucket a path names (path-style, with or without /v1), or null. */
    private String bucketOf(String path) {
        String p = path.startsWith("/v1/") ? path.substring(3) : path;
        int s = p.indexOf('/', 1);
        if (s < 0) return null;
        String bucket = p.substring(1, s);
        return api.buckets().contains(bucket) ? bucket : null;
    }

    /** GET, HEAD and PUT of one object; seed objects come from data/files/BUCKET/KEY. */
    private void bos(HttpExchange ex, String method, String path) throws IOException {
        int s = path.indexOf('/', 1);
        String bucket = path.substring(1, s), key = path.substring(s + 1);
        String security = ex.getRequestHeaders().getFirst("x-bce-security-token");
        String err = api.bosCheck(method, bucket, ex.getRequestHeaders().getFirst("Authorization"), security);
        if (err != null) {
            bosError(ex, 403, err);
        } else if (method.equals("PUT")) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String etag = api.putObject(bucket, key, body, ex.getRequestHeaders().getFirst("Content-Type"));
            ex.getResponseHeaders().set("ETag", etag);
            ex.sendResponseHeaders(200, -1);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            Api.StoredObject o = api.getObject(bucket, key);
            if (o != null) send(ex, 200, o.type(), o.bytes());
            else if (Files.isRegularFile(safe(files.resolve(bucket).resolve(key)))) file(ex, files.resolve(bucket).resolve(key));
            else bosError(ex, 404, "NoSuchKey");
        } else {
            bosError(ex, 405, "MethodNotAllowed");
        }
    }

    private void bosError(HttpExchange ex, int status, String code) throws IOException {
        send(ex, status, "application/json", "{\"code\":\"" + code + "\",\"message\":\"" + code + "\",\"requestId\":\""
                + Long.toHexString(System.nanoTime()) + "\"}");
    }

    /** Sends a file below data/files, or 404. */
    private void file(HttpExchange ex, Path p) throws IOException {
        p = safe(p);
        if (p == null || !Files.isRegularFile(p)) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        send(ex, 200, contentType(p.getFileName().toString()), Files.readAllBytes(p));
    }

    /** The normalised path when it stays inside data/files, else null. */
    private Path safe(Path p) {
        Path n = p.toAbsolutePath().normalize();
        return n.startsWith(files) ? n : null;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        String ext = n.substring(n.lastIndexOf('.') + 1);
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "json": return "application/json";
            case "html": return "text/html; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/wav";
            case "zip": return "application/zip";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** Query parameters and, for form posts, the form fields (fields win). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), m);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), m);
        }
        return m;
    }

    private static void decode(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            // An apk field is a file's bytes (curl --data-urlencode apk@FILE), kept one character per byte.
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    URLDecoder.decode(v, k.equals("apk") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8));
        }
    }
}
