/*
 * Wraps Firebase Remote Config behind the plugin remote-config interface. Construction calls
 * configDeveloperInfo, which sets the fetch settings, starts a fetch and chains an activate once
 * the fetch completes. The typed getters then read whatever values are active at the moment of the
 * call. Until activation finishes, the getters return the defaults from setDefaults or Firebase's
 * static defaults such as false, an empty string or zero.
 */
package com.belsalix.xsdk.firebase;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.belsalix.xsdk.InterfaceRemoteConfig;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginWrapper;

import java.util.Hashtable;

/**
 * Remote Config是Firebase推出的服务
 */
public class RemoteConfigAdapter implements InterfaceRemoteConfig {
    protected static String LOG_TAG = "firebase.RemoteConfigAdapter";

    private static final String PLUGIN_VERSION = "0.1.0";
    private static final String PLUGIN_NAME = "firebase";
    private static final String SDK_VERSION = "30.1.0";

    protected static void logE(String msg, Exception e) {
        PluginHelper.logE(LOG_TAG, msg, e);
    }

    protected static void logD(String msg) {
        PluginHelper.logD(LOG_TAG, msg);
    }

    protected static void logI(String msg) {
        PluginHelper.logI(LOG_TAG, msg);
    }

    protected static void logW(String msg) {
        Log.w(LOG_TAG, msg);
    }

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private Context mContext;
    private String mToken;

    public RemoteConfigAdapter(Context context) {
        this.mContext = context;
        configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo)
    {
        // Every getter and setDefaults dereferences this field; the constructor sets it before any
        // of them can be called.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Limits normal fetches to once every 3600 seconds, that is, one hour.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        // This settings call is asynchronous, and the fetch below starts without waiting for it.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // fetched config data must be activated before the new values are returned
        mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // onComplete fires on both success and failure, so activate runs even when the
                // fetch failed; in that case it applies values fetched earlier, if there are any.
                mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // True when activation replaced the active values, and false when
                            // there was nothing new to activate.
                            boolean updated = task.getResult();
                            logD("Config params updated: " + updated);
                        } else {
                            // Reached when the activate task fails.
                            logD("Fetch failed");
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean getBoolean(String key) {
        return mFirebaseRemoteConfig.getBoolean(key);
    }

    @Override
    public String getString(String key) {
        return mFirebaseRemoteConfig.getString(key);
    }

    @Override
    public Double getDouble(String key) {
        // The primitive double returned by Firebase is boxed into a Double.
        return mFirebaseRemoteConfig.getDouble(key);
    }

    @Override
    public long getLong(String key) {
        return mFirebaseRemoteConfig.getLong(key);
    }

    @Override
    public void setDefaults(int resId) {
        // Loads defaults from an XML resource asynchronously; getters called before this completes
        // do not see them.
        mFirebaseRemoteConfig.setDefaultsAsync(resId);
    }

    @Override
    public boolean isSupportFunction(String s) {
        return false;
    }

    @Override
    public void setDebugMode(boolean b) {
    }

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }
}
