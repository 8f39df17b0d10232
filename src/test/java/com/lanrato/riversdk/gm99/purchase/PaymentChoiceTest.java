package com.lanrato.riversdk.gm99.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.gm99.newseal.R;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.ConfirmDialog;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.purchase.view.PaymentChoiceDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServerStub;

/**
 * The payment-choice dialog (third-party payment open) and the bind check of guest accounts.
 */
public class PaymentChoiceTest extends PurchaseTestBase {

    @Test
    public void thirdPartyPaymentGives10007AndOpensTheStorePage() throws Exception {
        login(UserType.NORMAL_TYPE, "chooser1");
        reportRole();
        // The first purchase learns that third-party payment is open (it goes to Google Play).
        buy("seal_gem_60", 1);
        openPurchaseScreen();
        awaitResult();
        results.clear();

        buy("seal_gem_60", 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PaymentChoiceDialog);
        dialog.findViewById(R.id.layout_third_payment).performClick();

        Result result = awaitResult();
        assertEquals(10007, result.code);
        assertEquals("Purchase moved to the web store.", result.data.get("msg"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The store page is for the role that made the purchase.
        assertTrue(page.getStringExtra("URL"), page.getStringExtra("URL").contains(ROLE_ID));
        assertEquals(2, GameServerStub.getRequests("/isMobileOpen2").size());
        assertEquals(1, GameServerStub.getRequests("/google_play/submit").size());
    }

    @Test
    public void guestAccountIsAskedToUpgrade() throws Exception {
        login(UserType.ANYNOMOUS_TYPE, null);
        reportRole();
        buy("seal_gem_60", 1);
        settle();

        assertEquals(1, GameServerStub.getRequests("/check_bind").size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(results.isEmpty());
    }
}
