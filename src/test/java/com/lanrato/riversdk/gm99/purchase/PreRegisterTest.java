package com.lanrato.riversdk.gm99.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.PlayStoreStandIn;
import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONObject;
import org.junit.Test;

import gameserver.GameServerStub;

/**
 * The Google Play pre-registration check at init and its reward at the role report.
 */
public class PreRegisterTest extends PurchaseTestBase {
    private static final String PRE_REGISTER_ID = "seal_pre_register";

    @Test
    public void preRegisteredUserIsFoundAtInit() throws Exception {
        PlayStoreStandIn.grantPurchase(activity.getPackageName(), PRE_REGISTER_ID);
        initSdk();

        assertTrue(eventLogged("custom_pre_register_reward", "from_pre_register"));
        // From then on every request names the pre-registration.
        login(UserType.NORMAL_TYPE, "early1");
        assertEquals("1688", GameServerStub.getRequests("/register").get(0).params.get("cid"));
        // The check does not use the reward up.
        assertTrue(PlayStoreStandIn.isOwned(PRE_REGISTER_ID));
    }

    @Test
    public void notPreRegisteredUserIsNotMarked() throws Exception {
        login(UserType.NORMAL_TYPE, "late1");

        assertFalse(eventLogged("custom_pre_register_reward", "from_pre_register"));
        assertFalse(GameServerStub.getRequests("/register").get(0).params.containsKey("cid"));
    }

    @Test
    public void rewardIsDeliveredOnceAtTheRoleReport() throws Exception {
        PlayStoreStandIn.grantPurchase(activity.getPackageName(), PRE_REGISTER_ID);
        login(UserType.NORMAL_TYPE, "early2");
        reportRole();

        GameServerStub.Request deliver = GameServerStub.getRequests("/google_play/callback").get(0);
        assertEquals("1", deliver.params.get("isReward"));
        assertEquals(ROLE_ID, deliver.params.get("roleId"));
        assertEquals(SERVER, deliver.params.get("serverId"));
        assertEquals(PRE_REGISTER_ID, new JSONObject(deliver.params.get("purchaseData")).getString("productId"));
        assertEquals(1, deliver.result);
        assertTrue(eventLogged("custom_pre_register_reward", "get_reward_success"));
        assertFalse("not consumed", PlayStoreStandIn.isOwned(PRE_REGISTER_ID));

        reportRole();
        assertEquals(1, GameServerStub.getRequests("/google_play/callback").size());
    }
}
