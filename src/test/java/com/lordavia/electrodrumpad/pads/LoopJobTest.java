package com.lordavia.electrodrumpad.pads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Test;

/** Drum loops on the 16-step grid. */
public class LoopJobTest extends PadsHost {

    @Test
    public void aLoopPlaysStopsAndIsThereOnReopening() throws Exception {
        openPack("Alien A");
        host.tap("loop", null);
        touch("A_1_1");
        host.tap("beat_1", null);
        host.tap("beat_9", null);
        View faster = host.find("addBpm").get(0);
        long t = SystemClock.uptimeMillis();
        faster.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        faster.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(host.shows("bpm MaterialTextView \"121\""));
        host.tap("save", null);
        host.tap("loop", null);
        int before = plays("A_1_1");
        host.pump(12000);
        assertTrue("the loop plays on by itself", plays("A_1_1") >= before + 2);

        // The stopping tap lands while the loop's flash lights the pad, as most taps on a dense loop do.
        for (int i = 0; i < 400 && !host.find("A_1_1").get(0).isPressed(); i++) {
            host.pump(50);
        }
        touch("A_1_1");
        int stopped = -1;
        // Hits the loop fired before the tap reach the sound pool on the player's own thread, in real time.
        for (int i = 0; i < 10 && stopped != plays("A_1_1"); i++) {
            stopped = plays("A_1_1");
            host.pump(1000);
        }
        host.pump(12000);
        assertEquals("a tap on the looping pad stops it", stopped, plays("A_1_1"));

        File info = new File(CacheDirs.getPacketDir(SoundPlayer.getInstance().getPacket()), "res.info");
        host.tap("back", null);
        host.pump(1000);
        assertEquals("SuperActivity", host.top().getClass().getSimpleName());
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(info.toPath()), "UTF-8"));
        assertEquals(121, saved.getInt("bpm"));
        assertEquals("[1,9]", saved.getJSONArray("data").getJSONObject(0).getJSONArray("bpm_loop_index").toString());

        reopenPack("Alien A");
        host.tap("loop", null);
        touch("A_1_1");
        String grid = host.screen();
        assertTrue(grid, grid.contains("bpm MaterialTextView \"121\""));
        assertTrue(host.find("beat_1").get(0).isSelected());
        assertTrue(host.find("beat_9").get(0).isSelected());
        assertEquals(false, host.find("beat_5").get(0).isSelected());

        // Turning the device makes the screen again, with the grid's fragment but without its engine.
        host.rotate();
        assertEquals("PadsActivity", host.top().getClass().getSimpleName());
    }
}
