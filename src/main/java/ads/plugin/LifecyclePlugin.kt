/*
 * Forwards each activity lifecycle event to PluginWrapper, one call per event; onActivityReady
 * does nothing here.
 */
package ads.plugin

import android.app.Activity
import android.content.Intent
import com.belsalix.xsdk.PluginWrapper

class LifecyclePlugin : BridgePlugin() {
    override fun onActivityReady(activity: Activity) {

    }

    override fun onResume() {
        PluginWrapper.onResume()
    }

    override fun onPause() {
        PluginWrapper.onPause()
    }

    override fun onStop() {
        PluginWrapper.onStop()
    }

    override fun onDestroy() {
        PluginWrapper.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        PluginWrapper.onNewIntent(intent)
    }

    override fun onRestart() {
        PluginWrapper.onRestart()
    }

    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {
        // The wrapper is called only with non-null codes; if either code is null, the result is
        // dropped and no call is made.
        if (resultCode != null && requestCode != null) {
            PluginWrapper.onActivityResult(requestCode, resultCode, data)
        }
    }
}
