/*
 * Keeps one shared store of remote config values, keyed by parameter name, and answers typed
 * lookups from it. initRemoteConfigService must run first. It loads the cached copy and the last
 * update time from private SharedPreferences and starts an hourly repeating timer that calls
 * update by reflection. When the app manager params and the asset config give a content URL and an
 * app id, it links the AppContentHelper with the shared RemoteConfigResult. update starts the
 * helper's download chain, whose last step calls setRemoteData to replace and persist the store,
 * and each getter reads a parameter's default_value unless a matching condition overrides it.
 */
package com.brirenex.kms.appmanager.remote.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.brirenex.kms.appmanager.AppContentHelper;
import com.brirenex.kms.appmanager.Task;
import com.brirenex.kms.core.CoreWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigService {
    public static String VERSION = "0.1.0";
    private String mAppVersionName = "";
    private String mAppChannel = "release";
    /**
     * Set by fetch from whether any data is held, and by the result's success and failure
     * handlers.
     */
    private boolean mIsPulled = false;
    /**
     * Properties that condition expressions are evaluated against; setDefaultProperties puts
     * appVersion and appChannel here.
     */
    private HashMap mProperties = new HashMap();
    private boolean mAutoUpdate = true;
    private String mAppContentUrl = "";
    private JSONObject mParamMap;
    private JSONObject mKmsConfig;
    private TimerHelper mTimerHelper = new TimerHelper();
    /**
     * Loaded once during init from preferences and compared against by fetch().
     */
    private long mLastTimestamp = 0;
    private AppContentHelper mAppContentHelper = new AppContentHelper();
    private RemoteConfigResult mRemoteConfigResult = new RemoteConfigResult();
    /**
     * JSON object text mapping each parameter name to its entry; while empty, every getter falls
     * back to its default.
     */
    private String mRemoteData = "";
    /**
     * Key of the most recent typed getter call, used to name percentage entries.
     */
    private String mCurrentKey = "";
    private SharedPreferences mPreferences;
    private Activity mActivity;

    static RemoteConfigService mRemoteConfigService;
    /**
     * Created lazily on first call; RemoteConfigResult reaches this same instance through here.
     */
    public static RemoteConfigService getInstance() {
        if (mRemoteConfigService == null) {
            mRemoteConfigService = new RemoteConfigService();
        }
        return mRemoteConfigService;
    }

    public RemoteConfigService() {
    }

    public boolean canRead() {
        return mIsPulled;
    }

    public void setStatus(boolean status) {
        mIsPulled = status;
    }

    /**
     * Adds only keys not yet present, so an existing value, including appVersion and appChannel,
     * is kept; clearProperties must run first to replace one.
     */
    public void setProperties(HashMap param) {
        Iterator it = param.keySet().iterator();
        while(it.hasNext()){
            Object key = it.next();
            if (!mProperties.containsKey(key)) {
                mProperties.put(key, param.get(key));
            }
        }
    }

    private void setDefaultProperties() {
        // Values are lowercased and trimmed, so a version name of " 1.2.0-Beta" is stored as
        // "1.2.0-beta".
        if (!mAppVersionName.isEmpty()) {
            mProperties.put("appVersion", mAppVersionName.toLowerCase().trim());
        }
        if (!mAppChannel.isEmpty()) {
            mProperties.put("appChannel", mAppChannel.toLowerCase().trim());
        }
    }

    public void setRemoteData(String data) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Reshapes an array into an object keyed by parameter_name:
            // [{"parameter_name":"k","default_value":"1"}] becomes {"k":{"default_value":"1"}}.
            // Entries without parameter_name are dropped, and a repeated name keeps the later
            // entry.
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj.has("parameter_name")) {
                    String key = obj.getString("parameter_name");
                    obj.remove("parameter_name");
                    jsonObject.put(key, obj);
                }
            }
            // Assigned only after the whole array parsed, so a JSON error leaves the previous data
            // and its stored copy unchanged.
            mRemoteData = jsonObject.toString();
            // Stored Base64-encoded under "data"; initRemoteConfigService decodes it back on the
            // next start.
            String encodedString = Base64.encodeToString(mRemoteData.getBytes (StandardCharsets.UTF_8), Base64.DEFAULT);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("data", encodedString);
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the kms/kmsPkgs.json asset and keeps its kmsConfig object in mKmsConfig. Returns the
     * whole file as JSON text, or "{}" when the asset can't be read or parsed, and in that case
     * mKmsConfig is left unchanged.
     */
    private String getKmsConfig() {
        String json = "{}";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(mActivity.getAssets().open("kms/kmsPkgs.json")))) {
            String line;
            StringBuilder buf=new StringBuilder();
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }
            JSONObject jsonObject = new JSONObject(buf.toString());
            mKmsConfig = jsonObject.getJSONObject("kmsConfig");
            return jsonObject.toString();
        } catch (Exception e) {
            return json;
        }
    }
    /**
     * Stores the appManager params in mParamMap. When there are none, mParamMap stays unset and
     * an empty map is returned.
     */
    private WritableMap getParams() {
        WritableMap writableMap = Arguments.createMap();
        JSONObject paramMap = CoreWrapper.getModuleParams("appManager");
        if (paramMap == null) {
            return writableMap;
        }
        mParamMap = paramMap;
        for (Iterator<String> it = paramMap.keys(); it.hasNext();) {
            try {
                String key = it.next();
                String value = paramMap.getString(key);

                writableMap.putString(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return writableMap;
    }

    private void update() {
        // The time is written first, so the next launch measures its timer offset from this update
        // even if the download chain fails.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong("lastTimestamp", System.currentTimeMillis());
        editor.apply();
        mAppContentHelper.checkVersionManifest();
    }

    /**
     * Reports whether held data can be read, and starts an update once at least an hour (3,600,000
     * ms) has passed since the timestamp loaded at init. The shared result is returned, so
     * listeners added to it fire when the chain finishes, not before this returns.
     */
    public Task<RemoteConfigResult> fetch() {
        if (mRemoteData.isEmpty()) {
            mIsPulled = false;
        } else {
            mIsPulled = true;
        }
        if (System.currentTimeMillis() - mLastTimestamp >= 1000 * 60 * 60) {
            update();
        }


        return mRemoteConfigResult;
    }

    /**
     * Zero or less updates at once. Otherwise a new one-shot timer calls update after that many
     * seconds, so 30 waits 30 s; the "object" and "method" keys are what TimerHelper looks up.
     */
    public Task<RemoteConfigResult> fetch(long skipCacheExpirationInSeconds) {
        if (skipCacheExpirationInSeconds <= 0) {
            update();
        } else {
            HashMap<Object, Object> hashMap = new HashMap<>();
            hashMap.put("object", this);
            try {

                // update is private; TimerHelper makes it accessible before invoking it.
                hashMap.put("method", this.getClass().getDeclaredMethod("update"));

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            RemoteConfigSettings.Builder settings = new RemoteConfigSettings.Builder()
                    .setFetchTimeoutInSeconds(skipCacheExpirationInSeconds)
                    .setExecuteFunction(hashMap);

            TimerHelper timerHelper = new TimerHelper();
            timerHelper.setConfigSettings(settings.build());
        }
        return mRemoteConfigResult;
    }
    /**
     * Returns the value of the first condition_values entry whose condition_expr holds for the
     * current properties. Returns null when none holds, the field is absent or a JSON error
     * occurs; entries that are not objects or lack condition_expr are skipped.
     */
    private Object conditionCheck(JSONObject jsonObject) {
        if (jsonObject.has("condition_values")) {
            try {
                JSONArray array = jsonObject.getJSONArray("condition_values");
                for (int i = 0; i < array.length(); i++) {
                    if (array.get(i) instanceof JSONObject &&
                            ((JSONObject) array.get(i)).has("condition_expr")) {
                        RemoteConfigParser rcParser = new RemoteConfigParser(((JSONObject) array.get(i)).getString("condition_expr"));
                        Iterator it = mProperties.keySet().iterator();
                        while(it.hasNext()){
                            Object key = it.next();
                            // Every property is copied into a fresh parser for each condition.
                            rcParser.setProperty(key.toString(), mProperties.get(key));
                        }
                        if (rcParser.checkCondition()) {
                            return ((JSONObject) array.get(i)).get("value");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  null;
    }
    /**
     * Returns "" when the key is absent, default_value is missing or no data is loaded, since
     * parsing an empty mRemoteData throws JSONException.
     */
    public String getString(String key) {
        mCurrentKey = key;
        String defaultValue = "";
        try {
            JSONObject jsonObject = new JSONObject(mRemoteData);
            if (jsonObject.has(key)) {
                defaultValue = jsonObject.getJSONObject(key).getString("default_value");
                Object condValue = conditionCheck(jsonObject.getJSONObject(key));
                if (condValue != null) {
                    defaultValue = String.valueOf(condValue);
                }
            }
        } catch (JSONException e) {
        }
        return defaultValue;
    }

    /**
     * Parses the string value as an object; any failure, including an empty string, gives an empty
     * JSONObject.
     */
    public JSONObject getJSONObject(String key) {
        mCurrentKey = key;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(getString(key));
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * Falls back to false; a condition value counts as true only when its text is "true" in any
     * letter case.
     */
    public Boolean getBoolean(String key) {
        mCurrentKey = key;
        boolean defaultValue = false;
        try {
            JSONObject jsonObject = new JSONObject(mRemoteData);
            if (jsonObject.has(key)) {
                defaultValue = jsonObject.getJSONObject(key).getBoolean("default_value");
                Object condValue = conditionCheck(jsonObject.getJSONObject(key));
                if (condValue != null) {
                    defaultValue = Boolean.parseBoolean(condValue.toString());
                }
            }
        } catch (JSONException e) {
        }
        return defaultValue;
    }

    /**
     * A value stored in preferences under the key itself wins over the remote data. -1 doubles as
     * the not-found marker, so a stored -1 is treated as absent. Requires initRemoteConfigService,
     * which opens mPreferences.
     */
    public int getInt(String key) {
        mCurrentKey = key;
        int defaultValue = -1;
        int value = mPreferences.getInt(key, defaultValue);
        if (value != defaultValue) {
            return value;
        }

        try {
            JSONObject jsonObject = new JSONObject(mRemoteData);
            if (jsonObject.has(key)) {
                defaultValue = jsonObject.getJSONObject(key).getInt("default_value");
                Object condValue = conditionCheck(jsonObject.getJSONObject(key));
                if (condValue != null) {
                    defaultValue = Integer.parseInt(condValue.toString());
                }
            }
        } catch (JSONException e) {
        }
        return defaultValue;
    }

    /**
     * Stores the value for a percentage clause, such as "%<=30", of the key last read by a getter,
     * under the key and clause joined, apart from the values getInt and getLong read under the key.
     * Does nothing if no getter has run.
     */
    protected void setPercentageValue(String clause, int value) {
        if (!mCurrentKey.isEmpty()) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt(mCurrentKey + clause, value);
            editor.apply();
        }
    }

    /**
     * Returns 0 when nothing is stored for the clause of the current key.
     */
    protected int getPercentageValue(String clause) {
        return mPreferences.getInt(mCurrentKey + clause, 0);
    }
    /**
     * Same lookup order as getInt, with -1 as both the fallback and the not-found marker.
     */
    public long getLong(String key) {
        mCurrentKey = key;
        long defaultValue = -1;
        long value = mPreferences.getLong(key, defaultValue);
        if (value != defaultValue) {
            return value;
        }

        try {
            JSONObject jsonObject = new JSONObject(mRemoteData);
            if (jsonObject.has(key)) {
                defaultValue = jsonObject.getJSONObject(key).getLong("default_value");
                Object condValue = conditionCheck(jsonObject.getJSONObject(key));
                if (condValue != null) {
                    defaultValue = Long.parseLong(condValue.toString());
                }
            }
        } catch (JSONException e) {
        }
        return defaultValue;
    }

    /**
     * Leaves only appVersion and appChannel, rebuilt from the values read at init.
     */
    public void clearProperties() {
        mProperties.clear();
        setDefaultProperties();
    }

    /**
     * Unlike getInt and getLong, no preference value is checked first; -1 is returned when nothing
     * applies.
     */
    public double getDouble(String key) {
        mCurrentKey = key;
        double defaultValue = -1;
        try {
            JSONObject jsonObject = new JSONObject(mRemoteData);
            if (jsonObject.has(key)) {
                defaultValue = jsonObject.getJSONObject(key).getDouble("default_value");
                Object condValue = conditionCheck(jsonObject.getJSONObject(key));
                if (condValue != null) {
                    defaultValue = Double.parseDouble(condValue.toString());
                }
            }
        } catch (JSONException e) {
        }
        return defaultValue;
    }


    /**
     * Must run before getInt, getLong, setPercentageValue, update or setRemoteData, which all use
     * the preferences opened here.
     */
    public void initRemoteConfigService(Activity activity) {
        this.mActivity = activity;
        try {
            mAppVersionName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
            ApplicationInfo applicationInfo = mActivity.getPackageManager()
                    .getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                // keep the current channel when the meta-data has no APP_CHANNEL entry
                mAppChannel = applicationInfo.metaData.getString("APP_CHANNEL", mAppChannel);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setDefaultProperties();
        mPreferences = mActivity.getSharedPreferences("RemoteConfigPre", Context.MODE_PRIVATE);

        // Read before the new timestamp is written below, since the timer offset is computed from
        // it.
        mLastTimestamp = mPreferences.getLong("lastTimestamp", 0);
        String originData = mPreferences.getString("data", "");
        if (!originData.isEmpty()) {
            // Restores the stored data so getters work before the first update completes.
            mRemoteData = new String(Base64.decode(originData, Base64.DEFAULT));
        }

        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("object", this);
        try {
            hashMap.put("method", this.getClass().getDeclaredMethod("update"));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Repeats every hour, matching the one-hour threshold in fetch().
        RemoteConfigSettings.Builder settings = new RemoteConfigSettings.Builder()
                .setFetchTimeoutInSeconds(60L * 60)
                .setExecuteFunction(hashMap)
                .setTimerRunType(TimerRunType.repeated);

        // Passes the seconds elapsed since the stored run. TimerHelper subtracts them, modulo the
        // interval, from the first wait.
        if ((mLastTimestamp != 0) && (mLastTimestamp < System.currentTimeMillis())) {
            // For example, a last update 1500 s ago gives a first wait of 2100 s. One 5000 s ago
            // gives 5000 mod 3600 = 1400 and a wait of 2200 s.
            settings.setFetchTimeoutDiff((System.currentTimeMillis() - mLastTimestamp) / 1000);
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong("lastTimestamp", System.currentTimeMillis());
        editor.apply();

        // The timer is started even when the checks below return early.
        mTimerHelper.setConfigSettings(settings.build());
        getParams();
        getKmsConfig();
        // mKmsConfig is set only when the asset parsed, and mParamMap only when the app manager
        // has params.
        if (mKmsConfig == null || mParamMap == null) return;
        try {
            mAppContentUrl = mParamMap.getString("appContentUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a content URL, and below without an app id, the helper and the result are left
        // unlinked.
        if (mAppContentUrl == null || mAppContentUrl.isEmpty()) return;
        mAppContentHelper.setAppContentUrl(mAppContentUrl);
        String appId = "";
        try {
            appId = mKmsConfig.getString("AppId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (appId == null || appId.equals("")) return;
        mAppContentHelper.setAppId(appId);
        // Links both ways: the helper reports to the shared result, and the result forwards
        // follow-up URLs to the helper.
        mAppContentHelper.initData(mActivity, mRemoteConfigResult);
        mRemoteConfigResult.initData(mAppContentHelper);
    }
}
