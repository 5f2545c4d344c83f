/*
 * Covers three ways into a pack other than browsing: a scanned QR code, a push notification and
 * the downloads manager. The QR test builds the image on the JVM with ZXing and ImageIO and feeds
 * it to the scanner through host.pick. The push test delivers the same message twice to prove that
 * disabling push suppresses the notification, and the downloads test ends by checking the packet
 * database and cache directory directly.
 */
package com.lordavia.electrodrumpad.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lordavia.electrodrumpad.PushManager;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.host.JobTest;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.umeng.message.PushAgent;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

/** Import a community pack by QR code, open a pack from a push, manage downloads. */
public class ImportAndLinksTest extends JobTest {

    /**
     * The same id goes into the QR payload and into the database lookups afterwards.
     */
    private static final String UUID = "5f0c2a9e-1d3b-4c57-9a61-0b7e2d4c8a10";

    @Test
    public void aScannedCodeImportsTheCommunityPack() throws Exception {
        String code = "{\"uuid\":\"" + UUID + "\",\"packet_name\":\"Community Beat\",\"artist\":\"Night Crew\","
                + "\"packet_url\":\"/packs/Alien.zip\",\"pad_model\":2,\"music_model\":1,\"has_course\":1}";
        // Each module of the 400x400 matrix becomes a black or white pixel, giving a plain image
        // the scanner can decode.
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File png = File.createTempFile("pack", ".png");
        ImageIO.write(img, "png", png);
        startApp();
        host.tap("qrscan", null);
        host.pick(png);
        // Scanning opens the import screen named by the payload.
        assertEquals("ToLeadMusicActivity", host.top().getClass().getSimpleName());
        assertTrue(host.screen(), host.shows("pack_name MaterialTextView \"Community Beat\""));
        host.tap("sound_download", null);
        host.pump(5000);
        assertNotNull(SoundPacketDao.getInstance().queryLeadPacketByUuid(UUID));
        assertTrue(SoundPacketDao.getInstance().queryLeadPacketByUuid(UUID).isExitWholeCacheFile());
        // The whole scanned text is stored as the pack's lead code, and the whole-cache flag shows
        // the download finished.
        assertEquals(code, SoundPacketDao.getInstance().queryLeadPacketByUuid(UUID).getLead_code());
    }

    @Test
    public void aPushWithAPackIdOpensThatPack() throws Exception {
        startApp();
        String push = "{\"display_type\":\"notification\",\"body\":{\"title\":\"New pack\",\"text\":\"Old School 48\","
                + "\"after_open\":\"go_activity\",\"activity\":\"com.lordavia.electrodrumpad.activitys.SuperActivity\"},"
                + "\"extra\":{\"soundPacketId\":\"45\"}}";
        ShadowNotificationManager shown = shadowOf(host.top().getSystemService(NotificationManager.class));
        PushManager.disablePush();
        PushAgent.getInstance(host.top()).receive(push);
        // With push disabled the message must produce no notification.
        assertEquals(0, shown.size());
        PushManager.enablePush();
        PushAgent.getInstance(host.top()).receive(push);
        // After push is enabled the same message is delivered again, and sending the
        // notification's content intent stands in for the user tapping it.
        shown.getAllNotifications().get(0).contentIntent.send();
        host.pump(2000);
        assertEquals("SuperActivity", host.top().getClass().getSimpleName());
        // The pack named by soundPacketId is opened in the activity the push names.
        assertTrue(host.screen(), host.shows("pack_name MaterialTextView \"Old School 48\""));
    }

    @Test
    public void downloadedPacksAreListedAndDeleted() throws Exception {
        startApp();
        host.tap("audioListView", 6); // Alien, free
        host.tap("sound_download", null);
        host.pump(5000);
        host.tap("close", null);
        host.tap("text_hotel", null);
        host.tap("settings", null);
        host.tap("downloaded_over_music", null);
        host.pump(1000);
        assertTrue(host.screen(), host.shows("fileName MaterialTextView \"Alien\""));
        // Edit mode, then the first row, then delete with confirmation, must leave the empty list.
        host.tap("iv_edit", null);
        host.tap("audioListView", 0);
        host.tap("delete", null);
        host.tap("yes", null);
        host.pump(1500);
        assertTrue(host.screen(), host.shows("no_file"));
        SoundPacketBean alien = SoundPacketDao.getInstance().queryPacketById(9);
        assertFalse(alien.isExitWholeCacheFile());
        // Deleting clears the pack's whole-cache flag and removes res.info from its cache
        // directory.
        assertFalse(new File(CacheDirs.getPacketDir(alien), "res.info").exists());
    }
}
