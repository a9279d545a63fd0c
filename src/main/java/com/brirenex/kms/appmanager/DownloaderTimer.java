/*
 * Polls a Downloader for its progress map on a java.util.Timer background thread and passes each
 * snapshot to an AppManagerCallback. The setters set delay, period and message code before
 * startDownloadTimer runs. startDownloadTimer then builds a new Timer and task from the current
 * values, so setter calls made after a start only affect the next start. stopDownloadTimer cancels
 * both, and the timer can then be started again.
 */
package com.brirenex.kms.appmanager;

import android.content.Context;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DownloaderTimer {

    public static final int DOWNLOADER_TIMER_DEFAULT = 111010;
    private Context mContext;
    private Downloader mDownloader;
    private AppManagerCallback mAppManagerCallback;

    private long defaultDelay = 1000;
    private long defaultPeriod = 1000;
    /**
     * Starts at the sentinel ERROR_CODE, which the task replaces with DOWNLOADER_TIMER_DEFAULT
     * when setHanderWhat was never called.
     */
    private int mMsgWhat = ERROR_CODE;

    private static final int ERROR_CODE = -111011010;
    private Timer mTimer;
    private DownloaderTimerTask mDownloaderTimerTask;
    /**
     * Stops a second start from scheduling another Timer; stopDownloadTimer resets it to false.
     */
    private boolean isStarted;


    public DownloaderTimer(Context context, Downloader downloader, AppManagerCallback appManagerCallback) {
        mContext = context;
        mDownloader = downloader;
        mAppManagerCallback = appManagerCallback;
    }

    public DownloaderTimer setDelayTime(long delay) {
        defaultDelay = delay;
        return this;
    }

    public DownloaderTimer setPeriodTime(long period) {
        defaultPeriod = period;
        return this;
    }

    public DownloaderTimer setHanderWhat(int what) {
        mMsgWhat = what;
        return this;
    }

    public void startDownloadTimer() {
        if (isStarted) return;
        mTimer = new Timer();
        mDownloaderTimerTask = new DownloaderTimerTask(mContext, mDownloader, mAppManagerCallback, mMsgWhat);
        // A periodic schedule is fixed-delay: with the defaults, the first poll runs about 1000 ms
        // after start and each later poll about 1000 ms after the previous one.
        mTimer.schedule(mDownloaderTimerTask, defaultDelay, defaultPeriod);
        isStarted = true;
    }

    public void stopDownloadTimer() {
        // Before the first start the task is null, so stop does nothing; cancelling the Timer as
        // well ends its background thread.
        if (mDownloaderTimerTask != null) {
            mDownloaderTimerTask.cancel();
            mTimer.cancel();
            isStarted = false;
        }
    }

    private static class DownloaderTimerTask extends TimerTask {
        private Context mContext;
        private Downloader mDownloader;
        private AppManagerCallback mAppManagerCallback;
        private int mMsgWhat;

        public DownloaderTimerTask(Context context, Downloader downloader, AppManagerCallback appManagerCallback, int msgWhat) {
            mContext = context;
            mAppManagerCallback = appManagerCallback;
            mDownloader = downloader;
            mMsgWhat = msgWhat;
        }

        @Override
        public void run() {
            // If the downloader or callback is null, every tick does nothing, but the timer keeps
            // running.
            if (mDownloader != null && mAppManagerCallback != null) {
                // Example: with no code set, the callback receives 111010 on every tick.
                if(mMsgWhat == ERROR_CODE) {
                    mMsgWhat = DOWNLOADER_TIMER_DEFAULT;
                }
                Map<String, Object> downloadProcess = mDownloader.getDownloadProcess();
                mAppManagerCallback.onDownloaderCallback(mMsgWhat, downloadProcess);
            }
        }
    }

}
