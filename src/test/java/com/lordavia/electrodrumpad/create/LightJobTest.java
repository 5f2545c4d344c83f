/*
 * Checks the light show editor for a single pad and the downloadable light kits. openLightSelect
 * starts a new pack, gives one pad a wav copied out of the bundled Alien.zip and opens the light
 * editor, where touchCell taps launchpad cells by grid position; the saved light file is read back
 * with SoundPacketUtils and compared as a string of note, velocity and wait events. openLightKits
 * reaches the kits from the points tab, and the tests check kit folders under CacheDirs, the
 * default-kit preferences and, for a points kit, the account held by server(). The @Before step
 * deletes the stored user so each test starts logged out.
 */
package com.lordavia.electrodrumpad.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.engine.SoundPacketUtils;
import com.lordavia.electrodrumpad.host.JobTest;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.music.MusicEvent;
import com.lordavia.electrodrumpad.music.MusicTrack;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.view.renderable.DrumPadRenderable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A pad's light show, and the light kits. */
public class LightJobTest extends JobTest {

    /** The repository outlives the test's app in this runner: start as a new install, logged out. */
    @Before
    public void loggedOut() {
        // Without this, a user left by an earlier test would still be logged in.
        UserRepository.getInstance().deleteUserFile();
    }

    /** Starts a new pack with one pad from a local file and opens its light choice. */
    private void openLightSelect() throws Exception {
        // The platform's player knows the length of a sound file, as Android's decoder would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The media provider is set before startApp, so the first sound loaded already reports a
        // 1000 ms length.
        startApp();
        host.tap("addPacket", null);
        host.tap("source_local", null);
        host.pick(sound("A_4_1.wav"));
        // With a sound on the pad, edit_light now opens the light choice.
        host.tap("edit_light", null);
        host.pump(1000);
    }

    /** Touches the cell at grid row and column (0..7) of the light editor's launchpad. */
    private void touchCell(int row, int col) {
        View v = host.find("lpd_view").get(0);
        // The board is square, sized by the shorter side and split into ten cells per side: the 8
        // by 8 grid with one cell of border on each side.
        int side = Math.min(v.getWidth(), v.getHeight());
        float cell = side / 10f;
        // The board is centred in the view, as the renderer is placed.
        float x = (v.getWidth() - side) / 2f + (col + 1.5f) * cell;
        float y = (v.getHeight() - side) / 2f + (row + 1.5f) * cell;
        long t = SystemClock.uptimeMillis();
        // A down and an up 20 ms apart at the same point form one tap, and the pump lets the
        // editor handle it.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        host.pump(100);
    }

    @Test
    public void anEditedLightShowIsSavedAndReplayed() throws Exception {
        openLightSelect();
        assertEquals("LightSelectActivity", host.top().getClass().getSimpleName());
        // Two add taps, each followed by one cell, give the two frames counted later in
        // rlLightFrame.
        host.tap("add", null);
        touchCell(0, 0);
        host.tap("add", null);
        // The second cell is drawn with default_color2, so its velocity differs from the first.
        host.tap("default_color2", null);
        touchCell(1, 1);
        host.tap("save", null);
        host.pump(1000);
        // Saving must write exactly one file to the user's light folder.
        File[] saved = CacheDirs.getMeLightDir(host.top()).listFiles();
        assertEquals(1, saved.length);
        StringBuilder events = new StringBuilder();
        for (MusicEvent e : SoundPacketUtils.readLightFile(saved[0].getPath())) {
            // Delay events print as "wait "; every other event prints as note/velocity.
            events.append(e.getType() == MusicTrack.EventType.DELAY ? "wait " : e.getNote() + "/" + e.getVelocity() + " ");
        }
        // noteName maps a grid row and column to the renderer's note, so the expected notes are
        // not hard-coded.
        String a = DrumPadRenderable.noteName(0, 0);
        String b = DrumPadRenderable.noteName(1, 1);
        // Expected order: first cell at velocity 1, a wait, second cell at velocity 118, a wait.
        assertEquals(a + "/1 wait " + b + "/118 wait ", events.toString());
        // editLight reopens the saved show, which must list its two frames.
        host.tap("editLight", null);
        host.pump(1000);
        assertTrue(host.shows("rlLightFrame RecyclerView items=2"));
        // Back leaves the editor; save then returns to the pack creation screen.
        host.back();
        host.tap("save", null);
        assertEquals("CreateSoundPacksActivity", host.top().getClass().getSimpleName());
        // The selected edit_light button shows the pad now has a light show.
        assertTrue(host.find("edit_light").get(0).isSelected());
    }

