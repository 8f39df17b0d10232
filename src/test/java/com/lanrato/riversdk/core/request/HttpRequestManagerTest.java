/*
 * Sends requests through the HttpRequestManager singleton and records which ApiCallback method
 * each answer reaches: a JSON body reaches callbackSuccess, while a non-JSON body or a refused
 * connection reaches callbackError. The OkHttpPlusClient server property decides where requests
 * go, and tests that point it elsewhere restore it in finally so later tests reach GameServerStub
 * again. Recorder receives the callback and is also passed to await as its done condition, keeping
 * the loading dialog's state at the moment of the answer. The last test checks that a synchronous
 * GET held by a slow server does not delay a later asynchronous POST.
 */
package com.lanrato.riversdk.core.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.gm99.newseal.GameTest;
import com.lanrato.riversdk.core.callback.ApiCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.view.LoadingDialog;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpPlusClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import gameserver.GameServerStub;

/**
 * A request through HttpRequestManager against the game-server stand-in: what it sends, and which
 * ApiCallback method each kind of answer reaches.
 */
public class HttpRequestManagerTest extends GameTest {

    /**
     * Only this URL's path is checked at the stub; the server property decides where the request
     * is sent.
     */
    private static final String OPEN_TIMES = "https://eventsapi.gameportal.example/game_message/open_times";

    /**
     * JUnit creates a new test instance per method, so each test starts with an empty recorder.
     */
    private final Recorder recorder = new Recorder();

    @Test
    public void postSendsPublicAndOwnParamsAndHandsTheJsonToSuccess() throws Exception {
        Bundle own = new Bundle();
        own.putString("SEND_ID", "msg-7");
        HttpRequestManager.getInstance().doPostRequest(RuntimeEnvironment.getApplication(), OPEN_TIMES,
                new RequestEntity(own), recorder);
        await(recorder);

        GameServerStub.Request request = GameServerStub.getRequests().get(0);
        assertEquals("POST", request.method);
        assertEquals("/game_message/open_times", request.path);
        assertEquals("msg-7", request.params.get("SEND_ID"));
        RequestEntity publicParams = new RequestEntity();
        // Everything besides SEND_ID must be exactly the keys of a bare RequestEntity, so the
        // public params are added and nothing else.
        assertEquals(publicParams.keySet(), withoutKey(request.params.keySet(), "SEND_ID"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), request.params.get("packageName"));

        assertNull(recorder.error);
        assertEquals(1, recorder.data.optInt("result"));
        assertEquals(1, recorder.data.optJSONObject("data").optInt("open_times"));
    }

    @Test
    public void bodyThatIsNotJsonReachesTheErrorPath() throws Exception {
        HttpRequestManager.getInstance().doPostRequest(RuntimeEnvironment.getApplication(),
                "https://eventsapi.gameportal.example/page/notice", new RequestEntity(), recorder);
        await(recorder);
        assertNull(recorder.data);
        assertNotNull(recorder.error);
    }

    @Test
    public void refusedConnectionReachesTheErrorPath() throws Exception {
        // Binding port 0 and then closing it leaves a port that was free a moment ago, so the
        // connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        String server = System.getProperty(OkHttpPlusClient.SERVER_PROPERTY);
        System.setProperty(OkHttpPlusClient.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort);
        try {
            HttpRequestManager.getInstance().doPostRequest(RuntimeEnvironment.getApplication(), OPEN_TIMES,
                    new RequestEntity(), recorder);
            await(recorder);
        } finally {
            System.setProperty(OkHttpPlusClient.SERVER_PROPERTY, server);
        }
        assertNull(recorder.data);
        assertNotNull(recorder.error);
        // Nothing reached the stub, which shows the request went to the closed port.
        assertTrue(GameServerStub.getRequests().isEmpty());
    }

    @Test
    public void loadingDialogShowsWhileTheRequestRunsAndIsGoneAfter() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle own = new Bundle();
        own.putString("SEND_ID", "msg-8");
        // Passing true shows a loading dialog on this activity while the request runs.
        HttpRequestManager.getInstance().doPostRequest(activity, OPEN_TIMES, new RequestEntity(own), true, recorder);
        await(recorder);

        assertTrue(recorder.dialogAtAnswer instanceof LoadingDialog);
        assertTrue(recorder.dialogShowingAtAnswer);
        // The dialog was still showing when the callback ran, so the looper must run before it
        // reads as hidden.
        settle();
        assertFalse(recorder.dialogAtAnswer.isShowing());
    }

    @Test
    public void aSlowBlockingGetDoesNotHoldBackTheNextRequest() throws Exception {
        final CountDownLatch arrived = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            // Tells the test the GET is in flight, then holds the response for up to 5 s until
            // release is counted down.
            arrived.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        // A cached pool lets the server handle another exchange while this one is held.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
        String server = System.getProperty(OkHttpPlusClient.SERVER_PROPERTY);
        System.setProperty(OkHttpPlusClient.SERVER_PROPERTY, "http://127.0.0.1:" + slow.getAddress().getPort());
        // doGetRequestSync blocks its caller, so it runs on its own thread.
        Thread worker = new Thread(() -> HttpRequestManager.getInstance().doGetRequestSync(OPEN_TIMES, new HashMap<String, String>()));
        try {
            worker.start();
            assertTrue(arrived.await(5, TimeUnit.SECONDS));
            long start = System.currentTimeMillis();
            HttpRequestManager.getInstance().doPostRequest(RuntimeEnvironment.getApplication(), OPEN_TIMES,
                    new RequestEntity(), recorder);
            // Only enqueuing the POST is timed; it must return within 2 s while the GET is still
            // held.
            assertTrue("waited for the other request", System.currentTimeMillis() - start < 2000);
        } finally {
            // The slow server is released before the join, or join would wait out the 5 s hold.
            release.countDown();
            worker.join();
            System.setProperty(OkHttpPlusClient.SERVER_PROPERTY, server);
            slow.stop(0);
        }
    }

    private static Set<String> withoutKey(Set<String> keys, String key) {
        Set<String> rest = new HashSet<String>(keys);
        rest.remove(key);
        return rest;
    }

    /** Keeps what the callback got, and the loading dialog as it was when the answer arrived. */
    private static class Recorder implements ApiCallback<JSONObject>, Callable<Boolean> {
        JSONObject data;
        String error;
        boolean done;
        Dialog dialogAtAnswer;
        boolean dialogShowingAtAnswer;

        @Override
        public void callbackSuccess(JSONObject data) {
            this.data = data;
            answered();
        }

        @Override
        public void callbackError(String errorMsg) {
            // A null message becomes "" so that error != null still marks the error path.
            this.error = errorMsg == null ? "" : errorMsg;
            answered();
        }

        private void answered() {
            // Taken inside the callback, so it records the dialog as it was at answer time, before
            // it is dismissed.
            dialogAtAnswer = ShadowDialog.getLatestDialog();
            dialogShowingAtAnswer = dialogAtAnswer != null && dialogAtAnswer.isShowing();
            done = true;
        }

        @Override
        public Boolean call() {
            return done;
        }
    }
}
