/*
 * Checks how the SDK picks its locale: a language type set through sqSDKSetLocalLanguage, else the
 * config's LANGUAGE, else the device locale, with LocaleUtils storing the result in the default
 * preferences file. The login screen's button text shows the choice reaching the SDK's own views.
 */
package com.lanrato.riversdk.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.gm99.newseal.GameTest;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.util.LocaleUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

public class LocalLanguageTest extends GameTest {

    private Application app;
    private SdkBaseApiImpl sdk;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // initSDKLocale is called on the implementation type, reached through this cast.
        sdk = (SdkBaseApiImpl) api;
        // Loads the stored user data, including the language type that initSDKLocale consults.
        UserInformation.getInstance().init(app);
    }

    /** What LocaleUtils saved under the key. */
    private String saved(String key) {
        return PreferenceUtils.getString(app, PreferenceUtils.DEFAULT_FILE, key, "");
    }

    @Test
    public void setLocalLanguageAppliesAndIsUsedNext() {
        assertSame(api, RiverSDKApi.getInstance("gm99"));
        // Type 4 gives Korean in Korea, as the asserts below show: language "ko" and tag "ko_KR".
        api.sqSDKSetLocalLanguage(launch(), 4);
        assertEquals(Locale.KOREA, app.getResources().getConfiguration().getLocales().get(0));
        assertEquals("ko", saved("RIVERSDK_LOCALE_LANGUAGE"));
        assertEquals("ko_KR", saved("RIVERSDK_LOCALE_TAG"));

        // the config's LANGUAGE ("3") is ignored while a language type is stored
        LocaleUtils.saveLocale("", "");
        sdk.initSDKLocale(app);
        assertEquals("ko_KR", saved("RIVERSDK_LOCALE_TAG"));
    }

    @Test
    public void withoutStoredTypeTheConfigLanguageIsUsedAndStored() {
        sdk.initSDKLocale(app);
        assertEquals(Locale.TRADITIONAL_CHINESE.toString(), saved("RIVERSDK_LOCALE_TAG"));
        assertEquals(3, UserInformation.getInstance().getLanguageType());
    }

    @Test
    public void withNeitherTheDeviceLanguageAndCountryAreSaved() {
        SdkInformation.getInstance().getSdkConfig().remove("LANGUAGE");
        sdk.initSDKLocale(app);
        Locale device = Locale.getDefault();
        assertEquals(device.getLanguage(), saved("RIVERSDK_LOCALE_LANGUAGE"));
        // This branch saves the tag as language, dash, country (for example "en-US"), not the
        // underscore form Locale.toString gives in the other branches.
        assertEquals(device.getLanguage() + "-" + device.getCountry(), saved("RIVERSDK_LOCALE_TAG"));
    }

    @Test
    public void sdkTextsFollowTheLanguage() {
        launch();
        Activity screen = loginScreen();
        assertEquals("登入", ((TextView) view(screen, content(screen), "btnLogin")).getText().toString());

        api.sqSDKSetLocalLanguage(game, 1);
        screen = loginScreen();
        assertEquals("Log in", ((TextView) view(screen, content(screen), "btnLogin")).getText().toString());
    }
}
