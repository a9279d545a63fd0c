/*
 * Declares a bridge plugin whose overridden lifecycle methods all have empty bodies, so its only
 * working member is callJs, inherited from BridgePlugin.
 */
package ads.plugin

import android.app.Activity
import android.content.Intent

class RemotePlugin : BridgePlugin() {
    override fun onActivityReady(activity: Activity) {

    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
    }

    override fun onNewIntent(intent: Intent) {
    }

    override fun onRestart() {
    }

    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {
    }
}
