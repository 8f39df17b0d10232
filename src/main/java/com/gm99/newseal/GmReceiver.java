/*
 * Turns an incoming broadcast carrying title, content and int_id extras into a status-bar
 * notification that opens MainActivity when tapped. onReceive builds the tap PendingIntent, then
 * picks a branch by SDK level. On Android 8.0 and later it first registers the "seal" channel
 * through createNotificationChannel and posts with a channel-bound builder. Below that it uses the
 * channel-less builder with default sound, vibration and lights.
 */
package com.gm99.newseal;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class GmReceiver extends BroadcastReceiver {
    //给每个通知分配一个ID
    private static int index = 0;
    /**
     * Assigned and used only in the pre-O branch; the O branch declares a local of the same name
     * that hides this field.
     */
    private NotificationManager manager;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MyProject","-->onReceive()");
        //获取推送的标题
        String title = intent.getStringExtra("title");
        //获取通知ID
        int noticeId = intent.getIntExtra("int_id", 0);
        //获取推送的消息
        String content = intent.getStringExtra("content");
        Log.i("MyProject","-->onReceive()==>title:"+title+"==>content:"+content);
        //获取PendingIntent
        Intent mainIntent = new Intent(context, MainActivity.class);
        // The request code noticeId keeps PendingIntents with different int_id values apart;
        // FLAG_UPDATE_CURRENT makes a reused code take this intent's extras. A missing int_id
        // falls back to 0, so such pushes share one PendingIntent.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, noticeId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)   {
            // Runs on every broadcast; creating a channel whose ID already exists does not reset
            // settings the user changed on it.
            createNotificationChannel(context,"seal","希望M", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //这里通知id设置为1
            Notification notification = new NotificationCompat.Builder(context, "seal")
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(mainPendingIntent)
                    .setSmallIcon(R.drawable.app_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                    .setAutoCancel(true)
                    .build();
            // The fixed ID means each new push on Android 8.0+ replaces the one still showing
            // instead of stacking.
            manager.notify(1,notification);//1只代表ID  可以设置其他数字
        }else{
            // The single-argument builder sets no channel, which is fine here because this branch
            // runs only below Android 8.0.
            NotificationCompat.Builder builder=new NotificationCompat.Builder(context);
            builder.setContentTitle(title) //设置通知标题
                    .setContentText(content) //设置通知内容
                    .setWhen(System.currentTimeMillis()) //设置通知时间
                    .setContentIntent(mainPendingIntent) //设置跳转
                    .setSmallIcon(R.drawable.app_icon) //设置小图片
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon)) //设置大图片
                    .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true); //设置声音、震动等默认效果.设置能不能自己取消

            manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Post-increment uses the current value, so the first push gets ID 0 and the next ID
            // 1, and they stack. The static counter restarts at 0 with a new process, so later IDs
            // can replace older notifications.
            manager.notify(index++, builder.build());//index算是一个标识  能取消指定id的通知

        }

    }

    /**
     * The annotation only silences the API-level lint check; the one caller guards this with the
     * SDK_INT check.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(Context context,String channeid,String CHANNERNAME,int importance) {//创建通知渠道
        NotificationChannel channel = new NotificationChannel(channeid, CHANNERNAME, importance);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }
}
