/*
 * Covers two gates in front of a Google Play purchase: the payment-choice dialog, which appears
 * once the SDK knows that third-party payment is open, and the bind check made for guest accounts.
 * Both tests launch the game, log in, report a role and call exchangeGoods. Dialogs are read from
 * Robolectric's ShadowDialog and purchase answers from purchases().
 */
package com.lanrato.riversdk.gm99.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.gm99.newseal.GameTest;
import com.gm99.newseal.R;
import com.lanrato.riversdk.core.login.view.ConfirmDialog;
import com.lanrato.riversdk.core.purchase.view.PurchaseActivity;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.purchase.view.PaymentChoiceDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServerStub;

/**
 * The payment-choice dialog (third-party payment open) and the bind check of guest accounts.
 */
public class PaymentChoiceTest extends GameTest {

    @Before
    public void setUp() {
        launch();
    }

    @Test
    public void thirdPartyPaymentGives10007AndOpensTheStorePage() throws Exception {
        register("chooser1", "pw123");
        reportRole();
        // The first purchase learns that third-party payment is open (it goes to Google Play).
        exchangeGoods("seal_gem_60", false);
        open(PurchaseActivity.class);
        awaitPurchase();

        // The second request now shows PaymentChoiceDialog instead of going straight to the store.
        exchangeGoods("seal_gem_60", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PaymentChoiceDialog);
        dialog.findViewById(R.id.layout_third_payment).performClick();

        // Index 0 holds the first purchase's answer, so the answer to the third-party choice is
        // the second entry.
        await(() -> purchases().size() == 2);
        Result result = purchases().get(1);
        assertEquals(10007, result.status);
        assertEquals(string(game, "r1_thrid_payment_close"), result.data.get("msg"));
        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The store page is for the role that made the purchase.
        assertTrue(page.getStringExtra("URL"), page.getStringExtra("URL").contains(ROLE_ID));
        // There are two /isMobileOpen2 checks, one for each exchangeGoods call, but only the first
        // call reached /google_play/submit.
        assertEquals(2, GameServerStub.getRequests("/isMobileOpen2").size());
        assertEquals(1, GameServerStub.getRequests("/google_play/submit").size());
    }

    @Test
    public void guestAccountIsAskedToUpgrade() throws Exception {
        guestLogin();
        reportRole();
        exchangeGoods("seal_gem_60", false);
        // The test waits for the ConfirmDialog that asks the guest to upgrade, then settles so
        // that any later work would already be visible to the checks below.
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        settle();

        // One /check_bind request leads to the upgrade prompt; while it shows, no purchase screen
        // is started and no purchase answer is given.
        assertEquals(1, GameServerStub.getRequests("/check_bind").size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(nextStarted());
        assertTrue(purchases().isEmpty());
    }
}
