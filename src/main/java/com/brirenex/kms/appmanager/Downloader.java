/*
 * Downloads a file through Android's DownloadManager into the app's external files directory and
 * reports progress to an AppManagerCallback. A public download call enqueues one request,
 * registers a completion receiver and starts a DownloaderTimer. getDownloadProcess looks up that
 * download by id and turns its row into a map of status, sizes and progress. Once the download
 * succeeds, it stops the watch and installs the file when asked to. The singleton's isDownloading
 * and withInstall flags, together with the static manager and id, are the state these steps share.
 */
package com.brirenex.kms.appmanager;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App下载器
 */
public class Downloader {

    private static Downloader mInstance;
    /**
     * Codes put in the map's status entry, each chosen in getDownloadProcess from the matching
     * DownloadManager status.
     */
    public static int DOWNLOADER_STATUS_PENDING = 1;
    public static int DOWNLOADER_STATUS_RUNNING = 2;
    public static int DOWNLOADER_STATUS_SUCCESSFUL = 3;
    public static int DOWNLOADER_STATUS_FAILED = 4;
    public static int DOWNLOADER_STATUS_PAUSED;

    /**
     * isDownloading blocks a second enqueue until success or failure is seen; withInstall decides
     * whether a finished file is installed.
     */
    public boolean isDownloading = false;
    public boolean withInstall = false;
    private boolean isReceiverRegistered = false;

    private Activity mActivity;
    private DownloaderTimer timer;

    /**
     * Static so that every Downloader instance, including the one handed to the timer, queries the
     * same download.
     */
    private static DownloadManager downloadManager;
    private static long downloadId;
    /**
     * Completion broadcasts are only logged; the status itself is read by getDownloadProcess.
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                Log.d("Downloader", "BroadcastReceiver");
            }
        }
    };

    public static Downloader getInstance() {
        if (null == mInstance) {
            mInstance = new Downloader();
        }
        return mInstance;
    }

    public void startWatchDownload(Context context, AppManagerCallback callback) {
        // The timer is built once, with a 1000 ms delay and a 2000 ms period. Later calls restart
        // that same timer and keep its first callback and times.
        if (null == timer) {
            timer = new DownloaderTimer(context, new Downloader(), callback)
                    .setDelayTime(1000).setPeriodTime(2000);
        }
        timer.startDownloadTimer();
    }

    public void startWatchDownload(Context context, AppManagerCallback callback, int delayTime, int periodTime) {
        // The given delay and period apply only when no timer exists yet.
        if (null == timer) {
            timer = new DownloaderTimer(context, new Downloader(), callback)
                    .setDelayTime(delayTime).setPeriodTime(periodTime);
        }
        timer.startDownloadTimer();
    }

    public void stopWatchDownload() {
        if (null != timer) {
            timer.stopDownloadTimer();
        }
        // The flag guards unregisterReceiver, which throws for a receiver that is not registered,
        // so a second call does nothing.
        if (null != mActivity && null != receiver && isReceiverRegistered) {
            mActivity.unregisterReceiver(receiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * 下载start
     *
     * @param activity 游戏主Activity
     * @param url      更新地址
     * @param fileName 下载后的文件名
     */
    private void download(Activity activity, String url, String fileName) {
        // Returns silently while a download is running; the public overloads still start watching
        // and set withInstall in that case.
        if (isDownloading) {
            return;
        }

        mActivity = activity;

        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        // The file is saved under fileName in the app-specific external files directory.
        request.setDestinationUri(Uri.fromFile(new File(mActivity.getExternalFilesDir(null).getAbsolutePath(), fileName)));

        downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);

        // 注册广播，监听apk下载完成事件
        mActivity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        isReceiverRegistered = true;

