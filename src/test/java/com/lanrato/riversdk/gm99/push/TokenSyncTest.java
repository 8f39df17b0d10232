/*
 * Follows the Firebase push token through role reports. The first report uploads the token,
 * encrypted, to /game_message/collect_token and stores the encrypted value in FirebasePrefs. A
 * later report with the same token uploads nothing, and a new token made after deleteInstanceId is
 * uploaded again. Logout then clears the stored value. Each report compares against the stored
 * token, so these steps must run in this order.
 */
package com.lanrato.riversdk.gm99.push;

import static org.junit.Assert.assertEquals;

import com.gm99.newseal.GameTest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.core.prefs.FirebasePrefs;
import com.lanrato.riversdk.gm99.constant.RequestPaths;

import org.junit.Test;

import gameserver.GameServerStub;

/**
 * The push token is uploaded (encrypted) after the role report when it changed, kept, and
 * forgotten on logout.
 */
public class TokenSyncTest extends GameTest {

    /**
     * Idles first so that the instance-id task has finished, because getResult on an unfinished
     * task throws.
     */
    private static String currentToken() {
        idle();
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    @Test
    public void changedTokenIsUploadedEncryptedSavedAndClearedOnLogout() throws Exception {
        launch();
        guestLogin();
        String path = "/game_message/collect_token";

        reportRole();
        GameServerStub.Request upload = awaitRequest(path);
        // Encrypting the current token with EncryptUtils gives the value expected both in the
        // request and in FirebasePrefs.
        String encrypted = EncryptUtils.encrypt(currentToken().getBytes());
        assertEquals(encrypted, upload.params.get("firebaseToken"));
        assertEquals("android", upload.params.get("devicePlate"));
        assertEquals(game.getString(com.gm99.newseal.R.string.gcm_defaultSenderId), upload.params.get("firebaseProjectId"));
        assertEquals(1, upload.result);
        assertEquals(encrypted, FirebasePrefs.getInstance().getFcmToken(game));

        // the same token is not sent again
        reportRole();
        // Waiting for the second enter-server event shows that this report was handled before the
        // upload count is checked.
        await(() -> GameServerStub.getRequests("/" + RequestPaths.EVENT_ENTERSERVER).size() == 2);
        assertEquals(1, GameServerStub.getRequests(path).size());

        // a new token is
        FirebaseInstanceId.getInstance().deleteInstanceId();
        reportRole();
        String rotated = EncryptUtils.encrypt(currentToken().getBytes());
        // Waits until the rotated token is stored, then counts the uploads.
        await(() -> rotated.equals(FirebasePrefs.getInstance().getFcmToken(game)));
        assertEquals(2, GameServerStub.getRequests(path).size());
        assertEquals(rotated, GameServerStub.getRequests(path).get(1).params.get("firebaseToken"));

        // Logout() answers the game's callback with status 1
        game.Logout();
        // Waits for the account switch to reach Unity before checking that the stored token is
        // empty.
        awaitUnity("SwitchAccount");
        assertEquals("", FirebasePrefs.getInstance().getFcmToken(game));
    }
}
