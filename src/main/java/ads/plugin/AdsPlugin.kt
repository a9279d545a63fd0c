/*
 * Passes ad requests from script to the ad plugins registered with AgentManger, then turns the
 * numeric results those plugins return into analytics events and script callbacks. preload and
 * show first store the id, instance id and scene for the requested format in the tables.
 * reportAdEvent later reads those tables to fill event attributes. onActivityReady must run first,
 * because it fills callbackNames and registers the listener through which every ad result reaches
 * reportAdEvent. For reward videos that listener also starts an AdTimer, which onStop and
 * onRestart pause and resume, and it reports the watch time on close.
 */
package ads.plugin

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.belsalix.xsdk.AgentManger
import com.belsalix.xsdk.InterfaceAds
import com.belsalix.xsdk.PluginWrapper
import com.belsalix.xsdk.ActionCallback
import com.brirenex.kms.bridge.PluginManager
import java.util.Hashtable
import org.json.JSONObject

class AdsPlugin : BridgePlugin() {
    /**
     * Records whether the current reward video reached its fully-displayed result (35). Code 34
     * resets it and the close (32) reads it. It keeps its last value between ads until one of
     * those codes arrives.
     */
    var fullyDisplayed: Boolean=false
    /**
     * AdTimer reads this on each tick, and a tick counts only while it is true. onStop clears it
     * and onRestart sets it again, but only while a reward video is in progress, so time spent
     * with the activity stopped is left out.
     */
    var timerRunning=false
    /**
     * True from reward shown (30) to reward closed (32). AdTimer ends its loop on the first tick
     * that finds it false.
     */
    var rewardInProgress=false
    /**
     * Whole seconds counted by AdTimer for the current reward video. Example: a 30-second ad with
     * the activity stopped for 8 of those seconds reaches about 22 by close. It is zeroed on both
     * start and close.
     */
    var elapsedSeconds=0
    /**
     * The three tables here are keyed by format name ("banner", "interstitial", "rewardVideo",
     * "splash"). Each request overwrites the entries and they persist, so every later event for
     * that format carries the last stored values.
     */
    var adIds= Hashtable<String,String>()//记录广告ID
    var adScenes= Hashtable<String,String>()//记录广告场景
    var adInstanceIds= Hashtable<String,String>()//记录广告所属实例ID
    /**
     * Maps the "show" and "preload" roles to script callback names. onActivityReady fills it.
     * Before that call it is empty, and sendAdCallback then fails and only logs.
     */
    var callbackNames= Hashtable<String,String>()
    var logTag="AdsPlugin"
    companion object{
        @JvmStatic
        fun sendEvent(plugin: AdsPlugin,eventName:String,eventData:String) {
            try{
                var obj = JSONObject()
                obj.put("pluginName", "")
                obj.put("eventName", eventName)
                obj.put("eventData", eventData)
                PluginManager.getInstance().setUserProperties(obj.toString())
            }catch (e:Exception){
                Log.e(plugin.logTag,""+e)
            }
        }
    }
    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {

    }

