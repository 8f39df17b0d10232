/*
 * Tests that launch MainActivity under Robolectric, call the methods the Unity game calls on it,
 * and check the results through Robolectric shadows. The results checked are scheduled alarms and
 * posted notifications, window and system brightness, an APK fetched from a local HTTP server,
 * analytics events, and device queries. GameTest's @Before resets the SDK state first, because
 * JUnit runs superclass @Before methods before subclass ones. setUp then launches the game for
 * each test. Asynchronous work is driven by idling the main looper before reading the shadows.
 */
package com.gm99.newseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** The game's local jobs on MainActivity: notifications, brightness, APK download, events, device queries. */
public class LocalJobsTest extends GameTest {

    /**
     * The launched game's AlarmManager; its shadow lists the pending alarms, and it is obtained
     * again for each test.
     */
    private AlarmManager alarms;

    @Before
    public void setUp() {
        // Launching here means every test starts with MainActivity created and resumed.
        alarms = (AlarmManager) launch().getSystemService(Context.ALARM_SERVICE);
    }

    /** Milliseconds from now until the alarm fires, on whichever clock it was set. */
    private static long delayOf(ScheduledAlarm alarm) {
        // The offset is taken against the clock the alarm type uses. For an alarm set 120 s ahead
        // on the wall clock, triggerAt minus currentTimeMillis is about 120000.
        return alarm.getType() == AlarmManager.RTC_WAKEUP
                ? alarm.getTriggerAtMs() - System.currentTimeMillis()
                : alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
    }

