/*
 * Fetches maintenance and notice announcements and reports them to AppManagerService.
 * initNoticeService reads the appManager module parameters and the KMS config, gives the content
 * URL and AppId to an AppContentHelper, and starts it with this object as its AppContent listener.
 * Results then come back through the three handle methods, each of which on success asks the
 * helper for the next step: version check, then project manifest, then maintenance.json.
 * handleMaintenance keeps the entries active now in two lists, and any failed step clears both
 * lists and calls noticeCallback(false).
 */
package com.brirenex.kms.appmanager.notice;

import android.app.Activity;
import android.os.Build;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.brirenex.kms.appmanager.AppContent;
import com.brirenex.kms.appmanager.AppContentHelper;
import com.brirenex.kms.appmanager.AppManagerService;
import com.brirenex.kms.core.CoreWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeService implements AppContent {
    private Boolean autoUpdate = true;
    private String appContentUrl = "";
    Activity mActivity;
    private String appId = "";
    private AppContentHelper mAppContentHelper = new AppContentHelper();
    /**
     * Entries whose maintenance window contains the time of the last successful fetch; filled by
     * handleMaintenance and read first by noticeCallback.
     */
    private List<HashMap<String, Object>> vaildMaintainList = new ArrayList<>();
    /**
     * Entries whose notice window contains that time; one entry can sit in both lists as the same
     * map object.
     */
    private List<HashMap<String, Object>> vaildNoticeList = new ArrayList<>();

    static NoticeService mNoticeService;
    public static NoticeService getInstance() {
        if (mNoticeService == null) {
            mNoticeService = new NoticeService();
        }
        return mNoticeService;
    }

    public void initNoticeService(Activity activity) {

        mActivity = activity;
        // Must run before the appContentUrl lookup below, because it loads paramMap from the
        // appManager module parameters; with none configured, paramMap keeps its earlier value.
        getParams();
        kmsConfig = CoreWrapper.getKmsConfig();
        // Without a KMS config here, or without an AppId below, the helper's initData is never
        // called.
        if (kmsConfig == null) {
            return;
        }

        try {
            appContentUrl = paramMap.getString("appContentUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAppContentHelper.setAppContentUrl(appContentUrl);

        appId = kmsConfig.get("AppId");
        if (appId == null || appId.equals("")) {
            return;
        }
        mAppContentHelper.setAppId(appId);

        mAppContentHelper.initData(activity, this);
    }

    public void checkVersionManifest() {
        mAppContentHelper.checkVersionManifest();
    }

    /**
     * The showNoticeView module parameter defaults to true when absent or not a boolean;
     * runOnUiThread makes the view get shown on the Activity's UI thread whatever thread this runs
     * on.
     */
    private void showNoticeView(HashMap<String, Object> noti_msg) {
        Boolean showNoticeView = true;
        try {
            showNoticeView = paramMap.getBoolean("showNoticeView");
        } catch (JSONException e) {
            showNoticeView = true;
        }
        if (showNoticeView) {
            mActivity.runOnUiThread(() -> {
                AppManagerService.getInstance().showNoticeView(noti_msg);
            });
        }
    }

    /**
     * Reports one entry with an added is_success flag: the first maintenance entry, which after
     * sorting has the latest maintenance start, else the first notice entry, else a map holding
     * only the flag. The flag is written into the list's own map, so it is visible through the
     * getters too.
     */
    public void noticeCallback(Boolean success) {
        if (vaildMaintainList.size() > 0) {
            HashMap<String, Object> noti_msg = vaildMaintainList.get(0);
            noti_msg.put("is_success", success);
            AppManagerService.getInstance().noticeInfoCallback(noti_msg);
        } else if (vaildNoticeList.size() > 0) {
            HashMap<String, Object> noti_msg = vaildNoticeList.get(0);
            noti_msg.put("is_success", success);
            AppManagerService.getInstance().noticeInfoCallback(noti_msg);
        } else {
            HashMap<String, Object> noti_msg = new HashMap<>();
            noti_msg.put("is_success", success);
            AppManagerService.getInstance().noticeInfoCallback(noti_msg);
        }
    }

    /**
     * Returns the live list, not a copy; sortList sorts in place, so the reference stays the same,
     * but its contents change on every fetch.
     */
    public List<HashMap<String, Object>> getVaildMaintainList() {
        return vaildMaintainList;
    }
    public List<HashMap<String, Object>> getVaildNoticeList() {
        return vaildNoticeList;
    }

    private HashMap<String, String> kmsConfig;
    private JSONObject paramMap = new JSONObject();

    /**
     * Also stores the raw parameters in paramMap; the returned map holds each value as a string.
     */
    public WritableMap getParams() {
        WritableMap appContentMap = Arguments.createMap();
        JSONObject module_params = CoreWrapper.getModuleParams("appManager");
        if (module_params == null) return appContentMap;
        paramMap = module_params;
        Iterator<String> iter = module_params.keys();
        while (iter.hasNext()) {
            try {
                String key = iter.next();
                String param = module_params.getString(key);
                appContentMap.putString(key, param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return appContentMap;
    }

    private void clearNoticeList() {
        vaildNoticeList.clear();
        vaildMaintainList.clear();
    }

    @Override
    public void handleVersionChecked(Boolean isSuccess, JSONObject json) {
        try {
            // A successful check carrying remoteManifestUrl moves on to the project manifest;
            // anything else, including a parse error, falls through to the failure report.
            if (isSuccess && json != null && json.has("remoteManifestUrl")) {
                String remoteManifestUrl = json.getString("remoteManifestUrl");
                mAppContentHelper.checkProjectManifest(remoteManifestUrl);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
            
        clearNoticeList();
        noticeCallback(false);
    }

    @Override
    public void handleProjectChecked(Boolean isSuccess, JSONObject json) {
        try {
            if (isSuccess && json != null && json.has("assets")) {
                JSONObject assets = json.getJSONObject("assets");
                if (assets.has("maintenance.json") && json.has("packageUrl")) {
                    // Fetched only when the manifest's assets include maintenance.json; a
                    // packageUrl of /pkg gives /pkg/maintenance.json.
                    String bundleUrl = json.getString("packageUrl") + "/maintenance.json";
                    mAppContentHelper.checkMaintenance(bundleUrl);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearNoticeList();
        noticeCallback(false);
    }

    @Override
    public void handleMaintenance(Boolean isSuccess, JSONArray jsonArr) {
        try {
            if (isSuccess) {
                // Cleared first so each successful fetch replaces earlier entries instead of
                // adding to them.
                clearNoticeList();

                long nowTime = new Date().getTime();
                if (jsonArr != null) {
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject json = jsonArr.getJSONObject(i);
                        Iterator<String> iter = json.keys();
                        HashMap<String, Object> noti_msg = new HashMap<>();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            noti_msg.put(key, json.get(key));
                        }
                        
                        // Entries lacking either notice time are skipped even if their maintenance
                        // window is open. Times must be Long; any other type, or a missing
                        // maintenance time, throws into the failure path.
                        if (noti_msg.get("notice_begin_time") != null && noti_msg.get("notice_end_time") != null) {
                            
                            // Both bounds are exclusive: with begin 1000 and end 2000, only times
                            // 1001 to 1999 count.
                            if (nowTime > (Long)noti_msg.get("notice_begin_time") && nowTime < (Long)noti_msg.get("notice_end_time")) {
                                vaildNoticeList.add(noti_msg);
                            }
                            if (nowTime > (Long)noti_msg.get("maintain_begin_time") && nowTime < (Long)noti_msg.get("maintain_end_time")) {
                                vaildMaintainList.add(noti_msg);
                            }
                        }
                        
                    }
                    vaildMaintainList = sortList(vaildMaintainList);
                    vaildNoticeList = sortList(vaildNoticeList);
                    noticeCallback(true);
                }
                // A null array returns here with the lists emptied and without calling
                // noticeCallback.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearNoticeList();
        noticeCallback(false);
    }

    // Newest maintenance window first
    private List<HashMap<String, Object>> sortList(List<HashMap<String, Object>> ary) {
        // Below API level 24 List.sort is unavailable, and the order from the JSON array is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ary.sort((e1, e2) -> {
                // The notice list is ordered by the maintenance times as well; e2 before e1 gives
                // descending order, and Long.compare returns -1, 0 or 1, so the cast to int is
                // exact.
                long sub = Long.compare((Long)e2.get("maintain_begin_time"), (Long)e1.get("maintain_begin_time"));
                if (sub == 0) {
                    sub = Long.compare((Long)e2.get("maintain_end_time"), (Long)e1.get("maintain_end_time"));
                }
                return (int)sub;
            });
        }
        return ary; 
    }

}
