/*
 * Opens packs from the catalogue as a user would and checks the pads screens. It covers which
 * sample a touch plays and lights, the grouped two-page layout, and an edited pack saved under a
 * new name that opens in the light show pads. Play counts come from the shadowed sound pool, so
 * each assertion counts the requests made for one sample file.
 */
package com.lordavia.electrodrumpad.pads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import java.io.File;
import org.junit.Test;

/** Play a pack's pads. */
public class PadsJobTest extends PadsHost {

    @Test
    public void tappingAPadPlaysItsSampleFromThePackAndLightsIt() throws Exception {
        openPack("Alien A");
        assertEquals("PadsActivity", host.top().getClass().getSimpleName());
        assertTrue("lit while held", touch("A_1_1"));
        // Only the touched pad's sample was requested; its neighbour stays at zero.
        assertEquals(1, plays("A_1_1"));
        assertEquals(0, plays("A_1_2"));
        File pack = CacheDirs.getPacketDir(SoundPlayer.getInstance().getPacket());
        assertEquals(new File(pack, "A_1_1.wav").getPath(), path("A_1_1"));
    }

    @Test
    public void theTwoPageModelSwitchesPagesAndKeepsOnePadPerGroup() throws Exception {
        openPack("Electro Drum Pad");
        assertTrue(host.shows("viewPager NoScrollViewPager page=0/2"));
        touch("drum0");
        touch("drum1");
        assertTrue(host.find("drum1").get(0).isSelected());
        // Selecting drum1 clears drum0, since both belong to one group.
        assertFalse("one pad of a group at a time", host.find("drum0").get(0).isSelected());
        host.tap("a_b_play_12", null);
        // frame() draws once so the pager finishes its scroll to page 1 before the page text is
        // read.
        frame();
        assertTrue(host.shows("viewPager NoScrollViewPager page=1/2"));
        touch("lead0");
        assertEquals(1, plays("lead0"));
        assertEquals(1, plays("drum1"));
    }

    @Test
    public void anEditedPackIsVersionTwoAndOpensInTheLightShowPads() throws Exception {
        openPack("Alien A");
        host.tap("edit", null);
        host.top().findViewById(R.id.glPads).findViewWithTag("A_1_1").performClick();
        host.pump(200);
        host.tap("edit_color_pad3", null);
        host.tap("save", null);
        host.type("filename", "Alien mine");
        host.tap("save", null);
        host.pump(2000);
        assertEquals("LightShowPadsActivity", host.top().getClass().getSimpleName());
        assertEquals(2, ((com.lordavia.electrodrumpad.entity.SoundPacketBase) SoundPlayer.getInstance().getPacket()).getPacket_info_version());
        // The newly opened activity gets its sample load reports here, as openPack gave them for
        // the first pads screen.
        samplesLoaded();
        assertTrue(touch("A_2_2"));
        assertEquals(1, plays("A_2_2"));
    }
}
