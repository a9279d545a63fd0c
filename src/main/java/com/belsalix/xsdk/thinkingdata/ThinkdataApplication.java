/*
 * Starts the attribution and analytics SDKs when the application process is created. onCreate
 * first calls loadxml, which reads Param tags from plugins/DeveloperInfo.xml in the assets into
 * the token, key and flag fields and into thinkingDataInfo. Every later step reads those fields,
 * so the parse must come first. onCreate then initializes and starts AppsFlyer, sets up AppsFlyer
 * ad revenue, and starts ThinkingData through initTASDK, which hands the instance to
 * AnalyticsWrapper. Last, it creates Adjust and registers the activity callbacks.
 */
package com.belsalix.xsdk.thinkingdata;

import android.app.Application;
import android.util.Log;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThinkdataApplication extends Application {
    private ThinkingAnalyticsSDK mThinkingData;
    private String tdappid;
    private String mEvn;
    private boolean isDebug;
    private String mAdjustAppToken;
    private String mAppsFlyerKey;
    /**
     * Filled only by loadxml with the ThinkingData keys and a few app details; initTASDK reads its
     * APPID, URL, DEBUG and AppTimeNTPUrl entries.
     */
    Hashtable<String, String> thinkingDataInfo = new Hashtable<String, String>();

    @Override
    public void onCreate() {
        super.onCreate();
        loadxml();
        // The Adjust environment defaults to production; only an AdjustEvn of exactly "sandbox"
        // switches it, so "Sandbox" or a missing entry stays production.
        String evn = "production";
        if(mEvn!=null){
            if(mEvn.equals("sandbox")){
                evn = "sandbox";
            }
        }
        // These callbacks only write attribution data and errors to the debug log.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };
        // init registers the key and conversion listener and must run before start; a missing
        // AppsFlyerKey entry leaves the key null here.
        AppsFlyerLib.getInstance().init(mAppsFlyerKey, conversionListener, this);
        // Debug logging is turned on only when AppsFlyerDebug parsed as true; Boolean.parseBoolean
        // treats anything other than "true", in any case, as false.
        if (isDebug) {
            AppsFlyerLib.getInstance().setDebugLog(isDebug);
        }
        AppsFlyerLib.getInstance().start(this);
        // Ad revenue logging is set up once here for the whole app; the adapter's sendAdRevenue
        // logs through AppsFlyerAdRevenue later.
        AppsFlyerAdRevenue.initialize(new AppsFlyerAdRevenue.Builder(this).build());

        initTASDK(thinkingDataInfo);
        // Built after loadxml, so the token and environment come from the XML; a missing
        // AdjustAppToken leaves the token null.
        AdjustConfig config = new AdjustConfig(this, mAdjustAppToken, evn);
        config.setLogLevel(LogLevel.WARN);
        Adjust.onCreate(config);
        this.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    private void initTASDK(Hashtable<String, String> tdInfo){
        // Without both the APPID and URL entries the method returns early, so ThinkingData is not
        // started and AnalyticsWrapper receives no instance.
        if(!tdInfo.containsKey("ThinkingData_APPID") || !tdInfo.containsKey("ThinkingData_URL")){
            return;
        }
        TDConfig tdConfig = TDConfig.getInstance(this, tdInfo.get("ThinkingData_APPID"), tdInfo.get("ThinkingData_URL"));
        // Debug mode only for the exact value "true"; "TRUE" or "1" keeps the default mode.
        if(tdInfo.containsKey("ThinkingData_DEBUG") && Objects.equals(tdInfo.get("ThinkingData_DEBUG"), "true")){
            tdConfig.setMode(TDConfig.ModeEnum.DEBUG);
        }
        if (tdInfo.containsKey("AppTimeNTPUrl")) {
            // Event times are calibrated against the configured NTP host, or against a fixed
            // public host when AppTimeNTPUrl is absent.
            ThinkingAnalyticsSDK.calibrateTimeWithNtp(tdInfo.get("AppTimeNTPUrl"));
        } else {
            ThinkingAnalyticsSDK.calibrateTimeWithNtp("time.apple.com");
        }
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList= new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        // The shared instance is created from the config before third-party sharing and
        // auto-tracking are switched on, since those calls act on the instance.
        this.mThinkingData = ThinkingAnalyticsSDK.sharedInstance(tdConfig);
        mThinkingData.enableThirdPartySharing(4);
        mThinkingData.enableThirdPartySharing(1);
        mThinkingData.enableAutoTrack(eventTypeList);
        mThinkingData.trackFragmentAppViewScreen();
        // Passes the instance to AnalyticsWrapper only after all of the setup above has run.
        AnalyticsWrapper.getInstance().setThinkingData(mThinkingData);
    }

    public void loadxml() {
        try (InputStream input = getAssets().open("plugins/DeveloperInfo.xml")) {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            // Parsed as UTF-8 with namespaces on; try-with-resources closes the stream whether
            // parsing ends or fails.
            parser.setInput(input, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // For each Param tag the first attribute is taken as the key and the
                        // second as its value, by position rather than by attribute name; for
                        // example name="AppsFlyerDebug" value="true" sets isDebug. Unknown keys
                        // are ignored, and a repeated key keeps its last value.
                        if("Param".equals(parser.getName())){
                            if(parser.getAttributeValue(0).equals("AdjustAppToken")){
                                mAdjustAppToken = parser.getAttributeValue(1);
                            }else if(parser.getAttributeValue(0).equals("AdjustEvn")){
                                mEvn = parser.getAttributeValue(1);
                            }else if (parser.getAttributeValue(0).equals("ThinkingData_APPID")) {
                                thinkingDataInfo.put("ThinkingData_APPID", parser.getAttributeValue(1));
                            }else if (parser.getAttributeValue(0).equals("ThinkingData_URL")) {
                                thinkingDataInfo.put("ThinkingData_URL", parser.getAttributeValue(1));
                            }else if (parser.getAttributeValue(0).equals("ThinkingData_DEBUG")) {
                                thinkingDataInfo.put("ThinkingData_DEBUG", parser.getAttributeValue(1));
                            }else if (parser.getAttributeValue(0).equals("Area")) {
                                thinkingDataInfo.put("Area", parser.getAttributeValue(1));
                            }else if (parser.getAttributeValue(0).equals("AppId")) {
                                thinkingDataInfo.put("AppId", parser.getAttributeValue(1));
                            }else if (parser.getAttributeValue(0).equals("AppType")) {
                                thinkingDataInfo.put("AppType", parser.getAttributeValue(1));
                            }else if (parser.getAttributeValue(0).equals("AppName")) {
                                thinkingDataInfo.put("AppName", parser.getAttributeValue(1));
                            }else if (parser.getAttributeValue(0).equals("AppTimeNTPUrl")) {
                                thinkingDataInfo.put("AppTimeNTPUrl", parser.getAttributeValue(1));
                            }else if (parser.getAttributeValue(0).equals("AppsFlyerKey")) {
                                mAppsFlyerKey = parser.getAttributeValue(1);
                            }else if (parser.getAttributeValue(0).equals("AppsFlyerDebug")) {
                                isDebug = Boolean.parseBoolean(parser.getAttributeValue(1));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e){
            // Any failure, including a missing asset file, is printed and ends parsing; keys read
            // before it stay set, and the rest stay null or absent.
            e.printStackTrace();
        }
    }
}
