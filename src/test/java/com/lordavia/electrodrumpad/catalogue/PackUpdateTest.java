package com.lordavia.electrodrumpad.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.host.JobTest;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** A downloaded pack whose release the server raises is replaced by the new one. */
public class PackUpdateTest extends JobTest {

    /** Staff raise the pack's release on the server (POST /admin/packs/ID/version). */
    private static void release(int id, int version) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().port()
                + "/admin/packs/" + id + "/version").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("version=" + version).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** Taps the icon of the catalogue row: the pack's dialog, even for a downloaded pack. */
    private void tapIcon(int row) throws Exception {
        Thread.sleep(500); // the list ignores taps closer than 400 ms
        RecyclerView list = (RecyclerView) host.find("audioListView").get(0);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.icon).performClick();
        host.pump(500);
    }

    @Test
    public void anUpdateReplacesTheDownloadedPack() throws Exception {
        startApp();
        host.tap("audioListView", 5); // Alien A, free
        host.tap("sound_download", null);
        host.pump(5000);
        File dir = CacheDirs.getPacketDir(SoundPacketDao.getInstance().queryPacketById(43));
        File old = new File(dir, "old.wav");
        assertTrue(old.createNewFile());
        try {
            release(43, 2);
            host.tap("close", null);
            tapIcon(5); // the dialog asks the server for the pack: a newer release, the list refreshes
            host.pump(2000);
            host.tap("close", null);
            host.pump(1000);
            tapIcon(5);
            String screen = host.screen();
            assertTrue(screen, screen.contains("\"Update\""));
            host.tap("sound_download", null);
            host.pump(5000);
        } finally {
            release(43, 1);
        }
        SoundPacketBean pack = SoundPacketDao.getInstance().queryPacketById(43);
        assertEquals(2, pack.getPacket_version());
        assertEquals(2, pack.getRemote_packet_version());
        assertFalse(old.exists());
        assertTrue(new File(dir, "res.info").isFile());
        assertTrue(pack.isExitWholeCacheFile());
    }
}
