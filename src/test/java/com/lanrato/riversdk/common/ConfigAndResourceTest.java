package com.lanrato.riversdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gm99.newseal.R;
import com.lanrato.riversdk.common.utils.ConfigParser;
import com.lanrato.riversdk.common.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The config class read by name, and resources looked up by name in the app's package.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigAndResourceTest {

    @Test
    public void configClassIsReadByNameAndAMissingOneGivesAnEmptyMap() {
        // Reads the fields of the named class into a name-to-value map.
        Map<String, String> config = ConfigParser.parseConfig("com.lanrato.riversdk.core.config.SDKConfig");
        assertEquals("YOUR_SECRET_KEY", config.get("SECRETKEY"));
        assertTrue(config.get("PRODUCTID").length() > 0);
        // initSDKLocale parses LANGUAGE as an integer.
        Integer.parseInt(config.get("LANGUAGE"));
        // SdkInformation retries while the map is empty, so a missing class must not throw.
        assertTrue(ConfigParser.parseConfig("com.lanrato.riversdk.core.config.NoSuchConfig").isEmpty());
        // A missing class gives null instead of throwing.
        assertNull(ConfigParser.createInstance("com.lanrato.riversdk.NoSuchPresenter"));
    }

    @Test
    public void resourcesAreFoundByName() {
        Context context = RuntimeEnvironment.getApplication();
        // The name lookup must give the same id as the generated R class.
        assertEquals(R.integer.riversdk_platform_version_code,
                ResourceUtils.getIntegerId(context, "riversdk_platform_version_code"));
        assertEquals(context.getString(R.string.a1_sdk_update_btn_text),
                ResourceUtils.getString(context, "a1_sdk_update_btn_text"));
        // Missing names give 0 for ids and "" for strings.
        assertEquals(0, ResourceUtils.getLayoutId(context, "no_such_layout"));
        assertEquals("", ResourceUtils.getString(context, "no_such_string"));
    }
}
