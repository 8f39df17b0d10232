/*
 * Checks Google Play pre-registration. setUp launches once; each test then grants the
 * pre-registration product in PlayStoreStandIn and either launches again or registers, so that the
 * SDK finds the owned product. The init check logs an event and adds a cid to later requests. The
 * role report delivers the reward once through /google_play/callback, after which the product is
 * no longer owned.
 */
package com.lanrato.riversdk.gm99.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.PlayStoreStandIn;
import com.gm99.newseal.GameTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import gameserver.GameServerStub;

/**
 * The Google Play pre-registration check at init and its reward at the role report.
 */
public class PreRegisterTest extends GameTest {
    private static final String PRE_REGISTER_ID = "seal_pre_register";

    @Before
    public void setUp() throws Exception {
        launch();
        // settle() lets the first launch finish its init before a test changes what the store
        // owns.
        settle();
    }

    @Test
    public void preRegisteredUserIsFoundAtInit() throws Exception {
        PlayStoreStandIn.grantPurchase(game.getPackageName(), PRE_REGISTER_ID);
        // The game is launched again after the grant so that the init check sees the owned
        // product.
        launch();
        await(() -> eventLogged("custom_pre_register_reward", "from_pre_register"));
        // From then on every request names the pre-registration.
        register("early1", "pw123");
        // The register request carries cid 1688 only when the pre-registration was found; the next
        // test checks that the key is absent otherwise.
        assertEquals("1688", GameServerStub.getRequests("/register").get(0).params.get("cid"));
        // The check does not use the reward up.
        assertTrue(PlayStoreStandIn.isOwned(PRE_REGISTER_ID));
    }

    @Test
    public void notPreRegisteredUserIsNotMarked() throws Exception {
        register("late1", "pw123");

        assertFalse(eventLogged("custom_pre_register_reward", "from_pre_register"));
        assertFalse(GameServerStub.getRequests("/register").get(0).params.containsKey("cid"));
    }

    @Test
    public void rewardIsDeliveredOnceAtTheRoleReport() throws Exception {
        PlayStoreStandIn.grantPurchase(game.getPackageName(), PRE_REGISTER_ID);
        register("early2", "pw123");
        reportRole();

        GameServerStub.Request deliver = awaitRequest("/google_play/callback");
        // isReward 1 marks the delivery as a reward that names the reported role and server, and
        // purchaseData is a JSON string whose productId is the pre-registration id.
        assertEquals("1", deliver.params.get("isReward"));
        assertEquals(ROLE_ID, deliver.params.get("roleId"));
        assertEquals(SERVER, deliver.params.get("serverId"));
        assertEquals(PRE_REGISTER_ID, new JSONObject(deliver.params.get("purchaseData")).getString("productId"));
        assertEquals(1, deliver.result);
        assertTrue(eventLogged("custom_pre_register_reward", "get_reward_success"));
        assertFalse("not consumed", PlayStoreStandIn.isOwned(PRE_REGISTER_ID));

        // A second role report must not deliver again, so the callback count stays at one.
        reportRole();
        assertEquals(1, GameServerStub.getRequests("/google_play/callback").size());
    }
}
