package com.lanrato.riversdk.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.gm99.newseal.GameTest;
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
        sdk = (SdkBaseApiImpl) api;
        UserInformation.getInstance().init(app);
    }

    @Test
    public void setLocalLanguageAppliesAndIsUsedNext() {
        assertSame(api, RiverSDKApi.getInstance("gm99"));
        api.sqSDKSetLocalLanguage(launch(), 4);
        assertEquals(Locale.KOREA, app.getResources().getConfiguration().getLocales().get(0));
        assertEquals("ko", LocaleUtils.getLanguage());
        assertEquals("ko_KR", LocaleUtils.getLocaleTag());

        // the config's LANGUAGE ("3") is ignored while a language type is stored
        LocaleUtils.saveLocale("", "");
        sdk.initSDKLocale(app);
        assertEquals("ko_KR", LocaleUtils.getLocaleTag());
    }

    @Test
    public void withoutStoredTypeTheConfigLanguageIsUsedAndStored() {
        sdk.initSDKLocale(app);
        assertEquals(Locale.TRADITIONAL_CHINESE.toString(), LocaleUtils.getLocaleTag());
        assertEquals(3, UserInformation.getInstance().getLoginType());
    }

    @Test
    public void withNeitherTheDeviceLanguageAndCountryAreSaved() {
        SdkInformation.getInstance().getSdkConfig().remove("LANGUAGE");
        sdk.initSDKLocale(app);
        Locale device = Locale.getDefault();
        assertEquals(device.getLanguage(), LocaleUtils.getLanguage());
        assertEquals(device.getLanguage() + "-" + device.getCountry(), LocaleUtils.getLocaleTag());
    }
}
