/* Stand-in for the ThinkingData SDK (cn.thinkingdata.android, 2.x API): nothing is sent; one instance per app id, the super properties kept in memory, and each call (events, user properties, the account) recorded in the log under "ThinkingData". */
package cn.thinkingdata.android;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingData";
    private static final Map<String, ThinkingAnalyticsSDK> sInstances = new HashMap<String, ThinkingAnalyticsSDK>();

    public enum AutoTrackEventType {
        APP_INSTALL,
        APP_START,
        APP_END,
        APP_VIEW_SCREEN,
        APP_CLICK,
        APP_CRASH
    }

    private final TDConfig mConfig;
    private final JSONObject mSuperProperties = new JSONObject();

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.mConfig = config;
    }

    /** No time server is asked; the call is recorded only. */
    public static void calibrateTimeWithNtp(String... ntpServer) {
        Log.i(TAG, "calibrateTimeWithNtp " + Arrays.toString(ntpServer));
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK instance = sInstances.get(config.appId);
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(config);
            sInstances.put(config.appId, instance);
            Log.i(TAG, "sharedInstance appId=" + config.appId + " serverUrl=" + config.serverUrl + " mode=" + config.mode);
        }
        return instance;
    }

    public void enableThirdPartySharing(int types) {
        Log.i(TAG, "enableThirdPartySharing " + types + " appId=" + mConfig.appId);
    }

    /**
     * No event is ever tracked automatically here, whereas the real SDK then sends install, start,
     * end and the other chosen events on its own.
     */
    public void enableAutoTrack(List<AutoTrackEventType> eventTypeList) {
        Log.i(TAG, "enableAutoTrack " + eventTypeList + " appId=" + mConfig.appId);
    }

    public void trackFragmentAppViewScreen() {
        Log.i(TAG, "trackFragmentAppViewScreen appId=" + mConfig.appId);
    }

    public void track(String eventName) {
        Log.i(TAG, "track " + eventName + " appId=" + mConfig.appId);
    }

    public void track(String eventName, JSONObject properties) {
        Log.i(TAG, "track " + eventName + " " + properties + " appId=" + mConfig.appId);
    }

    public void user_set(JSONObject properties) {
        Log.i(TAG, "user_set " + properties + " appId=" + mConfig.appId);
    }

    public void user_add(JSONObject properties) {
        Log.i(TAG, "user_add " + properties + " appId=" + mConfig.appId);
    }

    public void login(String loginId) {
        Log.i(TAG, "login " + loginId + " appId=" + mConfig.appId);
    }

    /** Adds to the super properties, replacing those of the same name. */
    public synchronized void setSuperProperties(JSONObject superProperties) {
        try {
            for (Iterator<String> it = superProperties.keys(); it.hasNext(); ) {
                String key = it.next();
                mSuperProperties.put(key, superProperties.get(key));
            }
        } catch (JSONException e) {
            Log.w(TAG, "setSuperProperties: " + e);
        }
        Log.i(TAG, "setSuperProperties " + mSuperProperties + " appId=" + mConfig.appId);
    }
}
