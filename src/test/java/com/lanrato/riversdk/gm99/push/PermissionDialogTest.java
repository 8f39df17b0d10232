package com.lanrato.riversdk.gm99.push;

import static com.lanrato.riversdk.gm99.push.PushTestSupport.api;
import static com.lanrato.riversdk.gm99.push.PushTestSupport.guestLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gm99.newseal.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.core.d.prefs.FirebasePrefs;
import com.lanrato.riversdk.core.push.dialog.NoticeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * With notifications off, the role report asks for the permission no more often than every 7 days
 * (the first three times), then every 30 days; both answers are reported.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        PushTestSupport.useServer();
        activity = PushTestSupport.launch(new Intent());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        FirebaseAnalytics.getLoggedEvents().clear();
    }

    private int shownDialogs() {
        shadowOf(Looper.getMainLooper()).idle();
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog instanceof NoticeDialog ? 1 : 0;
        }
        return count;
    }

    private boolean reported(String key) {
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getLoggedEvents()) {
            if ("custom_push".equals(event.name) && event.params.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    private static Button button(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void roleReportAsksAndAcceptOpensSettings() throws Exception {
        guestLogin(activity);
        api().sqSDKReportServerCode(activity, "s1", "r9", "Hero");
        assertEquals(1, shownDialogs());

        Dialog dialog = ShadowDialog.getLatestDialog();
        button(dialog.getWindow().getDecorView()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reported("accept_apply_notice_permission"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void cancelIsReported() {
        Gm99PushManager.getInstance().checkPermissionStatus(activity);
        assertEquals(1, shownDialogs());
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reported("reject_apply_notice_permission"));
    }

    @Test
    public void dialogCadenceIsSevenThenThirtyDays() {
        FirebasePrefs prefs = FirebasePrefs.getInstance();
        Gm99PushManager manager = Gm99PushManager.getInstance();
        long now = System.currentTimeMillis();

        manager.checkPermissionStatus(activity);
        manager.checkPermissionStatus(activity);
        assertEquals("again at once", 1, shownDialogs());

        prefs.setLastPermissionDialogTime(activity, now - TimeUnit.DAYS.toMillis(6));
        manager.checkPermissionStatus(activity);
        assertEquals("after 6 days", 1, shownDialogs());
        prefs.setLastPermissionDialogTime(activity, now - TimeUnit.DAYS.toMillis(8));
        manager.checkPermissionStatus(activity);
        assertEquals("after 8 days", 2, shownDialogs());

        prefs.setPermissionDialogCount(activity, 4);
        prefs.setLastPermissionDialogTime(activity, now - TimeUnit.DAYS.toMillis(8));
        manager.checkPermissionStatus(activity);
        assertEquals("4th time after 8 days", 2, shownDialogs());
        prefs.setLastPermissionDialogTime(activity, now - TimeUnit.DAYS.toMillis(31));
        manager.checkPermissionStatus(activity);
        assertEquals("4th time after 31 days", 3, shownDialogs());
        assertEquals(5, prefs.getPermissionDialogCount(activity));

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(true);
        manager.checkPermissionStatus(activity);
        assertEquals("granted", 3, shownDialogs());
        assertEquals(0, prefs.getPermissionDialogCount(activity));
    }
}
