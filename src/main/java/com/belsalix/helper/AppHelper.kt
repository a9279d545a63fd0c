/*
 * Guards an activity by handing two strings to the native library loaded in init: the activity's
 * local class name, and a colon-separated uppercase hex SHA-1 digest of the first signing
 * certificate. Whenever a native check returns true, the activity is finished and the process
 * exits with status 0. One shared instance is reached through getInstance.
 */
package com.belsalix.helper

import android.app.Activity
import android.content.pm.PackageManager
import java.security.MessageDigest
import java.util.Locale
import kotlin.system.exitProcess

class AppHelper {

    fun checkActivity(activity: Activity){
        // the native library decides; a rejected activity ends the process
        if(checkActivityInvalid(activity.localClassName)){
            activity.finish()
            exitProcess(0)
        }
    }

    fun checkAppSign(activity: Activity){
        val pm: PackageManager = activity.packageManager
        val appPkgName = activity.packageName
        val packageInfo = pm.getPackageInfo(appPkgName, PackageManager.GET_SIGNATURES)
        val signs = packageInfo.signatures
        val sign = signs[0]
        //sign hash
        val byteStr = sign.toByteArray()
        val md5Digest = MessageDigest.getInstance("SHA1")
        val md5 = md5Digest.digest(byteStr)
        val sb = StringBuilder()
        // Each byte becomes two uppercase hex digits, e.g. 0x0A gives "0A", with ":" between pairs
        // and none after the last, so a 20-byte digest yields 59 characters.
        for (i in md5.indices) {
            val tmp = Integer.toHexString(0xFF and md5[i].toInt())
            if (tmp.length == 1) {
                sb.append("0")
            }
            if (i == md5.indices.last) {
                sb.append(tmp.uppercase(Locale.ROOT))
            } else {
                sb.append(tmp.uppercase(Locale.ROOT)).append(":")
            }
        }
        // the native library decides; a rejected signature ends the process
        if(checkAppSignInvalid(sb.toString())){
            activity.finish()
            exitProcess(0)
        }
    }

    private external fun checkActivityInvalid(str: String): Boolean
    private external fun checkAppSignInvalid(str: String): Boolean

    companion object {
        private var instance: AppHelper? = null

        @JvmStatic
        fun getInstance(): AppHelper {
            if (null == instance) {
                instance = AppHelper()
            }
            return instance!!
        }
    }

    /**
     * The library is loaded before any external method can be called on this instance, and
     * constructing an AppHelper directly also replaces the shared instance.
     */
    init {
        System.loadLibrary("apphelper")
        instance = this
    }
}