    /**
     * Must run before any ad result arrives. It names the two callbacks and registers the listener
     * that feeds every ad result into reportAdEvent. Results whose payload is not an InterfaceAds
     * are ignored.
     */
    override fun onActivityReady(activity: Activity) {
        callbackNames["show"]= "showCallBack"
        callbackNames["preload"]="loadCallBack"
        PluginWrapper.addCallback(object : ActionCallback {
            override fun onActionResult(result: Any?, type: Int, msg: String) {
                if (result is InterfaceAds) {
                    // Reporting happens before the timer handling below. For a close (32), the
                    // script callback and close event therefore go out before the watch time is
                    // sent.
                    reportAdEvent(type,msg)
                    try {
                        var obj = JSONObject()
                        // 30: reward video shown, start counting watch time
                        if (type == 30) {
                            // Starting a reward sets the flags before launching a fresh AdTimer.
                            // The order matters because the timer thread exits on its first tick
                            // if rewardInProgress is still false.
                            rewardInProgress=true
                            timerRunning=true
                            elapsedSeconds = 0
                            AdTimer(plugin=this@AdsPlugin).start()
                            // Each reward shown adds one to the user's ad count through a
                            // "user_add" event.
                            obj.put("total_ad_num", 1)
                            sendEvent(this@AdsPlugin,"user_add",obj.toString())
                        }
                        // 32: reward video closed, report watch time
                        if (type == 32) {
                            // Clearing both flags ends the AdTimer loop on its next tick. Example:
                            // after 22 counted seconds, total_ad_time 22 is sent and the count
                            // returns to 0 for the next ad.
                            rewardInProgress = false
                            timerRunning = false
                            val adDurationTime = elapsedSeconds
                            elapsedSeconds = 0
                            obj.put("total_ad_time", adDurationTime)
                            sendEvent(this@AdsPlugin,"user_add",obj.toString())
                        }
                    } catch (e: Exception) {
                        Log.e(logTag,e.toString())
                    }
                }
            }
        })
    }
    /**
     * While a reward video plays, stopping the activity pauses counting. The AdTimer thread keeps
     * ticking but adds nothing until onRestart.
     */
    override fun onStop() {
        if (rewardInProgress) {
            timerRunning = false
        }
    }
    /**
     * Resumes counting only if the reward video is still in progress, so a restart after the close
     * leaves the timer off.
     */
    override fun onRestart() {
        if (rewardInProgress) {
            timerRunning = true
        }
    }

    /**
     * Resume, pause, destroy and new-intent events leave all state unchanged. Only stop and
     * restart affect the reward timer.
     */
    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onDestroy() {

    }

    override fun onNewIntent(intent: Intent) {

    }

    /**
     * Builds {state, msg} and passes it to callJs along with "ads" and the callback name the
     * caller looked up. A null name, which happens before onActivityReady, throws at the !!. That
     * exception is caught and logged, so the callback is dropped.
     */
    fun sendAdCallback(type:Int,msg:String,eventName:String?){
        try{
            var callBack= JSONObject()
            callBack.put("state",type)
            callBack.put("msg",msg)
            callJs("ads", eventName!!, callBack.toString())
        }catch (e:Exception){
            Log.e(logTag,""+e)
        }

    }
    //填充广告
    // type: 1 splash, 2 banner, 3 interstitial, 7 reward video
    fun preload(xsdkName: String, type:Int, hashtable: Hashtable<String, String>) {
        // Splash and banner are never forwarded for preload. They are reported as failures 59 and
        // 15, which reach the preload callback. Only interstitial (3) and reward video (7) store
        // their ids here, and any other type goes straight to forwarding with nothing stored.
        if (type == 1) {
            reportAdEvent(59, "Please show the splash directly")
            return
        }
        if (type == 2) {
            reportAdEvent(15, "Please show the banner directly")
            return
        }
        if (type == 3) {
            // A missing id stops the request with a preload failure. A missing instance id does
            // not, and is stored as the text "null" because toString is called on the null lookup.
            if (!hashtable.containsKey("interstitialId")){
                reportAdEvent(24, "interstitialId is null")
                return
            }
            adIds["interstitial"] = hashtable["interstitialId"].toString()
            adInstanceIds["interstitial"]= hashtable["interstitialInstanceId"].toString()
        }
        if (type == 7) {
            if (!hashtable.containsKey("rewardVideoId")){
                reportAdEvent(37, "rewardVideoId is null")
                return
            }
            adIds["rewardVideo"] = hashtable["rewardVideoId"].toString()
            adInstanceIds["rewardVideo"]= hashtable["rewardVideoInstanceId"].toString()
        }
        // An empty xsdkName sends the request to every registered ad plugin. Otherwise only the
        // named plugin gets it, and an unknown name is skipped without any report.
        val adsPlugins = AgentManger.getInstance().getAdsPlugins()
        if (xsdkName==""){
            for (v in adsPlugins.values){
                v.preloadAds(type,hashtable)
            }
        }else{
            var plugin = adsPlugins[xsdkName]
            plugin?.preloadAds(type,hashtable)
        }

    }
    /**
     * Stores the id, instance id and optional scene for the format, then forwards the request the
     * same way preload does. Splash and banner must bring their id here and fail through
     * reportAdEvent with 59 or 15 when it is absent. Interstitial and reward video take only a
     * scene here, so their events keep the ids from the last preload.
     */
    fun show(xsdkName: String, type:Int, hashtable: Hashtable<String, String>) {
        if (type == 1) {
            if (!hashtable.containsKey("splashId")){
                reportAdEvent(59, "splashId is null")
                return
            }
            adIds["splash"] = hashtable["splashId"].toString()
            adInstanceIds["splash"]= hashtable["splashInstanceId"].toString()
            // A scene is optional. Without one, the previous scene for that format stays in
            // adScenes and is reported again.
            if (hashtable.containsKey("splashScene")){
                adScenes["splash"] = hashtable["splashScene"].toString()
            }
        }
        if (type == 2) {
            if (!hashtable.containsKey("bannerId")){
                reportAdEvent(15, "bannerId is null")
                return
            }
            adIds["banner"] = hashtable["bannerId"].toString()
            adInstanceIds["banner"]= hashtable["bannerInstanceId"].toString()
            if (hashtable.containsKey("bannerScene")){
                adScenes["banner"] = hashtable["bannerScene"].toString()
            }

        }
        if (type == 3) {
            if (hashtable.containsKey("interstitialScene")){
                adScenes["interstitial"] = hashtable["interstitialScene"].toString()
            }
        }
        if (type == 7) {
            if (hashtable.containsKey("rewardVideoScene")){
                adScenes["rewardVideo"] = hashtable["rewardVideoScene"].toString()
            }
        }
        // Same dispatch as preload: an empty name reaches every plugin, an unknown name reaches
        // none.
        val adsPlugins = AgentManger.getInstance().getAdsPlugins()
        if (xsdkName==""){
            for (v in adsPlugins.values){
                v.showAds(type,hashtable)
            }
        }else{
            val plugin = adsPlugins[xsdkName]
            plugin?.showAds(type,hashtable)
        }
    }

