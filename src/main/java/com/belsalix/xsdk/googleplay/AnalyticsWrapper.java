/*
 * Forwards analytics events to plugins: logEvent and sendPurchaseAdjust pass tables to
 * PluginHelper.shareProperties under the Analytics plugin name, and sendPurchaseAdjust also logs
 * events directly on an adjust plugin found through AgentManger. Which purchase events go out
 * depends on keys in the developer info from IAPAdapter; without an instance, developer info or
 * AdjustPayEventId nothing is sent. logEvent and buildEventParam swallow their exceptions instead
 * of passing them to callers.
 */
package com.belsalix.xsdk.googleplay;

import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceAnalytics;
import com.belsalix.xsdk.PluginHelper;

import java.util.Hashtable;

import org.json.JSONObject;

public class AnalyticsWrapper {

    /**
     * Pairs with buildEventParam, whose JSON string fits the logEventWithJsonString call made
     * here.
     */
    public static void logEvent(String eventId, String eventParam) {
        try {
            Hashtable<String, Object> hashtable = new Hashtable<>();
            hashtable.put("eventId", eventId);
            hashtable.put("eventParam", eventParam);

            PluginHelper.shareProperties("Analytics", "logEventWithJsonString", hashtable);

        } catch (Exception e) {
        }
    }

    /**
     * Example: ("a", 1) gives {"track_update":"a","kms_recharge_environment":1}; a null
     * track_update leaves that key out, and any failure returns the empty string.
     */
    public static String buildEventParam(String track_update, int kms_recharge_environment) {
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("track_update", track_update);
            jsonObject.put("kms_recharge_environment", kms_recharge_environment);

            return jsonObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }

        return "";

    }

    public static void sendPurchaseAdjust(boolean isReturnData, Hashtable<String, Object> purchaseInfo) {

        if(IAPAdapter.getInstance() == null){
            return;
        }

        Hashtable<String, String> developerInfo = IAPAdapter.getInstance().getDeveloperInfo();
        if (developerInfo == null) {
           return;
        }

        String adjustPayEventId = developerInfo.get("AdjustPayEventId");

        if (adjustPayEventId == null){
            return;
        }

        // price and amount_type default to empty strings and are sent as strings whatever their
        // type, so a Double 0.99 becomes "0.99".
        String price = "";

        if (purchaseInfo.get("price") != null) {
            price = String.valueOf(purchaseInfo.get("price"));
        }

        String amount_type = "";

        if (purchaseInfo.get("amount_type") != null) {
            amount_type = String.valueOf(purchaseInfo.get("amount_type"));
        }

        Hashtable<String, Object> request = new Hashtable<String, Object>();
        request.put("eventId", adjustPayEventId);
        request.put("currency", amount_type);
        request.put("value", price);

        // With isReturnData true the main pay event is skipped, but the newbie events below still
        // run and reuse request's currency and value.
        if(!isReturnData){
            PluginHelper.shareProperties("Analytics", "purchaseLogEvent", request);
        }

        if (developerInfo.containsKey("AdjustNewbiePayAmountEventId")) {
            Hashtable<String, Object> requestNewbiePay = new Hashtable<String, Object>();

            // Copies currency and value, then replaces only eventId.
            requestNewbiePay.putAll(request);
            requestNewbiePay.put("eventId", developerInfo.get("AdjustNewbiePayAmountEventId"));

            PluginHelper.shareProperties("Analytics", "purchaseLogEvent", requestNewbiePay);
        }

        if (developerInfo.containsKey("AdjustNewbiePayEventId")) {
            // Looks up the plugin by lowercase name first, then capitalized; if neither is
            // registered the event is dropped.
            InterfaceAnalytics analytics = AgentManger.getInstance().getAnalyticsPlugin("adjust");
            if(analytics==null)
                analytics = AgentManger.getInstance().getAnalyticsPlugin("Adjust");
            if(analytics!=null)
                analytics.logEvent(developerInfo.get("AdjustNewbiePayEventId"));
        }

        // Same lookup as above; when both keys exist both events are logged, each by id only,
        // without currency or value.
        if (developerInfo.containsKey("AdjustNewbiePayOnceEventId")) {
            InterfaceAnalytics analytics = AgentManger.getInstance().getAnalyticsPlugin("adjust");
            if(analytics==null)
                analytics = AgentManger.getInstance().getAnalyticsPlugin("Adjust");
            if(analytics!=null)
                analytics.logEvent(developerInfo.get("AdjustNewbiePayOnceEventId"));
        }

    }

}
