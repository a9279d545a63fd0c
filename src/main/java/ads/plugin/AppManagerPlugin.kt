/*
 * Relays results from the Downloader and NetSpeed singletons back to JavaScript. Once
 * onActivityReady has stored the activity, downloadWithInstall and startNetSpeedWatch start their
 * work on the UI thread and pass this object as the AppManagerCallback. Each callback turns its
 * data into a JSONObject and sends it through callJs under the function name "appManager", with a
 * separate callback name for each event.
 */
package ads.plugin

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.brirenex.kms.appmanager.AppManagerCallback
import com.brirenex.kms.appmanager.Downloader
import com.brirenex.kms.appmanager.DownloaderTimer
import com.brirenex.kms.appmanager.NetSpeed
import com.brirenex.kms.appmanager.NetSpeedTimer
import java.util.HashMap
import org.json.JSONObject

class AppManagerPlugin : BridgePlugin(), AppManagerCallback {

    /**
     * Set by onActivityReady. Calling downloadWithInstall or startNetSpeedWatch before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mActivity: Activity
    private val speedCallback: (String) -> Unit = {
        val data = JSONObject()
        data.put("speed", it)
        reportCallback("appManager", "speedCallBack", data)
    }

    override fun onActivityReady(activity: Activity) {
        mActivity = activity
    }

    fun reportCallback(funName: String, callbackName: String, json: JSONObject) {
        callJs(funName, callbackName, json.toString())
    }

    /**
     * Passes this as the callback, so results come back through the AppManagerCallback methods
     * below.
     */
    fun downloadWithInstall(downloadUrl: String, fileName: String) {
        mActivity.runOnUiThread {
            Downloader.getInstance().downloadWithInstall(mActivity, downloadUrl, fileName, this)
        }
    }

    fun startNetSpeedWatch() {
        mActivity.runOnUiThread {
            NetSpeed.getInstance().startWatchNetSpeed(mActivity, this)
        }
    }

    override fun onDownloaderCallback(code: Int, params: Map<String, Any>?) {
        // Only DOWNLOADER_TIMER_DEFAULT is forwarded to JS, and other codes are dropped. Null
        // params give an empty object.
        if (code == DownloaderTimer.DOWNLOADER_TIMER_DEFAULT) {
            val data = JSONObject()
            // Each params entry becomes one top-level JSON field, so {"state": 1} is sent as
            // {"state":1}.
            params?.forEach { (key, value) -> data.put(key, value) }
            reportCallback("appManager", "downloaderCallBack", data)
        }
    }

    override fun onNetSpeedCallback(code: Int, speed: String?) {
        // Only NET_SPEED_TIMER_DEFAULT is forwarded. A null speed is not stored.
        if (code == NetSpeedTimer.NET_SPEED_TIMER_DEFAULT) {
            val data = JSONObject()
            data.put("speed", speed)
            reportCallback("appManager", "speedCallBack", data)
        }
    }

    /**
     * Sends an empty object, since the confirmation carries no data.
     */
    override fun onNoticeConfirmCallback() {
        reportCallback("appManager", "noticeConfirmCallback", JSONObject())
    }

    override fun onCheckUpdate(data: HashMap<String, String>?) {
        // Any exception while building or sending the JSON is logged under "appManager:", and no
        // callback reaches JS in that case.
        try {
            reportCallback("appManager", "checkCallBack", JSONObject(data))
        } catch (e: Exception) {
            Log.e("appManager:", "$e")
        }
    }

    override fun onNoticeInfoCallBack(info: HashMap<String, Any>?) {
        try {
            reportCallback("appManager", "noticeInfoCallBack", JSONObject(info))
        } catch (e: Exception) {
            Log.e("appManager:", "$e")
        }
    }

    /**
     * The lifecycle hooks do nothing; only onActivityReady sets any state.
     */
    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onRestart() {

    }

    override fun onDestroy() {

    }


    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {

    }

    override fun onNewIntent(intent: Intent) {

    }


}
