package com.gm99.newseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.PlayStoreStandIn;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.common.utils.IdUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.tracking.TrackerManager;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManagerImpl;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpPlusClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import gameserver.GameServerStub;

/**
 * The game's side of every test: the game-server stand-in behind riversdk.server, the SDK's state
 * fresh for each test, MainActivity as Android starts it, the calls the Unity game makes on it, and
 * what comes back to the game and the player.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    public static final String SERVER = "s1";
    public static final String ROLE_ID = "r1001";
    public static final String ROLE_NAME = "Knight";

    /** What a game callback got: status and map. */
    public static final class Result {
        public final int status;
        public final Map<String, String> data;

        Result(int status, Map<String, String> data) {
            this.status = status;
            // Always copied into a fresh mutable map, because purchases() adds productId and msg
            // to it after construction.
            this.data = data == null ? new HashMap<String, String>() : new HashMap<String, String>(data);
        }
    }

    protected RiverSDKApi api;
    protected ActivityController<MainActivity> controller;
    protected MainActivity game;

    /**
     * Runs before each test; singletons and recorded events are cleared because the process is
     * shared between tests.
     */
    @Before
    public void startStandIn() throws Exception {
        // These keep the first test's context, windows, tap time, report task or service for the process.
        ReflectionHelpers.setStaticField(UserInformation.class, "instance", null);
        ReflectionHelpers.setStaticField(FloatViewManager.class, "instance", null);
        ReflectionHelpers.setStaticField(TrackerManager.class, "reportTask", null);
        ReflectionHelpers.setStaticField(IdUtils.class, "lastClickTime", 0L);
        PushGmService.Instance = null;
        PlayStoreStandIn.reset();
        FirebaseAnalytics.getLoggedEvents().clear();
        AppsFlyerLib.getInstance().getTrackedEvents().clear();
        AccessToken.setCurrentAccessToken(null);
        System.setProperty(OkHttpPlusClient.SERVER_PROPERTY, GameServerStub.start());
        GameServerStub.reset();
        // the privacy notice is off unless a test turns it on
        GameServerStub.setPrivacyNotice(false);
        api = RiverSDKApi.getInstance("gm99");
    }

    /** Android starts the game: MainActivity created and resumed (SDK init included), with the intent if given. */
    protected MainActivity launch(Intent... intent) {
        // With no intent given, null is passed and Robolectric uses its default launch intent.
        controller = Robolectric.buildActivity(MainActivity.class, intent.length > 0 ? intent[0] : null).setup();
        return game = controller.get();
    }

    /** The intent a tap on a push notification sends to MainActivity. */
    public static Intent pushTap(String sendId, String functionType, String jumpUrl, String forwardLink) {
        Intent intent = new Intent("ACTION_OPEN_GAME_ACTIVITY");
        intent.setClassName("com.gm99.newseal", MainActivity.class.getName());
        // values and keys line up by index; a null value leaves its extra out instead of storing
        // null.
        String[] values = {sendId, functionType, jumpUrl, forwardLink};
        String[] keys = {"SEND_ID", "FUNCTION_TYPE", "JUMP_URL", "FORWARD_LINK"};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                intent.putExtra(keys[i], values[i]);
            }
        }
        return intent;
    }

    /** Unity's UpdateRoleInfo with sendtype 2 (the role entered the server), and the answers it gets. */
    protected void reportRole() throws Exception {
        game.UpdateRoleInfo("{\"sendtype\":\"2\",\"serverid\":\"" + SERVER + "\",\"roleid\":\"" + ROLE_ID
                + "\",\"rolename\":\"" + ROLE_NAME + "\",\"rolelevel\":\"10\"}");
        settle();
    }

    /** Unity's ExchangeGoods, a tap well apart from the previous one unless at once. */
    protected void exchangeGoods(String productId, boolean atOnce) {
        if (!atOnce) {
            // Moves the main looper clock 2 s so this counts as a separate tap; atOnce keeps the
            // clock, to make a rapid second tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        game.ExchangeGoods("{\"ServerID\":\"" + SERVER + "\",\"roleID\":\"" + ROLE_ID + "\",\"roleName\":\"" + ROLE_NAME
                + "\",\"roleLevel\":\"10\",\"productId\":\"" + productId + "\"}");
    }

    /** What ExchangeGoods' callback got, as it logs it: the status and the msg or productId. */
    protected static List<Result> purchases() {
        List<Result> results = new ArrayList<Result>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Each status line opens a new Result; productId and msg lines fill the latest one, so
            // they must be logged after their status line.
            if (item.tag.equals(MainActivity.TAG) && item.msg.startsWith("statusCode==>")) {
                // 13 is the length of "statusCode==>".
                results.add(new Result(Integer.parseInt(item.msg.substring(13)), null));
            } else if (item.tag.equals(MainActivity.TAG) && item.msg.startsWith("productId: ")) {
                // 11 is the length of "productId: ".
                results.get(results.size() - 1).data.put("productId", item.msg.substring(11));
            } else if (item.tag.equals("message===========>")) {
                // Keeps the message from its tenth character on.
                results.get(results.size() - 1).data.put("msg", item.msg.substring(9));
            }
        }
        return results;
    }

    protected static Result awaitPurchase() throws Exception {
        // Parses the whole log again on every poll and returns the first answer even if more came.
        await(() -> !purchases().isEmpty());
        return purchases().get(0);
    }

    /** Unity's Login() on a first start: it opens the login screen, created here as Android would. */
    protected SDKLoginActivity loginScreen() {
        game.Login();
        // Idling lets the start of the login activity be recorded before open looks for it.
        idle();
        return open(SDKLoginActivity.class);
    }

    /** Signs in as a guest through the SDK. */
    protected void guestLogin() throws Exception {
        List<Result> results = new ArrayList<Result>();
        api.sqSDKGuestLogin(game, into(results));
        // The SDK answers status 1 on a successful login.
        assertEquals(1, awaitResult(results).status);
    }

    /** Registers an account through the login manager, as the register dialog does; that logs it in. */
    protected void register(String name, String pwd) throws Exception {
        // 0 means no answer yet, so a success code of 0 would look like no answer and the wait
        // would time out.
        final int[] status = new int[1];
        GM99LoginManagerImpl.getInstance().register(game, name, pwd, new ResultCallback<Map<String, String>>() {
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
        await(() -> status[0] != 0);
        assertEquals(1, status[0]);
    }

    /** A callback for direct SDK calls. */
    protected static SDKCallback into(final List<Result> results) {
        return new SDKCallback() {
            @Override
            public void onResult(int status, Map<String, String> data) {
                results.add(new Result(status, data));
            }
        };
    }

    protected static Result awaitResult(final List<Result> results) throws Exception {
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    protected static void assertLoginKeys(Result result) {
        assertEquals(1, result.status);
        for (String key : new String[]{"userId", "sign", "timeStamp", "device", "gameCode", "channelId"}) {
            assertTrue(key + " in " + result.data, result.data.get(key) != null && !result.data.get(key).isEmpty());
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The main looper runs before each check, since OkHttp results are posted there and
            // arrive only when it runs.
            idle();
            if (condition.call()) {
                return;
            }
            // Wall-clock limit of 20 s; the 10 ms sleep gives OkHttp's threads time between polls.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for a while, so answers on their way arrive and work that should not happen has the time to. */
    public static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 500;
        // Always lasts 500 ms of wall-clock time, whatever the SDK does.
        await(() -> System.currentTimeMillis() > end);
    }

    /** Waits until the stand-in has answered a request on the path and the answer reached the SDK. */
    public static GameServerStub.Request awaitRequest(final String path) throws Exception {
        await(() -> !GameServerStub.getRequests(path).isEmpty());
        Thread.sleep(100);
        idle();
        return GameServerStub.getRequests(path).get(0);
    }

    /** The same for a river_sdk/execute request with that action. */
    public static GameServerStub.Request awaitAction(final String action) throws Exception {
        final GameServerStub.Request[] found = {null};
        await(() -> {
            for (GameServerStub.Request request : GameServerStub.getRequests("/river_sdk/execute")) {
                // Keeps the last matching request, unlike awaitRequest, which gives the first on
                // the path.
                if (action.equals(request.params.get("action"))) {
                    found[0] = request;
                }
            }
            return found[0] != null;
        });
        Thread.sleep(100);
        idle();
        return found[0];
    }

    /** The messages sent to Unity, as "object.method(message)". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Waits for a message of the method to Unity's PlatformSdk and gives its argument. */
    public static String awaitUnity(String method) throws Exception {
        final String prefix = "PlatformSdk." + method + "(";
        final String[] found = {null};
        await(() -> {
            for (String message : unityMessages()) {
                if (message.startsWith(prefix)) {
                    // Strips the prefix and the closing ")"; the last matching message wins.
                    found[0] = message.substring(prefix.length(), message.length() - 1);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Whether a Firebase event of this name (and, if key is not null, with this key) was logged. */
    public static boolean eventLogged(String name, String key) {
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getLoggedEvents()) {
            if (event.name.equals(name) && (key == null || event.params.containsKey(key))) {
                return true;
            }
        }
        return false;
    }

    /** The next activity started anywhere in the app, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next started activity of that class, skipping others; null if none. */
    public static Intent nextStarted(Class<? extends Activity> type) {
        Intent intent;
        // Started intents are consumed as they are read, so skipped ones are gone for later calls.
        while ((intent = nextStarted()) != null
                && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()))) {
        }
        return intent;
    }

    /** Forgets the activities started so far. */
    public static void dropStarted() {
        // Drains the queue of started intents.
        while (nextStarted() != null) {
        }
    }

    /** The next started activity of that class, created as Android would. */
    public static <T extends Activity> T open(Class<T> type) {
        Intent intent = nextStarted(type);
        assertNotNull(type.getSimpleName() + " not started", intent);
        // setup() takes the activity through create, start and resume with the started intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The address the next started screen opens. */
    public static String startedUrl() {
        Intent intent = nextStarted();
        assertNotNull("no page opened", intent);
        // null when the started intent carries no URL extra.
        return intent.getStringExtra("URL");
    }

    /** A query parameter of the url, decoded. */
    public static String param(String url, String name) {
        return Uri.parse(url).getQueryParameter(name);
    }

    public static <T extends View> T view(Activity activity, View root, String idName) {
        @SuppressWarnings("unchecked")
        T view = (T) root.findViewById(ResourceUtils.getResourceId(activity, idName));
        // The id name is the failure message, so a missing view names itself.
        assertNotNull(idName, view);
        return view;
    }

    public static View content(Activity activity) {
        // The first child of the content frame is the layout the activity set with setContentView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static String string(Activity activity, String name) {
        return activity.getString(ResourceUtils.getStringId(activity, name));
    }
}
