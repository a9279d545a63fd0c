/*
 * Posts a local notification whose tap sends an OPEN_ACTIVITY broadcast to PushBroadcastReceiver,
 * and cancels notifications by id. standardNotificationBuilder first makes sure a channel exists,
 * then builds a high-priority, auto-cancelling notification and posts it under notificationId,
 * which also keys its pending intent. A static flag shared with createNotificationChannel records
 * that a channel was created in this process, so the default channel is registered at most once
 * per process through this path.
 */
package com.belsalix.xsdk.firebase.localpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationUtils {

    /**
     * Set by createNotificationChannel on every call, even below Android O where no channel is
     * made; being static, it is cleared only when the process restarts.
     */
    private static boolean isCreateNotificationChannel;


    public static void standardNotificationBuilder(Context context, int smallIcon, int notificationId, String channelId, String title, String text) {

        createDefaultNotificationChannel(context, channelId);

        Intent localPushIntent = new Intent(context, PushBroadcastReceiver.class);
        localPushIntent.setAction("OPEN_ACTIVITY");
        // Carries the id of the tapped notification to PushBroadcastReceiver inside the broadcast.
        localPushIntent.putExtra("android.intent.extra.NOTIFICATION_ID", notificationId);
        // Using notificationId as request code keeps the pending intents of different
        // notifications apart; FLAG_ONE_SHOT lets the broadcast be sent once, and FLAG_IMMUTABLE
        // keeps its extras fixed.
        PendingIntent localPushPendingIntent = PendingIntent.getBroadcast(context, notificationId, localPushIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(localPushPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        notificationManager.notify(notificationId, builder.build());

        // Reports code 2 through PushWrapper, whose adapter is set by setAlarmTimer; in a new
        // process nothing is reported.
        PushWrapper.getInstance().onResult(2, "notificationId :" + notificationId);

    }

    public static void cancelNotificationId(Context context, int notificationId){
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(notificationId);
    }


    private static void createDefaultNotificationChannel(Context context, String channelId) {
        // Skips creation once any channel was created through createNotificationChannel, even when
        // channelId differs from that channel's id.
        if (!isCreateNotificationChannel) {
            createNotificationChannel(context, channelId, "DefaultChannel", "Default notification channel, receive all notifications");
        }
    }

    /**
     * Callers may register their own channel name and description; doing so before the first
     * notification means the default channel is not created later in this process.
     */
    public static void createNotificationChannel(Context context, String channelId, CharSequence channelName, String channelDescription) {
        isCreateNotificationChannel = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

}
