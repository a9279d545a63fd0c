/*
 * Samples the bytes received by one app uid through TrafficStats and turns the change between
 * samples into a readable rate string. A lazily created singleton holds one NetSpeedTimer. That
 * timer is built on the first start call with its own NetSpeed instance and callback; later start
 * calls reuse it and ignore new arguments.
 */
package com.brirenex.kms.appmanager;

import android.content.Context;
import android.net.TrafficStats;

import java.util.Arrays;
import java.util.List;

public class NetSpeed {
    private static final String TAG = "NetSpeed";
    /**
     * Previous sample, kept between calls so that each getNetSpeed measures only since the last
     * call.
     */
    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;
    private static NetSpeed mInstance;
    private NetSpeedTimer timer;

    public static NetSpeed getInstance() {
        if (mInstance == null) {
            mInstance = new NetSpeed();
        }
        return mInstance;
    }

    /**
     * 开始观察网络速度
     */
    public void startWatchNetSpeed(Context context, AppManagerCallback callback) {
        if (timer == null) {
            timer = new NetSpeedTimer(context, new NetSpeed(), callback).setDelayTime(1000).setPeriodTime(2000);
        }
        timer.startSpeedTimer();
    }


    /**
     * 开始观察网络速度
     * @param delayTime ms为单位 开始观察时间
     * @param periodTime ms为单位 观察间隔
     */
    public void startWatchNetSpeed(Context context, AppManagerCallback callback, int delayTime, int periodTime) {
        if (timer == null) {
            timer = new NetSpeedTimer(context, new NetSpeed(), callback).setDelayTime(delayTime).setPeriodTime(periodTime);
        }
        timer.startSpeedTimer();
    }


    /**
     * 停止网络监听
     */
    public void stopWatchNetSpeed() {
        if (timer != null) {
            timer.stopSpeedTimer();
        }
    }


    /**
     * 获取网络速度
     */
    public String getNetSpeed(int uid) {
        long total = getTotalRxBytes(uid);
        long timeStamp = System.currentTimeMillis();
        // Bytes gained times 1000, divided by the elapsed milliseconds, gives bytes per second
        // with integer truncation; e.g. 2048 bytes over 2000 ms gives 1024.
        long speed = ((total - lastTotalRxBytes) * 1000 / (timeStamp - lastTimeStamp));
        lastTimeStamp = timeStamp;
        lastTotalRxBytes = total;
        double tmpSpeed = speed;
        String netSpeed = tmpSpeed + "B/s";
        List<String> speedLevel = Arrays.asList("B/s", "KB/s", "MB/s", "GB/s");
        // 速度单位
        int grade = 0;
        // Each pass divides by 1024 and moves up one unit; e.g. 1536000 gives 1500 KB/s, then
        // "1.465MB/s". Rates below 1024 keep the form "512.0B/s".
        while (tmpSpeed >= 1024) {
            tmpSpeed = tmpSpeed / 1024;
            grade++;
            netSpeed = String.format("%.3f", tmpSpeed) + speedLevel.get(grade);
        }
        return netSpeed;
    }

    public long getTotalRxBytes(int uid) {
        // An UNSUPPORTED result is reported as 0 bytes.
        return TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getUidRxBytes(uid));
    }

}
