package com.belsalix.xsdk.firebase.localpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * OPEN_NOTIFICATION (the alarm set by PushWrapper.setAlarmTimer) posts the notification;
 * OPEN_ACTIVITY (a tap on it) opens the app.
 */
public class PushBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("OPEN_NOTIFICATION".equals(intent.getAction())) {
            int alarmId = intent.getIntExtra("alarmId", 0);
            String channelId = intent.getStringExtra("channelId");
            String title = intent.getStringExtra("title");
            String text = intent.getStringExtra("text");
            // The icon is optional; without it the app icon is used.
            Long icon = (Long) intent.getSerializableExtra("icon");
            int smallIcon = icon != null ? icon.intValue() : context.getApplicationInfo().icon;
            NotificationUtils.standardNotificationBuilder(context, smallIcon, alarmId, channelId, title, text);
        } else if ("OPEN_ACTIVITY".equals(intent.getAction())) {
            int notificationId = intent.getIntExtra("android.intent.extra.NOTIFICATION_ID", 0);
            PushWrapper.getInstance().startActivity(context, notificationId);
        }
    }
}
