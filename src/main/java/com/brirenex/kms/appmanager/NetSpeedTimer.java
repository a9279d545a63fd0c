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

    private Timer mTimer;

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
        if (mTimer != null) return;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mNetSpeed != null && mAppManagerCallback != null) {
                    String speed = mNetSpeed.getNetSpeed(mContext.getApplicationInfo().uid);
                    mAppManagerCallback.onNetSpeedCallback(NET_SPEED_TIMER_DEFAULT, speed);
                }
            }
        }, defaultDelay, defaultPeriod);
    }

    /**
     * Ends the timer and its thread; a later start makes a new one.
     */
    public void stopSpeedTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
