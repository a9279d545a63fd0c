/*
 * Parses a packaged JSON asset once, builds each listed module by reflection, and then serves the
 * parsed configuration and app data through static getters. All state is static, so initAllModules
 * must run first. Until it does, getModuleParams and getKmsConfig return null, and getLanguageTag
 * and getModulesDynamicBundlePath return an empty string. Lifecycle calls from the host Activity
 * go to every listener added through addListener, in the order the listeners were added.
 */
package com.brirenex.kms.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kms core. It reads assets/kms/kmsPkgs.json, which has the form
 * {"kmsConfig":{"AppId":"..."},"modules":[{"name":"appManager","className":"...","params":{...}}]},
 * builds every listed module and passes the host Activity's lifecycle to its listeners.
 */
public class CoreWrapper {
    private static final String TAG = "CoreWrapper";
    private static final String KMS_PKGS = "kms/kmsPkgs.json";

    /**
     * Besides holding the Activity, a non-null value marks initAllModules as already run.
     */
    private static Activity mActivity;
    private static AppData mAppData;
    private static JSONObject mKmsPkgs;
    /**
     * Copy-on-write lets a listener be added while a lifecycle loop is iterating. The loop keeps
     * the snapshot it started with, so the new listener first hears the next event.
     */
    private static final List<ActivityListener> mListeners = new CopyOnWriteArrayList<ActivityListener>();

    /**
     * Runs once, on the main thread: the modules create Handlers and React Native views.
     */
    public static void initAllModules(Activity activity) {
        // A second call, even with another Activity, does nothing, so the modules are built only
        // once.
        if (mActivity != null) return;
        mActivity = activity;
        mAppData = new AppData();
        mAppData.initData(activity);
        // readKmsPkgs returns an empty object rather than null, so after this line the getters'
        // null checks only guard the case where initAllModules has not run.
        mKmsPkgs = readKmsPkgs(activity);

        JSONArray modules = mKmsPkgs.optJSONArray("modules");
        // A missing "modules" array, including after a failed read, builds no modules, but
        // initialization still counts as done.
        if (modules == null) return;
        for (int i = 0; i < modules.length(); i++) {
            String className = modules.optJSONObject(i).optString("className");
            try {
                // Each class needs a public constructor taking a Context. The new instance is not
                // kept here, so a module that wants lifecycle events has to register itself
                // through addListener.
                Class.forName(className).getConstructor(Context.class).newInstance(activity);
            } catch (Exception e) {
                // A module that fails is logged, and the loop goes on with the next entry.
                Log.e(TAG, "init module " + className + " failed: " + e);
            }
        }
    }

    private static JSONObject readKmsPkgs(Activity activity) {
        try {
            // Lines are appended without their line breaks, which JSON does not need between
            // tokens.
            BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(KMS_PKGS), StandardCharsets.UTF_8));
            StringBuilder buf = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }
            reader.close();
            return new JSONObject(buf.toString());
        } catch (Exception e) {
            Log.e(TAG, "read " + KMS_PKGS + " failed: " + e);
            // A missing asset or bad JSON both yield an empty object, which the getters treat as
            // having no modules and no config.
            return new JSONObject();
        }
    }

    /**
     * The "params" object of the module listed under that name, or null.
     */
    public static JSONObject getModuleParams(String moduleName) {
        if (mKmsPkgs == null) return null;
        JSONArray modules = mKmsPkgs.optJSONArray("modules");
        if (modules == null) return null;
        for (int i = 0; i < modules.length(); i++) {
            JSONObject module = modules.optJSONObject(i);
            // The first entry whose "name" matches wins, and a match without "params" gives null,
            // just like no match. moduleName must not be null.
            if (module != null && moduleName.equals(module.optString("name"))) {
                return module.optJSONObject("params");
            }
        }
        return null;
    }

    /**
     * The "kmsConfig" object as a String map, or null.
     */
    public static HashMap<String, String> getKmsConfig() {
        if (mKmsPkgs == null) return null;
        JSONObject kmsConfig = mKmsPkgs.optJSONObject("kmsConfig");
        if (kmsConfig == null) return null;
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = kmsConfig.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns each value into text. For example, {"AppId":123} maps "AppId" to
            // "123".
            map.put(key, kmsConfig.optString(key));
        }
        return map;
    }

    public static String getLanguageTag() {
        // Before initAllModules this returns an empty string rather than null.
        if (mAppData == null) return "";
        return mAppData.getLanguageTag();
    }

    /**
     * Directory of downloaded module bundles (no trailing slash); a bundle found at
     * <dir>/kms/<name>.android.bundle replaces the packaged asset.
     */
    public static String getModulesDynamicBundlePath() {
        // Before initAllModules this returns an empty string.
        if (mActivity == null) return "";
        return mActivity.getFilesDir().getAbsolutePath();
    }

    public static void addListener(ActivityListener listener) {
        mListeners.add(listener);
    }

    // The host Activity calls these from its own lifecycle methods.

    public static void onResume() {
        for (ActivityListener listener : mListeners) {
            listener.onResume();
        }
    }

    public static void onPause() {
        for (ActivityListener listener : mListeners) {
            listener.onPause();
        }
    }

    public static void onStop() {
        for (ActivityListener listener : mListeners) {
            listener.onStop();
        }
    }

    public static void onRestart() {
        for (ActivityListener listener : mListeners) {
            listener.onRestart();
        }
    }

    public static void onDestroy() {
        for (ActivityListener listener : mListeners) {
            listener.onDestroy();
        }
    }

    public static void onNewIntent(Intent intent) {
        for (ActivityListener listener : mListeners) {
            listener.onNewIntent(intent);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityListener listener : mListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
