/*
 * Checks that the SDK's analytics events reach FirebaseAnalytics and AppsFlyerLib. The events come
 * from a float-menu click, a page load time sent through the web bridge, a purchase failure and a
 * failed guest login. payload finds the one Firebase event of a name, parses the JSON under its
 * key and checks the game id, game code and play id common to every event. A test then checks the
 * fields of that event, and at the end that all four names are among AppsFlyer's tracked events.
 */
package com.lanrato.riversdk.core.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.gm99.newseal.GameTest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;
import com.lanrato.riversdk.gm99.webview.GM99JSMethod;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gameserver.GameServerStub;

/**
 * The SDK's analytics events reach Firebase Analytics and AppsFlyer with the fields AnalyticsTracker
 * puts in them.
 */
public class AnalyticsEventsTest extends GameTest {

    /** The JSON payload of the only Firebase event of that name, under its key. */
    private static JSONObject payload(String name, String key) throws Exception {
        // Collects every logged Firebase event of that name. The size check fails the test when
        // the event is missing and also when it was logged twice.
        List<FirebaseAnalytics.Event> found = new ArrayList<>();
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getLoggedEvents()) {
            if (event.name.equals(name)) {
                found.add(event);
            }
        }
        assertEquals(name, 1, found.size());
        // The payload is stored as a JSON string in the event's params under the given key, not as
        // separate params.
        JSONObject json = new JSONObject(found.get(0).params.getString(key));
        assertEquals(SDKConfig.PRODUCTID, json.getString("gameId"));
        assertEquals(SDKConfig.GAMECODE, json.getString("gameCode"));
        assertEquals(EventReporter.getInstance().getPlayId(), json.getString("play_id"));
        return json;
    }

    @Test
    public void eventsReachBothStandInsWithTheirFields() throws Exception {
        launch();
        // A click on the "Help" item gives a custom_floatview event whose payload has functionName
        // "Help".
        new FloatViewPresenter().statisticClick(game, "1", "Help", "");
        assertEquals("Help", payload("custom_floatview", "floatview").getString("functionName"));

        // The bridge takes a JSON string; its url and load_time go into custom_web_load_time
        // unchanged.
        new GM99JSMethod().trackLoadTime("{\"url\":\"https://x.example/p\",\"load_time\":1200}");
        JSONObject load = payload("custom_web_load_time", "load_time");
        assertEquals("https://x.example/p", load.getString("url"));
        assertEquals(1200, load.getInt("load_time"));

        // The purchase is reported first, and the failure's payload must show that purchase's
        // productId and roleId next to the errorCode. The failure is reported twice with equal
        // maps, yet payload requires exactly one custom_purchase_failed event.
        EventReporter.getInstance().reportPurchase(new PurchaseInfo("r9", "Hero", "10", "s1", "gem_100", "cp1", "", "note", 1));
        Map<String, Object> failure = new HashMap<>();
        failure.put("errorCode", 6);
        failure.put("msg", "billing unavailable");
        EventReporter.getInstance().report(failure);
        EventReporter.getInstance().report(new HashMap<String, Object>(failure));
        JSONObject purchase = payload("custom_purchase_failed", "googlePlay");
        assertEquals("gem_100", purchase.getString("productId"));
        assertEquals("r9", purchase.getString("roleId"));
        assertEquals(6, purchase.getInt("errorCode"));

        // a login whose request cannot reach the server
        GameServerStub.stop();
        // The login answer is collected into a list that is never read; only the event matters
        // here.
        api.sqSDKGuestLogin(game, into(new ArrayList<Result>()));
        await(() -> eventLogged("custom_login_failed", null));
        JSONObject login = payload("custom_login_failed", "dirlogin");
        assertEquals("10001", login.getString("errorCode"));
        assertTrue(login.has("msg"));

        List<String> tracked = new ArrayList<>();
        for (Map<String, Object> event : AppsFlyerLib.getInstance().getTrackedEvents()) {
            tracked.add((String) event.get("eventName"));
        }
        // Only requires that the four names are present, so other tracked events and their order
        // do not matter.
        assertTrue(tracked.toString(), tracked.containsAll(java.util.Arrays.asList("custom_floatview",
                "custom_web_load_time", "custom_purchase_failed", "custom_login_failed")));
    }
}
