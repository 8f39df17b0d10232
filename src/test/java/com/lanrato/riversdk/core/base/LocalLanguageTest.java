package com.lanrato.riversdk.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.util.LocaleUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocalLanguageTest {

    private Application app;
    private SdkBaseApiImpl api;

    @Before
    public void setUp() {
        // UserInformation keeps the first context it gets: start from a fresh one in each test
        ReflectionHelpers.setStaticField(UserInformation.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        api = (SdkBaseApiImpl) RiverSDKApi.getInstance("gm99");
        UserInformation.getInstance().init(app);
    }

    @Test
    public void setLocalLanguageAppliesAndIsUsedNext() {
        assertSame(api, RiverSDKApi.getInstance("gm99"));
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        api.sqSDKSetLocalLanguage(activity, 4);
        assertEquals(Locale.KOREA, app.getResources().getConfiguration().getLocales().get(0));
        assertEquals("ko", LocaleUtils.getLanguage());
        assertEquals("ko_KR", LocaleUtils.getLocaleTag());

        // the config's LANGUAGE ("3") is ignored while a language type is stored
        LocaleUtils.saveLocale("", "");
        api.initSDKLocale(app);
        assertEquals("ko_KR", LocaleUtils.getLocaleTag());
    }

    @Test
    public void withoutStoredTypeTheConfigLanguageIsUsedAndStored() {
        api.initSDKLocale(app);
        assertEquals(Locale.TRADITIONAL_CHINESE.toString(), LocaleUtils.getLocaleTag());
        assertEquals(3, UserInformation.getInstance().getLoginType());
    }

    @Test
    public void withNeitherTheDeviceLanguageAndCountryAreSaved() {
        SdkInformation.getInstance().getSdkConfig().remove("LANGUAGE");
        api.initSDKLocale(app);
        Locale device = Locale.getDefault();
        assertEquals(device.getLanguage(), LocaleUtils.getLanguage());
        assertEquals(device.getLanguage() + "-" + device.getCountry(), LocaleUtils.getLocaleTag());
    }
}
