/*
 * Checks how the app starts and how it forwards activity events. The Application is the
 * ThinkingData one, and it starts AppsFlyer, Adjust and ThinkingData with the manifest's developer
 * info. BehindCheck.start then loads the xsdk plugins and the kms modules. Each lifecycle call on
 * AppActivity must reach both PluginWrapper's and CoreWrapper's listeners in the order the calls
 * were made. The analytics starts are checked against the lines the SDKs log under their tags.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import ads.plugin.AdsPlugin;

import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.PluginListener;
import com.belsalix.xsdk.PluginWrapper;
import com.belsalix.xsdk.thinkingdata.AnalyticsWrapper;
import com.belsalix.xsdk.thinkingdata.ThinkdataApplication;
import com.brirenex.kms.BehindCheck;
import com.brirenex.kms.bridge.PluginManager;
import com.brirenex.kms.core.ActivityListener;
import com.brirenex.kms.core.CoreWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void theApplicationStartsTheAnalyticsSdksWithTheDeveloperInfo() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ThinkdataApplication);
        // Each expected string is the exact line the SDK logs for its start call, so the values
        // must match the test manifest exactly.
        assertTrue(BehindCheck.log("AppsFlyer").contains("init devKey=appsflyer-dev-key"));
        assertTrue(BehindCheck.log("Adjust").contains("onCreate appToken=adjust-app-token environment=sandbox logLevel=WARN"));
        assertTrue(BehindCheck.log("ThinkingData").contains(
                "sharedInstance appId=thinkingdata-app-id serverUrl=https://thinkingdata.example.invalid mode=NORMAL"));
        assertNotNull(AnalyticsWrapper.getInstance().getThinkingData());
    }

    @Test
    public void initSdkAsyncLoadsThePluginsAndTheKmsModules() {
        BehindCheck.start();
        AgentManger agent = AgentManger.getInstance();
        // Compared as key sets, so an extra plugin fails the test just as a missing one does.
        assertEquals(new HashSet<>(Arrays.asList("Admob")), agent.getAdsPlugins().keySet());
        assertEquals(new HashSet<>(Arrays.asList("firebase", "Appsflyer", "thinkingdata", "adjust")), agent.getAnalyticsPlugins().keySet());
        assertEquals(new HashSet<>(Arrays.asList("googleplay", "facebook")), agent.getUserPlugins().keySet());
        assertNotNull(agent.getPushPlugin());
        assertNotNull(agent.getServicePlugin());
        assertNotNull(agent.getRemoteConfigPlugin());
        assertNotNull(agent.getCrashPlugin());
        assertEquals("aihelp-app-id", PluginWrapper.getDeveloperInfo().get("AIHelpAppID"));
        assertEquals("kms-game", CoreWrapper.getKmsConfig().get("AppId"));
        // optString gives an empty string for a missing key, so an absent appContentUrl fails the
        // comparison instead of throwing.
        assertEquals("https://content.example.invalid", CoreWrapper.getModuleParams("appManager").optString("appContentUrl"));
        // the manifest's channel reaches ThinkingData as a default property
        assertTrue(BehindCheck.log("ThinkingData").contains(
                "setSuperProperties {\"channel_name\":\"googleplay\"} appId=thinkingdata-app-id"));
    }

    @Test
    public void theActivityLifecycleReachesTheHandlersAndTheListeners() {
        AppActivity game = BehindCheck.initManager();
        final List<String> xsdk = new ArrayList<>();
        final List<String> kms = new ArrayList<>();
        PluginWrapper.addListener(new PluginListener() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) { xsdk.add("result" + requestCode); }
            public void onNewIntent(Intent intent) { xsdk.add("intent"); }
            public void onResume() { xsdk.add("resume"); }
            public void onPause() { xsdk.add("pause"); }
            public void onStop() { xsdk.add("stop"); }
            public void onDestroy() { xsdk.add("destroy"); }
            public void onRestart() { xsdk.add("restart"); }
        });
        CoreWrapper.addListener(new ActivityListener() {
            public void onResume() { kms.add("resume"); }
            public void onRestart() { kms.add("restart"); }
            public void onStop() { kms.add("stop"); }
            public void onPause() { kms.add("pause"); }
            public void onDestroy() { kms.add("destroy"); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { kms.add("result" + requestCode); }
            public void onNewIntent(Intent intent) { kms.add("intent"); }
        });
        // The handler registered as "ads" is cast to AdsPlugin, and a handler of a different type
        // fails with a ClassCastException.
        AdsPlugin ads = (AdsPlugin) PluginManager.Companion.getHandlers().get("ads");
        // Both flags are set so the test can see onStop stop the reward timer and onRestart start
        // it again.
        ads.setRewardInProgress(true);
        ads.setTimerRunning(true);

        // The lifecycle methods are called directly in a fixed order, not through an activity
        // controller, so the listeners see exactly these calls.
        game.onResume();
        game.onPause();
        game.onStop();
        assertFalse("a stopped activity pauses the reward timer", ads.getTimerRunning());
        game.onRestart();
        assertTrue(ads.getTimerRunning());
        game.onNewIntent(new Intent());
        // Request code 7 shows up in both lists as result7.
        game.onActivityResult(7, 0, null);
        game.onDestroy();

        // One expected list serves both, so each call must reach the xsdk and kms listeners once
        // each and in call order.
        List<String> expected = Arrays.asList("resume", "pause", "stop", "restart", "intent", "result7", "destroy");
        assertEquals(expected, xsdk);
        assertEquals(expected, kms);
    }
}
