/*
 * Starts the app against the test server's catalogue and checks the home lists, the packet
 * database, search and an artist's page, reading the screen through host.screen text dumps. Each
 * assertion passes the dump as its message so a failure shows what was on screen.
 */
package com.lordavia.electrodrumpad.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import com.lordavia.electrodrumpad.adapter.SoundPacksAdapter;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.host.JobTest;
import org.junit.Test;

/** Browse the catalogue, an artist's page, search. */
public class CatalogueTest extends JobTest {

    @Test
    public void browsingBringsTheServersPacksIntoTheListsAndPacketDb() throws Exception {
        startApp();
        String screen = host.screen();
        assertTrue(screen, screen.contains("banner Banner"));
        // The first list holds nine items after loading.
        assertTrue(screen, screen.contains("audioListView RecyclerView items=9"));
        // Browsing alone must store each of these packs in the packet database, not just show
        // them.
        for (long id : new long[] {43, 9, 10, 44, 45, 46, 47}) {
            assertNotNull("pack " + id + " in packet.db", SoundPacketDao.getInstance().queryPacketById(id));
        }
        assertEquals(3, SoundPacketDao.getInstance().queryPacketById(47).getGet_type());
        host.tap("viewPager", 6); // Bass: music_type 3 only
        host.pump(2000);
        RecyclerView bass = (RecyclerView) host.find("audioListView").get(6);
        assertEquals(2, bass.getAdapter().getItemCount()); // the pack and an ad
        // The only pack in that list is 47, so the list filters by type.
        assertEquals(47, ((SoundPacketBean) ((SoundPacksAdapter) bass.getAdapter()).getItem(0)).getRemote_id());
    }

    @Test
    public void searchFindsPacksByNameAndOpensThem() throws Exception {
        startApp();
        host.tap("search", null);
        host.type("search_edit", "Old School");
        host.tap("search", null);
        host.pump(2000);
        String screen = host.screen();
        // Both packs whose names contain the query are listed, and none of the Alien packs.
        assertTrue(screen, screen.contains("\"Old School 48 Gold\"") && screen.contains("\"Old School 48\""));
        assertFalse(screen, screen.contains("\"Alien"));
        // Opening the first result shows a pack whose name begins with the query.
        host.tap("search_recycleview", 0);
        assertTrue(host.screen(), host.shows("pack_name MaterialTextView \"Old School 48"));
    }

    @Test
    public void theArtistPageListsOnlyTheArtistsPacks() throws Exception {
        startApp();
        host.tap("audioListView", 2); // Alien Dawn, by Night Crew
        host.tap("to_musical", null);
        host.pump(2000);
        assertEquals("MusicianActivity", host.top().getClass().getSimpleName());
        String screen = host.screen();
        assertTrue(screen, screen.contains("musician_name MaterialTextView \"Night Crew\""));
        assertTrue(screen, screen.contains("\"Alien Dawn\"") && screen.contains("\"Alien Night\""));
        // A pack by another artist must not appear on the page.
        assertFalse(screen, screen.contains("\"Old School 48 Gold\""));
    }
}
