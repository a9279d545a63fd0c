package com.belsalix.xsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Static hub of the plugin SDK: the game Activity, the developer info read from
 * plugins/DeveloperInfo.xml, the lifecycle listeners and the result callbacks.
 */
public class PluginWrapper {
    private static final String LOG_TAG = "PluginWrapper";

    private static Activity mActivity = null;
    // Created with the class, so runOnMainThread works before init.
    private static Handler mMainHandler = new Handler(Looper.getMainLooper());
    private static Hashtable<String, String> mDeveloperInfo = new Hashtable<String, String>();
    private static List<PluginListener> mListeners = new CopyOnWriteArrayList<PluginListener>();
    private static List<ActionCallback> mCallbacks = new CopyOnWriteArrayList<ActionCallback>();

    /**
     * Keeps the activity the plugins are built with and reads the developer info.
     */
    public static void init(Activity activity) {
        mActivity = activity;
        loadDeveloperInfo();
    }

    public static Activity getActivity() {
        return mActivity;
    }

    /**
     * All Param pairs of plugins/DeveloperInfo.xml (attribute 0 = key, attribute 1 = value). The
     * table is empty before init and is never null.
     */
    public static Hashtable<String, String> getDeveloperInfo() {
        return mDeveloperInfo;
    }

    public static void runOnMainThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    public static void addListener(PluginListener listener) {
        mListeners.add(listener);
    }

    public static void addCallback(ActionCallback callback) {
        mCallbacks.add(callback);
    }

    /**
     * Hands one plugin result to every registered callback. Used by the result wrappers.
     */
    static void onActionResult(Object adapter, int code, String msg) {
        for (ActionCallback callback : mCallbacks) {
            try {
                callback.onActionResult(adapter, code, msg == null ? "" : msg);
            } catch (Exception e) {
                Log.e(LOG_TAG, "onActionResult error", e);
            }
        }
    }

    public static void onResume() {
        for (PluginListener listener : mListeners) {
            listener.onResume();
        }
    }

    public static void onPause() {
        for (PluginListener listener : mListeners) {
            listener.onPause();
        }
    }

    public static void onStop() {
        for (PluginListener listener : mListeners) {
            listener.onStop();
        }
    }

    public static void onDestroy() {
        for (PluginListener listener : mListeners) {
            listener.onDestroy();
        }
    }

    public static void onRestart() {
        for (PluginListener listener : mListeners) {
            listener.onRestart();
        }
    }

    public static void onNewIntent(Intent intent) {
        for (PluginListener listener : mListeners) {
            listener.onNewIntent(intent);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PluginListener listener : mListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Read the same way as ThinkdataApplication.loadxml: a Param with fewer than two attributes
     * ends the parse, and the pairs read so far are kept.
     */
    private static void loadDeveloperInfo() {
        try {
            InputStream input = mActivity.getAssets().open("plugins/DeveloperInfo.xml");
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(input, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "Param".equals(parser.getName())) {
                    mDeveloperInfo.put(parser.getAttributeValue(0), parser.getAttributeValue(1));
                }
                eventType = parser.next();
            }
            input.close();
        } catch (Exception e) {
            Log.e(LOG_TAG, "loadDeveloperInfo error", e);
        }
    }
}
