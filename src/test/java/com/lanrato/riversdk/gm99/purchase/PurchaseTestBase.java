package com.lanrato.riversdk.gm99.purchase;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreStandIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.common.utils.IdUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.view.PurchaseActivity;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManagerImpl;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpPlusClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import gameserver.GameServerStub;

/**
 * The game's side of a purchase: SDK init, login and role report as the game makes them, then
 * purchases through RiverSDKApi, against the game-server and Play Store stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PurchaseTestBase {
    static final String SERVER = "s1";
    static final String ROLE_ID = "r1001";
    static final String ROLE_NAME = "Knight";

    /** A result the game's SDKCallback got. */
    static final class Result {
        final int code;
        final Map<String, String> data;

        Result(int code, Map<String, String> data) {
            this.code = code;
            this.data = data;
        }
    }

    Activity activity;
    RiverSDKApi api;
    final List<Result> results = new ArrayList<>();
    String cpOrderId;
    private String gameGoogleKey;

    @Before
    public void startGame() throws Exception {
        // The user store keeps the first test's application context, and the last tap time
        // outlives a test while the clock restarts with each one.
        ReflectionHelpers.setStaticField(UserInformation.class, "instance", null);
        ReflectionHelpers.setStaticField(IdUtils.class, "lastClickTime", 0L);
        System.setProperty(OkHttpPlusClient.SERVER_PROPERTY, GameServerStub.start());
        GameServerStub.reset();
        PlayStoreStandIn.reset();
        // The game's config holds the Play licence key of its store.
        gameGoogleKey = SDKConfig.GOOGLE_API_KEY;
        SDKConfig.GOOGLE_API_KEY = PlayStoreStandIn.getPublicKey();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = RiverSDKApi.getInstance("gm99");
        initSdk();
        FirebaseAnalytics.getLoggedEvents().clear();
    }

    @After
    public void restoreConfig() {
        SDKConfig.GOOGLE_API_KEY = gameGoogleKey;
    }

    void initSdk() throws Exception {
        api.sqSDKInit(activity, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> data) {
            }
        });
        settle();
    }

    void login(UserType type, String name) throws Exception {
        final int[] status = new int[1];
        ResultCallback<Map<String, String>> callback = new ResultCallback<Map<String, String>>() {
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
        };
        if (type == UserType.NORMAL_TYPE) {
            GM99LoginManagerImpl.getInstance().register(activity, name, "pw123", callback);
        } else {
            GM99LoginManagerImpl.getInstance().loginWithType(activity, true, type, "", "", callback);
        }
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status[0] != 0;
            }
        });
        assertTrue("login failed", status[0] == 1);
    }

    /** UpdateRoleInfo with sendtype 2. */
    void reportRole() throws Exception {
        api.sqSDKReportServerCode(activity, SERVER, ROLE_ID, ROLE_NAME);
        settle();
    }

    /** ExchangeGoods: the game's order id and the role name as ext. */
    void buy(String productId, int purchaseType) {
        // A tap well apart from the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(productId, purchaseType);
    }

    void tap(String productId, int purchaseType) {
        cpOrderId = "seal_2024/01/01/10:00:00" + System.nanoTime() + "_" + ROLE_ID;
        api.sqSDKInAppPurchase(activity, ROLE_ID, ROLE_NAME, "10", SERVER, productId, cpOrderId, ROLE_NAME,
                purchaseType, new SDKCallback() {
                    @Override
                    public void onResult(int statusCode, Map<String, String> data) {
                        results.add(new Result(statusCode, data));
                    }
                });
    }

    /** Opens the purchase screen the SDK started, as the system would. */
    PurchaseActivity openPurchaseScreen() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no purchase screen started", intent);
        return Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
    }

    Result awaitResult() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        return results.get(0);
    }

    /** Whether an event of this name (and, if key is not null, with this key) was logged. */
    boolean eventLogged(String name, String key) {
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getLoggedEvents()) {
            if (event.name.equals(name) && (key == null || event.params.containsKey(key))) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for a while, so pending requests are answered. */
    static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 500;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }
}
