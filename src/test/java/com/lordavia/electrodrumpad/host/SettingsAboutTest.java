/*
 * Drives the settings and about screens through the app's own views as a freshly started user, and
 * reads the results from the screen text, from host.news() and from the backend's update record.
 * The update test changes the version the server publishes through its admin path. A finally block
 * puts it back, because the in-process server is shared by every test in the sandbox.
 */
package com.lordavia.electrodrumpad.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;

/**
 * The settings toggles, and the about page with its update check, legal pages and
 * developers.
 */
public class SettingsAboutTest extends JobTest {

    @Test
    public void padLabelsStayOffAndTeenModeNeedsItsPasswordToBeSwitchedOff() throws Exception {
        startApp();
        host.tap("setting", null); // the home header's "Settings"
        host.tap("label_status_sw", null);
        host.tap("teenager_sw", null);
        host.type("passwordInput", "1234");
        host.type("passwordReInput", "1234");
        host.tap("confirmButton", null);
        host.tap("back", null);
        // The main screen must lack the quoted "Drama" label once the label switch has been tapped
        // off.
        assertFalse(host.screen(), host.screen().contains("\"Drama\""));
        host.tap("setting", null);
        String settings = host.screen();
        // Reopening settings shows that both changes were kept: labels off, and teen mode on after
        // a matching password pair.
        assertTrue(settings, settings.contains("label_status_sw Switch [unchecked]")
                && settings.contains("teenager_sw Switch [checked]"));
        host.tap("teenager_sw", null);
        // A wrong password keeps the prompt open, so teen mode stays on; only the password set
        // earlier switches it off.
        host.type("passwordInput", "9999");
        host.tap("confirmButton", null);
        assertTrue(host.shows("passwordInput"));
        host.type("passwordInput", "1234");
        host.tap("confirmButton", null);
        assertTrue(host.screen(), host.shows("teenager_sw Switch [unchecked]"));
    }

    @Test
    public void aboutChecksForAnUpdateAndOpensTheLegalPages() throws Exception {
        startApp();
        host.tap("text_hotel", null);
        host.tap("about_us", null);
        host.news();
        host.tap("is_new_versions", null);
        host.pump(1000);
        assertTrue(host.news().contains("toast: You have the latest version"));
        String apk = "music-pad/apk/electrodrumpad-3.12.3.apk";
        Staff.admin(server(), "/admin/update", "version", "3.12.3", "path", apk, "apk", "new build");
        try {
            host.tap("is_new_versions", null);
            host.pump(1000);
            host.tap("yes", null);
            host.pump(2000);
            assertTrue(host.news().toString().contains("android.intent.action.VIEW file://"));
        } finally {
            // Restores 3.12.2 with an empty apk even when an assertion above fails, so later tests
            // in this sandbox see no pending update.
            Staff.admin(server(), "/admin/update", "version", "3.12.2", "path", apk, "apk", "");
        }
        host.tap("priivacy_plicy", null);
        assertTrue(host.screen(), host.shows("tvTitle MaterialTextView \"Privacy Policy\""));
        host.back();
        host.tap("copyright", null);
        assertTrue(host.screen(), host.shows("tvTitle MaterialTextView \"Copyright notice\""));
    }

    @Test
    public void theDevelopersPageScrollsItsCreditsUntilBackLeavesIt() throws Exception {
        startApp();
        host.tap("text_hotel", null);
        host.tap("about_us", null);
        host.tap("about_developer", null);
        RecyclerView credits = (RecyclerView) host.find("rv_list").get(0);
        // The offset is read before and after 2 s of app time; growth means the credits list
        // scrolls without any touch.
        int at = credits.computeVerticalScrollOffset();
        host.pump(2000);
        assertTrue(credits.computeVerticalScrollOffset() > at);
        host.back();
        assertEquals("AboutUsActivity", host.top().getClass().getSimpleName());
    }
}
