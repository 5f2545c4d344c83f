/*
 * Drives the phone login and phone registration screens through the host and checks the toasts and
 * the me tab's name. The register test walks through each refusal before the success: mismatched
 * passwords, then a wrong code, then the code the server actually sent. The login test registers,
 * logs out and then checks in order the refusals on the way to a successful login.
 */
package com.lordavia.electrodrumpad.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Log in by phone and password, register by phone with an SMS code. */
public class PhoneAccountTest extends AccountJobTest {

    @Test
    public void registerByPhoneWithTheSmsCode() throws Exception {
        openLoginHub();
        askForSmsCode("13800000036");
        // Chooses a code sure to differ from the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        host.type("code_input", "000000".equals(sentCode("13800000036")) ? "111111" : "000000");
        host.type("password_input", "secret36");
        host.type("password_input_two", "secret63");
        host.tap("register_tv", null);
        // The mismatch is caught by the app without a request, so no pump comes before the check.
        assertEquals("The two passwords do not match", toast());
        host.type("password_input_two", "secret36");
        host.tap("register_tv", null);
        host.pump(2000);
        assertEquals("The code is wrong or has expired", toast());
        host.type("code_input", sentCode("13800000036"));
        host.tap("register_tv", null);
        host.pump(3000);
        assertEquals("Logged in", toast());
        host.tap("skip", null);
        host.tap("back", null);
        // A phone registration gets a default name of "User" followed by digits.
        assertTrue(meName().matches("User\\d+"));
    }

    @Test
    public void logInByPhoneAndPassword() throws Exception {
        openLoginHub();
        registerByPhone("13800000035", "secret35");
        String name = meName();
        logOut();
        assertEquals("Log in", meName());
        host.tap("user_name", null);
        askForSmsCode("13800000035");
        // Asking for a code for a number that is already registered is refused.
        assertEquals("This phone number is already registered", toast());
        host.tap("login", null);
        host.tap("user_name", null);
        // A single tap on reg opens the phone login form; askForSmsCode taps it twice to reach
        // registration.
        host.tap("reg", null);
        host.type("phone_input", "13800000035");
        // Login stays disabled until a password has been typed.
        assertFalse(host.find("login_tv").get(0).isEnabled());
        host.type("password_input", "wrong35");
        host.tap("login_tv", null);
        // The agreement is checked before any request is sent.
        assertEquals("Please agree to the User Agreement and Privacy Policy first", toast());
        host.tap("check_agree", null);
        host.tap("login_tv", null);
        host.pump(2000);
        assertEquals("Wrong account or password", toast());
        host.type("password_input", "secret35");
        host.tap("login_tv", null);
        host.pump(3000);
        assertEquals("Logged in", toast());
        host.tap("skip", null);
        assertEquals(name, meName());
    }
}
