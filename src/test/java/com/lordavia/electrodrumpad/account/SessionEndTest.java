package com.lordavia.electrodrumpad.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordavia.electrodrumpad.service.UserRepository;
import org.junit.Test;

/** Log out, and delete the account, after which it can no longer log in. */
public class SessionEndTest extends AccountJobTest {

    @Test
    public void deleteTheAccount() throws Exception {
        openLoginHub();
        registerByPhone("13800000042", "secret42");
        host.tap("settings", null);
        host.tap("user_security", null);
        host.tap("delete_account", null);
        host.tap("yes", null);
        // The second warning's buttons are swapped: the positive one is labelled Cancel and keeps the account.
        host.tap("button1", null);
        host.pump(1000);
        assertNotNull(server().account("13800000042"));
        host.tap("delete_account", null);
        host.tap("yes", null);
        host.tap("button2", null);
        host.pump(2000);
        assertEquals("Your account was deleted", toast());
        assertNull(server().account("13800000042"));
        assertNull(UserRepository.getInstance().getUser());
        host.back();
        assertEquals("Log in", meName());
        // The new user's "share the app" prompt goes with the account.
        assertTrue(host.find("first_share_app").isEmpty());
        host.tap("user_name", null);
        host.tap("reg", null);
        host.tap("check_agree", null);
        host.type("phone_input", "13800000042");
        host.type("password_input", "secret42");
        host.tap("login_tv", null);
        host.pump(2000);
        assertEquals("Wrong account or password", toast());
    }
}
