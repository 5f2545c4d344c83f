package com.lordavia.electrodrumpad.host;

import com.lordavia.backend.BackendServer;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** What the backend's staff and a returning user do around a job: accounts, releases, logging in through the app. */
final class Staff {

    private Staff() {
    }

    /**
     * Posts a form to one of the server's /admin/ paths (pairs of name, value) and returns the reply; an apk field's
     * characters are its file's bytes, sent as they are.
     */
    static String admin(BackendServer server, String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], form[i].equals("apk") ? "ISO-8859-1" : "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Logs in from the main screen with phone and password, as a user would (Me, log in, password login), and skips the
     * offer to bind an e-mail address that follows: the Me tab of the main screen.
     */
    static void logIn(AppHost host, String phone, String password) {
        host.tap("text_hotel", null);
        host.tap("user_name", null);
        host.tap("reg", null);
        host.type("phone_input", phone);
        host.type("password_input", password);
        host.tap("check_agree", null);
        host.tap("login_tv", null);
        host.pump(2000);
        host.tap("skip", null);
    }

    /** Leaves the app from its main screen: back, then exit on the exit sheet. */
    static void exit(AppHost host) {
        host.back();
        String sheet = host.screen();
        org.junit.Assert.assertTrue(sheet, sheet.contains("btn_cancel MaterialButton \"Exit\""));
        host.tap("btn_cancel", null);
        host.pump(500);
    }

    /** Starts the app again from its launcher as the same user (JobTest.launch() starts as a new one). */
    static AppHost relaunch() throws Exception {
        AppHost host = AppHost.start();
        host.pump(2000);
        return host;
    }

    /**
     * An update of the app as the staff builds it (the README's update example): a manifest compiled by aapt, signed
     * by jarsigner with the key in the given store (password and alias "electrodrumpad"); returns the file's bytes as
     * characters.
     */
    static String signedApk(String keystore) throws Exception {
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        File apk = new File(dir, "update.apk");
        Files.writeString(manifest.toPath(), "<manifest package=\"com.lordavia.electrodrumpad\"/>");
        run("aapt", "package", "-M", manifest.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", apk.getPath());
        run(jdkTool("jarsigner"), "-keystore", keystore, "-storepass", "electrodrumpad", apk.getPath(),
                "electrodrumpad");
        return new String(Files.readAllBytes(apk.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** A key store of someone else's key, as {@link #signedApk} reads one. */
    static String otherKey() throws Exception {
        File store = new File(Files.createTempDirectory("key").toFile(), "other.p12");
        run(jdkTool("keytool"), "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass",
                "electrodrumpad", "-alias", "electrodrumpad", "-keyalg", "RSA", "-dname", "CN=Someone else");
        return store.getPath();
    }

    private static String jdkTool(String name) {
        return System.getProperty("java.home") + "/bin/" + name;
    }

    private static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + ": " + out);
        }
    }
}
