/*
 * Schedules exact alarms that broadcast OPEN_NOTIFICATION to PushBroadcastReceiver, carrying alarm
 * id, channel, title, text and icon as extras, and cancels them by alarm id. A process-wide
 * singleton holds the last activity and PushAdapter passed to setAlarmTimer, plus a table from
 * alarm id to pending intent; onResult and startActivity read that state later, so it is empty in
 * a fresh process. Results reach the adapter as numeric codes: 3 for a missing alarmId, 4 when
 * startActivity runs, 2 from NotificationUtils.
 */
package com.belsalix.xsdk.firebase.localpush;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belsalix.xsdk.firebase.PushAdapter;
import com.belsalix.xsdk.firebase.R;

import java.util.Hashtable;
import java.util.Objects;

public class PushWrapper {
    /**
     * Created lazily without locking; the same instance serves setAlarmTimer, cancelAlarmTimer and
     * the calls from NotificationUtils.
     */
    static PushWrapper mInstance;

    AlarmManager alarmManager;

    public Activity activity;

    PushAdapter pushAdapter;

    /**
     * Maps the Integer alarm id to its PendingIntent; kept in memory only, so cancelAlarmTimer can
     * cancel only alarms set in this process.
     */
    Hashtable pushMap = new Hashtable();

    public static PushWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new PushWrapper();
        }
        return mInstance;
    }

    public void setAlarmTimer(Context context, PushAdapter pushAdapter, Hashtable param) {
        try {
            // The cast throws when context is not an Activity; the catch below swallows it, so no
            // alarm is set and nothing is reported.
            this.activity = (Activity) context;
            this.pushAdapter = pushAdapter;

            Intent localPush = new Intent(context, PushBroadcastReceiver.class);

            // Values in param are converted through toString, so numbers and numeric strings both
            // work; title and text must be present, or requireNonNull throws into the catch.
            if (param.get("alarmId") == null) {
                this.pushAdapter.onPushResult(3, "alarmId is null");
                return;
            }

            // time is wall-clock milliseconds since the epoch, as RTC_WAKEUP expects; when absent
            // it stays 0, a time in the past, so the alarm is due at once.
            long time = 0;

            if (param.get("time") != null) {
                time = Long.parseLong((Objects.requireNonNull(param.get("time"))).toString());
            }

            int alarmId = Integer.parseInt((Objects.requireNonNull(param.get("alarmId"))).toString());
            String channelId = activity.getString(R.string.default_notification_channel_id);

            localPush.setAction("OPEN_NOTIFICATION");
            localPush.putExtra("alarmId", alarmId);
            localPush.putExtra("channelId", channelId);
            localPush.putExtra("title", (Objects.requireNonNull(param.get("title"))).toString());
            localPush.putExtra("text", (Objects.requireNonNull(param.get("text"))).toString());
            // The Long cast selects the Serializable overload of putExtra, so an absent icon is
            // stored as null, while any other type makes the cast throw into the catch.
            localPush.putExtra("icon", (Long) param.get("icon"));

            // The alarm id is the request code, so each id has its own pending intent and
            // scheduling an id again replaces its alarm and its extras.
            PendingIntent sender = PendingIntent.getBroadcast(context, alarmId, localPush,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pushMap.put(alarmId, sender);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // setExactAndAllowWhileIdle() keeps the alarm exact and lets it fire in Doze mode
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sender);
            } else {
                // Below Android M the alarm is set as an alarm clock, which also fires at the
                // exact time; the same sender serves as its show intent.
                AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(time, sender);
                am.setAlarmClock(ac, sender);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResult(int code, String message) {
        // Null when the alarm fires in a new process, before any setAlarmTimer.
        if (pushAdapter != null) {
            pushAdapter.onPushResult(code, message);
        }
    }

    public void startActivity(Context context, int id) {
        PushWrapper.getInstance().onResult(4, "alarmId : " + id);

        // Reopens the activity class stored by setAlarmTimer, or the launcher activity in a new
        // process. NEW_TASK is required because context may be a receiver rather than an activity.
        Intent intent = activity != null ? new Intent(context, activity.getClass())
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void cancelAlarmTimer(Context context, Hashtable param) {

        // Missing or unknown ids return silently; the id is parsed as in setAlarmTimer so the
        // boxed Integer key matches pushMap.
        if (param.get("alarmId") == null) {
            return;
        }

        int alarmId = Integer.parseInt((Objects.requireNonNull(param.get("alarmId"))).toString());

        if (pushMap.get(alarmId) == null) {
            return;
        }

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = (PendingIntent) pushMap.get(alarmId);
        alarmManager.cancel(pendingIntent);
        // Removing the entry turns a second cancel of the same id into a no-op.
        pushMap.remove(alarmId);

    }

}
