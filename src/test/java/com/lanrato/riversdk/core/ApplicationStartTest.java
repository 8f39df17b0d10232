/*
 * Checks what the application proxy sets up when the process starts: SdkInformation filled from
 * the SDKConfig class and the manifest bundle, and the current activity tracked as activities
 * resume. The second test shows that initIfNeeded reads the config only once until
 * resetInitialized is called.
 */
package com.lanrato.riversdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.SdkInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    /**
     * Class name handed to initIfNeeded, which reads the config from that class by name.
     */
    private static final String CONFIG = "com.lanrato.riversdk.core.config.SDKConfig";

    @Test
    public void applicationStartLoadsSdkInformation() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof RiverSDKApplicationProxy);
        assertSame(app, RiverSDKApplicationProxy.getApplication());

        SdkInformation info = SdkInformation.getInstance();
        assertEquals(SDKConfig.PRODUCTID, info.getSdkConfig().getStringData("PRODUCTID"));
        assertEquals(SDKConfig.PTCODE, info.getPtCode());
        assertEquals("1", info.getSdkBundle().getStringData("RiverSDK.Pid"));
        assertEquals("googlePlay", info.getSdkBundle().getStringData("RiverSDK.PublishPlatform"));
        assertEquals(app.getPackageName(), info.getPackageName());
        assertTrue(info.getDeviceKey().length() > 0);
        assertEquals("101", info.getSdkVersionCode());
        assertEquals("1.0.1", info.getSdkVersionName());

        // Any activity counts: a plain resumed Activity becomes the proxy's current activity.
        Activity activity = Robolectric.buildActivity(Activity.class).create().resume().get();
        assertSame(activity, RiverSDKApplicationProxy.getCurrentActivity());
    }

    @Test
    public void initIfNeededLoadsAgainOnlyAfterReset() {
        Application app = RuntimeEnvironment.getApplication();
        SdkInformation info = SdkInformation.getInstance();
        String productId = SDKConfig.PRODUCTID;
        try {
            SDKConfig.PRODUCTID = "changed";
            // SdkInformation was already loaded at start-up, so this call keeps the old PRODUCTID
            // despite the changed field.
            info.initIfNeeded(app, CONFIG);
            assertEquals(productId, info.getSdkConfig().getStringData("PRODUCTID"));

            info.resetInitialized();
            info.initIfNeeded(app, CONFIG);
            assertEquals("changed", info.getSdkConfig().getStringData("PRODUCTID"));
        } finally {
            // Restores the static field so later tests in the same JVM see the real product id.
            SDKConfig.PRODUCTID = productId;
        }
    }
}
