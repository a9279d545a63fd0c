/* Stand-in for the Firebase Remote Config SDK (com.google.firebase.remoteconfig): the server's values are held on the stand-in's server side, empty unless a test's own call sets them (setTestServerValue); fetch takes them as the fetched values, activate makes the fetched values active and answers whether anything changed. Getters read the active value, then the defaults XML resource given to setDefaultsAsync (<defaultsMap><entry><key/><value/></entry></defaultsMap>), and a key with neither gives "", 0 or false, as in the SDK. Calls are recorded in the log under "FirebaseRemoteConfig". */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig sInstance;
    /** The server's side: the values a fetch brings. */
    private static final Map<String, String> sServerValues = new HashMap<String, String>();

    private Map<String, String> mDefaults = new HashMap<String, String>();
    private Map<String, String> mFetched;
    private Map<String, String> mActive = new HashMap<String, String>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Log.i(TAG, "setConfigSettingsAsync minimumFetchIntervalInSeconds=" + settings.minimumFetchIntervalInSeconds);
        return Tasks.forResult(null);
    }

    /** Test hook: the server holds this value for the key from now on. */
    public static void setTestServerValue(String key, String value) {
        synchronized (sServerValues) {
            sServerValues.put(key, value);
        }
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        Map<String, String> fetched;
        synchronized (sServerValues) {
            fetched = new HashMap<String, String>(sServerValues);
        }
        synchronized (this) {
            mFetched = fetched;
        }
        Log.i(TAG, "fetch minimumFetchIntervalInSeconds=" + minimumFetchIntervalInSeconds + ": " + fetched.size() + " values");
        return Tasks.forResult(null);
    }

    /** Makes the fetched values active; false when nothing was fetched or nothing changed. */
    public synchronized Task<Boolean> activate() {
        boolean changed = mFetched != null && !mFetched.equals(mActive);
        if (mFetched != null) {
            mActive = mFetched;
            mFetched = null;
        }
        Log.i(TAG, "activate: " + changed);
        return Tasks.forResult(changed);
    }

    public boolean getBoolean(String key) {
        String value = getValue(key, "Boolean");
        return value != null && TRUE_REGEX.matcher(value).matches();
    }

    public String getString(String key) {
        String value = getValue(key, "String");
        return value != null ? value : "";
    }

    public double getDouble(String key) {
        String value = getValue(key, "Double");
        try {
            return value != null ? Double.valueOf(value) : 0;
        } catch (NumberFormatException e) {
            Log.w(TAG, "No value of type 'Double' exists for parameter key '" + key + "'.");
            return 0;
        }
    }

    public long getLong(String key) {
        String value = getValue(key, "Long");
        try {
            return value != null ? Long.valueOf(value) : 0L;
        } catch (NumberFormatException e) {
            Log.w(TAG, "No value of type 'Long' exists for parameter key '" + key + "'.");
            return 0L;
        }
    }

    /** Replaces the defaults with the entries of the XML resource; a malformed file keeps the entries read before the error. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> defaults = new HashMap<String, String>();
        XmlResourceParser xml = applicationContext().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = xml.getName();
                } else if (eventType == XmlPullParser.END_TAG) {
                    if ("entry".equals(xml.getName())) {
                        if (key != null && value != null) {
                            defaults.put(key, value);
                        } else {
                            Log.w(TAG, "An entry in the defaults XML has an invalid key and/or value tag.");
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (eventType == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = xml.getText();
                    } else if ("value".equals(tag)) {
                        value = xml.getText();
                    }
                }
                eventType = xml.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Encountered an error while parsing the defaults XML file.", e);
        } finally {
            xml.close();
        }
        synchronized (this) {
            mDefaults = defaults;
        }
        Log.i(TAG, "setDefaultsAsync " + defaults.size() + " defaults");
        return Tasks.forResult(null);
    }

    private synchronized String getValue(String key, String type) {
        String value = mActive.containsKey(key) ? mActive.get(key) : mDefaults.get(key);
        if (value == null) {
            Log.w(TAG, "No value of type '" + type + "' exists for parameter key '" + key + "'.");
        }
        return value;
    }

    /** The SDK gets the application from its own init provider; the stand-in asks the process for it. */
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
