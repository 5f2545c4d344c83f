/*
 * Runs under Robolectric without the app host. Each test writes or names a zip, calls
 * ZipExtractor, and checks the files or the downloaded state it leaves.
 */
package com.lordavia.electrodrumpad.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;
import com.lordavia.electrodrumpad.entity.LightKitBean;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unpacking a pack zip from the assets, a light kit cut off midway, and refusing an entry that would land outside the target. */
@RunWith(RobolectricTestRunner.class)
public class ZipExtractorTest {

    @Test
    public void unpacksABuiltInPack() throws Exception {
        File dest = Files.createTempDirectory("pack").toFile();
        ZipExtractor.unzip("file:///android_asset/Alien_A.zip", dest.getPath(), null);
        assertTrue(new File(dest, "res.info").isFile());
    }

    @Test
    public void aLightKitCutOffMidwayIsNotTakenAsDownloaded() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "electrodrumpadmusic");
        dir.mkdirs();
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(whole)) {
            zip.putNextEntry(new ZipEntry("light.json"));
            zip.write(new byte[100]);
            zip.putNextEntry(new ZipEntry("light.mid"));
            byte[] noise = new byte[8000];
            // Seeded noise is the same on each run and does not compress, so light.mid takes about
            // 8000 bytes of the archive and cutting 4000 off the end lands inside it.
            new Random(1).nextBytes(noise);
            zip.write(noise);
        }
        // The connection drops in the second file.
        Files.write(new File(dir, "cut.zip").toPath(), Arrays.copyOf(whole.toByteArray(), whole.size() - 4000));
        LightKitBean kit = new LightKitBean(7, "Cut", 2, "", 0, "locality:///cut.zip", "", true, "");
        try {
            ZipExtractor.unzipLightKit(kit, CacheDirs.getLightDir(7, true).getPath(), null);
            fail("a cut-off kit unpacked");
        } catch (java.io.IOException expected) {
            // The unpack must fail with an IOException and leave the kit reported as not
            // downloaded.
            assertFalse(ZipExtractor.isLightKitDownloaded(kit));
        }
    }

    @Test
    public void refusesAnEntryOutsideTheTarget() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "electrodrumpadmusic");
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "evil.zip")))) {
            // ../escaped.txt would resolve to the target's parent folder, which the catch block
            // checks stays without the file.
            zip.putNextEntry(new ZipEntry("../escaped.txt"));
            zip.write(1);
        }
        File dest = Files.createTempDirectory("pack").toFile();
        try {
            ZipExtractor.unzip("locality:///evil.zip", dest.getPath(), null);
            fail("an entry outside the target was written");
        } catch (java.io.IOException expected) {
            assertFalse(new File(dest.getParentFile(), "escaped.txt").exists());
        }
    }
}
