/*
 * Bridges the plugin analytics interface onto Firebase Analytics. The constructor registers the
 * instance as a PluginListener and then calls configDeveloperInfo, which gets the
 * FirebaseAnalytics instance that every Firebase-backed method here uses; the devInfo table itself
 * is not read. Event methods copy a Hashtable into a Bundle as string values and pass it to
 * logEvent. Property methods push each pair both as a user property and into the default event
 * parameters, and login sets the user id. Many interface methods have empty bodies, among them the
 * session, timed-event, purchase and activity-lifecycle callbacks.
 */
package com.belsalix.xsdk.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belsalix.xsdk.InterfaceAnalytics;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginListener;
import com.belsalix.xsdk.PluginWrapper;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsAdapter implements InterfaceAnalytics, PluginListener
{
    protected static String LOG_TAG = "firebase.AnalyticsAdapter";
    /**
     * PLUGIN_NAME, SDK_VERSION and PLUGIN_VERSION are returned as they are by the three getters at
     * the end of the class.
     */
    private static final String PLUGIN_VERSION = "0.1.0";
    private static final String PLUGIN_NAME = "firebase";
    private static final String SDK_VERSION = "30.1.0";

    /**
     * Context passed in by the constructor; configDeveloperInfo needs it to get the
     * FirebaseAnalytics instance.
     */
    private Context mContext = null;
    /**
     * Null until configDeveloperInfo runs; the constructor calls it, so the field is set before
     * the constructor returns.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Created once with the adapter; getEventIdList returns this same object on every call.
     */
    private GoogleAnalyticsEventId eventList = new GoogleAnalyticsEventId();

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

    /**
     * Order matters here: the listener is registered first, then configDeveloperInfo sets
     * mFirebaseAnalytics. setDefaultProperties, login, the logEvent overloads, setSuperProperties
     * and reportLogEvent all dereference that field.
     */
    public AnalyticsAdapter(Context context) {
        this.mContext = context;
        PluginWrapper.addListener(this);
        configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo)
    {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.mContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRestart() {

    }

    /**
     * Reflection over public methods, inherited ones included, matched by name alone: "logEvent"
     * is true whatever the overload, "toString" is true as well, and a name that differs only in
     * letter case returns false.
     */
    @Override
    public boolean isSupportFunction(String funStr) {
        Method[] methods = AnalyticsAdapter.class.getMethods();
        for (Method m : methods) {
            if (m.getName().equals(funStr)) return true;
        }
        return false;
    }

    /**
     * CommonEventId--公共事件列表
     */
    @Override
    public GoogleAnalyticsEventId getEventIdList() {
        return this.eventList;
    }

    @Deprecated
    @Override
    public void setDefaultProperties(Hashtable<String, String> hashtable) {
        // Each pair goes both to setUserProperty and into one Bundle; a table {level: "3"} gives
        // user property level=3 and a default parameter level="3" on later events. A null table
        // throws NullPointerException before anything is sent.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : hashtable.entrySet()) {
            mFirebaseAnalytics.setUserProperty(e.getKey(), e.getValue());
            bundle.putString(e.getKey(), e.getValue());
        }
        mFirebaseAnalytics.setDefaultEventParameters(bundle); // after calling setUserProperty
    }

    @Override
    public void setSessionContinueMillis(int millis) {
        // none
    }

    /**
     * 开始session
     *
     * @param session session id
     */
    @Override
    public void startSession(String session) {
        // none
    }

    /**
     * 结束session
     */
    @Override
    public void stopSession() {
        // none
    }

    /**
     * 设置调试模式
     */
    @Override
    public void setDebugMode(boolean debugMode) {
        // none
    }

    /**
     * 自定义登录
     */
    @Override
    public void login(String uid) {
        // Passes the id straight to Firebase as the user id.
        mFirebaseAnalytics.setUserId(uid);
    }

    /**
     * 登出
     */
    public void logout() {
        // none
    }

    /**
     * 打印错误日志
     */
    @Override
    public void logError(String errorId, String errorMsg) {
        // None
    }

    /**
     * 设置是否捕捉未捕获异常
     */
    @Override
    public void setCaptureUncaughtException(boolean captureUncaughtException) {
        // none
    }

    /**
     * 提交事件
     */
    @Deprecated
    @Override
    public void logEvent(String eventId, Hashtable<String, String> hashtable) {
        // Values stay strings; an empty table still logs the event, with an empty Bundle.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : hashtable.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        mFirebaseAnalytics.logEvent(eventId, bundle);
    }

    @Deprecated
    @Override
    public void logEvent(String eventId, Hashtable<String, String> hashtable, int duration) {
        // Copies each pair as a string parameter, as the two-argument overload does.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : hashtable.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        mFirebaseAnalytics.logEvent(eventId, bundle);
    }

    @Override
    public void logEvent(String eventId) {
        // An empty Bundle logs the event with no custom parameters.
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent(eventId, bundle);
    }

    @Override
    public void logTimedEventBegin(String eventId) {
        // None
    }

    @Override
    public void logTimedEventEnd(String eventId) {
        // None
    }

    public void logTimedEventWithLabelBegin(JSONObject jsonObject) {
        // None
    }

    public void logTimedEventWithLabelEnd(JSONObject jsonObject) {
        // None
    }

    public void logTimedKVEventBegin(JSONObject jsonObject) {
        // None
    }

    public void logTimedKVEventEnd(JSONObject jsonObject) {
        // None
    }

    public void logEventWithDuration(JSONObject jsonObject) {
        // None
    }

    public void logEventWithJsonString(String eventId, String jsonString) {
        // None
    }

    public void logEventWithLabel(JSONObject jsonObject) {
        // None
    }

    public void logEventWithDurationLabel(JSONObject jsonObject) {
        // None
    }

    public void logEventWithDurationParams(JSONObject jsonObject) {
        // None
    }

    /**
     * 上报玩家充值行为事件
     */
    public void purchaseLogEvent(Hashtable<String, String> params) {
        // None
    }

    public void purchaseLogEvent(String eventId, Hashtable<String, String> params) {
        // None
    }

    /**
     * 设置动态数据属性
     */
    public void setUserInfo(Hashtable<String, String> userInfo) {
        // None
    }

    /**
     * 设置用户共通数据
     */
    public void setSharedPropertiesWithJsonString(String jsonString) {
        // None
    }

    public void setSharedProperties(String name, Hashtable<String, String> properties) {
        // None
    }

    public void setUserProperties(String name, Hashtable<String, Object> properties) {
        // None
    }

    public void setDynamicSuperProperties(Hashtable<String, Object> properties) {
        // None
    }

    public void setSuperProperties(Hashtable<String, Object> superPropertiesMap) {
        // Object values are turned into text with String.valueOf before use, so an Integer 5
        // becomes "5" both as a user property and as a default event parameter.
        Bundle b = new Bundle();
        for (Map.Entry<String, Object> m : superPropertiesMap.entrySet()) {
            mFirebaseAnalytics.setUserProperty(m.getKey(), String.valueOf(m.getValue()));
            b.putString(m.getKey(), String.valueOf(m.getValue()));
        }
        mFirebaseAnalytics.setDefaultEventParameters(b);
    }

    /**
     * 事件埋点
     */
    public void reportLogEvent(String eventId, Hashtable<String, Object> params, int i) {
        // Every value is sent as a string whatever its type: a Double 2.5 arrives as "2.5", not as
        // a numeric parameter.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            bundle.putString(key, String.valueOf(value));
        }
        mFirebaseAnalytics.logEvent(eventId, bundle);
    }

    public void reportLogEvent(String eventId, Hashtable<String, Object> params) {
        // Uses the same conversion as the three-argument overload; Hashtable rejects null keys and
        // values, so String.valueOf never receives null here.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            bundle.putString(key, String.valueOf(value));
        }
        mFirebaseAnalytics.logEvent(eventId, bundle);
    }

    /**
     * 充值
     */
    public void reportPurchaseEvent(String eventId, Hashtable<String, Object> params) {
        // None
    }

    public void reportPurchaseEvent(Hashtable<String, Object> params) {
        // None
    }

    public void sendAdRevenue(String eventId, Hashtable<String, Object> params) {
        // None
    }

    public void sendAdRevenue(Hashtable<String, Object> params) {
        // None
    }

    public boolean isValid() {
        return false;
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
