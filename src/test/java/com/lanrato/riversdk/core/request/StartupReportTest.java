package com.lanrato.riversdk.core.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.tracking.AttributionManager;
import com.lanrato.riversdk.core.tracking.TrackerManager;
import com.lanrato.riversdk.core.util.UpdateChecker;
import com.lanrato.riversdk.gm99.login.prefs.LoginDao;
import com.lanrato.riversdk.gm99.server.GM99SDKManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import gameserver.GameServerStub;

/**
 * The reports the SDK sends at start-up: the install report, the privacy-state query and the
 * update check, each against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupReportTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInServer.use();
        // TrackerManager keeps one report task for the process; each test starts a new launch.
        Field task = TrackerManager.class.getDeclaredField("reportTask");
        task.setAccessible(true);
        task.set(null, null);
    }

    @Test
    public void installReportAnsweredOneSetsTheFirstRunFlag() throws Exception {
        TrackerManager.init(context, installBundle(true));
        StandInServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceUtils.getBoolean(context, AttributionManager.FIRST_RUN_FLAG_KEY, false);
            }
        });
        StandInServer.settle();

        assertEquals(1, GameServerStub.getRequests("/installInfo").size());
        GameServerStub.Request request = GameServerStub.getRequests("/installInfo").get(0);
        assertEquals(1, request.result);
        assertEquals("1", request.params.get("isFirst"));
        assertEquals(SDKConfig.GAMECODE, request.params.get("gameCode"));
        assertFalse(request.params.containsKey("url"));
    }

    @Test
    public void refusedInstallReportIsTriedThreeTimesAtMost() throws Exception {
        TrackerManager.init(context, installBundle(false));
        StandInServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GameServerStub.getRequests("/installInfo").size() >= 3;
            }
        });
        StandInServer.settle();

        assertEquals(3, GameServerStub.getRequests("/installInfo").size());
        for (GameServerStub.Request request : GameServerStub.getRequests("/installInfo")) {
            assertEquals(0, request.result);
        }
        assertFalse(PreferenceUtils.getBoolean(context, AttributionManager.FIRST_RUN_FLAG_KEY, false));
    }

    @Test
    public void privacyStateTokenDecidesWhetherThePrivacyDialogShows() throws Exception {
        GameServerStub.setPrivacyNotice(true);
        GM99SDKManager.queryZaState(context);
        StandInServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginDao.getInstance().isShowPrivacy(context);
            }
        });

        GameServerStub.setPrivacyNotice(false);
        GM99SDKManager.queryZaState(context);
        StandInServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !LoginDao.getInstance().isShowPrivacy(context);
            }
        });
        assertEquals(2, GameServerStub.getRequests("/startup_login_ci").size());
        assertEquals(1, GameServerStub.getRequests("/startup_login_ci").get(1).result);
    }

    @Test
    public void updateCheckShowsTheUpdateDialogWhenANewerVersionExists() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameServerStub.setLatestVersion("999.0");
        UpdateChecker.checkUpdate(activity, "https://sdk-api.example/startup_login_cv",
                ResourceUtils.getString(context, "a1_sdk_update_dialog_text"),
                ResourceUtils.getString(context, "a1_sdk_update_message"),
                ResourceUtils.getString(context, "a1_sdk_update_btn_text"));
        StandInServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ShadowAlertDialog shadow = org.robolectric.Shadows.shadowOf(dialog);
        assertEquals(ResourceUtils.getString(context, "a1_sdk_update_dialog_text"), shadow.getTitle().toString());
        assertEquals(ResourceUtils.getString(context, "a1_sdk_update_message"), shadow.getMessage().toString());
        assertEquals(ResourceUtils.getString(context, "a1_sdk_update_btn_text"),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertNotNull(GameServerStub.getRequests("/startup_login_cv").get(0).params.get("packageVersion"));
    }

    /** The launch bundle as the SDK builds it for the install report, signed right or wrong. */
    private static Bundle installBundle(boolean rightSign) {
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        Bundle bundle = new Bundle();
        bundle.putString("gameId", SDKConfig.PRODUCTID);
        bundle.putString("timeStamp", ts);
        bundle.putString("gameCode", SDKConfig.GAMECODE);
        bundle.putString("sign", EncryptUtil.encrypt(SDKConfig.PRODUCTID + SDKConfig.GAMECODE + ts
                + (rightSign ? SDKConfig.SECRETKEY : "another secret")));
        bundle.putString("url", "https://sdk-api.example/installInfo");
        return bundle;
    }
}
