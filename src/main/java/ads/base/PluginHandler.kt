/*
 * Declares the base for plugin handlers that must be told when their host activity is ready.
 */
package ads.base

import android.app.Activity
import ads.hook.PluginActivityHook

abstract class PluginHandler : PluginActivityHook {
    abstract fun onActivityReady(activity: Activity)
}
