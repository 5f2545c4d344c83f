package com.lordavia.electrodrumpad.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.lordavia.electrodrumpad.R;
import org.junit.Test;

/**
 * WeChat, QQ, Alipay and Huawei logins on a device with the WeChat and Alipay apps but none of the services: the
 * WeChat login goes to the WeChat app, the others answer that they failed.
 */
public class ThirdPartyLoginTest extends AccountJobTest {

    @Test
    public void eachServiceAnswersUnavailableAndTheHubStaysUsable() throws Exception {
        openLoginHub();
        host.tap("login_wx", null);
        assertEquals("Please agree to the User Agreement and Privacy Policy first", toast());
        host.tap("check_agree", null);
        host.tap("login_wx", null);
        assertTrue(String.join("\n", host.news()).contains("com.tencent.mm.plugin.base.stub.WXEntryActivity"));
        String[][] answers = {{"login_qq", "Request failed, please try again"},
                {"login_zfb", "Request failed, please try again"}, {"login_hauwei", "Request failed, please try again"}};
        for (String[] a : answers) {
            // The Huawei button shows on the Huawei and overseas channels only; it is clicked directly here.
            host.top().findViewById(host.top().getResources().getIdentifier(a[0], "id", host.top().getPackageName()))
                    .performClick();
            host.pump(500);
            assertEquals(a[0], a[1], toast());
            assertEquals(a[0], View.GONE, host.top().findViewById(R.id.load).getVisibility());
        }
        host.tap("reg", null);
        assertEquals("LoginActivity", host.top().getClass().getSimpleName());
    }
}
