/*
 * Robolectric tests that drive the ads plugin through AdsHelper's JSON requests, or through the
 * adapters and plugin directly. They check three outputs: the JavaScript callbacks sent back to
 * the game, the ad views on the Activity, and the analytics lines BehindCheck records under each
 * log name. The tests call BehindCheck.settle() between a request and its assertions. Most
 * callback checks compare whole ordered lists, so an extra or reordered callback fails the test.
 */
package ads.plugin

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import com.belsalix.xsdk.AgentManger
import com.belsalix.xsdk.admob.banner.BannerAdapter
import com.belsalix.xsdk.admob.banner.R
import com.belsalix.xsdk.admob.splash.Admob_SplashActivity
import com.brirenex.kms.BehindCheck
import com.brirenex.kms.bridge.PluginManager
import com.brirenex.kms.bridge.helpers.AdsHelper
import java.util.Hashtable
import org.cocos2dx.javascript.AppActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsPluginTest {

    /**
     * The AppActivity that BehindCheck.initManager() returns; view lookups and started-Activity
     * checks run against it.
     */
    private lateinit var game: AppActivity

    @Before
    fun setUp() {
        game = BehindCheck.initManager()
    }

    /**
     * Keeps only the ads plugin's calls, in the order BehindCheck.js() lists them, so other
     * plugins' calls cannot break the list comparisons.
     */
    private fun ads(): List<String> = BehindCheck.js().filter { it.startsWith("kms.plugins.ads.") }

    /**
     * Builds the exact expected JavaScript text. For example, cb("showCallBack", 13, "bannerAd
     * onLoaded") gives kms.plugins.ads.showCallBack('{"state":13,"msg":"bannerAd onLoaded"}').
     */
    private fun cb(name: String, state: Int, msg: String) = "kms.plugins.ads.$name('{\"state\":$state,\"msg\":\"$msg\"}')"

    /** The kms_* events the AppsFlyer stand-in logged for one ad id. */
    private fun events(adId: String): List<String> = BehindCheck.log("AppsFlyer")
        .filter { it.startsWith("logEvent kms_") && it.contains("kms_ad_id=$adId") }
        .map { it.removePrefix("logEvent ").substringBefore(" ") }

    /**
     * Returns the whole log line so a test can check its parameters. The space after the name
     * stops a shorter event name from matching a longer one, and first() throws when no line
     * matches.
     */
    private fun event(name: String, adId: String): String = BehindCheck.log("AppsFlyer")
        .first { it.startsWith("logEvent $name ") && it.contains("kms_ad_id=$adId") }

    @Test
    fun bannerAttachesToTheGameActivityAndItsCloseButtonHidesIt() {
        val id = "ca-app-pub-0000000000000000/1000000001"
        // The request's width and height reach the AdMob log as adSize=320x50.
        AdsHelper.showAds("""{"adsType":0,"adsId":"$id","position":0,"width":320,"height":50,"currentScene":"lobby"}""")
        BehindCheck.settle()

        val container = game.findViewById<View>(R.id.adContain)
        assertEquals(View.VISIBLE, container.visibility)
        assertTrue(BehindCheck.log("AdMob").contains("AdView loadAd adUnitId=$id adSize=320x50"))
        game.findViewById<Button>(R.id.btn_banner_closed).performClick()
        // The close button hides the container as INVISIBLE, not GONE, so it keeps its layout
        // space.
        assertEquals(View.INVISIBLE, container.visibility)

        assertEquals(listOf(
            cb("showCallBack", 13, "bannerAd onLoaded"),
            cb("showCallBack", 10, "bannerAd Show"),
            cb("showCallBack", 14, "bannerAd Closed")), ads())
        // A kms_preload_ad event is logged even though the banner was only asked to show.
        assertEquals(listOf("kms_preload_ad", "kms_show_ad", "kms_close_ad"), events(id))
        val shown = event("kms_show_ad", id)
        assertTrue(shown, shown.contains("kms_is_success=true") && shown.contains("kms_ad_scenes=lobby")
            && shown.contains("kms_ad_type=banner"))
    }

    @Test
    fun aBannerShownAgainForARecreatedActivityAttachesToIt() {
        val id = "ca-app-pub-0000000000000000/1000000011"
        val info = Hashtable(mapOf("bannerId" to id))
        // The same banner id is shown for the game and then for a plain Activity that Robolectric
        // builds; the banner must end up visible in the second one.
        BannerAdapter(game).showAds(2, info)
        val recreated = Robolectric.buildActivity(Activity::class.java).setup().get()
        BannerAdapter(recreated).showAds(2, info)
        BehindCheck.settle()
        assertEquals(View.VISIBLE, recreated.findViewById<View>(R.id.adContain).visibility)
    }

    @Test
    fun interstitialPreloadsShowsAndCloses() {
        val id = "ca-app-pub-0000000000000000/2000000002"
        AdsHelper.preloadAds("""{"adsType":1,"adsId":"$id"}""")
        BehindCheck.settle()
        AdsHelper.showAds("""{"adsType":1,"adsId":"$id","position":0,"width":0,"height":0,"currentScene":"level_end"}""")
        BehindCheck.settle()

        assertTrue(BehindCheck.log("AdMob").contains("InterstitialAd load adUnitId=$id"))
        assertEquals(listOf(
            cb("loadCallBack", 25, "InterstitialAds is loaded"),
            cb("showCallBack", 20, "fullscreen content is shown"),
            cb("showCallBack", 23, "fullscreen content is dismissed")), ads())
        // Unlike the banner, the interstitial's preload here comes from an explicit preloadAds
        // call.
        assertEquals(listOf("kms_preload_ad", "kms_show_ad", "kms_close_ad"), events(id))
        val shown = event("kms_show_ad", id)
        assertTrue(shown, shown.contains("kms_is_success=true") && shown.contains("kms_ad_scenes=level_end"))
    }

    @Test
    fun rewardVideoPreloadsShowsRewardsClosesAndReportsItsWatchTime() {
        val id = "ca-app-pub-0000000000000000/3000000003"
        AdsHelper.preloadAds("""{"adsType":2,"adsId":"$id"}""")
        BehindCheck.settle()
        AdsHelper.showAds("""{"adsType":2,"adsId":"$id","position":0,"width":0,"height":0,"currentScene":"shop"}""")
        // only onAdShowedFullScreenContent: the watch timer starts, then the video plays a while
        shadowOf(Looper.getMainLooper()).runOneTask()
        // This 2.5 s real sleep sets the watch time, which the check below accepts anywhere from 1
        // to 3 seconds.
        Thread.sleep(2500)
        BehindCheck.settle()

        assertEquals(listOf(
            cb("loadCallBack", 36, "onAdLoaded "),
            cb("showCallBack", 30, "onAdShowedFullScreenContent"),
            cb("showCallBack", 35, "The user earned the reward"),
            cb("showCallBack", 32, "onAdDismissedFullScreenContent")), ads())
        assertEquals(listOf("kms_preload_ad", "kms_show_ad", "kms_fully_display_ad", "kms_close_ad"), events(id))
        assertTrue(event("kms_close_ad", id).contains("kms_is_fully_display=true"))

        // Each ThinkingData "user_add" line holds a JSON object before " appId=". For example,
        // "user_add {"total_ad_num":1} appId=..." parses to {"total_ad_num":1}.
        val added = BehindCheck.log("ThinkingData").filter { it.startsWith("user_add ") }
            .map { JSONObject(it.removePrefix("user_add ").substringBefore(" appId=")) }
        // There are exactly two additions: the first counts one ad, and the second carries the
        // watch time.
        assertEquals(2, added.size)
        assertEquals(1, added[0].getInt("total_ad_num"))
        val watched = added[1].getInt("total_ad_time")
        assertTrue("watched $watched s", watched in 1..3)
        val ads = PluginManager.handlers!!["ads"] as AdsPlugin
        // The flag has to be false again once the video is dismissed.
        assertFalse(ads.rewardInProgress)
    }

    @Test
    fun splashOpensItsScreenWhichShowsTheAppOpenAd() {
        val id = "ca-app-pub-0000000000000000/5000000005"
        AdsHelper.showAds("""{"adsType":3,"adsId":"$id","position":0,"width":0,"height":0,"currentScene":"launch"}""")
        // adsType 3 does not show anything in the game Activity. It starts Admob_SplashActivity,
        // which the test then builds from that started Intent.
        val started = shadowOf(game).nextStartedActivity
        assertEquals(Admob_SplashActivity::class.java.name, started.component!!.className)

        val splash = Robolectric.buildActivity(Admob_SplashActivity::class.java, started).setup().get()
        BehindCheck.settle()

        assertTrue(BehindCheck.log("AdMob").contains("AppOpenAd show adUnitId=$id activity=$splash"))
        // The splash screen finishes itself after showing the app-open ad.
        assertTrue(splash.isFinishing)
        assertEquals(listOf(cb("showCallBack", 50, "SplashAd showing"),
            cb("showCallBack", 56, "SplashAd onShowAdComplete")), ads())
        // Unlike the other formats, the splash logs no kms_preload_ad.
        assertEquals(listOf("kms_show_ad", "kms_close_ad"), events(id))
        // Exactly one revenue line, with a value of 0.0 USD, is logged for the shown app-open ad.
        assertEquals(1, BehindCheck.log("AppsFlyer").count { it.startsWith("logAdRevenue admob googleadmob 0.0 USD") })
        val closed = event("kms_close_ad", id)
        assertTrue(closed, closed.contains("kms_ad_type=splash") && closed.contains("kms_ad_scenes=launch"))
    }

    @Test
    fun harmlessMistakesAreLoggedOrReportedAndNothingCrashes() {
        AdsHelper.showAds("""{"adsType":0,"adsId":"short-id","position":0,"width":0,"height":0,"currentScene":"x"}""")
        AdsHelper.preloadAds("""{"adsType":2,"adsId":"short-id"}""")
        BehindCheck.settle()
        // single() requires exactly one entry in each of the ShowVideo and LoadVideo logs. The
        // short id makes both paths log the exception instead of throwing, and no ads callback is
        // sent.
        assertTrue(BehindCheck.log("ShowVideo").single().contains("StringIndexOutOfBoundsException"))
        assertTrue(BehindCheck.log("LoadVideo").single().contains("StringIndexOutOfBoundsException"))
        assertEquals(emptyList<String>(), ads())

        val ads = PluginManager.handlers!!["ads"] as AdsPlugin
        // Called directly with type 3 and an empty table, preload reports the missing interstitial
        // id through loadCallBack.
        ads.preload("", 3, Hashtable())
        assertEquals(listOf(cb("loadCallBack", 24, "interstitialId is null")), ads())
        // single() also shows that the short-id calls above logged no kms_preload_ad.
        val failed = BehindCheck.log("AppsFlyer").single { it.startsWith("logEvent kms_preload_ad ") }
        assertTrue(failed, failed.contains("kms_is_success=false") && failed.contains("kms_error_reason=interstitialId is null"))

        // Reached through AgentManger's "Admob" entry, showAds with type 2 and an empty table
        // reports "bannerId is null"; only the latest callback is checked.
        AgentManger.getInstance().adsPlugins["Admob"]!!.showAds(2, Hashtable())
        assertEquals(cb("showCallBack", 12, "bannerId is null"), ads().last())
    }
}