    /** Opens the light kits from the points tab. */
    private void openLightKits() throws Exception {
        startApp();
        host.tap("text_food", null);
        host.tap("get_light", null);
        host.pump(1000);
    }

    @Test
    public void aFreeKitDownloadsAndBecomesTheDefault() throws Exception {
        openLightKits();
        // The built-in kit comes from the asset lights.zip.
        assertEquals(24, CacheDirs.getLightDir(0, false).list().length);
        host.tap("ll_download", 2); // Rainbow, free
        host.pump(1000);
        // After the download, kit 1's folder holds files.
        assertTrue(CacheDirs.getLightDir(1, false).list().length > 0);
        host.tap("cl_item", 2);
        host.tap("tv_default_light_set", null);
        // The default is stored as kit id 1 and the name Rainbow; the defaults 0 and null make the
        // checks fail if nothing was written.
        assertEquals(1L, host.top().getSharedPreferences(PrefKeys.LIGHTS_DATA_PREF, 0).getLong(PrefKeys.LIGHTS_DEFAULT_PREF, 0));
        assertEquals("Rainbow", host.top().getSharedPreferences(PrefKeys.LIGHTS_DATA_PREF, 0).getString(PrefKeys.LIGHTS_DEFAULT_NAME_PREF, null));
    }

    @Test
    public void aPointsKitIsUnlockedByALoggedInUser() throws Exception {
        openLightKits();
        host.tap("ll_download", 1); // Neon Pulse, 100 points: the guest is sent to log in
        host.tap("reg", null);
        host.tap("reg", null);
        host.tap("check_agree", null);
        host.type("phone_input", "13800000026");
        host.tap("get_code", null);
        host.pump(500);
        host.type("code_input", server().lastMessage("13800000026").replaceAll(".*code is (\\d+).*", "$1"));
        host.type("password_input", "secret12");
        host.type("password_input_two", "secret12");
        host.tap("register_tv", null);
        host.pump(2000);
        host.tap("skip", null);
        // Waits up to 20 × 500 ms for the welcome-points dialog, seen through its get_integral
        // view.
        for (int n = 0; n < 20 && host.find("get_integral").isEmpty(); n++) {
            host.pump(500);
        }
        // Back is tapped for as long as get_integral is shown, with no limit on the number of
        // taps.
        while (!host.find("get_integral").isEmpty()) {
            host.tap("back", null); // closes the welcome-points dialog
        }
        host.tap("ll_download", 1);
        assertTrue(host.shows("content MaterialTextView \"Unlocking this light kit costs 100 points\""));
        host.tap("ok", null);
        host.pump(2000);
        String account = server().account("13800000026");
        // The server account must hold 400 − 100 = 300 points and list kit 2 as unlocked.
        assertTrue(account, account.contains("\"points\":300") && account.contains("\"unlockedLights\":[2]"));
        // Once unlocked, tapping the same row downloads kit 2 into its folder.
        host.tap("ll_download", 1);
        host.pump(2000);
        assertTrue(CacheDirs.getLightDir(2, false).list().length > 0);
    }

    /** One sound of the bundled pack, as a local audio file. */
    private static File sound(String name) throws Exception {
        // The file is named after the zip entry in the app's cache folder and is overwritten on
        // each call.
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Alien.zip");
             ZipInputStream zip = new ZipInputStream(in)) {
            // Every entry is scanned; if none has that name, nothing is written and the file is
            // returned as it is.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().equals(name)) {
                    try (FileOutputStream os = new FileOutputStream(out)) {
                        byte[] buf = new byte[8192];
                        // ZipInputStream.read returns -1 at the end of the current entry, which
                        // ends the copy.
                        for (int r; (r = zip.read(buf)) > 0; ) {
                            os.write(buf, 0, r);
                        }
                    }
                }
            }
        }
        return out;
    }
}
