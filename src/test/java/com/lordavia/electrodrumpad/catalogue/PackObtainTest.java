/*
 * Drives the app end to end through JobTest's host to check how a user obtains sound packs:
 * previewing a demo, downloading a free pack, spending points, the VIP gate and collecting a
 * favourite. Each test calls startApp, acts through host taps, typing and pumps, then checks the
 * result in the screen dump, in the database through SoundPacketDao, in files under CacheDirs, in
 * Robolectric shadows or in the account held by server(). The @Before step deletes the stored
 * user, and register creates an account from the login screen for the tests that need one. Rows
 * are addressed by position in audioListView, so a change in the catalogue's order changes which
 * pack each test taps.
 */
package com.lordavia.electrodrumpad.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaPlayer;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.entity.UserSoundBean;
import com.lordavia.electrodrumpad.host.JobTest;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Preview a demo, download a pack, unlock a points or VIP pack, collect. */
public class PackObtainTest extends JobTest {

    /** The repository outlives the test's app in this runner: start as a new install, logged out. */
    @Before
    public void loggedOut() {
        // Without this, a user saved by an earlier test would still be logged in, and the login
        // and points checks would not start from a fresh state.
        UserRepository.getInstance().deleteUserFile();
    }

    /** Registers a new account by phone from the login screen (400 welcome points) and returns to the packs. */
    private void register(String phone) throws Exception {
        host.tap("reg", null);
        host.tap("reg", null);
        host.tap("check_agree", null);
        host.type("phone_input", phone);
        host.tap("get_code", null);
        // The pump gives the server time to record the text message that lastMessage reads on the
        // next line.
        host.pump(500);
        // The regex keeps only the digits after "code is": a message "... code is 123456 ..."
        // yields "123456"; if the text is missing, replaceAll returns the message unchanged and
        // the wrong code is typed.
        host.type("code_input", server().lastMessage(phone).replaceAll(".*code is (\\d+).*", "$1"));
        host.type("password_input", "secret12");
        host.type("password_input_two", "secret12");
        host.tap("register_tv", null);
        host.pump(2000);
        host.tap("skip", null);
        host.pump(1000);
        // Up to three dialogs can follow the skip; each pass taps back when a back view exists and
        // close otherwise, and the bound of three ends the loop even if a dialog never closes.
        for (int k = 0; k < 3 && host.screen().startsWith("dialog"); k++) {
            host.tap(host.find("back").isEmpty() ? "close" : "back", null); // welcome points, pack dialog
        }
        // The later row positions in audioListView assume the packs tab is showing again.
        host.tap("text_clothes", null);
        host.pump(1000);
    }

