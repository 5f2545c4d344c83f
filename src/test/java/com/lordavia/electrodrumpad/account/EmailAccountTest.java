/*
 * Drives the app's e-mail account screens through the host's taps, typing and pumps, then checks
 * toasts, the me tab's name and what the test server stored or sent. registerByEmail walks from
 * app start through the hub into the e-mail registration form, and fillEmailRegistration fills
 * that form using the code the server mailed. logInByEmail starts from the me tab while logged
 * out. link pulls the URL out of the server's last message to an address, and post fetches it,
 * standing in for the user following the mail. Each test uses its own address, so its checks
 * depend only on the accounts it creates.
 */
package com.lordavia.electrodrumpad.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.service.UserRepository;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** E-mail registration with the mailed code, e-mail login, password reset, binding an e-mail. */
public class EmailAccountTest extends AccountJobTest {

    /** The hub's e-mail button shows on overseas channels only; this build's channel hides it, so it is clicked directly. */
    private void openEmailLogin() throws Exception {
        openLoginHub();
        host.top().findViewById(R.id.email_login).performClick();
        host.pump(500);
    }

    /**
     * Ends with the new account logged in, once fillEmailRegistration has tapped back from the
     * screen shown after registering.
     */
    private void registerByEmail(String email, String password) throws Exception {
        openEmailLogin();
        host.tap("reg", null);
        host.tap("check_agree", null);
        fillEmailRegistration(email, password);
    }

    /**
     * Expects the registration form to be open with the agreement ticked; the 1 s pump gives the
     * server time to send the code before sentCode reads it.
     */
    private void fillEmailRegistration(String email, String password) {
        host.type("email_input", email);
        host.tap("get_code", null);
        host.pump(1000);
        host.type("code_input", sentCode(email));
        host.type("password_input", password);
        host.type("password_input_two", password);
        host.tap("register_tv", null);
        host.pump(3000);
        host.tap("back", null);
    }

    /**
     * Starts from the me tab while logged out, where tapping user_name opens the login hub, and
     * ticks the agreement before the login tap.
     */
    private void logInByEmail(String email, String password) {
        host.tap("user_name", null);
        host.top().findViewById(R.id.email_login).performClick();
        host.pump(500);
        host.tap("check_agree", null);
        host.type("email_input", email);
        host.type("password_input", password);
        host.tap("login_tv", null);
        host.pump(3000);
    }

    private static String link(String to) {
        Matcher m = Pattern.compile("(http://\\S+)").matcher(String.valueOf(server().lastMessage(to)));
        return m.find() ? m.group(1) : null;
    }

    /**
     * A null body sends a GET, anything else a UTF-8 POST; the response body is returned, and
     * getInputStream throws on an error status, which fails the calling test.
     */
    private static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(body == null ? "GET" : "POST");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void registerByEmailWithTheMailedCode() throws Exception {
        openEmailLogin();
        host.tap("reg", null);
        host.tap("check_agree", null);
        // With no dot in the domain the address is rejected by the app before any code is sent,
        // and the same form is then reused.
        host.type("email_input", "drummer38@example");
        host.tap("get_code", null);
        host.pump(1000);
        assertEquals("Please enter a correct e-mail address", toast());
        fillEmailRegistration("drummer38@example.com", "secret38");
        assertEquals("Logged in", toast());
        assertEquals("drummer38", meName());
    }

    @Test
    public void logInByEmail() throws Exception {
        registerByEmail("drummer37@example.com", "secret37");
        logOut();
        logInByEmail("drummer37@example.com", "wrong37");
        assertEquals("Wrong account or password", toast());
        // The login form stays open after the failed attempt, so only the password is retyped.
        host.type("password_input", "secret37");
        host.tap("login_tv", null);
        host.pump(3000);
        assertEquals("Logged in", toast());
        assertEquals("drummer37", meName());
    }

    @Test
    public void resetThePasswordByMail() throws Exception {
        registerByEmail("drummer39@example.com", "secret39");
        logOut();
        host.tap("user_name", null);
        host.top().findViewById(R.id.email_login).performClick();
        host.pump(500);
        host.tap("forget", null);
        // An unknown address must leave the ok_email confirmation hidden.
        host.type("email_input", "nobody39@example.com");
        host.tap("forget_tv", null);
        host.pump(2000);
        assertEquals(View.GONE, host.top().findViewById(R.id.ok_email).getVisibility());
        host.type("email_input", "drummer39@example.com");
        host.view("forget_tv").performClick();
        host.back(); // while the request runs: the form stays
        host.pump(2000);
        assertEquals("ForgetActivity", host.top().getClass().getSimpleName());
        // After the pump the form shows the mail confirmation naming the address.
        assertTrue(host.shows("drummer39@example.com"));
        // Following the mailed link with a new password must change it, which the final login
        // proves.
        assertTrue(post(link("drummer39@example.com"), "password=newpass39").contains("changed"));
        host.tap("email_ok_tv", null);
        host.tap("quit", null);
        host.tap("quit", null);
        logInByEmail("drummer39@example.com", "newpass39");
        assertEquals("Logged in", toast());
    }

    @Test
    public void bindAnEmailAddress() throws Exception {
        // Registers by phone by hand instead of with registerByPhone, which would skip the e-mail
        // binding screen this test needs.
        openLoginHub();
        host.tap("reg", null);
        host.tap("reg", null);
        host.tap("check_agree", null);
        host.type("phone_input", "13800000040");
        host.tap("get_code", null);
        host.pump(1000);
        host.type("code_input", sentCode("13800000040"));
        host.type("password_input", "secret40");
        host.type("password_input_two", "secret40");
        host.tap("register_tv", null);
        host.pump(3000);
        // An address with no at sign is refused by the app itself, so no pump is needed before the
        // toast.
        host.type("email_input", "no-at-sign");
        host.tap("email_tv", null);
        assertEquals("Please enter a valid e-mail address", toast());
        // This one passes the app's own check, so the answer checked after the pump comes back
        // from the server.
        host.type("email_input", "bound40@");
        host.tap("email_tv", null);
        host.pump(2000);
        assertTrue(toast(), toast().contains("registered"));
        host.type("email_input", "bound40@example.com");
        host.tap("email_tv", null);
        host.pump(2000);
        // The user kept locally holds the new address at once, before the mailed confirmation link
        // is fetched with a GET.
        assertEquals("bound40@example.com", UserRepository.getInstance().getUser().getEmail());
        assertTrue(post(link("bound40@example.com"), null).contains("confirmed"));
    }
}
