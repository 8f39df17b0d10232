package com.lanrato.riversdk.gm99.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.gm99.newseal.MainActivity;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpPlusClient;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.Callable;

import gameserver.GameServerStub;

/**
 * Drives the game's MainActivity and the SDK against the game-server stand-in.
 */
public final class PushTestSupport {

    private PushTestSupport() {
    }

    public static RiverSDKApi api() {
        return RiverSDKApi.getInstance("gm99");
    }

    /**
     * Starts the stand-in (once), points riversdk.server at it and forgets earlier requests. Also
     * drops the user store, which keeps the first test's application context.
     */
    public static void useServer() throws Exception {
        ReflectionHelpers.setStaticField(UserInformation.class, "instance", null);
        System.setProperty(OkHttpPlusClient.SERVER_PROPERTY, GameServerStub.start());
        GameServerStub.reset();
    }

    /** The game's activity, created (SDK init included) with the given intent. */
    public static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(Callable<Boolean> condition) throws Exception {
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

    /** Waits until the stand-in has answered a request on the path. */
    public static GameServerStub.Request awaitRequest(final String path) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !GameServerStub.getRequests(path).isEmpty();
            }
        });
        // the answer reaches the SDK through the main looper
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return GameServerStub.getRequests(path).get(0);
    }

    /** Waits until the stand-in has answered a river_sdk/execute request with that action. */
    public static GameServerStub.Request awaitAction(final String action) throws Exception {
        final GameServerStub.Request[] found = {null};
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (GameServerStub.Request request : GameServerStub.getRequests("/river_sdk/execute")) {
                    if (action.equals(request.params.get("action"))) {
                        found[0] = request;
                    }
                }
                return found[0] != null;
            }
        });
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return found[0];
    }

    /** Signs in as a guest through the SDK and waits for the result. */
    public static void guestLogin(Activity activity) throws Exception {
        final int[] status = {0};
        api().sqSDKGuestLogin(activity, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                status[0] = code == 1 ? 1 : -1;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status[0] != 0;
            }
        });
        assertEquals(1, status[0]);
    }

    /** An intent as the push notification's tap sends it. */
    public static Intent pushIntent(String sendId, String functionType, String jumpUrl, String forwardLink) {
        Intent intent = new Intent("ACTION_OPEN_GAME_ACTIVITY");
        intent.setClassName("com.gm99.newseal", MainActivity.class.getName());
        intent.putExtra("SEND_ID", sendId);
        if (functionType != null) {
            intent.putExtra("FUNCTION_TYPE", functionType);
        }
        if (jumpUrl != null) {
            intent.putExtra("JUMP_URL", jumpUrl);
        }
        if (forwardLink != null) {
            intent.putExtra("FORWARD_LINK", forwardLink);
        }
        return intent;
    }
}
