package com.brirenex.kms.appmanager;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Reads NetSpeed on a java.util.Timer and passes the text to AppManagerCallback under code
 * NET_SPEED_TIMER_DEFAULT.
 */
public class NetSpeedTimer {

    public static final int NET_SPEED_TIMER_DEFAULT = 101010;
    private Context mContext;
    private NetSpeed mNetSpeed;
    private AppManagerCallback mAppManagerCallback;

    private long defaultDelay = 1000;
    private long defaultPeriod = 1000;

    private NetSpeedTimerTask mNetSpeedTimerTask;
    private boolean isStarted;

    public NetSpeedTimer(Context context, NetSpeed netSpeed, AppManagerCallback appManagerCallback) {
        mContext = context;
        mNetSpeed = netSpeed;
        mAppManagerCallback = appManagerCallback;
    }

    public NetSpeedTimer setDelayTime(long delay) {
        defaultDelay = delay;
        return this;
    }

    public NetSpeedTimer setPeriodTime(long period) {
        defaultPeriod = period;
        return this;
    }

    public void startSpeedTimer() {
        // Repeated starts are no-ops until a stop.
        if (isStarted) return;
        Timer timer = new Timer();
        mNetSpeedTimerTask = new NetSpeedTimerTask(mContext, mNetSpeed, mAppManagerCallback);
        timer.schedule(mNetSpeedTimerTask, defaultDelay, defaultPeriod);
        isStarted = true;
    }

    public void stopSpeedTimer() {
        if (mNetSpeedTimerTask != null) {
            mNetSpeedTimerTask.cancel();
            isStarted = false;
        }
    }

    private static class NetSpeedTimerTask extends TimerTask {
        private Context mContext;
        private NetSpeed mNetSpeed;
        private AppManagerCallback mAppManagerCallback;

        public NetSpeedTimerTask(Context context, NetSpeed netSpeed, AppManagerCallback appManagerCallback) {
            mContext = context;
            mNetSpeed = netSpeed;
            mAppManagerCallback = appManagerCallback;
        }

        @Override
        public void run() {
            if (mNetSpeed != null && mAppManagerCallback != null) {
                String speed = mNetSpeed.getNetSpeed(mContext.getApplicationInfo().uid);
                mAppManagerCallback.onNetSpeedCallback(NET_SPEED_TIMER_DEFAULT, speed);
            }
        }
    }
}
