/*
 * Checks how Gm99PushManager asks for notification permission while notifications are off. setUp
 * launches the game and turns notifications off through the NotificationManager shadow. Tests then
 * trigger the check either by reporting a role or by calling checkPermissionStatus directly, and
 * they count NoticeDialogs among all the dialogs shown so far. The cadence test moves the
 * last-shown time and count stored in FirebasePrefs backwards instead of waiting. The user's
 * answers are verified through logged custom_push events.
 */
package com.lanrato.riversdk.gm99.push;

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

import com.gm99.newseal.GameTest;
import com.lanrato.riversdk.core.prefs.FirebasePrefs;
import com.lanrato.riversdk.core.push.dialog.NoticeDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * With notifications off, the role report asks for the permission no more often than every 7 days
 * (the first three times), then every 30 days; both answers are reported.
 */
public class PermissionDialogTest extends GameTest {

    @Before
    public void setUp() throws Exception {
        NotificationManager nm = (NotificationManager) launch().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
    }

    private int shownDialogs() {
        // Pending main-looper tasks run first, so a dialog posted by the last check is counted.
        shadowOf(Looper.getMainLooper()).idle();
        int count = 0;
        // The count covers every dialog shown since the test began, so it can only grow; other
        // dialog types, such as the float menu's, are left out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog instanceof NoticeDialog ? 1 : 0;
        }
        return count;
    }

    /**
     * Returns the first Button met in depth-first order, or null if the tree holds none.
     */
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
        guestLogin();
        reportRole();
        assertEquals(1, shownDialogs());

        // the float menu's overlay request may show after it
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Keeps the last NoticeDialog in show order and skips any other dialog shown after it.
            dialog = shown instanceof NoticeDialog ? shown : dialog;
        }
        // The first button in the dialog acts as accept; the idle that follows lets its click
        // start the settings screen and log the event.
        button(dialog.getWindow().getDecorView()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(eventLogged("custom_push", "accept_apply_notice_permission"));
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(game.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void cancelIsReported() {
        Gm99PushManager.getInstance().checkPermissionStatus(game);
        assertEquals(1, shownDialogs());
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(eventLogged("custom_push", "reject_apply_notice_permission"));
    }

    @Test
    public void dialogCadenceIsSevenThenThirtyDays() {
        FirebasePrefs prefs = FirebasePrefs.getInstance();
        Gm99PushManager manager = Gm99PushManager.getInstance();
        long now = System.currentTimeMillis();

        // Two checks in a row show a single dialog, because the second one falls inside the
        // seven-day wait.
        manager.checkPermissionStatus(game);
        manager.checkPermissionStatus(game);
        assertEquals("again at once", 1, shownDialogs());

        // Six days since the last dialog is still inside the seven-day wait; eight days is past
        // it, so the second dialog shows.
        prefs.setLastPermissionDialogTime(game, now - TimeUnit.DAYS.toMillis(6));
        manager.checkPermissionStatus(game);
        assertEquals("after 6 days", 1, shownDialogs());
        prefs.setLastPermissionDialogTime(game, now - TimeUnit.DAYS.toMillis(8));
        manager.checkPermissionStatus(game);
        assertEquals("after 8 days", 2, shownDialogs());

        // With the count set to 4, past the first three, the wait becomes thirty days. Eight days
        // shows nothing, 31 days shows the third dialog, and the count goes from 4 to 5.
        prefs.setPermissionDialogCount(game, 4);
        prefs.setLastPermissionDialogTime(game, now - TimeUnit.DAYS.toMillis(8));
        manager.checkPermissionStatus(game);
        assertEquals("4th time after 8 days", 2, shownDialogs());
        prefs.setLastPermissionDialogTime(game, now - TimeUnit.DAYS.toMillis(31));
        manager.checkPermissionStatus(game);
        assertEquals("4th time after 31 days", 3, shownDialogs());
        assertEquals(5, prefs.getPermissionDialogCount(game));

        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Once notifications are on, the check shows no dialog and resets the count to 0.
        shadowOf(nm).setNotificationsEnabled(true);
        manager.checkPermissionStatus(game);
        assertEquals("granted", 3, shownDialogs());
        assertEquals(0, prefs.getPermissionDialogCount(game));
    }
}
