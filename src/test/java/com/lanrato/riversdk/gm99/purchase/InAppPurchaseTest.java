package com.lanrato.riversdk.gm99.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.billing.PlayStoreStandIn;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.view.PurchaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServerStub;

/**
 * ExchangeGoods through the Google Play purchase screen.
 */
public class InAppPurchaseTest extends PurchaseTestBase {

    @Test
    public void unpaidPurchaseEndsWithTheCancelCodeAndAFailureEvent() throws Exception {
        login(UserType.NORMAL_TYPE, "buyer1");
        reportRole();
        buy("seal_gem_60", 1);
        PurchaseActivity screen = openPurchaseScreen();
        Result result = awaitResult();

        assertEquals(1, GameServerStub.getRequests("/isMobileOpen2").size());
        GameServerStub.Request submit = GameServerStub.getRequests("/google_play/submit").get(0);
        assertEquals(cpOrderId, submit.params.get("cpOrderId"));
        assertEquals("seal_gem_60", submit.params.get("productId"));
        assertEquals("990000", submit.params.get("localMoney"));
        assertEquals("USD", submit.params.get("localCurrency"));
        // The game's ext is its own product id, not a remark.
        assertEquals("", submit.params.get("remark"));
        assertEquals(1, submit.result);
        // The store answered user-cancelled.
        assertEquals(10005, result.code);
        assertTrue(result.data.get("msg"), result.data.get("msg").startsWith("[1]:"));
        assertTrue(eventLogged("custom_purchase_failed", null));
        assertTrue(screen.isFinishing());
        assertEquals(0, GameServerStub.getRequests("/google_play/callback").size());
    }

    @Test
    public void purchaseWithoutLoginOnlyToasts() throws Exception {
        buy("seal_gem_60", 1);
        settle();

        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(results.isEmpty());
    }

    @Test
    public void secondTapAtOnceIsDropped() throws Exception {
        login(UserType.NORMAL_TYPE, "buyer2");
        reportRole();
        buy("seal_gem_60", 1);
        tap("seal_gem_300", 1);
        openPurchaseScreen();
        awaitResult();
        settle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, GameServerStub.getRequests("/google_play/submit").size());
        assertEquals(1, results.size());
    }

    @Test
    public void paidPurchaseIsConsumedAndDelivered() throws Exception {
        login(UserType.NORMAL_TYPE, "buyer3");
        reportRole();
        PlayStoreStandIn.setNextPurchasePaid();
        buy("seal_gem_60", 1);
        openPurchaseScreen();
        Result result = awaitResult();

        assertEquals(1, result.code);
        assertEquals("seal_gem_60", result.data.get("productId"));
        assertFalse("not consumed", PlayStoreStandIn.isOwned("seal_gem_60"));
        GameServerStub.Request deliver = GameServerStub.getRequests("/google_play/callback").get(0);
        JSONObject purchase = new JSONObject(deliver.params.get("purchaseData"));
        assertEquals("seal_gem_60", purchase.getString("productId"));
        assertEquals(purchase.getString("obfuscatedAccountId"), deliver.params.get("orderId"));
        assertTrue(deliver.params.get("orderId").startsWith("GPA"));
        assertFalse(deliver.params.get("dataSignature").isEmpty());
        assertEquals("0", deliver.params.get("retry"));
        assertEquals(1, deliver.result);
    }

    @Test
    public void paidSubscriptionIsDeliveredAndKept() throws Exception {
        login(UserType.NORMAL_TYPE, "buyer4");
        reportRole();
        PlayStoreStandIn.setNextPurchasePaid();
        buy("seal_monthly_card", 2);
        openPurchaseScreen();
        Result result = awaitResult();

        assertEquals(1, result.code);
        assertEquals("seal_monthly_card", result.data.get("productId"));
        assertEquals("4990000", GameServerStub.getRequests("/google_play/submit").get(0).params.get("localMoney"));
        assertEquals(1, GameServerStub.getRequests("/google_play/callback").get(0).result);
        // Subscriptions are not consumed.
        assertTrue(PlayStoreStandIn.isOwned("seal_monthly_card"));
    }
}
