/*
 * Gives the JavaScript layer app utilities that all work through the activity stored by
 * onActivityReady, which also passes any SPM meta-data value it finds to AuthService. Other
 * methods open an app store page, list analytics plugin names as JSON, call gotoReview on user
 * plugins through reflection, start a mail chooser and show a web page. getPackageName and getSpm
 * return an empty string when a lookup fails, and callers test for that value.
 */
package ads.plugin

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.util.Log
import com.belsalix.xsdk.AgentManger
import com.belsalix.xsdk.InterfaceUser
import com.brirenex.kms.auth.AuthService
import com.brirenex.kms.web.WebService
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class ToolPlugin : BridgePlugin(){

    /**
     * Until onActivityReady sets this field, reading it throws. getPackageName and getSpm catch
     * that and return "".
     */
    lateinit var activity: Activity

    override fun onActivityReady(activity: Activity) {
        // This must be set before getSpm runs, because getSpm reads the activity to look up the
        // application meta-data.
        this.activity = activity
        // getSpm runs twice here: once to test for the empty failure result and once to get the
        // value.
        if( this.getSpm() != "") {
            val spm = this.getSpm()
            AuthService.getInstance().setSpm(spm)
        }
    }

    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {

    }

    override fun onDestroy() {

    }

    override fun onNewIntent(intent: Intent) {

    }

    override fun onRestart() {

    }

    override fun onResume() {

    }


    override fun onPause() {

    }

    override fun onStop() {

    }

    fun openStore(channel: String) {
        when (channel) {
            "googleplay", "google", "" -> {
                // Google channels and an empty channel try the market: link first, then fall back
                // to the web store page when no app handles it; the fallback start is outside any
                // catch.
                val pkgName = getPackageName()
                val url =
                    "https://play.google.com/store/apps/details?id=" + pkgName  //获取应用包名并拼接成url链接。
                var uri: Uri =
                    Uri.parse("market://details?id=" + pkgName)  //创建一个uri对象，以及调用parse一个URI字符串来返回一个Uri对象
                var intent = Intent(Intent.ACTION_VIEW, uri) //创建一个intent,打开一个包含特定数据的activity，使用一个具体的uri（以字符串形式传递给parse()）
                try {
                    activity.startActivity(intent)

                } catch (e: ActivityNotFoundException) {
                    var uri: Uri =
                        Uri.parse(url)  //创建一个uri对象，以及调用parse一个URI字符串来返回一个Uri对象
                    var intent = Intent(Intent.ACTION_VIEW, uri)
                    activity.startActivity(intent)
                }
            }
            else -> {
                // Maps the channel to a store app package; any other channel keeps an empty
                // string, which no resolved package name equals, so nothing opens.
                var marketPKG = ""
                when (channel) {
                    "huawei" -> marketPKG = "com.huawei.appmarket"
                    "xiaomi" -> marketPKG = "com.xiaomi.market"
                    "oppo" -> marketPKG = "com.oppo.market"
                    "vivo" -> marketPKG = "com.bbk.appstore"
                    "meizu" -> marketPKG = "com.meizu.mstore"
                }
                try {
                    val pkgName = getPackageName()
                    val marketIntent = Intent(Intent.ACTION_VIEW)
                    marketIntent.setData(Uri.parse("market://details?id=$pkgName"))
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Lists every activity that can open the market: link; an empty list means the
                    // method ends without opening anything.
                    val list: List<ResolveInfo> =
                        activity.getPackageManager().queryIntentActivities(
                            marketIntent, 0
                        )
                    if (list.size > 0) {
                        for (info in list) {
                            // The first handler whose lowercased package equals marketPKG is
                            // launched directly through setComponent, skipping the chooser, and
                            // the return stops the search.
                            val targetPkgName: String = info.activityInfo.packageName
                            //检查应用商店是否在列表中
                            if (targetPkgName.lowercase(Locale.getDefault()) == marketPKG) {
                                val marketPkgIntent =
                                    Intent(Intent.ACTION_VIEW)
                                marketPkgIntent.setData(
                                    Uri.parse("market://details?id=$pkgName")
                                )
                                //找到具体的市场应用包名
                                marketPkgIntent.setComponent(
                                    ComponentName(
                                        targetPkgName,
                                        info.activityInfo.name
                                    )
                                )
                                activity.startActivity(marketPkgIntent)
                                return
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Failures are printed and swallowed, so the caller gets no signal.
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * With plugins named a and b this returns {"count":2,"pluginNames":["a","b"]}; if reading the
     * table fails, nothing has been put and the result is {}.
     */
    fun getAnalyticsPluginNames(): String {
        val json = JSONObject()
        try {
            var pluginTable = AgentManger.getInstance().getAnalyticsPlugins()
            var pluginCount = pluginTable.size
            val names = JSONArray()
            for (key in pluginTable.keys) {
                names.put(key)
            }

            json.put("count", pluginCount)
            json.put("pluginNames", names)
        } catch (ex: Exception) {
            Log.d("getAnalyticsPluginNames", "" + ex)
        }

        return json.toString()
    }

    fun invokeGotoReview(userPlugin: InterfaceUser) {
        val method: Method
        // The reflective call is tried only when isSupportFunction accepts the name gotoReview.
        if (userPlugin.isSupportFunction("gotoReview")) {
            try {
                // getDeclaredMethod searches only the no-parameter methods declared on the
                // plugin's own runtime class, so an inherited gotoReview leads to a
                // NoSuchMethodException, which is printed.
                method = userPlugin.javaClass.getDeclaredMethod("gotoReview")
                method.invoke(userPlugin)
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        }
    }

    fun gotoReview(xsdkName: String) {
        var userTable = AgentManger.getInstance().getUserPlugins()
        // An empty name calls every user plugin; any other name calls only the plugin under that
        // key, and an unknown key does nothing.
        if ("" == xsdkName) {
            // 调用table中所有的
            for (value in userTable.values) {
                invokeGotoReview(value)
            }
        } else {
            var userPlugin = userTable.get(xsdkName)
            if (userPlugin != null) {
                invokeGotoReview(userPlugin)
            }
        }

    }

    fun sendMail(mailAddress: String) {
        try {
            val pm: PackageManager = activity.getPackageManager()
            val info: PackageInfo = pm.getPackageInfo(getPackageName(), 0)
            // The app's version name becomes both the mail subject and the chooser title;
            // ACTION_SENDTO with a mailto: URI limits the choice to mail apps.
            val subject: String? = info.versionName
            //通过发送给可以直接发送邮件的组件(选择邮件类应用)
            val intent =
                Intent(Intent.ACTION_SENDTO)
            //封装邮件的uri地址
            intent.setData(Uri.parse("mailto:$mailAddress"))
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            //预览邮件（打开第三方邮箱应用）
            activity.startActivity(Intent.createChooser(intent, subject))
        } catch (ex: Exception) {
            Log.d("openMail", "" + ex)
        }
    }

    /**
     * 获取当前App的包名
     */
    fun getPackageName(): String {
        var packageName = ""
        try {
            packageName = activity.getPackageName()
        } catch (ex: Exception) {
            Log.d("getPackageName", "" + ex)
        }

        return packageName
    }

    /**
     * 获取SPM
     */
     fun getSpm(): String {
        // The template turns the value into text, so an integer 5 gives "5"; missing meta-data
        // makes !! throw, which returns "", while an absent SPM key makes get return null, written
        // as "null".
        return try {
            val metaData =
                activity.getPackageManager().getApplicationInfo(
                    this.getPackageName(),
                    PackageManager.GET_META_DATA
                ).metaData
            "${metaData!!.get("SPM")}"
        } catch (ex: Exception) {
            ""
        }

    }

    /**
     * 打开网页
     */
    fun openWeb(strUrl: String) {
        // If onActivityReady has not run, reading activity here throws in the caller; otherwise
        // the web scene opens on the UI thread.
        activity.runOnUiThread{
            WebService.getInstance().showWebScene(activity,strUrl)
        }
    }
}
