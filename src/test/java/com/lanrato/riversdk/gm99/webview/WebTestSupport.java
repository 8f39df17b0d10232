package com.lanrato.riversdk.gm99.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManagerImpl;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpPlusClient;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import gameserver.GameServerStub;

/**
 * The game's side of the web and float tests: the stand-in server, the SDK as the game gets it,
 * a registered (logged-in) player, and waiting for the main looper.
 */
public final class WebTestSupport {

    private WebTestSupport() {
    }

    /** Points the SDK at a fresh stand-in and starts it the way the game does (sqSDKInit). */
    public static RiverSDKApi start(Activity activity) throws Exception {
        System.setProperty(OkHttpPlusClient.SERVER_PROPERTY, GameServerStub.start());
        GameServerStub.reset();
        // UserInformation and FloatViewManager keep the first context and windows they get:
        // start from fresh ones in each test
        for (Class<?> type : new Class<?>[]{UserInformation.class, FloatViewManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        RiverSDKApi api = RiverSDKApi.getInstance("gm99");
        api.sqSDKInit(activity, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> data) {
            }
        });
        settle();
        return api;
    }

    /** Registers a new account on the stand-in, which logs the player in. */
    public static void login(Activity activity, String name) throws Exception {
        final int[] status = new int[1];
        GM99LoginManagerImpl.getInstance().register(activity, name, "pw123", new ResultCallback<Map<String, String>>() {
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
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status[0] != 0;
            }
        });
        assertEquals(1, status[0]);
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper for a while, so answers still on their way arrive. */
    public static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 500;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** The next activity started anywhere in the app, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A query parameter of the url, decoded. */
    public static String param(String url, String name) {
        return Uri.parse(url).getQueryParameter(name);
    }
}
