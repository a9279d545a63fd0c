/*
 * Receives the results of a three-step remote config download and reports how it ended. A
 * successful version check yields a manifest URL that goes to the helper's checkProjectManifest. A
 * project check builds the URL of remote_config.json for checkMaintenance, and the maintenance
 * step stores the returned array through RemoteConfigService. Any missing field, exception or
 * unsuccessful step ends the chain through onFailureTask. initData must supply the helper before
 * the first two steps can forward.
 */
package com.brirenex.kms.appmanager.remote.config;

import com.brirenex.kms.appmanager.AppContent;
import com.brirenex.kms.appmanager.AppContentHelper;
import com.brirenex.kms.appmanager.OnFailureListener;
import com.brirenex.kms.appmanager.OnSuccessListener;
import com.brirenex.kms.appmanager.Task;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfigResult extends Task<RemoteConfigResult> implements AppContent {
    private String code = "0";

    private String msg = "";
    private OnSuccessListener mOnSuccessListener;
    private OnFailureListener mOnFailureListener;
    private AppContentHelper mAppContentHelper;
    public void initData(AppContentHelper appContentHelper) {
        mAppContentHelper = appContentHelper;
    }


    /**
     * Marks the service readable before notifying, so canRead already returns true inside the
     * listener.
     */
    public void onSuccessTask() {
        RemoteConfigService.getInstance().setStatus(true);
        if (mOnSuccessListener != null) {
            mOnSuccessListener.OnSuccess(this);
        }
    }

    /**
     * canRead returns false afterwards even if cached data from an earlier run is still held.
     */
    public void onFailureTask() {
        RemoteConfigService.getInstance().setStatus(false);
        if (mOnFailureListener != null) {
            mOnFailureListener.onFailure(this);
        }
    }

    public void setCode(String code) {
        this.code = code;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public String getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }

    @Override
    public Task<RemoteConfigResult> addOnFailureListener(OnFailureListener onFailureListener) {
        // Only one listener per outcome is kept: a later add call replaces the earlier one.
        mOnFailureListener = onFailureListener;
        return this;
    }

    @Override
    public Task<RemoteConfigResult> addOnSuccessListener(OnSuccessListener onSuccessListener) {
        mOnSuccessListener = onSuccessListener;
        return this;
    }

    @Override
    public void handleMaintenance(Boolean isSuccess, JSONArray jsonArray) {
        if (isSuccess) {
            try {
                if (jsonArray != null) {
                    // setRemoteData catches its own JSON errors, so data it cannot reshape still
                    // leads to onSuccessTask; other exceptions, such as the service having no
                    // preferences yet, reach the catch and report failure.
                    RemoteConfigService.getInstance().setRemoteData(jsonArray.toString());
                    onSuccessTask();
                } else {
                    onFailureTask();
                }
            } catch (Exception e) {
                onFailureTask();
            }
        } else {
            onFailureTask();
        }
    }

    @Override
    public void handleVersionChecked(Boolean isSuccess, JSONObject jsonObject) {
        if (isSuccess) {
            try {
                if (jsonObject != null && jsonObject.has("remoteManifestUrl")) {
                    String url = jsonObject.getString("remoteManifestUrl");
                    // No success is reported at this step; the chain goes on with the project
                    // manifest.
                    mAppContentHelper.checkProjectManifest(url);
                } else {
                    onFailureTask();
                }
            } catch (Exception e) {
                onFailureTask();
            }
        } else {
            onFailureTask();
        }
    }

    @Override
    public void handleProjectChecked(Boolean isSuccess, JSONObject jsonObject) {
        if (isSuccess) {
            try {
                // A null jsonObject or a missing assets object throws here and is reported as
                // failure by the catch.
                JSONObject assetsObj = jsonObject.getJSONObject("assets");
                if (assetsObj.has("remote_config.json") && jsonObject.has("packageUrl")) {
                    String pkgUrl = jsonObject.getString("packageUrl");
                    // For example, a packageUrl of base gives base/remote_config.json.
                    pkgUrl += "/remote_config.json";
                    mAppContentHelper.checkMaintenance(pkgUrl);
                } else {
                    onFailureTask();
                }
            } catch (Exception e) {
                onFailureTask();
            }
        } else {
            onFailureTask();
        }
    }
}
