/*
 * Forwards login, logout and account-binding results from an AuthActionCallback to JavaScript.
 * onActivityReady stores the activity and builds the callback object, so authCallback and
 * authListener stay null until it runs. Each handled result becomes a JSONObject with a state
 * field, 0 for success and 1 for failure, and is sent through callJs with "login" or "bind" as the
 * function name. Login results also update loggedIn, which starts as false.
 */
package ads.plugin

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.brirenex.kms.auth.AuthActionCallback
import java.util.HashMap
import org.json.JSONObject

class AuthPlugin : BridgePlugin() {

    var mActivity: Activity? = null
    var authCallback: AuthActionCallback? = null
    /**
     * A read-only view of authCallback that is re-read on each access, so it reflects later
     * reassignments.
     */
    val authListener: AuthActionCallback? get() = authCallback
    /**
     * Set to true only by onLoginSuccessed, and to false by onLoginFailed and onLogoutSuccessed; a
     * failed logout leaves it unchanged.
     */
    var loggedIn: Boolean? = false

    override fun onActivityReady(activity: Activity) {
        this.mActivity = activity
        // Each call builds a new callback object, so anyone who took the old one from authListener
        // keeps the old instance.
        authCallback = object : AuthActionCallback {
            override fun onBindingFailed(data: HashMap<*, *>?) {
                try {
                    // JSONObject(data) copies the received map before state is added, so a data
                    // key named state is overwritten. Any exception is logged and no JS callback
                    // is sent.
                    sendCallback("bind", "bindCallBack", JSONObject(data).apply {
                        val callbackResult = CallbackResult.Fail
                        put("state", 1)
                    })
                } catch (e: Exception) {
                    Log.e("KMSAuthPlugin", "$e")
                }
            }

            override fun onBindingSuccessed(data: HashMap<*, *>?) {
                try {
                    sendCallback("bind", "bindCallBack", JSONObject(data).apply {
                        val callbackResult = CallbackResult.Success
                        put("state", 0)
                    })
                } catch (e: Exception) {
                    Log.e("KMSAuthPlugin", "$e")
                }
            }

            // The delete, user-data, multiple-login, real-name and upload results are ignored and
            // send nothing to JS.
            override fun onDeleteUserDataFailed(data: HashMap<*, *>?) {

            }

            override fun onDeleteUserDataSuccessed(data: HashMap<*, *>?) {

            }

            override fun onGetBindInfoCallback(data: HashMap<*, *>?) {
                TODO("Not yet implemented")
            }

            override fun onGetUserDataFailed(data: HashMap<*, *>?) {

            }

            override fun onGetUserDataSuccessed(data: HashMap<*, *>?) {

            }

            override fun onHeaderInfos(data: HashMap<*, *>?) {
                TODO("Not yet implemented")
            }

            override fun onLoginFailed(code: Int, msg: String?) {
                try {
                    // A failure carries no data map, so code and msg are put by hand; a null msg
                    // leaves the msg key out.
                    sendCallback("login", "loginCallBack", JSONObject().apply {
                        put("code", code)
                        put("msg", msg)
                        put("state", 1)
                    })
                } catch (e: Exception) {
                    Log.e("KMSAuthPlugin", "$e")
                }
                // loggedIn is updated after the JS callback is attempted, even if sending it
                // threw.
                loggedIn = false
            }

            override fun onLoginSuccessed(data: HashMap<*, *>?) {
                try {
                    sendCallback("login", "loginCallBack", JSONObject(data).apply {
                        put("state", 0)
                    })
                } catch (e: Exception) {
                    Log.e("KMSAuthPlugin", "$e")
                }
                loggedIn = true
            }

            // Logout results use the "login" function name with the callback name logoutCallBack.
            override fun onLogoutFailed(msg: String?) {
                try {
                    sendCallback("login", "logoutCallBack", JSONObject().apply {
                        put("state", 1)
                        put("msg", msg)
                    })
                } catch (e: Exception) {
                    Log.e("KMSAuthPlugin", "$e")
                }
            }

            override fun onLogoutSuccessed() {
                try {
                    sendCallback("login", "logoutCallBack", JSONObject().apply {
                        put("state", 0)
                    })
                } catch (e: Exception) {
                    Log.e("KMSAuthPlugin", "$e")
                }
                loggedIn = false
            }

            override fun onMultipleLoginFailed(code: Int, msg: String?) {

            }

            override fun onMultipleLoginSuccessed(data: HashMap<*, *>?) {

            }

            override fun onRealNameChecked(checked: Boolean, data: HashMap<*, *>?) {

            }

            // Unbind results mirror the bind ones but use unbindCallBack.
            override fun onUnbindingFailed(data: HashMap<*, *>?) {
                try {
                    sendCallback("bind", "unbindCallBack", JSONObject(data).apply {
                        put("state", 1)
                    })
                } catch (e: Exception) {
                    Log.e("KMSAuthPlugin", "$e")
                }
            }

            override fun onUnbindingSuccessed(data: HashMap<*, *>?) {
                try {
                    sendCallback("bind", "unbindCallBack", JSONObject(data).apply {
                        put("state", 0)
                    })
                } catch (e: Exception) {
                    Log.e("KMSAuthPlugin", "$e")
                }
            }

            override fun onUploadUserDataFailed(data: HashMap<*, *>?) {

            }

            override fun onUploadUserDataSuccessed(data: HashMap<*, *>?) {

            }
        }
    }

    /**
     * Every auth result goes through here, the same way as reportCallback in AppManagerPlugin.
     */
    fun sendCallback(funName: String, callbackName: String, json: JSONObject) {
        callJs(funName, callbackName, json.toString())
    }

    /**
     * The lifecycle hooks do nothing; the activity and callback stay as onActivityReady set them.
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
