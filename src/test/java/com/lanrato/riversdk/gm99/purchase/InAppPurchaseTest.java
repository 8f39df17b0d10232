/*
 * Runs purchases end to end. A test registers an account, reports a role, asks for a product
 * through exchangeGoods, opens the PurchaseActivity the SDK starts, and waits for the purchase
 * answer. The checks then read the requests GameServerStub recorded, the callback status and msg,
 * and the logged events. Order matters: register and reportRole come before the purchase, and
 * PlayStoreStandIn.setNextPurchasePaid is called before the store is reached so that the next
 * purchase is paid instead of ending as cancelled.
 */
package com.lanrato.riversdk.gm99.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.PlayStoreStandIn;
import com.gm99.newseal.GameTest;
import com.lanrato.riversdk.core.purchase.view.PurchaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServerStub;

/**
 * Unity's ExchangeGoods through the Google Play purchase screen, and a subscription through RiverSDKApi.
 */
public class InAppPurchaseTest extends GameTest {

    @Before
    public void setUp() {
        launch();
    }

    @Test
    public void unpaidPurchaseEndsWithTheCancelCodeAndAFailureEvent() throws Exception {
        register("buyer1", "pw123");
        reportRole();
        exchangeGoods("seal_gem_60", false);
        PurchaseActivity screen = open(PurchaseActivity.class);
        Result result = awaitPurchase();

        // A single purchase sends exactly one /isMobileOpen2 request before the Google Play order.
        assertEquals(1, GameServerStub.getRequests("/isMobileOpen2").size());
        GameServerStub.Request submit = GameServerStub.getRequests("/google_play/submit").get(0);
        // the game's order id: its prefix, the date and time, and the role
        assertTrue(submit.params.get("cpOrderId"),
                submit.params.get("cpOrderId").matches("seal_\\d{4}/\\d\\d/\\d\\d/\\d\\d:\\d\\d:\\d\\d\\d+_" + ROLE_ID));
        assertEquals("seal_gem_60", submit.params.get("productId"));
        // localMoney is the price in micros: 990000 / 1,000,000 = 0.99 USD, the same figure
        // SkuDetailTest reads as price_amount_micros.
        assertEquals("990000", submit.params.get("localMoney"));
        assertEquals("USD", submit.params.get("localCurrency"));
        // The game's ext is its own product id, not a remark.
        assertEquals("", submit.params.get("remark"));
        // The server accepted the submitted order with result 1, so the failure that follows comes
        // from the store step alone.
        assertEquals(1, submit.result);
        // The store answered user-cancelled.
        assertEquals(10005, result.status);
        assertTrue(result.data.get("msg"), result.data.get("msg").startsWith("[1]:"));
        assertTrue(eventLogged("custom_purchase_failed", null));
        assertTrue(screen.isFinishing());
        // An unpaid order is never delivered, so no /google_play/callback request exists.
        assertEquals(0, GameServerStub.getRequests("/google_play/callback").size());
    }

    @Test
    public void purchaseWithoutLoginOnlyToasts() throws Exception {
        // No account is registered or logged in here, so the request is refused with the login
        // toast and neither a screen nor a purchase answer follows.
        exchangeGoods("seal_gem_60", false);
        settle();

        assertEquals(string(game, "a1_toast_login_info"), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertTrue(purchases().isEmpty());
    }

    @Test
    public void secondTapAtOnceIsDropped() throws Exception {
        register("buyer2", "pw123");
        reportRole();
        exchangeGoods("seal_gem_60", false);
        // A second product is requested at once while the first is still pending; it must be
        // dropped, which leaves one submit and one purchase answer.
        exchangeGoods("seal_gem_300", true);
        open(PurchaseActivity.class);
        awaitPurchase();
        settle();

        assertNull(nextStarted());
        assertEquals(1, GameServerStub.getRequests("/google_play/submit").size());
        assertEquals(1, purchases().size());
    }

    /**
     * The store takes the payment, but its signature does not verify with the game's Play licence key,
     * so the purchase check refuses it: nothing is delivered and the game gets no product.
     */
    @Test
    public void paidPurchaseStaysBehindTheSignatureCheck() throws Exception {
        register("buyer3", "pw123");
        reportRole();
        PlayStoreStandIn.setNextPurchasePaid();
        exchangeGoods("seal_gem_60", false);
        open(PurchaseActivity.class);
        Result result = awaitPurchase();

        // Any status but 1 passes here; what matters is that no product is handed over and no
        // delivery request is made.
        assertNotEquals(1, result.status);
        assertNull(result.data.get("productId"));
        assertEquals(0, GameServerStub.getRequests("/google_play/callback").size());
    }

    @Test
    public void subscriptionGoesThroughTheSameChainAndCheck() throws Exception {
        register("buyer4", "pw123");
        reportRole();
        PlayStoreStandIn.setNextPurchasePaid();
        List<Result> results = new ArrayList<Result>();
        // As in SkuDetailTest, type 2 selects subscriptions; the role, server and the ext
        // sub_ROLE_ID are passed directly instead of through exchangeGoods.
        api.sqSDKInAppPurchase(game, ROLE_ID, ROLE_NAME, "10", SERVER, "seal_monthly_card", "sub_" + ROLE_ID, ROLE_NAME, 2,
                into(results));
        open(PurchaseActivity.class);
        Result result = awaitResult(results);

        assertNotEquals(1, result.status);
        // 4990000 micros is 4.99, sent as localMoney in the same way as for a one-time product.
        assertEquals("4990000", GameServerStub.getRequests("/google_play/submit").get(0).params.get("localMoney"));
        assertEquals(0, GameServerStub.getRequests("/google_play/callback").size());
    }
}
