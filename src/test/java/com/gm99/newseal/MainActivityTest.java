package com.gm99.newseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.SdkInformation;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServerStub;

/** MainActivity as Android starts it and hands it on: the SDK's init, and a push tap while the game runs. */
public class MainActivityTest extends GameTest {

    @Test
    public void startInitsTheSdkFromTheConfigAndManifest() {
        launch();
        // what the game's callback logs
        String init = "----------sqSDKInit-------------" + game.getPackageName() + "  :" + SDKConfig.PRODUCTID + "  :1 :"
                + SDKConfig.PTCODE + " :" + SdkInformation.getInstance().getDeviceKey();
        // The log line must match exactly: package, product id, 1, PT code and device key.
        assertTrue(ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(item -> item.msg.equals(init)));
        // the status and channel, which the game's callback leaves out of its log
        List<Result> results = new ArrayList<Result>();
        // Calls init again through the API to read the result fields the log leaves out.
        api.sqSDKInit(game, into(results));
        assertEquals(1, results.get(0).status);
        assertEquals("googlePlay", results.get(0).data.get("channelId"));
    }

    @Test
    public void pushTapWhileRunningReportsTheOpen() throws Exception {
        launch();
        // Delivers a push tap carrying send id 81 to the activity that is already running.
        controller.newIntent(pushTap("81", null, null, null));
        // The tap is reported to the game server as an open.
        GameServerStub.Request open = awaitRequest("/game_message/open_times");
        assertEquals("81", open.params.get("SEND_ID"));
        assertEquals(1, open.result);
    }
}
