/*
 * Schedules local notification alarms that deliver a broadcast to GmReceiver: once after a delay
 * in seconds, daily at an hour and minute, or weekly on a weekday at an hour and minute, and
 * cancels them by id. Each scheduling method puts title, content and id into the intent, wraps it
 * in a PendingIntent whose request code is the id, and hands it to AlarmManager. The intents are
 * built with the static Instance set in onCreate, so the service must be created before any of
 * these methods is called.
 */
package com.gm99.newseal;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class PushGmService extends Service
{
	/**
	 * Assigned in onCreate and used as the context for every intent and PendingIntent built below.
	 */
	public static PushGmService Instance;
	public static String TAG = "MyProject";
	/**
	 * 7*24*60*60*1000 = 604,800,000 ms, one week; it fits in an int, so the multiplication does
	 * not overflow before widening to long.
	 */
	public static final long intervalTime = (7*24*60*60*1000);//每周重复：7*24*60*60*1000
	
	@Override
	public IBinder onBind(Intent intent) {return null;}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		Instance = this;
		Log.i(TAG , "PushGmService-->onCreate()");
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.i(TAG , "PushGmService-->onDestroy()");
	}
	
	/**在一定秒数后启动发送消息事件*/
	@SuppressLint("NewApi")
	public void NotificationMessageBySeconds(int noticeId,String Title,String info,int seconds)
	{
		Intent intent = new Intent(Instance, GmReceiver.class);  
		intent.putExtra("content" , info);
		intent.putExtra("int_id" , noticeId);
		intent.putExtra("title" , Title);
		// The request code noticeId identifies the alarm: a new call with the same id replaces its
		// extras and schedule, and StopAlarmById cancels it by that id alone.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(Instance, noticeId , intent, PendingIntent.FLAG_UPDATE_CURRENT);  
      
		Calendar calendar = Calendar.getInstance();  
		calendar.setTimeInMillis(System.currentTimeMillis());  
		// A zero or negative seconds value gives a time now or in the past, and AlarmManager then
		// fires the alarm right away.
		calendar.add(Calendar.SECOND, seconds);//触发时间的计算，当前时间加上X秒  
      
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);  
		// One-shot alarm on the wall clock; it does not repeat.
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);//经过计算的时间  

		Log.i(TAG , "PushGmService-->NotificationMessageBySeconds()==>int_id:"+noticeId+"--"+Title+"--"+info+"--"+seconds);
	}
	
	@SuppressLint("NewApi")
	public void NotificationMessageByDate(int noticeId,String Title,String info, int HH,int mm)
	{
		Intent intent = new Intent(Instance, GmReceiver.class);
		intent.putExtra("content" , info);
		intent.putExtra("int_id" , noticeId);
		intent.putExtra("title" , Title);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(Instance, noticeId , intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis()); 
		// Changing the zone after setting the instant keeps the instant, so the HH and mm set next
		// are clock time in GMT+8 whatever the device zone is.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		calendar.set(Calendar.MINUTE, mm);
		calendar.set(Calendar.HOUR_OF_DAY, HH);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		//实现的功能是闹钟每天在指定的时间点执行，需要知道我们设置的时间是否在当前时间之后，
		// 如果是就在当天的此时执行闹钟，否则在第二天的此时执行
		long triggerTime = calendar.getTimeInMillis();  
		long systemTime = System.currentTimeMillis();
		// Example: at 21:00 GMT+8 with HH=20, today's 20:00 has passed, so the alarm moves to
		// 20:00 tomorrow.
		if (systemTime > triggerTime) 
		{
			Log.i(TAG , "-->NotificationMessageByDate()==>tomorrow");
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			triggerTime = calendar.getTimeInMillis(); // 执行的时间点
		}
		
		// The wall-clock delay is rebased onto elapsedRealtime because the alarm below uses
		// ELAPSED_REALTIME_WAKEUP, which counts time since boot.
		long elapsed = triggerTime-systemTime;
		long time = SystemClock.elapsedRealtime() + elapsed;
		
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);  
		// Drops any alarm already scheduled under this id before the repeating one is set.
		am.cancel(pendingIntent);
		//经过计算的时间，每天重复  
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, AlarmManager.INTERVAL_DAY, pendingIntent);
	
		Log.i(TAG , "PushGmService-->NotificationMessageByDate()==>int_id:"+noticeId+"--"+Title+"--"+info+"--"+HH+"--"+mm);
	}
	
	@SuppressLint("NewApi")
	public void NotificationMessageByWeek(int noticeId,int weekDay,String Title,String info, int HH,int mm)
	{
		Intent intent = new Intent(Instance, GmReceiver.class);
		intent.putExtra("content" , info);
		intent.putExtra("int_id" , noticeId);
		intent.putExtra("title" , Title);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(Instance, noticeId , intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis()); 
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		calendar.set(Calendar.MINUTE, mm);
		calendar.set(Calendar.HOUR_OF_DAY, HH);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	
		long targetTime = calendar.getTimeInMillis();  
		long systemTime = System.currentTimeMillis();
		
		// 获取当前时间的是所在星期的第几天，0是周日，1是周一
		int currentDay = calendar.get(Calendar.DAY_OF_WEEK)-1;
		if(currentDay == 0)currentDay =7;
		if(currentDay > weekDay)
		{
			// Target weekday already passed this week: wrap into next week. Example: currentDay 5
			// (Friday), weekDay 2 (Tuesday) gives 7-5+2 = 4 days.
			int days =  (7-currentDay+weekDay);
			Log.i(TAG , "-->NotificationMessageByWeek()==>" +days +" days");
			calendar.add(Calendar.DAY_OF_MONTH, days);
		}
		else if(currentDay < weekDay)
		{
			int days = weekDay-currentDay;
			Log.i(TAG , "-->NotificationMessageByWeek()==>" +days +" days");
			calendar.add(Calendar.DAY_OF_MONTH, days);
		}
		else //同值
		{
			// Same weekday: keep today if the time is still ahead, otherwise go a full week on.
			if (systemTime > targetTime)
			{
				Log.i(TAG , "-->NotificationMessageByWeek()==>" +7 +" days");
				calendar.add(Calendar.DAY_OF_MONTH, 7);
			}
		}
		
		//获取下次执行的时间点
		long triggerTime = calendar.getTimeInMillis(); 
		// A weekDay outside 1 to 7 still falls into one of the branches above, so the shift is
		// counted from whatever value was passed.
		long elapsed = triggerTime-systemTime;
		long time = SystemClock.elapsedRealtime() + elapsed;
		
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);  
		am.cancel(pendingIntent);
		//经过计算的时间 定时周期是一周  
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, intervalTime, pendingIntent);
	
		Log.i(TAG , "PushGmService-->NotificationMessageByWeek()==>int_id:"+noticeId+"--"+Title+"--"+info+"--"+HH+"--"+mm);
	}
	
	@SuppressLint("NewApi")
	public void StopAlarmById(int noticeId)
	{
		Intent intent = new Intent(Instance, GmReceiver.class);
		// Extras are not compared when matching, so this bare intent finds the alarm scheduled
		// under noticeId.
		PendingIntent sender = PendingIntent.getBroadcast(Instance, noticeId, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(sender);
		
		Log.i(TAG , "PushGmService-->StopAlarmById()==>close id:"+noticeId+" alarm");
	}
}