    @Test
    public void thePreviewDownloadsAndPlaysTheDemo() throws Exception {
        // Every media source reports a 60000 ms length with no preparation delay, so the demo
        // player can prepare and still be playing after the pumps.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        startApp();
        host.tap("audioListView", 2); // Alien Dawn: demo /demos/alien_a.mp3 on the CDN
        host.tap("play_example", null);
        host.pump(3000);
        // The file takes the last part of the demo's path as its name; a length above zero shows
        // the download wrote data.
        assertTrue(new File(CacheDirs.getBaiduExampleDir(), "alien_a.mp3").length() > 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's private mediaPlayer field is read by reflection, so renaming that field
        // makes getDeclaredField throw.
        Field f = dialog.getClass().getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        assertTrue(((MediaPlayer) f.get(dialog)).isPlaying());
    }

    @Test
    public void aDownloadedFreePackIsUnpackedMarkedAndPlayable() throws Exception {
        startApp();
        host.tap("audioListView", 5); // Alien A, free, zip from the CDN
        // The quoted title confirms that row 5 is the expected pack before downloading.
        assertTrue(host.shows("\"Alien A\""));
        host.tap("sound_download", null);
        host.pump(5000);
        SoundPacketBean pack = SoundPacketDao.getInstance().queryPacketById(43);
        // A res.info inside the pack's folder shows the zip was unpacked, not only stored.
        assertTrue(new File(CacheDirs.getPacketDir(pack), "res.info").isFile());
        assertTrue(pack.isExitWholeCacheFile());
        // Equal local and remote versions mean the downloaded copy is marked as current.
        assertEquals(pack.getRemote_packet_version(), pack.getPacket_version());
        host.tap("start", null);
        host.pump(2000);
        // After start the top activity must no longer be SuperActivity, showing the pack was
        // opened.
        assertNotEquals("SuperActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void pointsUnlockAPackOnlyWhenTheUserHasEnough() throws Exception {
        startApp();
        host.tap("audioListView", 2); // Alien Dawn, 300 points
        host.tap("sound_unlock", null);
        host.pump(1000);
        // With no user logged in, ok in the unlock dialog leads to the login screen instead of
        // paying.
        host.tap("ok", null); // logged out: the login screen
        assertEquals("ThreeLoginActivity", host.top().getClass().getSimpleName());
        register("13900000010");
        host.tap("audioListView", 2);
        host.tap("sound_unlock", null);
        host.pump(1000);
        // The dialog shows the 400-point balance before the 300-point price is paid.
        assertTrue(host.shows("integral MaterialTextView \"400\""));
        host.tap("ok", null);
        host.pump(2000);
        assertEquals("Unlocked", ShadowToast.getTextOfLatestToast());
        assertTrue(host.shows("sound_download"));
        // The get type of the unlocked pack becomes 1, while pack 44 below stays at 0 when the
        // unlock is refused.
        assertEquals(1, SoundPacketDao.getInstance().queryPacketById(46).getCurrentGetType());

        host.tap("close", null);
        // The unlock refreshes the list; it must still hold all nine rows afterwards.
        assertTrue("the refreshed list keeps its packs", host.screen().contains("audioListView RecyclerView items=9"));
        // After paying 300 of 400 points, 100 remain, fewer than the 200 this pack costs.
        host.tap("audioListView", 4); // Alien Night, 200 points: 100 left
        host.tap("sound_unlock", null);
        host.pump(1000);
        assertTrue(host.shows("integral MaterialTextView \"100\""));
        assertFalse("too few points: the unlock can't be tapped", host.view("ok").isEnabled());
        // A value of 0 confirms the refused unlock left the database row unchanged.
        assertEquals(0, SoundPacketDao.getInstance().queryPacketById(44).getCurrentGetType());
    }

    @Test
    public void aVipPackWithoutVipCannotBeDownloadedAndLeadsToBecomingVip() throws Exception {
        startApp();
        host.tap("audioListView", 0); // Old School 48 Gold, VIP
        String screen = host.screen();
        // The screen dump is the assertion message, so a failure prints what was shown.
        assertTrue(screen, screen.contains("become_vip"));
        assertFalse(screen, screen.contains("sound_download"));
        host.tap("become_vip", null);
        host.pump(1000);
        assertEquals("BeComeVipActivity", host.top().getClass().getSimpleName());
        // Opening the VIP screen grants nothing by itself; the user is still not a VIP.
        assertFalse(UserRepository.getInstance().isVip());
    }

    @Test
    public void collectingNeedsLoginThenFillsTheFavourites() throws Exception {
        startApp();
        host.tap("collect", 0);
        host.view("reg");
        assertEquals("ThreeLoginActivity", host.top().getClass().getSimpleName());
        register("13900000011");
        // After logging in, the same first row is collected again.
        host.tap("collect", 0); // Old School 48 Gold
        host.pump(1000);
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        host.tap("viewPager", 2);
        host.pump(2000);
        // Only the part of the dump after "page=2" is checked, so rows on other pages don't count.
        String favourites = host.screen().substring(host.screen().indexOf("page=2"));
        assertTrue(favourites, favourites.contains("items=2"));
        int user = UserRepository.getInstance().getUserId();
        boolean collected = false;
        for (UserSoundBean s : SoundPacketDao.getInstance().queryUserSounds(user)) {
            // The |= keeps the flag true once any row for sound 47 has is_collect set to 1.
            collected |= s.getSound_id() == 47 && s.getIs_collect() == 1;
        }
        assertTrue(collected);
    }
}
