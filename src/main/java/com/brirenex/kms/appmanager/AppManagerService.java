/*
 * Single entry point of the app manager. It builds the React-backed AppManagerView, initializes
 * the notice and remote-config services, and forwards download, net-speed, config and notice calls
 * to their singletons. Messages to the React side go out as events through
 * AppManagerReactEventModule, and events queued with setEvent are sent together when
 * initSuccessed(true) is called. One AppManagerCallback kept in mCallback receives the update,
 * notice, download and speed replies. initAppManagerService must run first, because the view,
 * notice and download methods read appManagerView or mActivity.
 */
package com.brirenex.kms.appmanager;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.belsalix.xsdk.PluginWrapper;
import com.brirenex.kms.appmanager.module.AppManagerReactEventModule;
import com.brirenex.kms.appmanager.module.XsdkActionCallback;
import com.brirenex.kms.appmanager.notice.NoticeService;
import com.brirenex.kms.appmanager.remote.config.RemoteConfigService;
import com.brirenex.kms.appmanager.view.AppManagerView;
import com.brirenex.kms.core.CoreWrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppManagerService {

    public static String VERSION = "1.0.0";
    static AppManagerService mAppManagerService;

    /**
     * Created when the class loads and bound to that thread's looper. Work posted through it runs
     * on that thread, not on the spawned threads.
     */
    private static final Handler handler = new Handler();
    AppManagerView appManagerView;
    /**
     * checkUpdate and doCheckVersionManifest replace it whenever they are given a non-null
     * callback. downloadWithInstall and startWatchNetSpeed set it only when none is stored yet, so
     * for them an earlier callback wins.
     */
    AppManagerCallback mCallback;

    private Activity mActivity;

    private boolean isInitSuccess = false;
    /**
     * Events waiting for a successful init, keyed by name; setting the same name again keeps only
     * the last map.
     */
    private final HashMap<String, WritableMap> events = new HashMap<String, WritableMap>();

    public boolean isInitSuccess() {
        return this.isInitSuccess;
    }

    public static AppManagerService getInstance() {
        if (null == mAppManagerService) {
            mAppManagerService = new AppManagerService();
        }
        return mAppManagerService;
    }

    /**
     * The view is created first because getCurrentReactContext and the notice methods read it.
     * mActivity is set before the notice and remote-config services are initialized with it.
     */
    public void initAppManagerService(Activity activity) {
        appManagerView = new AppManagerView(activity);
        appManagerView.initAppManagerView(activity);
        initXsdkActionCallback();
        mActivity = activity;
        NoticeService.getInstance().initNoticeService(mActivity);
        RemoteConfigService.getInstance().initRemoteConfigService(mActivity);
    }

    public void initXsdkActionCallback() {
        PluginWrapper.addCallback(new XsdkActionCallback());
    }

    public ReactContext getCurrentReactContext() {
        return appManagerView.getCurrentReactContext();
    }

    public void setEvent(String param, WritableMap map) {
        events.put(param, map);
    }

    public void clearEvents() {
        events.clear();
    }

    /**
     * Passing true sends every queued event. The queue is not emptied here, so clearEvents is
     * needed to avoid resending on a later true.
     */
    public void initSuccessed(boolean param) {
        this.isInitSuccess = param;
        if (param) {
            AppManagerReactEventModule.sendEvents(getCurrentReactContext(), events);
        }
    }

    /**
     * A missing parameter object gives an empty map, and a key whose value cannot be read is
     * logged and skipped.
     */
    public WritableMap getParams() {
        WritableMap map = Arguments.createMap();
        JSONObject jsonObject = CoreWrapper.getModuleParams("appManager");
        if (jsonObject == null) return map;
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            try {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                map.putString(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    public WritableMap getKmsConfig() {
        WritableMap map = Arguments.createMap();
        HashMap<String, String> nativeMap = CoreWrapper.getKmsConfig();
        if (nativeMap != null && nativeMap.size() > 0) {
            Set<String> keys = nativeMap.keySet();
            for (String key : keys) {
                // String concatenation turns a null value into the text null instead of failing.
                map.putString(key, "" + nativeMap.get(key));
            }
        }
        return map;
    }

    /**
     * Returns the empty string before init or when the package lookup fails.
     */
    public String getAppVersion() {
        if (null == this.mActivity) return "";

        PackageManager manager = this.mActivity.getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(this.mActivity.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Only asks the React side to check. Any answer reaches the caller later, when onCheckedUpdate
     * passes it to the stored callback.
     */
    public void checkUpdate(AppManagerCallback callback) {
        if (null != callback) {
            mCallback = callback;
        }

        WritableMap map = Arguments.createMap();
        AppManagerReactEventModule.sendEvent(getCurrentReactContext(), "APP_MANAGER_NATIVE_CHECK_UPDATE", map);
    }

    public void onCheckedUpdate(HashMap<String, String> map) {
        if (null != mCallback) {
            mCallback.onCheckUpdate(map);
        }
    }

    /**
     * Falls back to release when the activity has no meta-data or no APP_CHANNEL entry; a lookup
     * failure is rethrown unchecked.
     */
    public String getChannelPlatform() {
        try {
            String channel = "release";
            ActivityInfo appInfo = mActivity.getPackageManager().getActivityInfo(
                    mActivity.getComponentName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                channel = appInfo.metaData.getString("APP_CHANNEL", channel);
            }
            return channel;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public void downloadWithInstall(String url, String fileName, AppManagerCallback callback) {
        if (null == mCallback) {
            mCallback = callback;
        }
        Downloader.getInstance().downloadWithInstall(mActivity, url, fileName, mCallback);
    }

    public void stopWatchDownload() {
        Downloader.getInstance().stopWatchDownload();
    }

    public void stopWatchNetSpeed() {
        NetSpeed.getInstance().stopWatchNetSpeed();
    }

    public void startWatchNetSpeed(AppManagerCallback callback) {
        if (null == mCallback) {
            mCallback = callback;
        }
        NetSpeed.getInstance().startWatchNetSpeed(mActivity, mCallback);
    }

    public void doCheckVersionManifest(AppManagerCallback callback) {
        if (null != callback) {
            mCallback = callback;
        }
        NoticeService.getInstance().checkVersionManifest();
    }

    /**
     * Maintenance notices take priority, and only the first valid entry of the chosen list is
     * shown. When both lists are empty, nothing happens.
     */
    public void doShowNoticeView() {
        if (null == appManagerView) return;
        // 先检量维护公告信息，无公告则检查普告内容
        if (!NoticeService.getInstance().getVaildMaintainList().isEmpty()) {
            showNoticeView(NoticeService.getInstance().getVaildMaintainList().get(0));
        } else if (!NoticeService.getInstance().getVaildNoticeList().isEmpty()) {
            showNoticeView(NoticeService.getInstance().getVaildNoticeList().get(0));
        }
    }

    public void fetch() {
        RemoteConfigService.getInstance().fetch();
    }

    public void fetch(long cacheExpiration) {
        RemoteConfigService.getInstance().fetch(cacheExpiration);
    }

    public String getString(String param) {
        return RemoteConfigService.getInstance().getString(param);
    }

    public int getInt(String param) {
        return RemoteConfigService.getInstance().getInt(param);
    }

    public Boolean getBoolean(String param) {
        return RemoteConfigService.getInstance().getBoolean(param);
    }

    public Double getDouble(String param) {
        return RemoteConfigService.getInstance().getDouble(param);
    }

    public JSONObject getJSONObject(String param) {
        return RemoteConfigService.getInstance().getJSONObject(param);
    }

    public Long getLong(String param) {
        return RemoteConfigService.getInstance().getLong(param);
    }

    public void showNoticeView(HashMap<String, Object> map) {
        if (appManagerView == null) {
            return;
        }
        WritableMap writableMap = Arguments.createMap();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object o = entry.getValue();
            // Every value goes through toString, so a null value throws before anything is shown.
            writableMap.putString(key, o.toString());
        }
        // The view is shown before NOTICE_NATIVE_TIP_SHOW is sent, and both steps run on the
        // handler's thread.
        new Thread(() -> handler.post(() -> {
            appManagerView.showAppManagerView(mActivity);
            AppManagerReactEventModule.sendEvent(getCurrentReactContext(), "NOTICE_NATIVE_TIP_SHOW", writableMap);
        })).start();
    }

    public void tryCloseAppManagerView() {
        new Thread(() -> handler.post(() -> appManagerView.tryCloseAppManagerView())).start();
    }

    /**
     * This reply and noticeInfoCallback are dropped silently when no callback is stored.
     */
    public void noticeConfirm() {
        if (null != mCallback) {
            mCallback.onNoticeConfirmCallback();
        }
    }

    public void noticeInfoCallback(HashMap<String, Object> map) {
        if (null != mCallback) {
            mCallback.onNoticeInfoCallBack(map);
        }
    }
}