    //上报事件
    // type ranges: 10-19 banner, 20-29 interstitial, 30-39 reward video, 50-59 splash
    fun reportAdEvent(type:Int, error:String){
        // Chooses the ad format from the range the code falls in and fills the shared attributes
        // from the tables. Each code then sets eventName, success or error fields and sends the
        // matching script callback. The event is logged only after the when, so a code inside a
        // range but unmatched, such as 16, still logs the format attributes with no eventName.
        // Example: 21 gives kms_click_ad for interstitial with its scene, sent to the "show"
        // callback.
        try {
            var eventObj= JSONObject()
            var adAttrObj= JSONObject()
            eventObj.put("pluginName", "")
            // Banner attributes carry the scene for every code. The interstitial and reward
            // branches add the scene only in some cases.
            if (10<=type&&type<20){
                adAttrObj.put("kms_ad_id", adIds["banner"])
                adAttrObj.put("kms_ad_scenes", adScenes["banner"])
                adAttrObj.put("kms_ad_type", "banner")
                adAttrObj.put("kms_ad_instance_id", adInstanceIds["banner"])
                // Banner codes: 13 and 15 are preload success and failure, 10 and 12 are show
                // success and failure, 11 is a click and 14 is a close. 13 answers on the show
                // callback while 15 answers on preload.
                when(type){
                    13->{
                        eventObj.put("eventName", "kms_preload_ad")
                        adAttrObj.put("kms_is_success", true)
                        sendAdCallback(type,error, callbackNames["show"])
                    }
                    15->{
                        eventObj.put("eventName", "kms_preload_ad")
                        adAttrObj.put("kms_is_success", false)
                        adAttrObj.put("kms_error_id", 15)
                        adAttrObj.put("kms_error_reason", error)
                        sendAdCallback(type,error, callbackNames["preload"])
                    }
                    10->{
                        eventObj.put("eventName", "kms_show_ad")
                        adAttrObj.put("kms_is_success", true)
                        sendAdCallback(type,error, callbackNames["show"])
                    }
                    12->{
                        eventObj.put("eventName", "kms_show_ad")
                        adAttrObj.put("kms_is_success", false)
                        adAttrObj.put("kms_error_id", 12)
                        adAttrObj.put("kms_error_reason", error)
                        sendAdCallback(type,error, callbackNames["show"])
                    }
                    11->{
                        eventObj.put("eventName", "kms_click_ad")
                        sendAdCallback(type,error, callbackNames["show"])
                    }
                    14->{
                        eventObj.put("eventName", "kms_close_ad")
                        adAttrObj.put("kms_is_fully_display", true)
                        sendAdCallback(type,error, callbackNames["show"])
                    }
                }
            }else if (20<=type&&type<30){
                adAttrObj.put("kms_ad_id", adIds["interstitial"])
                adAttrObj.put("kms_ad_type", "interstitial")
                adAttrObj.put("kms_ad_instance_id", adInstanceIds["interstitial"])
                // Interstitial codes: 25 and 24 are preload success and failure, 20 and 22 are
                // show success and failure, 21 is a click and 23 is a close. Only 20, 21 and 23
                // add the scene.
                when(type){
                    25->{
                        eventObj.put("eventName", "kms_preload_ad")
                        adAttrObj.put("kms_is_success", true)
                        sendAdCallback(type,error, callbackNames["preload"])
                    }
                    24->{
                        eventObj.put("eventName", "kms_preload_ad")
                        adAttrObj.put("kms_is_success", false)
                        adAttrObj.put("kms_error_id", 24)
                        adAttrObj.put("kms_error_reason", error)
                        sendAdCallback(type,error, callbackNames["preload"])
                    }
                    20->{
                        adAttrObj.put("kms_ad_scenes", adScenes["interstitial"])
                        eventObj.put("eventName", "kms_show_ad")
                        adAttrObj.put("kms_is_success", true)
                        sendAdCallback(type,error, callbackNames["show"])
                    }
                    22->{
                        eventObj.put("eventName", "kms_show_ad")
                        adAttrObj.put("kms_is_success", false)
                        adAttrObj.put("kms_error_id", 22)
                        adAttrObj.put("kms_error_reason", error)
                        sendAdCallback(type,error, callbackNames["show"])
                    }
                    21->{
                        adAttrObj.put("kms_ad_scenes", adScenes["interstitial"])
                        eventObj.put("eventName", "kms_click_ad")
                        sendAdCallback(type,error, callbackNames["show"])
                    }
                    23->{
                        eventObj.put("eventName", "kms_close_ad")
                        adAttrObj.put("kms_ad_scenes", adScenes["interstitial"])
                        adAttrObj.put("kms_is_fully_display", true)
                        sendAdCallback(type,error, callbackNames["show"])
                    }
                }
            }else if (30<=type&&type<40){
                adAttrObj.put("kms_ad_id", adIds["rewardVideo"])
                adAttrObj.put("kms_ad_type", "rewardVideo")
                adAttrObj.put("kms_ad_instance_id", adInstanceIds["rewardVideo"])
                // Reward video codes: 36 is preload success and 33 a preload failure, with 33
                // passed to analytics and the callback as error 37. 30 is shown, 35 fully
                // displayed, 31 a click and 32 the close.
                when(type){
                    36->{
                        sendAdCallback(type,error, callbackNames["preload"])
                        eventObj.put("eventName", "kms_preload_ad")
                        adAttrObj.put("kms_is_success", true)
                    }
                    33->{
                        eventObj.put("eventName", "kms_preload_ad")
                        adAttrObj.put("kms_is_success", false)
                        adAttrObj.put("kms_error_id", 37)
                        adAttrObj.put("kms_error_reason", error)
                        sendAdCallback(37,error, callbackNames["preload"])
                    }
                    30->{
                        eventObj.put("eventName", "kms_show_ad")
                        adAttrObj.put("kms_ad_scenes", adScenes["rewardVideo"])
                        adAttrObj.put("kms_is_success", true)
                        sendAdCallback(type,error, callbackNames["show"])
                    }
                    // 34 only sends the callback and resets fullyDisplayed. No eventName is set
                    // for it.
                    34->{
                        sendAdCallback(type,error, callbackNames["show"])
                        fullyDisplayed = false
                    }
                    35->{
                        fullyDisplayed = true
                        eventObj.put("eventName", "kms_fully_display_ad")
                        adAttrObj.put("kms_ad_scenes", adScenes["rewardVideo"])
                        sendAdCallback(35,error, callbackNames["show"])
                    }
                    31->{
                        eventObj.put("eventName", "kms_click_ad")
                        adAttrObj.put("kms_ad_scenes", adScenes["rewardVideo"])
                        sendAdCallback(type,error, callbackNames["show"])
                    }
                    // kms_is_fully_display takes fullyDisplayed: true after a 35, false after a
                    // 34, and otherwise whatever the previous ad left.
                    32->{
                        sendAdCallback(type,error, callbackNames["show"])
                        eventObj.put("eventName", "kms_close_ad")
                        adAttrObj.put("kms_ad_scenes", adScenes["rewardVideo"])
                        adAttrObj.put("kms_is_fully_display", fullyDisplayed)
                    }
                }
            }else if(50<=type&&type<60){
                adAttrObj.put("kms_ad_id", adIds["splash"])
                adAttrObj.put("kms_ad_type", "splash")
                adAttrObj.put("kms_ad_scenes", adScenes["splash"])
                adAttrObj.put("kms_ad_instance_id", adInstanceIds["splash"])
                // Splash codes: 59 is a preload failure and 50 a show success. 53 and 54 are show
                // failures and 55 a preload failure. 51 is a click, and 52 and 56 are closes
                // without and with full display. 54 and 55 log a fixed reason with error id 55
                // rather than the passed text, and 55 answers on the show callback.
                when(type){
                    59->{
                        eventObj.put("eventName", "kms_preload_ad")
                        adAttrObj.put("kms_is_success", false)
                        adAttrObj.put("kms_error_id", 59)
                        adAttrObj.put("kms_error_reason", error)
                        sendAdCallback(type,error, callbackNames["preload"])
                    }
                    50->{
                        eventObj.put("eventName", "kms_show_ad")
                        adAttrObj.put("kms_is_success", true)
                        sendAdCallback(type,error, callbackNames["show"])
                    }
                    53->{
                        eventObj.put("eventName", "kms_show_ad")
                        adAttrObj.put("kms_is_success", false)
                        adAttrObj.put("kms_error_id", 53)
                        adAttrObj.put("kms_error_reason", error)
                        sendAdCallback(type,error, callbackNames["show"])
                    }
                    54->{
                        eventObj.put("eventName", "kms_show_ad")
                        adAttrObj.put("kms_is_success", false)
                        adAttrObj.put("kms_error_id", 55)
                        adAttrObj.put("kms_error_reason", "ads timeout")
                        sendAdCallback(type,error, callbackNames["show"])
                    }
                    55->{
                        eventObj.put("eventName", "kms_preload_ad")
                        adAttrObj.put("kms_is_success", false)
                        adAttrObj.put("kms_error_id", 55)
                        adAttrObj.put("kms_error_reason", "no ads")
                        sendAdCallback(type,error, callbackNames["show"])
                    }
                    51->{
                        sendAdCallback(type,error, callbackNames["show"])
                        eventObj.put("eventName", "kms_click_ad")
                    }
                    52->{
                        eventObj.put("eventName", "kms_close_ad")
                        adAttrObj.put("kms_is_fully_display", false)
                        sendAdCallback(type,error, callbackNames["show"])
                    }
                    56->{
                        eventObj.put("eventName", "kms_close_ad")
                        adAttrObj.put("kms_is_fully_display", true)
                        sendAdCallback(type,error, callbackNames["show"])
                    }
                }
            }else{
                // Codes outside the four ranges log nothing and send no callback.
                return
            }
            // The attributes are nested under eventAttribute as a JSON string, not as an object.
            eventObj.put("eventAttribute", adAttrObj.toString())
            PluginManager.getInstance().logEvent(eventObj.toString())
        }catch (e: Exception) {
            // Any failure while building or logging is caught and logged at debug level under its
            // own tag, so callers never receive an exception.
            Log.d("analyticsAdsInfo",e.toString())
        }
    }


}
