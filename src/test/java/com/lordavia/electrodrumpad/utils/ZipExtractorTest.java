package com.lordavia.electrodrumpad.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unpacking a pack zip from the assets, and refusing an entry that would land outside the target. */
@RunWith(RobolectricTestRunner.class)
public class ZipExtractorTest {

    @Test
    public void unpacksABuiltInPack() throws Exception {
        File dest = Files.createTempDirectory("pack").toFile();
        ZipExtractor.unzip("file:///android_asset/Alien_A.zip", dest.getPath(), null);
        assertTrue(new File(dest, "res.info").isFile());
    }

    @Test
    public void refusesAnEntryOutsideTheTarget() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "electrodrumpadmusic");
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "evil.zip")))) {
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
