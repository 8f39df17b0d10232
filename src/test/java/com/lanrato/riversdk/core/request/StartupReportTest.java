/*
 * Launches the game against GameServerStub and checks three start-up requests: the install report
 * to /installInfo, the privacy query to /startup_login_ci and the version check to
 * /startup_login_cv. Each test waits on a visible effect (a preference flag, the LoginDao privacy
 * state or an alert dialog), then reads what the stub recorded.
 */
package com.lanrato.riversdk.core.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.gm99.newseal.GameTest;
import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.tracking.AttributionManager;
import com.lanrato.riversdk.core.tracking.TrackerManager;
import com.lanrato.riversdk.gm99.login.prefs.LoginDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import gameserver.GameServerStub;

/**
 * The reports the SDK sends as the game starts: the install report, the privacy-state query and
 * the update check, each against the game-server stand-in.
 */
public class StartupReportTest extends GameTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void installReportAnsweredOneSetsTheFirstRunFlag() throws Exception {
        launch();
        // The first-run flag appears after an answer of result 1; settle lets remaining work
        // finish before the requests are counted.
        await(() -> PreferenceUtils.getBoolean(context, AttributionManager.FIRST_RUN_FLAG_KEY, false));
        settle();

        assertEquals(1, GameServerStub.getRequests("/installInfo").size());
        GameServerStub.Request request = GameServerStub.getRequests("/installInfo").get(0);
        assertEquals(1, request.result);
        assertEquals("1", request.params.get("isFirst"));
        assertEquals(SDKConfig.GAMECODE, request.params.get("gameCode"));
        assertFalse(request.params.containsKey("url"));

        // the game's activity created again in the same process reports to the same address
        api.onCreate(game);
        await(() -> GameServerStub.getRequests("/installInfo").size() == 2);
        assertEquals("0", GameServerStub.getRequests("/installInfo").get(1).params.get("isFirst"));
    }

    @Test
    public void refusedInstallReportIsTriedThreeTimesAtMost() throws Exception {
        // the launch bundle as the SDK builds it for the install report, signed wrong
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        Bundle bundle = new Bundle();
        bundle.putString("gameId", SDKConfig.PRODUCTID);
        bundle.putString("timeStamp", ts);
        bundle.putString("gameCode", SDKConfig.GAMECODE);
        // Signed with another secret, so the stub answers each attempt with result 0.
        bundle.putString("sign", EncryptUtil.encrypt(SDKConfig.PRODUCTID + SDKConfig.GAMECODE + ts + "another secret"));
        bundle.putString("url", "https://sdk-api.example/installInfo");
        // With this bundle the install report is sent without launching the game.
        TrackerManager.init(context, bundle);
        // Waiting for three and then settling leaves room for a fourth attempt to show, which
        // makes the exact count below meaningful.
        await(() -> GameServerStub.getRequests("/installInfo").size() >= 3);
        settle();

        assertEquals(3, GameServerStub.getRequests("/installInfo").size());
        for (GameServerStub.Request request : GameServerStub.getRequests("/installInfo")) {
            assertEquals(0, request.result);
        }
        assertFalse(PreferenceUtils.getBoolean(context, AttributionManager.FIRST_RUN_FLAG_KEY, false));
    }

    @Test
    public void privacyStateTokenDecidesWhetherThePrivacyDialogShows() throws Exception {
        // Each launch queries /startup_login_ci, and the stub's answer decides whether LoginDao
        // shows the privacy notice; the second launch turns it off.
        GameServerStub.setPrivacyNotice(true);
        launch();
        await(() -> LoginDao.getInstance().isShowPrivacy(context));

        GameServerStub.setPrivacyNotice(false);
        launch();
        await(() -> !LoginDao.getInstance().isShowPrivacy(context));
        assertEquals(2, GameServerStub.getRequests("/startup_login_ci").size());
        assertEquals(1, GameServerStub.getRequests("/startup_login_ci").get(1).result);
    }

    @Test
    public void updateCheckShowsTheUpdateDialogWhenANewerVersionExists() throws Exception {
        // Far above the app's version, so the check finds a newer one.
        GameServerStub.setLatestVersion("999.0");
        launch();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ShadowAlertDialog shadow = org.robolectric.Shadows.shadowOf(dialog);
        // Title, message and button text come from the SDK's string resources, looked up by name.
        assertEquals(ResourceUtils.getString(context, "a1_sdk_update_dialog_text"), shadow.getTitle().toString());
        assertEquals(ResourceUtils.getString(context, "a1_sdk_update_message"), shadow.getMessage().toString());
        assertEquals(ResourceUtils.getString(context, "a1_sdk_update_btn_text"),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertNotNull(GameServerStub.getRequests("/startup_login_cv").get(0).params.get("packageVersion"));
    }
}
