/*
 * Drives MainActivity through the calls the Unity side makes (login, role update, purchase, user
 * center, a scheduled notification and logout) against the local GameServerStub, and prints what
 * each call produced. The stub's base URL goes into the OkHttpPlusClient server property before
 * the activity is built, so the SDK's requests from setup onwards reach it. The counters and the
 * alarm set remember what earlier reports printed, so each report shows only what its step added.
 */
package com.gm99.newseal;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.lanrato.riversdk.net.okhttp.plus.OkHttpPlusClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServerStub;

/**
 * The README's start: plays the Unity game's part against MainActivity and prints what comes back.
 * Run with: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Index of the next "Unity"-tagged log entry to print; report moves it to the end so no entry
     * is printed twice.
     */
    private int unitySeen;
    /**
     * Toast count at the last report; only a rise prints, and then only the latest toast's text.
     */
    private int toastsSeen;
    /**
     * Alarms already printed; HashSet.add returns false for one seen before, which skips it.
     */
    private final java.util.Set<ScheduledAlarm> alarmsSeen = new java.util.HashSet<>();

    @Test
    public void start() throws Exception {
        System.setProperty(OkHttpPlusClient.SERVER_PROPERTY, GameServerStub.start());
        System.out.println("game-server stand-in: " + GameServerStub.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records started services without running them, so PushGmService is created
        // from the recorded intent to run its start-up too.
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) Robolectric.buildService(PushGmService.class, service).create();
        report("start");

        game.Login();
        report("Login()");
        game.UpdateRoleInfo("{\"sendtype\":\"2\",\"serverid\":\"1\",\"roleid\":\"10001\",\"rolename\":\"hero\",\"rolelevel\":\"5\"}");
        report("UpdateRoleInfo(sendtype 2)");
        game.ExchangeGoods("{\"ServerID\":\"1\",\"roleID\":\"10001\",\"roleName\":\"hero\",\"roleLevel\":\"5\",\"productId\":\"seal_gem_60\"}");
        report("ExchangeGoods");
        game.OnClickUserCenter();
        report("OnClickUserCenter()");
        game.NotificationMessageBySeconds(1, "newseal", "Your energy is full", 3600);
        report("NotificationMessageBySeconds(1, 3600 s)");
        game.Logout();
        report("Logout()");
        GameServerStub.stop();
    }

    /** Lets the SDK's work finish, then prints what reached the game and the player. */
    private void report(String step) throws Exception {
        // Thirty rounds of 50 ms, about 1.5 s, give background threads time to post results, and
        // each idle runs what they posted; the final idle catches anything posted during the last
        // sleep.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + step);
        java.util.List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        for (; unitySeen < unity.size(); unitySeen++) System.out.println("  UnitySendMessage " + unity.get(unitySeen).msg);
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Application app = RuntimeEnvironment.getApplication();
        // Draining the started-activity queue prints each once: the short class name, or the
        // action for an implicit intent, then the URL extra or else the data URI.
        for (Intent opened; (opened = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  opened: " + (opened.getComponent() != null ? opened.getComponent().getShortClassName() : opened.getAction())
                    + (opened.getStringExtra("URL") != null ? " " + opened.getStringExtra("URL") : opened.getDataString() != null ? " " + opened.getDataString() : ""));
        }
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (!alarmsSeen.add(alarm)) continue;
            // RTC_WAKEUP times are wall-clock and the rest are measured against elapsed realtime;
            // the delay in ms is rounded to seconds, so 3599600 ms prints as 3600 s.
            long in = alarm.getType() == AlarmManager.RTC_WAKEUP ? alarm.getTriggerAtMs() - System.currentTimeMillis()
                    : alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
            System.out.println("  alarm set: fires in " + Math.round(in / 1000.0) + " s");
        }
    }
}
