/*
 * Stands in for the state of the app's backend (https://musicpad.lordavia.com), which cannot be had
 * here: its catalogue, read from the JSON files of the data folder at start, and what users create
 * while it runs (accounts, tokens, codes, collections, course scores, points, VIP days, feedback
 * tickets, orders, CDN keys, BOS tokens and objects). The state lives in memory for the life of
 * the server.
 */
package com.lordavia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The catalogue and the running state. Every access happens under the lock of the {@link Api}
 * that owns it, so nothing here synchronises on its own.
 */
final class Store {
    static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    private static final SecureRandom RANDOM = new SecureRandom();

    // ---- catalogue (data files) ----
    final JsonObject settings, vip, config;
    final List<JsonObject> packs, artists, banners, courses, lights, questions;
    final Map<String, List<JsonObject>> communityCourses = new LinkedHashMap<>();

    // ---- running state ----
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    int nextUserId = 10001;
    /** App token -> expiry time. */
    final Map<String, Long> appTokens = new HashMap<>();
    /** User token -> token record; a refreshed or logged-out token is removed. */
    final Map<String, UserToken> userTokens = new HashMap<>();
    /** Code token (handed to the app) -> code sent by SMS or e-mail. */
    final Map<String, Code> codes = new HashMap<>();
    /** Token of a link sent by e-mail -> what it does. */
    final Map<String, MailLink> mailLinks = new HashMap<>();
    /** Last SMS or e-mail per phone number or address. */
    final Map<String, String> lastMessage = new HashMap<>();
    final Map<Integer, Integer> packDownloads = new HashMap<>();
    final Map<String, Integer> communityDownloads = new HashMap<>();
    final Map<String, Ticket> tickets = new LinkedHashMap<>();
    int nextTicket = 1;
    final Map<String, Order> orders = new HashMap<>();
    /** CDN private key -> issue time. */
    final Map<String, Long> cdnKeys = new HashMap<>();
    /** BOS session token -> grant. */
    final Map<String, BosGrant> bosTokens = new HashMap<>();
    /** "bucket/key" -> object put into BOS. */
    final Map<String, Api.StoredObject> objects = new HashMap<>();

    Store(Path dataDir, Path assets) throws IOException {
        settings = read(dataDir, "settings.json").getAsJsonObject();
        vip = read(dataDir, "vip.json").getAsJsonObject();
        config = read(dataDir, "config.json").getAsJsonObject();
        packs = objects(read(dataDir, "packs.json"));
        artists = objects(read(dataDir, "artists.json"));
        banners = objects(read(dataDir, "banners.json"));
        courses = objects(read(dataDir, "courses.json"));
        lights = objects(read(dataDir, "lights.json"));
        questions = objects(read(dataDir, "questions.json"));
        for (Map.Entry<String, JsonElement> e : read(dataDir, "community_courses.json").getAsJsonObject().entrySet()) {
            communityCourses.put(e.getKey(), objects(e.getValue()));
        }
        for (JsonObject p : packs) packDownloads.put(p.get("id").getAsInt(), intOf(p, "download_num"));
        List<JsonObject> all = new ArrayList<>(courses);
        communityCourses.values().forEach(all::addAll);
        for (JsonObject c : all) inlineCourse(c, dataDir, assets);
    }

    /**
     * A course names its script with course_file: the script's JSON goes into the course field
     * when the file is found under data/courses or in the app's assets; otherwise the course
     * field points the app at its own asset of that name.
     */
    private static void inlineCourse(JsonObject c, Path dataDir, Path assets) throws IOException {
        if (!c.has("course_file")) return;
        String name = c.remove("course_file").getAsString();
        for (Path p : new Path[]{dataDir.resolve("courses").resolve(name), assets.resolve(name)}) {
            if (Files.isRegularFile(p)) {
                c.addProperty("course", Files.readString(p, StandardCharsets.UTF_8));
                return;
            }
        }
        c.addProperty("course", "file:///android_asset/" + name);
    }

    private static JsonElement read(Path dir, String name) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve(name), StandardCharsets.UTF_8));
    }

    private static List<JsonObject> objects(JsonElement array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : (JsonArray) array) list.add(e.getAsJsonObject());
        return list;
    }

    static int intOf(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    int setting(String name) {
        return settings.get(name).getAsInt();
    }

    JsonObject pack(int id) {
        for (JsonObject p : packs) if (p.get("id").getAsInt() == id) return p;
        return null;
    }

    JsonObject course(int id) {
        for (JsonObject c : courses) if (c.get("id").getAsInt() == id) return c;
        for (List<JsonObject> l : communityCourses.values()) for (JsonObject c : l) if (c.get("id").getAsInt() == id) return c;
        return null;
    }

    JsonObject light(long id) {
        for (JsonObject l : lights) if (l.get("id").getAsLong() == id) return l;
        return null;
    }

    Account byPhone(String phone) {
        for (Account a : accounts.values()) if (phone != null && phone.equals(a.phone)) return a;
        return null;
    }

    Account byEmail(String email) {
        for (Account a : accounts.values()) if (email != null && email.equalsIgnoreCase(a.email)) return a;
        return null;
    }

    // ---- helpers ----

    static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(RANDOM.nextInt(10));
        return s.toString();
    }

    static String hash(String salt, String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest((salt + ":" + text).getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte x : d) s.append(String.format("%02x", x));
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's own time format for string fields: "yyyy-MM-dd HH:mm:ss". */
    static String text(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** ISO 8601 with offset, the form the app's Gson reads into java.util.Date fields. */
    static String iso(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date(time));
    }

    static String day(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
    }

    // ---- state records ----

    static final class Account {
        int id;
        String phone, email, salt, passwordHash, name, image, birthday, activate;
        int sex, loginWay;
        boolean emailVerified, loggedInBefore, sharedApp;
        long created, updated, vipStart, vipEnd;
        int points;
        /** Pack id -> time collected. */
        final Map<Integer, Long> collects = new LinkedHashMap<>();
        final Set<Integer> unlockedPacks = new HashSet<>(), learnedPacks = new HashSet<>();
        final Set<Long> unlockedLights = new HashSet<>();
        /** Course id -> {last_score, best_score, is_lock}. */
        final Map<Integer, int[]> courses = new LinkedHashMap<>();
        final List<PointRecord> records = new ArrayList<>();
        /** "yyyyMMdd:i_type" -> tasks done that day. */
        final Map<String, Integer> daily = new HashMap<>();

        boolean checkPassword(String password) {
            return password != null && passwordHash != null && passwordHash.equals(hash(salt, password));
        }

        void setPassword(String password) {
            salt = random(8);
            passwordHash = hash(salt, password);
        }
    }

    record UserToken(int userId, long expires) {
    }

    record Code(String to, String code, String purpose, long expires) {
    }

    record MailLink(int userId, String purpose, String email, long expires) {
    }

    record PointRecord(int id, int iType, String explain, int num, String symbol, long time) {
    }

    record BosGrant(String bucket, boolean write, int userId, long expires) {
    }

    record Order(String id, int userId, String channel, String goods, long created) {
    }

    static final class Ticket {
        String id;
        int userId, issueType, status;
        String contact, orderInfo;
        long created;
        final List<Reply> records = new ArrayList<>();
    }

    /** One message of a ticket; userId 0 is the support staff. */
    record Reply(int userId, String content, List<String> images, long time) {
    }
}
