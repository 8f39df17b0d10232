package com.lanrato.riversdk.gm99.push;

import static com.lanrato.riversdk.gm99.push.PushTestSupport.api;
import static com.lanrato.riversdk.gm99.push.PushTestSupport.awaitRequest;
import static com.lanrato.riversdk.gm99.push.PushTestSupport.guestLogin;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gm99.newseal.MainActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.d.prefs.FirebasePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import gameserver.GameServerStub;

/**
 * The push token is uploaded (encrypted) after the role report when it changed, kept, and
 * forgotten on logout.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenSyncTest {

    @Before
    public void setUp() throws Exception {
        PushTestSupport.useServer();
    }

    private static String currentToken() {
        shadowOf(Looper.getMainLooper()).idle();
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    @Test
    public void changedTokenIsUploadedEncryptedSavedAndClearedOnLogout() throws Exception {
        MainActivity activity = PushTestSupport.launch(new Intent());
        guestLogin(activity);
        String path = "/game_message/collect_token";

        api().sqSDKReportServerCode(activity, "s1", "r9", "Hero");
        GameServerStub.Request upload = awaitRequest(path);
        String encrypted = EncryptUtils.encrypt(currentToken().getBytes());
        assertEquals(encrypted, upload.params.get("firebaseToken"));
        assertEquals("android", upload.params.get("devicePlate"));
        assertEquals(activity.getString(com.gm99.newseal.R.string.gcm_defaultSenderId), upload.params.get("firebaseProjectId"));
        assertEquals(1, upload.result);
        assertEquals(encrypted, FirebasePrefs.getInstance().getFcmToken(activity));

        // the same token is not sent again
        api().sqSDKReportServerCode(activity, "s1", "r9", "Hero");
        awaitRequest("/" + com.lanrato.riversdk.gm99.constant.RequestPaths.EVENT_ENTERSERVER);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, GameServerStub.getRequests(path).size());

        // a new token is
        FirebaseInstanceId.getInstance().deleteInstanceId();
        api().sqSDKReportServerCode(activity, "s1", "r9", "Hero");
        String rotated = EncryptUtils.encrypt(currentToken().getBytes());
        PushTestSupport.await(() -> rotated.equals(FirebasePrefs.getInstance().getFcmToken(activity)));
        assertEquals(2, GameServerStub.getRequests(path).size());
        assertEquals(rotated, GameServerStub.getRequests(path).get(1).params.get("firebaseToken"));

        final int[] status = {0};
        api().sqSDKLogout(activity, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                status[0] = code;
            }
        });
        PushTestSupport.await(() -> status[0] != 0);
        assertEquals(1, status[0]);
        assertEquals("", FirebasePrefs.getInstance().getFcmToken(activity));
    }
}
