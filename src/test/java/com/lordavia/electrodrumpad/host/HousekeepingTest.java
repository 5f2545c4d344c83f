/*
 * Runs the app through AppHost to check update offers, VIP expiry, exit and relaunch, and the main
 * screen's tabs. Each test starts the app with the inherited helpers and seeds the server through
 * Staff.admin calls. It then taps and pumps the host and checks the screen text or the host's
 * news. Server data is seeded between launch() and agree(), so it is already in place when the
 * consent dialog is dismissed.
 */
package com.lordavia.electrodrumpad.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordavia.minionscore.utils.FileUtils;
import java.io.File;
import org.junit.Test;

/** The main screen's housekeeping and its tabs; and a second launch without the consent dialog. */
public class HousekeepingTest extends JobTest {

    /**
     * Path given to /admin/update both when publishing the newer archive and when resetting to
     * 3.12.2.
     */
    private static final String APK = "music-pad/apk/electrodrumpad-3.12.3.apk";

    @Test
    public void noUpdateIsOfferedWhileTheServerHasThisVersion() throws Exception {
        startApp();
        assertTrue(host.screen().startsWith("activity "));
    }

    @Test
    public void aNewerVersionSignedAsTheAppIsDownloadedAndHandedToTheInstaller() throws Exception {
        String news = updateWithAnArchiveSignedBy(AppHost.SIGNING_KEY);
        // A handoff to the installer shows up as a VIEW intent on the downloaded file with the APK
        // MIME type.
        assertTrue(news, news.contains("android.intent.action.VIEW file://" + apk().getAbsolutePath()
                + " application/vnd.android.package-archive"));
    }

    @Test
    public void aNewerVersionSignedByAnotherKeyIsDeletedAndNotInstalled() throws Exception {
        String news = updateWithAnArchiveSignedBy(Staff.otherKey());
        // Under another key the app shows a toast instead of opening the installer, and the
        // downloaded file must be gone.
        assertTrue(news, news.contains("toast: The update could not be installed") && !news.contains("VIEW"));
        assertFalse(apk().exists());
    }

    @Test
    public void anExpiredVipSeesTheExpiryDialogOnTheNextStart() throws Exception {
        launch();
        // A vip_days of -1 seeds a user whose VIP has already lapsed.
        Staff.admin(server(), "/admin/users", "phone", "13800000101", "password", "secret1", "vip_days", "-1");
        agree();
        Staff.logIn(host, "13800000101", "secret1");
        Staff.exit(host);
        host = Staff.relaunch();
        assertTrue(host.screen(), host.screen().startsWith("dialog com.lordavia.electrodrumpad.widget.VipExpireDialog"));
    }

    @Test
    public void backOpensTheExitSheetAndExitLeavesTheAppAndTheNextLaunchSkipsConsent() throws Exception {
        startApp();
        Staff.exit(host);
        // After the exit sheet no activity is left on top.
        assertNull(host.top());
        host = Staff.relaunch();
        // The second launch goes straight to SuperActivity with no consent dialog.
        assertEquals("SuperActivity", host.top().getClass().getSimpleName());
        assertTrue(host.screen().startsWith("activity "));
    }

    @Test
    public void eachTabOpensItsFragmentWithTheServersData() throws Exception {
        launch();
        Staff.admin(server(), "/admin/users", "phone", "13800000102", "password", "secret2");
        agree();
        assertTrue(host.screen(), host.shows("fileName MaterialTextView \"Alien Dawn\""));
        Staff.logIn(host, "13800000102", "secret2");
        assertTrue(host.screen(), host.shows("user_name MaterialTextView \"User"));
        host.tap("text_food", null);
        String points = host.screen();
        assertTrue(points, points.contains("integral MaterialTextView \"400\"") && points.contains("\"+20 points\""));
        host.tap("text_short_play", null);
        assertTrue(host.shows("list ListView items=3"));
        host.tap("text_novel", null);
        assertTrue(host.shows("novel_placeholder"));
    }

    /**
     * Publishes 3.12.3 on the server (an APK signed with the key in the given store), starts the app, and takes the
     * update it offers; returns what the app did outside itself (toasts, installer).
     */
    private String updateWithAnArchiveSignedBy(String keystore) throws Exception {
        launch();
        Staff.admin(server(), "/admin/update", "version", "3.12.3", "path", APK, "apk", Staff.signedApk(keystore));
        try {
            agree();
            assertTrue(host.screen(), host.shows("A new version is available. Update now?"));
            host.tap("yes", null);
            // Gives the download and the signature check time to finish before the news is read.
            host.pump(2000);
            return host.news().toString();
        } finally {
            // Runs even when an assertion fails, so the next test does not see an update offer.
            Staff.admin(server(), "/admin/update", "version", "3.12.2", "path", APK, "apk", "");
        }
    }

    private static File apk() {
        return new File(FileUtils.getDownloadDir(), "update.apk");
    }

    /** Agrees to the consent dialog of a first launch: the main screen. */
    private void agree() {
        // button1 is the dialog's positive button; the 3000 ms pump lets the main screen load its
        // data.
        host.tap("button1", null);
        host.pump(3000);
    }
}
