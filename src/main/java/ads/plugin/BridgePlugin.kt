/*
 * Lets every plugin that extends this class send a string result to the Cocos JavaScript side, by
 * evaluating a script call on the GL thread.
 */
package ads.plugin

import ads.base.PluginHandler
import android.util.Log
import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge

abstract class BridgePlugin : PluginHandler() {

    /**
     * 封装向JS脚本发数据的接口
     */
    fun callJs(funName: String, callbackName: String, params: String) {
        try {
            Cocos2dxHelper.runOnGLThread(Runnable {
                // 转义后再放入单引号字符串，避免参数内容被当作脚本执行
                val escaped = params.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r")
                // For funName pay, callbackName payCallBack and params a'b, this evaluates
                // kms.plugins.pay.payCallBack('a\'b').
                val jsStr = "kms.plugins.$funName.$callbackName('$escaped')"
                Cocos2dxJavascriptJavaBridge.evalString(jsStr)
            })
        } catch (ex: Exception) {
            Log.e(funName, "" + ex)
        }
    }
}
