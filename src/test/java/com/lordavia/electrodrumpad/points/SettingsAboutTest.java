/*
 * Each test starts the app and opens the me tab (text_hotel) before going to settings, about or
 * the outside links. Views are read as the first one found with an id, so a missing id makes
 * get(0) throw.
 */
package com.lordavia.electrodrumpad.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Checkable;
import org.junit.Test;

/** Settings, about (version, update, legal pages), and the me tab's outside links. */
public class SettingsAboutTest extends SignedInJobTest {

    /**
     * The cast fails if the first view with this id is not a Checkable.
     */
    private boolean checked(String id) {
        return ((Checkable) host.find(id).get(0)).isChecked();
    }

    @Test
    public void settingsHoldAfterReopeningAndTeenModeNeedsItsPassword() throws Exception {
        startApp();
        host.tap("text_hotel", null);
        host.tap("settings", null);
        // Each tap flips a switch from its starting state; the later checks expect both off, so
        // both start on.
        host.tap("recording_ready_sw", null);
        host.tap("label_status_sw", null);
        host.tap("teenager_sw", null);
        host.type("passwordInput", "1234");
        host.type("passwordReInput", "1234");
        host.tap("confirmButton", null);
        host.back();
        // With teen mode on, no ll_short_play view may be left on the screen after going back.
        assertTrue(host.find("ll_short_play").isEmpty());
        host.tap("settings", null);
        assertFalse(checked("recording_ready_sw"));
        assertFalse(checked("label_status_sw"));
        assertTrue(checked("teenager_sw"));
        host.tap("teenager_sw", null);
        host.type("passwordInput", "9999");
        host.tap("confirmButton", null);
        // A wrong password keeps the dialog open, found by its passwordInput view, and the switch
        // stays on.
        assertFalse(host.find("passwordInput").isEmpty());
        host.type("passwordInput", "1234");
        host.tap("confirmButton", null);
        assertFalse(checked("teenager_sw"));
    }

    @Test
    public void aboutShowsVersionUpdateCheckLegalPagesAndDetails() throws Exception {
        startApp();
        host.tap("text_hotel", null);
        host.tap("about_us", null);
        assertEquals("Version 3.12.2", text("versions"));
        host.tap("is_new_versions", null);
        host.pump(1500);
        assertEquals("You have the latest version", toast());
        host.tap("user_agreement", null);
        assertEquals("User Agreement", text("tvTitle"));
        // host.screen() gives the screen as a string, where the page shows as url= followed by the
        // asset path it loaded.
        assertTrue(host.screen().contains("url=file:///android_asset/user_agreement/useragreement.html"));
        host.back();
        host.tap("priivacy_plicy", null);
        assertEquals("Privacy Policy", text("tvTitle"));
        assertTrue(host.screen().contains("url=file:///android_asset/privacy_policy/privacy_policy_cn.html"));
        host.back();
        // The about screen reuses the about_us id for its details row, so this second tap opens
        // AboutUsDetailsActivity.
        host.tap("about_us", null);
        assertEquals("AboutUsDetailsActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void meTabSharesRatesAsksAndMailsOutsideTheApp() throws Exception {
        startSignedIn("13800000461");
        host.tap("share", null);
        host.tap("share_system", null);
        assertEquals("Thanks for sharing: +100 points", text("get_integral"));
        host.tap("back", null);
        host.tap("grade", null);
        host.tap("ll_contact", null);
        host.tap("send_email", null);
        // host.news() lists the intents sent out of the app. Joined, one string carries the share,
        // the store page and the mail, and it is shown if a check fails.
        String outside = String.join("\n", host.news());
        assertTrue(outside, outside.contains("android.intent.action.SEND text/plain"));
        assertTrue(outside, outside.contains("details?id=com.lordavia.electrodrumpad"));
        assertTrue(outside, outside.contains("mailto:support@vendor.example"));
        host.back();
        host.tap("questionnaire", null);
        assertEquals("WebViewActivity", host.top().getClass().getSimpleName());
    }
}
