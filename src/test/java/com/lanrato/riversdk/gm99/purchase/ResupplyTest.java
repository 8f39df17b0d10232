package com.lanrato.riversdk.gm99.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.android.vending.billing.PlayStoreStandIn;
import com.gm99.newseal.GameTest;
import com.lanrato.riversdk.core.purchase.view.PurchaseActivity;
import com.lanrato.riversdk.core.resupply.dialog.ResupplyDialog;
import com.lanrato.riversdk.core.resupply.storage.PurchaseFileUtils;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpPlusClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServerStub;

/**
 * A paid purchase whose delivery fails on the network is kept and delivered later.
 */
public class ResupplyTest extends GameTest {

    @Test
    public void undeliveredPurchaseIsDeliveredAtTheNextRoleReport() throws Exception {
        launch();
        register("unlucky1", "pw123");
        reportRole();
        // The network goes down once the store has taken the payment.
        PlayStoreStandIn.setNextPurchasePaid(new Runnable() {
            @Override
            public void run() {
                GameServerStub.stop();
            }
        });
        exchangeGoods("seal_gem_60", false);
        open(PurchaseActivity.class);

        // The player retries at once; the delivery still fails and is kept for later.
        clickWhenShown(android.R.id.button1);
        clickWhenShown(android.R.id.button2);
        Result result = awaitPurchase();
        assertEquals(10001, result.status);
        assertEquals(1, PurchaseFileUtils.getAllPurchaseInfo(game).size());

        // The next start of the game, with the network back.
        System.setProperty(OkHttpPlusClient.SERVER_PROPERTY, GameServerStub.start());
        launch();
        settle();
        reportRole();
        clickWhenShown(android.R.id.button1);
        await(() -> PurchaseFileUtils.getAllPurchaseInfo(game).isEmpty());

        GameServerStub.Request deliver = GameServerStub.getRequests("/google_play/callback").get(0);
        assertEquals(1, deliver.result);
        assertTrue(deliver.params.get("orderId").startsWith("GPA"));
        assertTrue(Integer.parseInt(deliver.params.get("retry")) > 0);
    }

    private Dialog clicked;

    /** Waits for the next resupply dialog and clicks one of its buttons. */
    private void clickWhenShown(int buttonId) throws Exception {
        await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != clicked && latest instanceof ResupplyDialog && latest.isShowing();
        });
        clicked = ShadowDialog.getLatestDialog();
        clicked.findViewById(buttonId).performClick();
    }
}
