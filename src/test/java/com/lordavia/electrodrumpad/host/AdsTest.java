/*
 * Drives the app through the host screen by screen to check where ads show: the splash container,
 * the home list's native slot, and the points screen's rewarded video. It also checks that an
 * ad-free day bought with points keeps ads off the splash and home list after a restart.
 */
package com.lordavia.electrodrumpad.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The app's ads on the ad stand-in, and the app's own rule that switches them off. */
public class AdsTest extends JobTest {

    /**
     * This is the line that screen() prints for a shown TextView reading "Ad", so a contains check
     * finds an ad anywhere in the dump.
     */
    private static final String AD = "TextView \"Ad\"";

    @Test
    public void theSplashShowsItsAdAndGoesOnToTheMainScreen() throws Exception {
        launch();
        // button1 is the framework id of a dialog's positive button.
        host.tap("button1", null);
        String splash = host.screen();
        assertTrue(splash, splash.startsWith("activity com.lordavia.electrodrumpad.activitys.SplashActivity")
                && splash.contains("ad_splash_container FrameLayout\n        - " + AD));
        host.pump(3000);
        assertEquals("SuperActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void theHomeListShowsItsPacksWithANativeAdSlot() throws Exception {
        startApp();
        String list = host.screen();
        // The dump is cut to the span between audioListView and no_lead_sounds, so the pack and
        // the ad are both found inside the list.
        list = list.substring(list.indexOf("audioListView"), list.indexOf("no_lead_sounds"));
        assertTrue(list, list.contains("fileName MaterialTextView \"Alien Dawn\"") && list.contains(AD));
    }

    @Test
    public void theRewardedAdOfThePointsScreenGrantsItsPoints() throws Exception {
        launch();
        // Creates the account on the server before the app logs in with it.
        Staff.admin(server(), "/admin/users", "phone", "13800000201", "password", "secret1");
        host.tap("button1", null);
        host.pump(3000);
        Staff.logIn(host, "13800000201", "secret1");
        host.tap("text_food", null);
        host.tap("go_watch_ad", null);
        host.pump(1000);
        // shows() keeps the app running for up to 15 s until the text appears.
        assertTrue(host.screen(), host.shows("\"Video watched: +30 points\""));
        host.tap("back", null);
        String points = host.screen();
        // After going back, the balance must include the +30, and the task progress counts one
        // watched video out of five.
        assertTrue(points, points.contains("integral MaterialTextView \"430\"") && points.contains("\"Progress 1/5\""));
    }

    @Test
    public void anAdFreeDayBoughtWithPointsRequestsNoAd() throws Exception {
        launch();
        Staff.admin(server(), "/admin/users", "phone", "13800000202", "password", "secret1");
        host.tap("button1", null);
        host.pump(3000);
        Staff.logIn(host, "13800000202", "secret1");
        host.tap("text_food", null);
        host.tap("get_vip", null);
        host.tap("select_first", null);
        host.tap("exchange", null);
        host.pump(1000);
        // The exchange leaves 100 points.
        assertTrue(host.screen(), host.shows("integral MaterialTextView \"100\""));
        // The restart keeps files, settings and database, so the ad-free state must survive it.
        host = host.restart();
        String splash = host.screen();
        assertTrue(splash, splash.startsWith("activity com.lordavia.electrodrumpad.activitys.SplashActivity")
                && !splash.contains(AD));
        host.pump(3000);
        // Once the splash moves on, a VipExpireDialog is the top window.
        assertTrue(host.screen(), host.screen().startsWith("dialog com.lordavia.electrodrumpad.widget.VipExpireDialog"));
        host.tap("back", null);
        String home = host.screen();
        assertTrue(home, home.contains("fileName MaterialTextView \"Alien Dawn\"") && !home.contains(AD));
    }
}
