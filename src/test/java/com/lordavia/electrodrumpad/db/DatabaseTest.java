/*
 * Exercises the points DAO and the sound-packet DAO against the databases the app creates on first
 * use.
 */
package com.lordavia.electrodrumpad.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordavia.electrodrumpad.entity.IntegralInfo;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The two SQLite databases: created on first use with their tables and seed rows. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void pointsRecordsAddUp() {
        IntegralDao dao = new IntegralDao();
        // An empty points table totals zero.
        assertEquals(0, dao.getIntegralTotal());
        IntegralInfo earned = new IntegralInfo("sign", 10, "2026-12-16", "", "");
        IntegralInfo spent = new IntegralInfo("exchange", -3, "2026-12-16", "", "");
        // A positive return marks a stored row.
        assertTrue(dao.addConsumeRecord(earned) > 0);
        assertTrue(dao.addConsumeRecord(spent) > 0);
        // The total sums the signed amounts: 10 + (-3) = 7.
        assertEquals(7, dao.getIntegralTotal());
    }

    @Test
    public void packetDatabaseIsSeededWithTheBuiltInPacks() {
        // The seed rows must include a pack whose name matches "Alien".
        List<SoundPacketBean> packs = SoundPacketDao.getInstance().searchPacketsByName("Alien");
        assertFalse(packs.isEmpty());
        // The courses are looked up by the first matching pack's remote_id, so the seed must link
        // packs to courses.
        assertTrue(SoundPacketDao.getInstance().queryCourses(packs.get(0).getRemote_id()).size() > 0);
    }
}
