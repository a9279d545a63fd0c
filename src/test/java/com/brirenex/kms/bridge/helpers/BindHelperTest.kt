package com.brirenex.kms.bridge.helpers

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.belsalix.xsdk.AgentManger
import com.brirenex.kms.BehindCheck
import com.facebook.login.LoginManager
import com.facebook.react.ReactRootView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import org.cocos2dx.javascript.AppActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BindHelperTest {
    private lateinit var game: AppActivity

    @Before
    fun setUp() {
        game = BehindCheck.initManager()
        GoogleSignIn.setTestAccount(null, null)
        LoginManager.setTestAccount(null, null)
        // an earlier test's sign-in is not this one's
        AgentManger.getInstance().userPlugins.values.forEach { it.logout() }
        BehindCheck.settle()
    }

    /** The JSON of each `kms.plugins.bind.<name>` call JS got, oldest first. */
    private fun bind(name: String): List<JSONObject> = BehindCheck.js()
        .filter { it.startsWith("kms.plugins.bind.$name('") }
        .map { JSONObject(it.substringAfter("('").removeSuffix("')").replace("\\\\", "\\")) }

    /** The Google sign-in screen the app started (request 7777) answers through the game Activity. */
    private fun googleSignInAnswers(resultCode: Int) {
        BehindCheck.settle()
        shadowOf(game).callOnActivityResult(7777, resultCode, Intent())
    }

    private fun loginViews(view: View = game.window.decorView): List<ReactRootView> = when (view) {
        is ReactRootView -> if (view.jsModuleName == "kms.auth") listOf(view) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { loginViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun quickBindLinksTheSignedInGoogleAccount() {
        GoogleSignIn.setTestAccount("g-bind-1", "g-token-3")
        BindHelper.doQuickBind("""{"channel":"googleplay"}""")
        googleSignInAnswers(Activity.RESULT_OK)
        val result = bind("bindCallBack").single()
        assertEquals(0, result.getInt("state"))
        assertEquals("googleplay", result.getString("channel"))
        assertEquals("g-bind-1", result.getString("userId"))
        assertEquals("g-token-3", result.getString("token"))
    }

    @Test
    fun quickBindWithNobodySignedInFails() {
        BindHelper.doQuickBind("""{"channel":"googleplay"}""")
        googleSignInAnswers(Activity.RESULT_CANCELED)
        BindHelper.doQuickBind("""{"channel":"facebook"}""")
        BehindCheck.settle()
        BindHelper.doQuickBind("""{"channel":"nosuch"}""")
        BindHelper.doQuickBind("not json")
        val results = bind("bindCallBack")
        assertEquals(listOf(1, 1, 1), results.map { it.getInt("state") })
        assertEquals(listOf("googleplay", "facebook", "nosuch"), results.map { it.getString("channel") })
    }

    @Test
    fun quickUnbindSignsTheGoogleAccountOut() {
        GoogleSignIn.setTestAccount("g-unbind-1", "g-token-4")
        BindHelper.doQuickBind("""{"channel":"googleplay"}""")
        googleSignInAnswers(Activity.RESULT_OK)
        BindHelper.doQuickUnbind("""{"channel":"googleplay"}""")
        val result = bind("unbindCallBack").single()
        assertEquals(0, result.getInt("state"))
        assertEquals("googleplay", result.getString("channel"))
        assertNull(GoogleSignIn.getLastSignedInAccount(game))

        BindHelper.doQuickUnbind("""{"channel":"nosuch"}""")
        BindHelper.doQuickUnbind("not json")
        assertEquals(listOf(0, 1), bind("unbindCallBack").map { it.getInt("state") })
    }

    @Test
    fun doBindAndDoUnbindOpenTheLoginViewOverTheGame() {
        BindHelper.doBind("{}")
        BehindCheck.settle()
        assertEquals(1, loginViews().size)
        // a login's result closes it
        LoginHelper.doQuickLogin("""{"channel":"facebook"}""")
        BehindCheck.settle()
        assertTrue(loginViews().isEmpty())

        BindHelper.doUnbind("{}")
        BehindCheck.settle()
        assertEquals(1, loginViews().size)
        assertTrue(bind("bindCallBack").isEmpty())
        assertTrue(bind("unbindCallBack").isEmpty())
    }
}
