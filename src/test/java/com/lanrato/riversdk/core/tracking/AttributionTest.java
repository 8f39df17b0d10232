/*
 * Checks that install attribution reaches the game's ad-channel callback only on the first launch
 * of a non-organic install. The callback is set before any launch, asserts status 1 itself, and
 * keeps each data map. An AppsFlyer install referrer with utm fields makes the install
 * non-organic; without one, nothing may arrive.
 */
package com.lanrato.riversdk.core.tracking;

import static org.junit.Assert.assertEquals;

import com.appsflyer.AppsFlyerLib;
import com.gm99.newseal.GameTest;
import com.lanrato.riversdk.core.callback.SDKCallback;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The attribution of a non-organic install reaches the game's ad-channel callback on the first
 * launch only; an organic install never does.
 */
public class AttributionTest extends GameTest {

    private final List<Map<String, String>> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The first argument is null. Setting the callback before launch() means a delivery made
        // during launch is still caught.
        api.sqSDKSetAdChannelDataCallback(null, new SDKCallback() {
            @Override
            public void onResult(int status, Map<String, String> data) {
                assertEquals(1, status);
                received.add(data);
            }
        });
    }

    @Test
    public void nonOrganicFirstLaunchDeliversConversionData() throws Exception {
        // The referrer must be set before the first launch; its utm_source and utm_campaign come
        // back as media_source and campaign.
        AppsFlyerLib.onInstallReferrer(RuntimeEnvironment.getApplication(), "utm_source=spring_ads&utm_campaign=launch");
        launch();
        await(() -> !received.isEmpty());
        assertEquals("Non-organic", received.get(0).get("af_status"));
        assertEquals("spring_ads", received.get(0).get("media_source"));
        assertEquals("launch", received.get(0).get("campaign"));

        launch();
        // The 200 ms sleep and the idle give late deliveries a chance to arrive, so the count
        // check also covers a delayed second call.
        Thread.sleep(200);
        idle();
        assertEquals("second launch", 1, received.size());
    }

    @Test
    public void organicInstallDeliversNothing() throws Exception {
        launch();
        Thread.sleep(200);
        idle();
        assertEquals(0, received.size());
    }
}
