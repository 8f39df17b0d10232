package com.lanrato.riversdk.gm99.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.gm99.newseal.MainActivity;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManagerImpl;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpPlusClient;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import gameserver.GameServerStub;

/**
 * Drives the game's MainActivity, the SDK's login screen and the game-server stand-in.
 */
final class LoginTestSupport {

    /** What the game's LOGIN callback got: status and map. */
    static final class Result {
        final int status;
        final Map<String, String> data;

        Result(int status, Map<String, String> data) {
            this.status = status;
            this.data = data == null ? new HashMap<String, String>() : new HashMap<String, String>(data);
        }
    }

    private LoginTestSupport() {
    }

    /** Points the SDK at a fresh stand-in; the privacy notice is off unless a test turns it on. */
    static void useServer() throws Exception {
        System.setProperty(OkHttpPlusClient.SERVER_PROPERTY, GameServerStub.start());
        GameServerStub.reset();
        GameServerStub.setPrivacyNotice(false);
        // UserInformation keeps the first context it gets: start from a fresh one in each test
        java.lang.reflect.Field field = UserInformation.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Registers an account through the login manager, as the register dialog does. */
    static void register(Activity activity, String name, String pwd) throws Exception {
        final List<Integer> done = new ArrayList<Integer>();
        GM99LoginManagerImpl.getInstance().register(activity, name, pwd, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                done.add(code);
            }

            @Override
            public void onFailure(int code, String msg) {
                done.add(-1);
            }

            @Override
            public void onError(int code, String msg) {
                done.add(-1);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !done.isEmpty();
            }
        });
        assertEquals(Integer.valueOf(1), done.get(0));
    }

    static MainActivity launchGame() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for a while, so that work that should not happen has the time to. */
    static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 500;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /**
     * Records what reaches the game's registered LOGIN callback, passing it on to the game.
     */
    static List<Result> recordLogin() {
        final SDKCallback game = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        final List<Result> results = new ArrayList<Result>();
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, new SDKCallback() {
            @Override
            public void onResult(int status, Map<String, String> data) {
                results.add(new Result(status, data));
                game.onResult(status, data);
            }
        });
        return results;
    }

    static Result awaitResult(final List<Result> results) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        return results.get(0);
    }

    /** A callback for direct SDK calls. */
    static SDKCallback into(final List<Result> results) {
        return new SDKCallback() {
            @Override
            public void onResult(int status, Map<String, String> data) {
                results.add(new Result(status, data));
            }
        };
    }

    /** The next activity the game started, if it is the login screen; null otherwise. */
    static Intent nextLoginScreen(Activity from) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (SDKLoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Calls Unity's Login() and opens the login screen it starts. */
    static SDKLoginActivity loginToScreen(MainActivity game) {
        game.Login();
        idle();
        return openScreen(game);
    }

    /** Opens the login screen the activity has started. */
    static SDKLoginActivity openScreen(Activity from) {
        Intent intent = nextLoginScreen(from);
        assertNotNull("login screen not started", intent);
        return Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
    }

    static String startedUrl(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no page opened", intent);
        return intent.getStringExtra("URL");
    }

    static <T extends View> T view(Activity activity, View root, String idName) {
        @SuppressWarnings("unchecked")
        T view = (T) root.findViewById(ResourceUtils.getResourceId(activity, idName));
        assertNotNull(idName, view);
        return view;
    }

    static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String string(Activity activity, String name) {
        return activity.getString(ResourceUtils.getStringId(activity, name));
    }

    /** The messages MainActivity sent to Unity, as "object.method(message)". */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Waits for a message of the method to Unity and gives its argument. */
    static String awaitUnity(final String method) throws Exception {
        final String prefix = "PlatformSdk." + method + "(";
        final String[] found = {null};
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String message : unityMessages()) {
                    if (message.startsWith(prefix)) {
                        found[0] = message.substring(prefix.length(), message.length() - 1);
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    static void assertLoginKeys(Result result) {
        assertEquals(1, result.status);
        for (String key : new String[]{"userId", "sign", "timeStamp", "device", "gameCode", "channelId"}) {
            assertTrue(key + " in " + result.data, result.data.get(key) != null && !result.data.get(key).isEmpty());
        }
    }
}
