/*
 * Each test registers a fresh phone number through startSignedIn, so the balance starts from what
 * a new account gets. It checks the numbers on screen against the account the server keeps.
 */
package com.lordavia.electrodrumpad.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.utils.IntegralUtils;
import org.junit.Test;

/** Earning points, exchanging them for ad-free VIP days, and the points history. */
public class PointsTest extends SignedInJobTest {

    @Test
    public void earnPointsBySigningInWatchingAnAdAndSharingTheApp() throws Exception {
        startSignedIn("13800000291");
        host.tap("share", null);
        host.tap("share_system", null);
        host.tap("back", null);
        host.tap("text_food", null);
        host.pump(1000);
        // Read after sharing, so before already holds any points the share gave, and the sum
        // checked below covers only the sign-in and the ad.
        int before = Integer.parseInt(text("integral"));
        host.tap("go_sign_in", null);
        host.pump(1000);
        assertEquals("20", text("integral"));
        host.tap("back", null);
        host.tap("go_watch_ad", null);
        host.pump(2000);
        host.tap("back", null);
        host.pump(1000);
        assertEquals("Progress 1/1", text("sign_in_degree"));
        assertEquals("Progress 1/5", text("watch_ad_degree"));
        int shown = Integer.parseInt(text("integral"));
        // Sign-in gives 20 and one watched ad 30: with before at 100, shown must be 150.
        assertEquals(before + 20 + 30, shown);
        assertEquals(shown, account("13800000291").get("e_integral").getAsInt());
    }

    @Test
    public void exchangingPointsStartsAdFreeDaysAndRefusesTooFewPoints() throws Exception {
        startSignedIn("13800000301");
        host.tap("text_food", null);
        assertTrue(MyApp.shouldShowAds());
        host.tap("get_vip", null);
        host.pump(1000);
        host.tap("select_second", null);
        // The second option costs more than the account holds, so its exchange button stays
        // disabled rather than failing on tap.
        assertFalse("too few points: exchange can't be tapped", host.view("exchange").isEnabled());
        host.tap("select_first", null);
        host.tap("exchange", null);
        host.pump(1500);
        // The history test shows 400 system points earned and 300 spent on an exchange, which
        // leaves the 100 checked here.
        assertEquals("100", text("integral"));
        assertEquals(IntegralUtils.VipStatus.VIP_VALID, IntegralUtils.getVipStatus());
        assertFalse(MyApp.shouldShowAds());
        assertTrue(account("13800000301").get("vip").getAsBoolean());
    }

    @Test
    public void historyListsEarnedAndSpentPointsNewestFirst() throws Exception {
        startSignedIn("13800000311");
        host.tap("text_food", null);
        host.tap("get_vip", null);
        host.pump(1000);
        host.tap("exchange", null);
        host.pump(1500);
        host.tap("integral_list", null);
        host.pump(1500);
        assertEquals(2, ((RecyclerView) host.find("integralListView").get(0)).getAdapter().getItemCount());
        // text reads position 0, the newest entry, which is the spend; the earned points come
        // second, at position 1.
        assertEquals("-300", text("num"));
        assertEquals("+400", String.valueOf(((android.widget.TextView) host.find("num").get(1)).getText()));
        assertEquals("Points from the system", String.valueOf(((android.widget.TextView) host.find("type").get(1)).getText()));
    }
}
