package com.lordavia.electrodrumpad.account;

import com.lordavia.electrodrumpad.host.JobTest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.shadows.ShadowToast;

/** Steps the account jobs share: the login hub, a phone registration with the server's SMS code, logging out. */
abstract class AccountJobTest extends JobTest {

    /** Starts the app and opens the login hub from the me tab. */
    protected void openLoginHub() throws Exception {
        startApp();
        host.tap("text_hotel", null);
        host.tap("user_name", null);
        host.pump(500);
    }

    /** The last code the server sent to this phone or e-mail address. */
    protected static String sentCode(String to) {
        Matcher m = Pattern.compile("code is (\\d+)").matcher(String.valueOf(server().lastMessage(to)));
        return m.find() ? m.group(1) : null;
    }

    /** From the login hub: registers by phone, skips binding an e-mail and closes the welcome gift. */
    protected void registerByPhone(String phone, String password) {
        askForSmsCode(phone);
        host.type("code_input", sentCode(phone));
        host.type("password_input", password);
        host.type("password_input_two", password);
        host.tap("register_tv", null);
        host.pump(3000);
        host.tap("skip", null);
        host.pump(1000);
        host.tap("back", null);
    }

    /** From the login hub: opens the phone registration and asks the server for a code. */
    protected void askForSmsCode(String phone) {
        host.tap("reg", null);
        host.tap("reg", null);
        host.tap("check_agree", null);
        host.type("phone_input", phone);
        host.tap("get_code", null);
        host.pump(1000);
    }

    /** From the me tab: logs out in the settings. */
    protected void logOut() {
        host.tap("settings", null);
        host.tap("out_tv", null);
        host.pump(1000);
    }

    protected static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    protected String meName() {
        host.tap("text_hotel", null);
        return String.valueOf(((android.widget.TextView) host.find("user_name").get(0)).getText());
    }
}