    /**
     * Gives the milliseconds from now until hour:minute in GMT+8, dayOffset days from today. The
     * result is negative when that time today has already passed: with (0, 9, 30) at 10:00 it is
     * about -1800000.
     */
    private static long untilGmt8(int dayOffset, int hour, int minute) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() - System.currentTimeMillis();
    }

    @Test
    public void notificationsAreScheduledReplacedCancelledAndPosted() {
        // PushGmService.Instance was cleared in GameTest, so this call only logs that fact and
        // schedules nothing.
        game.NotificationMessageBySeconds(5, "t", "c", 60);
        assertTrue(ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(l -> l.msg.contains("PushGmService.Instance == null")));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // Once the service exists, the same calls do schedule alarms.
        Robolectric.buildService(PushGmService.class).create();
        game.NotificationMessageBySeconds(5, "t", "c", 60);
        // Reusing id 5 replaces the 60 s alarm, so only one alarm remains and it is due in 120 s.
        game.NotificationMessageBySeconds(5, "title", "content", 120);
        List<ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, set.size());
        // The 1000 ms tolerance covers the time between scheduling the alarm and reading it.
        assertEquals(120_000, delayOf(set.get(0)), 1000);

        // when the alarm fires, GmReceiver posts the notification that opens MainActivity
        shadowOf(alarms).fireAlarm(set.get(0));
        // Idling lets the receiver's work run before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("title", shadowOf(n).getContentTitle().toString());
        assertEquals("content", shadowOf(n).getContentText().toString());
        // Tapping the notification must open the game itself.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // Cancelling by the same id removes the only alarm.
        game.StopAlarmById(5);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void dailyAndWeeklyAlarmsFallOnTheNextSlotInGmt8() {
        Robolectric.buildService(PushGmService.class).create();
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        int pastHour = (now.get(Calendar.HOUR_OF_DAY) + 23) % 24;  // an hour ago: tomorrow
        game.NotificationMessageByDate(1, "d", "daily", pastHour, now.get(Calendar.MINUTE));
        ScheduledAlarm daily = shadowOf(alarms).getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        long expected = untilGmt8(0, pastHour, now.get(Calendar.MINUTE));
        // At 14:20, pastHour is 13 and today's slot gives about -3600000, so tomorrow's slot is
        // used instead, about 82800000.
        if (expected < 0) expected = untilGmt8(1, pastHour, now.get(Calendar.MINUTE));
        assertEquals(expected, delayOf(daily), 1000);

        // weekdays run Monday=1 .. Sunday=7; the day after today is always 1 to 6 days ahead
        int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so (d + 5) % 7 + 1 maps Monday to 1 and Sunday
        // to 7. The target is then the next day, with 7 % 7 + 1 wrapping Sunday to Monday.
        int target = today % 7 + 1;
        // Removing the daily alarm leaves the weekly one at index 0.
        game.StopAlarmById(1);
        game.NotificationMessageByWeek(2, target, "w", "weekly", 9, 30);
        ScheduledAlarm weekly = shadowOf(alarms).getScheduledAlarms().get(0);
        assertEquals(7L * 24 * 60 * 60 * 1000, weekly.getIntervalMs());
        // The target is tomorrow, so the alarm is due at 9:30 tomorrow in GMT+8.
        assertEquals(untilGmt8(1, 9, 30), delayOf(weekly), 1000);
        // the target day already past this week wraps to next week
        game.NotificationMessageByWeek(2, today, "w", "weekly", pastHour, now.get(Calendar.MINUTE));
        // Id 2 again, so this alarm replaces the previous weekly one.
        weekly = shadowOf(alarms).getScheduledAlarms().get(0);
        long sameDay = untilGmt8(0, pastHour, now.get(Calendar.MINUTE));
        // A slot one hour ago today, about -3600000, moves a week ahead to about 601200000.
        assertEquals(sameDay < 0 ? sameDay + 7L * 24 * 60 * 60 * 1000 : sameDay, delayOf(weekly), 1000);
    }

    @Test
    public void brightnessIsSetOrTheWriteSettingsScreenAsked() throws Exception {
        // the device's settings as a phone has them
        Settings.System.putInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // Starting from 100, BrightnessAdjusting raises both the window and the system setting to
        // 192.
        Settings.System.putInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        game.BrightnessAdjusting();
        // Window brightness is a fraction from 0 to 1, so 192 / 255 is about 0.753.
        assertEquals(192 / 255f, game.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(192, Settings.System.getInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        Settings.System.putInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        AppOpsManager ops = (AppOpsManager) game.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED denies the game the right to write system settings.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), game.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Resetting the value to 100 makes an unchanged value show that no write happened.
        Settings.System.putInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        game.BrightnessAdjusting();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        // without the right to write settings only the game's window gets brighter
        assertEquals(192 / 255f, game.getWindow().getAttributes().screenBrightness, 0.001f);
        // The system setting stays at 100 while only the window changes.
        assertEquals(100, Settings.System.getInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    /**
     * Polls 500 times at 10 ms, about 5 s, idling the main looper each time. It stops early once
     * an alert dialog shows or an activity is started, and returns silently on timeout, leaving
     * the assertions to fail.
     */
    private static void awaitDialogOrInstall(MainActivity game) throws Exception {
        for (int i = 0; i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowAlertDialog.getLatestAlertDialog() != null || shadowOf(game).peekNextStartedActivity() != null) return;
        }
    }

    @Test
    public void downloadSavesTheApkReportsProgressAndInstalls() throws Exception {
        // Only the length of these bytes is checked.
        byte[] apk = new byte[5000];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            // Sending the length as Content-Length lets the download know its total of 5000 bytes.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(apk); }
        });
        server.start();
        // the phone's storage is in place
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            game.DownLoadNewApk(base + "/game.apk");
            awaitDialogOrInstall(game);
            File file = new File(Environment.getExternalStorageDirectory(), "sun/game.apk");
            assertEquals(apk.length, file.length());
            List<String> unity = unityMessages();
            // The first Unity message must report the current size and the last one the total
            // size.
            assertEquals("UpdateManager.AndroidToUnityMessCurSize(5000)", unity.get(0));
            assertEquals("UpdateManager.AndroidToUnityMessTotalSize(5000)", unity.get(unity.size() - 1));
            Intent install = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());

            // an HTTP error: the download-failed dialog, whose button tells the game
            game.DownLoadNewApk(base + "/missing.apk");
            // No context matches /missing.apk, so the server answers 404.
            awaitDialogOrInstall(game);
            AlertDialog failed = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(failed);
            // The dialog's positive button sends the cancel message to Unity.
            failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("UpdateManager.AndroidToUnityMessCancel(cancel)", unityMessages().get(unityMessages().size() - 1));
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void unreachableOrEmptyDownload() throws Exception {
        // An empty URL and a loopback port with nothing listening must both fail: a dialog shows
        // and no install screen opens.
        game.DownLoadNewApk("");
        game.DownLoadNewApk("http://127.0.0.1:1/game.apk");
        awaitDialogOrInstall(game);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void roleEventReachesAppsFlyerAndFirebase() {
        // AppsFlyer records the event under eventName with key mapped to value; Firebase logs an
        // event named by the key, carrying the value under that key.
        game.UpdateRoleInfo_For37("{\"eventName\":\"af_level\",\"key\":\"level\",\"value\":\"12\"}");
        List<Map<String, Object>> tracked = AppsFlyerLib.getInstance().getTrackedEvents();
        Map<String, Object> last = tracked.get(tracked.size() - 1);
        assertEquals("af_level", last.get("eventName"));
        assertEquals("12", last.get("level"));
        List<FirebaseAnalytics.Event> logged = FirebaseAnalytics.getLoggedEvents();
        FirebaseAnalytics.Event event = logged.get(logged.size() - 1);
        assertEquals("level", event.name);
        assertEquals("12", event.params.getString("level"));
    }

    @Test
    public void deviceQueriesAnswerThroughUnity() {
        // Both queries must answer under Robolectric: a non-empty CPU name, and no notch.
        assertFalse(MainActivity.getCPUName().isEmpty());
        assertFalse(MainActivity.hasNotchInPhone(game));
    }
}