        isDownloading = true;
    }

    /**
     * 下载后不自动安装
     *
     * @param activity 游戏主Activity
     * @param url      更新地址
     * @param fileName 下载后的文件名
     * @param callback 回调
     */
    public void download(Activity activity, String url, String fileName, AppManagerCallback callback) {
        download(activity, url, fileName);
        startWatchDownload(activity, callback);
        withInstall = false;
    }

    /**
     * 下载后自动安装
     *
     * @param activity 游戏主Activity
     * @param url      更新地址
     * @param fileName 下载后的文件名
     * @param callback 回调
     */
    public void downloadWithInstall(Activity activity, String url, String fileName, AppManagerCallback callback) {
        // Same steps as download, but marks the finished file for installation through Installer.
        download(activity, url, fileName);
        startWatchDownload(activity, callback);
        withInstall = true;
    }

    /**
     * 安装已经下载的App
     * @param fileUri 文件地址
     */
    private void installApp(String fileUri) {
        // Does nothing until a download has set mActivity.
        if (null == mActivity) {
            return;
        }
        Installer.installApp(mActivity, fileUri);
    }

    /**
     * 获取下载情况
     * 1.文件总大小 2.已下载大小 3.下载进度比 4.下载状态 5.下载文件路径
     */
    public Map<String, Object> getDownloadProcess() {
        // Returns an empty map when the id has no row. Status branches go through getInstance(),
        // so they change the singleton's flags whichever instance runs the query. Success and
        // failure both stop the watch and clear isDownloading, so a new download can start.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        Map<String, Object> ret = new HashMap<>();

        if (cursor != null && cursor.moveToFirst()) {

            // 获取下载状态
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            if (columnIndex >= 0) {
                if (cursor.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                    // 停止检测
                    getInstance().stopWatchDownload();
                    getInstance().isDownloading = false;

                    // 获取下载文件路径信息
                    String fileUri;
                    // From Android N the local URI column is read; older versions read the plain
                    // file path column. The chosen string is reported as fileName and passed to
                    // the installer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    } else {
                        fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }

                    ret.put("status", DOWNLOADER_STATUS_SUCCESSFUL);
                    ret.put("fileName", fileUri);
                    if (getInstance().withInstall) getInstance().installApp(fileUri);

                } else if (cursor.getInt(columnIndex) == DownloadManager.STATUS_RUNNING) {
                    ret.put("status", DOWNLOADER_STATUS_RUNNING);
                } else if (cursor.getInt(columnIndex) == DownloadManager.STATUS_PENDING) {
                    ret.put("status", DOWNLOADER_STATUS_PENDING);
                } else if (cursor.getInt(columnIndex) == DownloadManager.STATUS_PAUSED) {
                    ret.put("status", DOWNLOADER_STATUS_PAUSED);
                } else if (cursor.getInt(columnIndex) == DownloadManager.STATUS_FAILED) {
                    getInstance().stopWatchDownload();
                    getInstance().isDownloading = false;
                    ret.put("status", DOWNLOADER_STATUS_FAILED);
                }
            }


            // 已下载文件字节总长度
            long downloadTotal = 0L;
            String downTotalSize = "0B";
            int col_total_size = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            if (col_total_size >= 0) {
                downloadTotal = cursor.getLong(col_total_size);
                downTotalSize = convertSizeUnit(downloadTotal);
            }

            // 当前已下载字节长度
            long downloadedBytes = 0L;
            String downloadedSize = "0B";
            int col_bytes_so_far = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            if (col_bytes_so_far >= 0) {
                downloadedBytes = cursor.getLong(col_bytes_so_far);
                downloadedSize = convertSizeUnit(downloadedBytes);
            }

            // 下载进度比
            String decimalBuffer = "0";
            if (downloadTotal > 0L) {
                // A three-decimal fraction: 512 of 2048 bytes gives 0.250. It stays "0" until a
                // positive total is known, which also avoids dividing by zero.
                decimalBuffer = String.format("%.3f", ((double) downloadedBytes / downloadTotal));
            }

            ret.put("total", downTotalSize);
            ret.put("downloaded", downloadedSize);
            ret.put("process", decimalBuffer);
        }

        cursor.close();

        return ret;
    }

    /**
     * 文件容量单位类型转换
     *
     * @param sizeBytes 入参是以字节(Byte)为统计单位的数值
     */
    public static String convertSizeUnit(long sizeBytes) {
        // Divides by 1024 while the value is at least 1024, moving up one unit each time. For
        // example, 500 gives 500.000B, 1536 gives 1.500KB, and 3221225472 gives 3.000GB. Values
        // below 1024, including negatives, stay in bytes.
        List<String> units = Arrays.asList("B", "KB", "MB", "GB");
        String decimalBuffer = String.format("%.3f", (double) sizeBytes);
        String ret = decimalBuffer + units.get(0);   // 初始化时返回XXX.XXXB字符串

        double size = sizeBytes;
        int unitIndex = 0;
        while (size >= 1024) {
            size /= 1024;
            decimalBuffer = String.format("%.3f", size);
            unitIndex++;
            ret = decimalBuffer + units.get(unitIndex);
        }

        return ret;
    }

}
