/*
 * Registers an account, reports a role as Unity's UpdateRoleInfo does, and checks the enter-server
 * request the stub received: the role fields, the login name, and a sign recomputed from the login
 * name, the game code and the timestamp.
 */
package com.lanrato.riversdk.core.request;

import static org.junit.Assert.assertEquals;

import com.gm99.newseal.GameTest;
import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.gm99.constant.RequestPaths;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import gameserver.GameServerStub;

/**
 * The role report (enter-server request) of Unity's UpdateRoleInfo after a login, against the
 * game-server stand-in.
 */
public class RoleReportTest extends GameTest {

    @Test
    public void roleReportReachesTheServerWithTheRoleAndAValidSign() throws Exception {
        launch();
        register("rolehero", "pw123");
        // the report's outcome reaches only the SDK's log
        LogHelper.setDebugable(true);
        reportRole();

        GameServerStub.Request request = awaitRequest("/" + RequestPaths.EVENT_ENTERSERVER);
        assertEquals(SERVER, request.params.get("gameServerId"));
        assertEquals(ROLE_ID, request.params.get("roleId"));
        assertEquals(ROLE_NAME, request.params.get("roleName"));
        assertEquals("rolehero", request.params.get("loginName"));
        // The sign is checked against the timeStamp the request actually carried, so the clock at
        // the check does not matter.
        assertEquals(EncryptUtil.encrypt("rolehero" + SDKConfig.GAMECODE + request.params.get("timeStamp")),
                request.params.get("sign"));
        assertEquals(1, request.result);
        await(() -> ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals("sqSDKReportServerCode onSuccess")));
        LogHelper.setDebugable(false);
    }
}
