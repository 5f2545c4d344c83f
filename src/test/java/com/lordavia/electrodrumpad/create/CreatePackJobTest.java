/*
 * Checks creating a user pack and managing it from the list of the user's packs. createPack starts
 * the app, fills all twelve pads of a new pack with one wav copied out of the bundled Alien.zip
 * asset, sets a colour and a label on a pad and saves under the given name; the tests then find
 * the pack in the database with mine and inspect its folder under CacheDirs. Another test writes a
 * community pack row and files directly, opens its share view and decodes the QR bitmap with ZXing
 * to check it carries the pack's code. The @Before step deletes the stored user so each test
 * starts logged out.
 */
package com.lordavia.electrodrumpad.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.entity.SoundPacketLeadBean;
import com.lordavia.electrodrumpad.host.JobTest;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Create your own pack, and the row menu of my packs. */
public class CreatePackJobTest extends JobTest {

    /** The repository outlives the test's app in this runner: start as a new install, logged out. */
    @Before
    public void loggedOut() {
        // Without this, a user left by an earlier test would still be logged in.
        UserRepository.getInstance().deleteUserFile();
    }

    /** Creates a one-page pack of twelve pads from a local audio file, with a colour and a label: the pads screen. */
    private void createPack(String name) throws Exception {
        startApp();
        host.tap("addPacket", null);
        host.tap("edit_light", null); // a pad with no sound yet has no light show to choose
        assertEquals("CreateSoundPacksActivity", host.top().getClass().getSimpleName());
        // The same sound file is reused for all twelve pads.
        File wav = sound("A_1_1.wav");
        // Rows 4 down to 1 and columns 1 to 3 give the twelve tags A_4_1 to A_1_3, each found by
        // tag in the glPads grid.
        for (int row = 4; row >= 1; row--) {
            for (int col = 1; col <= 3; col++) {
                host.top().findViewById(R.id.glPads).findViewWithTag("A_" + row + "_" + col).performClick();
                // The pump lets the pad's source choice appear before source_local is tapped.
                host.pump(200);
                host.tap("source_local", null);
                // The file is handed to the app as if chosen in a file picker.
                host.pick(wav);
            }
        }
        host.tap("edit_color_pad3", null);
        host.tap("edit_label", null);
        host.type("label_edit", "K");
        host.tap("ok", null);
        // The first save opens the name prompt; the second, after the name is typed, saves the
        // pack.
        host.tap("save", null);
        host.type("filename", name);
        host.tap("save", null);
        // The pump lets saving and the switch to the pads screen finish before the tests check
        // them.
        host.pump(2000);
    }

    @Test
    public void createdPackIsSavedListedAndOpensInThePads() throws Exception {
        createPack("My beat");
        assertEquals("LightShowPadsActivity", host.top().getClass().getSimpleName());
        assertTrue(host.shows("pad_label MaterialTextView \"K\""));
        SoundPacketBean mine = mine("My beat");
        assertNotNull(mine);
        File dir = CacheDirs.getPacketDir(mine);
        // The pack's folder must sit in a parent whose name starts with local_create_.
        assertTrue(dir.getPath(), dir.getParentFile().getName().startsWith("local_create_"));
        assertEquals(14, dir.list().length); // twelve sounds, res.info and the light folder
        // Pad A_1_1 now plays from the new pack's folder, not from the source wav in the cache.
        assertTrue(SoundPlayer.getInstance().getElement("A_1_1").getPath().contains(dir.getPath()));
    }

    @Test
    public void deletingFromTheRowMenuRemovesThePack() throws Exception {
        createPack("Gone soon");
        // The parent folder is kept so its removal can be checked after the pack row is gone.
        File dir = CacheDirs.getPacketDir(mine("Gone soon")).getParentFile();
        host.tap("back", null);
        host.tap("viewPager", 3);
        // Each particulars button sits in a row whose fileName holds the pack's name; only the row
        // named "Gone soon" has its menu opened, so packs left by earlier tests are not touched.
        for (android.view.View more : host.find("particulars")) {
            android.widget.TextView name = ((android.view.View) more.getParent()).findViewById(R.id.fileName);
            if (name != null && "Gone soon".contentEquals(name.getText())) {
                more.performClick();
            }
        }
        host.pump(300);
        // An Edit entry shows the menu of a user pack opened.
        assertTrue(host.shows("compile MaterialTextView \"Edit\""));
        host.tap("del", null);
        host.tap("yes", null);
        assertNull(mine("Gone soon"));
        // Deleting must remove both the database row and the pack's whole folder.
        assertFalse(dir.exists());
    }

    @Test
    public void sharingACommunityPackShowsItsCodeAsAQrImage() throws Exception {
        startApp();
        // The saved community pack has the code CODE42, which the QR image must carry.
        SoundPacketLeadBean lead = SoundPacketDao.getInstance().saveLeadPacket(new SoundPacketLeadBean(0, "uu-1", "CODE42",
                "Shared beat", "Ann", 0, 0, 0, "", "", "", "", SoundPacketBase.PADMODEL_12, "2", 0, 1, 0, "", 2));
        File dir = CacheDirs.getPacketDir(lead);
        // Thirteen empty files, s0.wav to s12.wav, are created in the pack's folder before its row
        // is opened.
        for (int n = 0; n < 13; n++) {
            new File(dir, "s" + n + ".wav").createNewFile();
        }
        // The test expects the saved pack as row 0 of page 1.
        host.tap("viewPager", 1);
        host.tap("particulars", 0);
        host.tap("compile", null);
        host.pump(1000);
        android.widget.ImageView qr = (android.widget.ImageView) host.find("qrImage").get(0);
        // The cast assumes the image holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        android.graphics.Bitmap bmp = ((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        // The pixels are copied row by row with a stride equal to the width, the layout
        // RGBLuminanceSource takes.
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // HybridBinarizer turns the luminance into black and white; QRCodeReader throws if it
        // finds no QR code.
        com.google.zxing.Result r = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px))));
        assertEquals("CODE42", r.getText());
    }

    /** The user's own pack of that name in the database, or null. (The app's database singleton outlives a test.) */
    private static SoundPacketBean mine(String name) {
        // Each pack returned is compared by name; the first match is returned, so of two packs
        // with the same name the earlier one wins.
        for (SoundPacketBean p : SoundPacketDao.getInstance().queryAllPackets(-1, "1")) {
            if (name.equals(p.getPacket_name())) {
                return p;
            }
        }
        return null;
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
