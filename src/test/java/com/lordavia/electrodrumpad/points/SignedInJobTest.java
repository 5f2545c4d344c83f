package com.lordavia.electrodrumpad.points;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordavia.electrodrumpad.host.JobTest;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.shadows.ShadowToast;

/** Steps the points, VIP, feedback and settings jobs share: a new user signed up by phone, the server's staff view. */
abstract class SignedInJobTest extends JobTest {

    /** Starts the app and registers a new user by phone (code from the server's SMS): the me tab of the main screen. */
    protected void startSignedIn(String phone) throws Exception {
        startApp();
        host.tap("text_hotel", null);
        host.tap("user_name", null);
        host.tap("reg", null);
        host.tap("reg", null);
        host.tap("check_agree", null);
        host.type("phone_input", phone);
        host.tap("get_code", null);
        host.pump(1000);
        Matcher m = Pattern.compile("code is (\\d+)").matcher(String.valueOf(server().lastMessage(phone)));
        m.find();
        host.type("code_input", m.group(1));
        host.type("password_input", "secret12");
        host.type("password_input_two", "secret12");
        host.tap("register_tv", null);
        host.pump(3000);
        host.tap("skip", null);
        host.pump(1000);
        host.tap("back", null);
    }

    /** A GET (form null) or form POST to one of the server's /admin/ paths; the data of its answer. */
    protected static JsonArray admin(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().port() + path).openConnection();
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
        return reply.get("data").isJsonArray() ? reply.getAsJsonArray("data") : null;
    }

    /** The server's record of the account with this phone number. */
    protected static JsonObject account(String phone) throws Exception {
        for (com.google.gson.JsonElement e : admin("/admin/users", null)) {
            JsonObject u = e.getAsJsonObject();
            if (phone.equals(u.get("account").getAsString())) {
                return u;
            }
        }
        return null;
    }

    /** The server's record of the feedback ticket that begins with this text. */
    protected static JsonObject ticket(String content) throws Exception {
        for (com.google.gson.JsonElement e : admin("/admin/repairs", null)) {
            JsonObject t = e.getAsJsonObject();
            if (content.equals(t.getAsJsonArray("records").get(0).getAsJsonObject().get("issue_content").getAsString())) {
                return t;
            }
        }
        return null;
    }

    protected String text(String id) {
        return String.valueOf(((android.widget.TextView) host.find(id).get(0)).getText());
    }

    protected static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
