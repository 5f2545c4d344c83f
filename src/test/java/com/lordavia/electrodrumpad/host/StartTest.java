/*
 * Checks the first launch from both sides of the consent dialog: agreeing reaches the tabbed main
 * activity, and refusing closes the app.
 */
package com.lordavia.electrodrumpad.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** First launch, the consent dialog, the splash and the main screen with its tabs. */
public class StartTest extends JobTest {

    @Test
    public void agreeingLeadsToTheMainScreenWithItsTabs() throws Exception {
        launch();
        // launch() leaves the consent dialog on top, so the screen dump starts with that dialog's
        // class.
        assertTrue(host.screen().startsWith("dialog com.lordavia.userdatacollection.core.widget.WebComplianceDialog"));
        host.tap("button1", null);
        host.pump(3000);
        assertEquals("SuperActivity", host.top().getClass().getSimpleName());
        String screen = host.screen();
        for (String tab : new String[] {"\"Packs\"", "\"Points\"", "\"Me\"", "\"Drama\""}) {
            assertTrue(tab, screen.contains(tab));
        }
    }

    @Test
    public void refusingLeavesTheApp() throws Exception {
        launch();
        // button2 is the refusing button; once no activity is left, top() returns null.
        host.tap("button2", null);
        host.pump(1000);
        assertNull(host.top());
    }
}
