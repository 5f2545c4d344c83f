/*
 * Signs up a fresh account and tries both payment ways and a restore. It checks that neither the
 * app, the ad switch nor the server's account turns VIP, and that a report of an unpaid order is
 * stored as a ticket of the chosen type.
 */
package com.lordavia.electrodrumpad.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.pay.core.PayCenter;
import com.lordavia.pay.core.dto.PayResult;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Buying VIP (the pay stand-ins answer unpaid), restoring purchases, reporting an abnormal order. */
public class VipPurchaseTest extends SignedInJobTest {

    @Test
    public void buyingVipIsOrderedButUnpaidSoNothingUnlocks() throws Exception {
        startSignedIn("13800000321");
        host.tap("become_vip_tv", null);
        host.pump(1500);
        host.tap("vip_price_rv", 1);
        // Price position 1 is the plan whose description reads 365 days.
        assertEquals("365 days of VIP", text("vip_description_tv"));
        host.tap("vip_pay_btn", null);
        host.tap("pay_weixin_tv", null);
        host.pump(3000);
        // WeChat pay is handed to an outside activity, seen only as an intent in host.news().
        assertTrue(String.join("\n", host.news()).contains("com.tencent.mm.PayEntryActivity"));
        host.tap("vip_pay_btn", null);
        host.tap("pay_zhifu_tv", null);
        host.pump(3000);
        // PayTask.payV2 answers resultStatus 6001 with an empty result, and the app then stays on
        // BeComeVipActivity and toasts pay_error.
        assertEquals("BeComeVipActivity", host.top().getClass().getSimpleName());
        assertEquals(RuntimeEnvironment.getApplication().getString(com.lordavia.electrodrumpad.R.string.pay_error), toast());
        assertFalse(UserRepository.getInstance().isVip());
        assertTrue(MyApp.shouldShowAds());
        assertFalse(account("13800000321").get("vip").getAsBoolean());
    }

    @Test
    public void restoreFindsNothingPaidAndAnAbnormalOrderReportReachesTheServer() throws Exception {
        startSignedIn("13800000331");
        AtomicReference<PayResult> restored = new AtomicReference<>();
        PayCenter.getInstance().restorePurchases(host.top(), restored::set);
        // restored is read right after the call with no pump, so the callback must run before
        // restorePurchases returns; otherwise get() is null and this line throws.
        assertEquals(PayResult.ResultStatus.FAILED, restored.get().getResult());
        assertEquals(1010, restored.get().getCode());
        host.tap("feedback", null);
        host.tap("feedback_new", null);
        host.tap("type_rl", 3);
        host.type("content_et", "Paid for VIP, order 42 not delivered");
        host.tap("submit", null);
        host.pump(2000);
        assertEquals("FeedbackActivity", host.top().getClass().getSimpleName());
        JsonObject ticket = ticket("Paid for VIP, order 42 not delivered");
        // Row 3 of type_rl is stored as issue_type 3.
        assertEquals(3, ticket.get("issue_type").getAsInt());
    }
}
