package com.lanrato.riversdk.core.request;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.gm99.constant.RequestPaths;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManagerImpl;
import com.lanrato.riversdk.gm99.server.BusinessCallUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;

import gameserver.GameServerStub;

/**
 * The role report (enter-server request) after a login, against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RoleReportTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.use();
    }

    @Test
    public void roleReportReachesTheServerWithTheRoleAndAValidSign() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] status = new int[2];
        GM99LoginManagerImpl.getInstance().register(activity, "rolehero", "pw123", new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                status[0] = code;
            }

            @Override
            public void onFailure(int code, String msg) {
                status[0] = -1;
            }

            @Override
            public void onError(int code, String msg) {
                status[0] = -1;
            }
        });
        StandInServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status[0] != 0;
            }
        });
        assertEquals(1, status[0]);

        BusinessCallUtil.reportServerCode(activity, "s12", "r345", "Knight", new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                status[1] = code;
            }

            @Override
            public void onFailure(int code, String msg) {
                status[1] = -1;
            }

            @Override
            public void onError(int code, String msg) {
                status[1] = -1;
            }
        });
        StandInServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status[1] != 0;
            }
        });

        GameServerStub.Request request = GameServerStub.getRequests("/" + RequestPaths.EVENT_ENTERSERVER).get(0);
        assertEquals("s12", request.params.get("gameServerId"));
        assertEquals("r345", request.params.get("roleId"));
        assertEquals("Knight", request.params.get("roleName"));
        assertEquals("rolehero", request.params.get("loginName"));
        assertEquals(EncryptUtil.encrypt("rolehero" + SDKConfig.GAMECODE + request.params.get("timeStamp")),
                request.params.get("sign"));
        assertEquals(1, request.result);
        assertEquals(1, status[1]);
    }
}
