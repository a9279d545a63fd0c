/*
 * Checks, under Robolectric, the values and callbacks that AppManagerReactJavaModule gives React
 * Native once BehindCheck.initManager has set up the game. Each test fetches the module from the
 * React context held by the AppManagerService singleton, so it depends on start-up having created
 * that context. The version name is forced before each test so that appVersion has a known value.
 * The event tests drive AppManagerHelper from the game side, then look for the emitted event or JS
 * call in what BehindCheck records.
 */
package com.brirenex.kms.appmanager.module

import android.os.Build
import com.brirenex.kms.BehindCheck
import com.brirenex.kms.appmanager.AppManagerService
import com.brirenex.kms.bridge.helpers.AppManagerHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppManagerReactJavaModuleTest {
    /**
     * Created on first access, which happens in setUp, so every test starts from a game that
     * initManager has set up.
     */
    private val game by lazy { BehindCheck.initManager() }
    /**
     * The exact JS line expected for a check-update event with an empty payload. The tests compare
     * whole recorded lines against it, not substrings.
     */
    private val checkUpdateEvent = "RCTDeviceEventEmitter.emit(APP_MANAGER_NATIVE_CHECK_UPDATE, {})"

    // the module React Native made when the notice view started
    private val module get() = AppManagerService.getInstance().currentReactContext
        .getNativeModule(AppManagerReactJavaModule::class.java)!!

    @Before
    fun setUp() {
        // Overrides the installed package's versionName so that appVersion reads back as 1.10.2.
        shadowOf(game.packageManager).getInternalMutablePackageInfo(game.packageName).versionName = "1.10.2"
    }

    @Test
    fun theModuleAnswersFromTheAppConfigAndTheDevice() {
        // moduleParams mirrors the appManager params from the app config, and showNoticeView comes
        // back as the string true, not a boolean.
        assertEquals(mapOf("appContentUrl" to "https://content.example.invalid", "showNoticeView" to "true"),
            module.moduleParams.toHashMap())
        assertEquals("kms-game", module.kmsConfig.toHashMap()["AppId"])
        assertEquals("1.10.2", module.appVersion)
        assertEquals("googleplay", module.channelPlatform)
        assertTrue(module.isChannelPlatform)
        assertEquals(game.filesDir.absolutePath, module.filesDir)
        val device = module.deviceInfo.toHashMap()
        assertEquals(Build.MODEL, device["device_model"])
        // os_api is compared as text, so the module reports the SDK level as a string.
        assertEquals("${Build.VERSION.SDK_INT}", device["os_api"])
    }

    @Test
    fun eventsSentBeforeTheViewIsReadyReachItWhenItReportsInitSuccess() {
        // With the view marked not ready, the event that checkUpdate emits must be held back from
        // JS.
        module.onAppManagerViewInitSuccess(false)
        AppManagerHelper.checkUpdate("{}")
        assertFalse(BehindCheck.log("ReactNative").contains(checkUpdateEvent))

        module.onAppManagerViewInitSuccess(true)

        // Reporting success delivers the held event, and a count of exactly one shows it is not
        // sent twice.
        assertEquals(1, BehindCheck.log("ReactNative").count { it == checkUpdateEvent })
    }

    @Test
    fun noticeConfirmReachesNoticeConfirmCallback() {
        // After a check-update with an empty object, noticeConfirm is expected to call back with
        // that same '{}' payload.
        AppManagerHelper.checkUpdate("{}")

        module.noticeConfirm()

        assertTrue(BehindCheck.js().contains("kms.plugins.appManager.noticeConfirmCallback('{}')"))
    }
}
