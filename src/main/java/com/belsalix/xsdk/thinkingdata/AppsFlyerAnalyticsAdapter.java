/*
 * Forwards analytics calls from the plugin framework to the AppsFlyer SDK. Each event method
 * builds a Map of String to Object and passes it with the stored Context to
 * AppsFlyerLib.getInstance().logEvent. The purchase and ad revenue helpers turn loose maps into
 * AppsFlyer's revenue keys, and they are posted through the main looper or through
 * PluginWrapper.runOnMainThread. The constructor adds the adapter to PluginWrapper with
 * addListener as a PluginListener. AppsFlyerEventId supplies the event names that getEventIdList
 * hands out and that login uses, while the session, timing, debug and lifecycle hooks have empty
 * bodies.
 */
package com.belsalix.xsdk.thinkingdata;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.belsalix.xsdk.AnalyticsEventId;
import com.belsalix.xsdk.InterfaceAnalytics;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginListener;
import com.belsalix.xsdk.PluginWrapper;

import java.lang.reflect.Method;
import java.util.Currency;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerAnalyticsAdapter implements InterfaceAnalytics, PluginListener {
    protected static String LOG_TAG = "appsflyer.AnalyticsAdapter";
    private static final String PLUGIN_NAME    = "Appsflyer";
    private static final String PLUGIN_VERSION = "0.1.0";
    private static final String SDK_VERSION = "6.9.0";
    /**
     * Context given to the constructor and passed to every AppsFlyer logEvent call made here.
     */
    private Context mContext = null;
    /**
     * Event-name table returned by getEventIdList; login reads its event name from it.
     */
    private AppsFlyerEventId eventList    = new AppsFlyerEventId();
    private boolean isDebug =  false;
    private String mAppsFlyerKey;

    /**
     * Adds itself to PluginWrapper's listeners, then passes PluginWrapper's developer info to
     * configDeveloperInfo, which keeps none of it.
     */
    public AppsFlyerAnalyticsAdapter(Context context) {
        mContext = context;
        PluginWrapper.addListener(this);
        configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }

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

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
    }

    @Override
    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    @Override
    public void startSession(String appKey) {
    }

    @Override
    public void stopSession() {

    }

    @Override
    public void setSessionContinueMillis(int millis) {

    }

    @Override
    public void logError(String errorId, String message) {

    }

    @Override
    public void logEvent(String eventId) {
        // AppsFlyer's logEvent takes a value map; an empty one sends the event name alone.
        HashMap<String,Object> logParam = new HashMap<String,Object>();
        AppsFlyerLib.getInstance().logEvent(mContext,eventId, logParam);
    }

    @Override
    public void login(String accountId) {
        // The customer user id is set before the login event is sent, so that event and the ones
        // after it carry the account id.
        AppsFlyerLib.getInstance().setCustomerUserId(accountId);
        HashMap<String,Object> logParam = new HashMap<String,Object>();
        AppsFlyerLib.getInstance().logEvent(mContext,eventList.getLogin(), logParam);
    }

    @Override
    public AnalyticsEventId getEventIdList() {
        return this.eventList;
    }

    @Override
    public void logEvent(String eventId, Hashtable<String, String> paramMap) {
        // The Hashtable is copied because AppsFlyer's logEvent takes a Map of String to Object,
        // which a Hashtable of String to String is not under Java generics; a Hashtable holds no
        // null keys or values, so the copy has none either.
        Map<String, Object> hashMap = new HashMap<String, Object>();
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            hashMap.put(entry.getKey(), entry.getValue());
        }

        AppsFlyerLib.getInstance().logEvent(mContext,eventId, hashMap);
    }

    @Override
    public void logEvent(String eventId, Hashtable<String, String> paramMap, int durationInSeconds) {
        // Same copy as the two-argument overload, and the event is sent the same way.
        Map<String, Object> hashMap = new HashMap<String, Object>();
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            hashMap.put(entry.getKey(), entry.getValue());
        }
        AppsFlyerLib.getInstance().logEvent(mContext,eventId, hashMap);
    }

    public void logEventWithJsonString(String eventId, String jsonString){
        // Collects the top-level keys of a JSON object string; nested objects and arrays stay as
        // JSONObject or JSONArray values.
        Map<String,Object> stringObjectHashMap = new HashMap<String,Object>();
        try {
            JSONObject json = new JSONObject(jsonString);
            for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                stringObjectHashMap.put(key, json.get(key));
            }
        } catch (Exception e) {

        }
        // If the string is not a JSON object, the exception is swallowed and the event is still
        // sent with whatever keys were copied before the failure; for example "[1]" fails at once
        // and gives an empty map.
        AppsFlyerLib.getInstance().logEvent(mContext,eventId, stringObjectHashMap);
    }

    @Override
    public boolean isSupportFunction(String functionName){
        // getMethods lists every public method, inherited ones included, so a name such as
        // "toString" also returns true; only the name is compared, so any overload counts.
        Method[] methods=AppsFlyerAnalyticsAdapter.class.getMethods();
        for(Method method:methods){
            if(method.getName().equals(functionName))
                return true;
        }
        return false;
    }

    @Override
    public void logTimedEventBegin(String eventId) {

    }

    @Override
    public void logTimedEventEnd(String eventId) {

    }

    @Override
    public void setDefaultProperties(Hashtable<String, String> propertyMap) {

    }

    @Override
    public void setCaptureUncaughtException(boolean enabled) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Reports a purchase as an "af_purchase" event, posted from a worker thread to the main thread.
     * @param purchaseinfo purchase data with "value", "currency" and optional "transaction_id" and "product_id"
     */
    public void reportPurchaseEvent(final String productName, final Hashtable<String, Object> purchaseinfo){
        // The new thread only posts to the main looper, so the event is built and logged on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // The value goes through String.valueOf and a comma becomes a dot, so
                            // "4,99" gives 4.99; a missing value turns into "null", fails to
                            // parse, and the exception is logged with no event sent.
                            double value = Double.parseDouble(String.valueOf(purchaseinfo.get("value")).replace(",", "."));
                            String currencyCode = String.valueOf(purchaseinfo.get("currency"));
                            Map<String, Object> hashMap = new HashMap<String, Object>();
                            hashMap.put("af_currency", currencyCode);
                            hashMap.put("af_revenue", value);
                            // A Hashtable cannot hold null values, so these null checks amount to
                            // testing whether the key is present.
                            if(purchaseinfo.get("transaction_id") != null){
                                hashMap.put("transaction_id", purchaseinfo.get("transaction_id"));
                            }
                            if(purchaseinfo.get("product_id") != null){
                                hashMap.put("product_id", purchaseinfo.get("product_id"));
                            }
                            AppsFlyerLib.getInstance().logEvent(mContext,"af_purchase", hashMap);
                        }catch (Exception e) {
                            Log.e(LOG_TAG, e.toString());
                        }
                    }
                });
            }
        }).start();
    }

    public void purchaseLogEvent(final Hashtable<String, String> linkInfo){
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Returns without logging unless both currency and value are present; the
                    // other keys are optional.
                    if(!(linkInfo.containsKey("currency") && linkInfo.containsKey("value"))){
                        return;
                    }
                    // A comma decimal separator is accepted, so "12,50" parses as 12.5; an
                    // unparsable value throws, is logged below, and no event is sent.
                    double value = Double.parseDouble(linkInfo.get("value").replace(",", "."));
                    String currencyCode = linkInfo.get("currency");
                    Map<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("af_currency", currencyCode);
                    hashMap.put("af_revenue", value);
                    if(linkInfo.get("transaction_id") != null){
                        hashMap.put("transaction_id", linkInfo.get("transaction_id"));
                        // The transaction id also fills af_content_id, but only until an order_id
                        // is found below.
                        hashMap.put("af_content_id", linkInfo.get("transaction_id"));
                    }
                    if(linkInfo.get("product_id") != null){
                        hashMap.put("product_id", linkInfo.get("product_id"));
                    }

                    if(linkInfo.get("order_id") != null){
                        // Put after the transaction id so order_id wins: with transaction_id "t1"
                        // and order_id "o9", af_content_id ends up "o9".
                        hashMap.put("af_content_id", linkInfo.get("order_id"));
                    }
                    AppsFlyerLib.getInstance().logEvent(mContext,"af_purchase", hashMap);
                }catch (Exception e) {
                    Log.e(LOG_TAG, e.toString());
                }
            };
        });
    }

    public void sendAdRevenue(final Hashtable<String, Object> linkInfo){
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // "value" is given in micros
                long adRevenue = linkInfo.containsKey("value") ? Long.valueOf(linkInfo.get("value").toString()) : 0;
                // Micros to units: a value of 1500000 gives 1.5, and a missing value gives 0.0.
                double value = adRevenue * 0.000001;
                String currency;
                // Without a currencyCode the revenue is in US dollars.
                if (linkInfo.containsKey("currencyCode")){
                    currency = linkInfo.get("currencyCode").toString();
                } else {
                    currency = "USD";
                }
                // A missing "channel" key gives "null", which is not reported.
                String channel = String.valueOf(linkInfo.get("channel"));
                // Extra fields sent with the revenue; currencyCode repeats the code passed to
                // Currency.getInstance.
                Map<String, String> eventValue = new HashMap<String, String>();
                eventValue.put("country", "US");
                eventValue.put("placement", "place");
                eventValue.put("ecpm_payload", "encrypt");
                eventValue.put("currencyCode", currency);

                // Revenue reaches AppsFlyer only for the exact, case-sensitive channel "Admob";
                // "admob" or any other name is dropped.
                if (channel.equals("Admob")){
                    AppsFlyerAdRevenue.logAdRevenue(
                            "admob",
                            MediationNetwork.googleadmob,
                            Currency.getInstance(currency),
                            value,
                            eventValue);
                }
            }
        });
    }
}
