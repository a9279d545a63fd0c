/*
 * Fills in every lifecycle hook that BridgePlugin leaves to subclasses, each with an empty body,
 * so this plugin does no work on any activity event; its only working member is the inherited
 * callJs.
 */
package ads.plugin

import android.app.Activity
import android.content.Intent

class ServicePlugin : BridgePlugin() {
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


    /**
     * 从其他 App 跳转回当前 App 时会调用到此方法, 应该在本方法中解析intent数据，而不应该在onCreate函数中解析数据，因为从其他App跳回当前App 不会触发 onCreate 的调用
     */
    override fun onNewIntent(intent: Intent) {
    }

    /**
     * 当前的activity为后台运行被系统回收，然后又重新从堆栈恢复 此时有个重启过程 和onResume有区别，Restart后会再调用onStart
     */
    override fun onRestart() {

    }

    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {
    }

}
