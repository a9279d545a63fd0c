/*
 * Drives the login and bind bridge helpers against a game that BehindCheck.initManager has set up,
 * with Google and Facebook sign-in answering from test accounts. The helpers take JSON strings,
 * and the tests read the outcomes back as the callbacks that reached JS. Google sign-in finishes
 * only when the test feeds the game Activity an activity result, so googleSignInAnswers must
 * follow each Google login or bind. Other tests check that the kms.auth React view is added over
 * the current Activity, follows the Activity the auth handler was last given, and is removed when
 * a login result comes in.
 */
package com.brirenex.kms.bridge.helpers

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.belsalix.module.util.deviceinfo
import com.belsalix.xsdk.AgentManger
import com.belsalix.xsdk.googleplay.SDKWrapper
import com.brirenex.kms.BehindCheck
import com.brirenex.kms.bridge.PluginManager
import com.facebook.login.LoginManager
import com.facebook.react.ReactRootView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import org.cocos2dx.javascript.AppActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginHelperTest {
    private lateinit var game: AppActivity

    @Before
    fun setUp() {
        game = BehindCheck.initManager()
        // Clears any account an earlier test left set, so each test signs in only with the account
        // it sets itself.
        GoogleSignIn.setTestAccount(null, null)
        LoginManager.setTestAccount(null, null)
        // an earlier test's sign-in is not this one's
        AgentManger.getInstance().userPlugins.values.forEach { it.logout() }
        BehindCheck.settle()
    }

    /**
     * The results passed to the named login callback, in call order, as the tests read them.
     */
    private fun login(name: String) = BehindCheck.callbacks("login", name)

    private fun bind(name: String) = BehindCheck.callbacks("bind", name)

    /** The Google sign-in screen the app started (request 7777) answers through the game Activity. */
    private fun googleSignInAnswers(resultCode: Int) {
        // Settles first, so the started sign-in is waiting when its result is delivered.
        BehindCheck.settle()
        shadowOf(game).callOnActivityResult(7777, resultCode, Intent())
    }

    /**
     * Walks the view tree depth first and collects each ReactRootView whose JS module is kms.auth.
     * A React root is not searched further, so a login view nested inside another root would not
     * be counted.
     */
    private fun loginViews(view: View = game.window.decorView): List<ReactRootView> = when (view) {
        is ReactRootView -> if (view.jsModuleName == "kms.auth") listOf(view) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { loginViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theStoresPlainReferrerIsParsed() {
        assertEquals(mapOf("utm_source" to "google-play", "utm_medium" to "organic"),
            SDKWrapper.URLRequest("utm_source=google-play&utm_medium=organic"))
    }

    @Test
    fun quickLoginIsTheGuestLoginWithTheDeviceId() {
        // The guest userId must equal this device id, and an empty id would make that check prove
        // nothing.
        val deviceId = deviceinfo.getInstance().getDeviceIDv3(game)
        assertTrue(deviceId.isNotEmpty())
        // Both entry points are called, and each must give a guest result: doLogin with
        // isQuickLogin true ends the same way as doQuickLogin.
        LoginHelper.doQuickLogin("{}")
        LoginHelper.doLogin("""{"isQuickLogin":true}""")
        val results = login("loginCallBack")
        assertEquals(2, results.size)
        for (result in results) {
            assertEquals(0, result.getInt("state"))
            assertEquals("guest", result.getString("channel"))
            assertEquals(deviceId, result.getString("userId"))
        }
        // isLogin answers with the string true or false, not a boolean.
        assertEquals("true", LoginHelper.isLogin("{}"))
    }

    @Test
    fun googleLoginReportsTheSignedInAccount() {
        GoogleSignIn.setTestAccount("g-login-1", "g-token-1")
        LoginHelper.doQuickLogin("""{"channel":"googleplay"}""")
        googleSignInAnswers(Activity.RESULT_OK)
        assertTrue(BehindCheck.log("GoogleSignIn").contains("getSignInIntent serverClientId=google-client-id"))
        val result = login("loginCallBack").single()
        assertEquals(0, result.getInt("state"))
        assertEquals("googleplay", result.getString("channel"))
        assertEquals("g-login-1", result.getString("userId"))
        assertEquals("g-token-1", result.getString("token"))
        assertEquals("true", LoginHelper.isLogin("{}"))
    }

    @Test
    fun googleLoginWithNobodySignedInFails() {
        // A guest login comes first, so isLogin reading false shows that the failed Google login
        // also dropped the earlier signed-in state.
        LoginHelper.doQuickLogin("{}")
        LoginHelper.doQuickLogin("""{"channel":"googleplay"}""")
        googleSignInAnswers(Activity.RESULT_CANCELED)
        val result = login("loginCallBack").last()
        assertEquals(1, result.getInt("state"))
        assertEquals(5, result.getInt("code"))
        assertEquals("false", LoginHelper.isLogin("{}"))
    }

    @Test
    fun facebookLoginReportsTheAccountOrFailsWithoutOne() {
        // Facebook login needs no activity result, so its callback can be read straight away.
        LoginManager.setTestAccount("fb-login-1", "fb-token-1")
        LoginHelper.doQuickLogin("""{"channel":"facebook"}""")
        val signedIn = login("loginCallBack").single()
        assertEquals(0, signedIn.getInt("state"))
        assertEquals("facebook", signedIn.getString("channel"))
        assertEquals("fb-login-1", signedIn.getString("userId"))
        assertEquals("fb-token-1", signedIn.getString("token"))
        assertEquals("true", LoginHelper.isLogin("{}"))

        LoginManager.setTestAccount(null, null)
        // With no account set, this login fails and isLogin turns false, even though the previous
        // Facebook login succeeded.
        LoginHelper.doQuickLogin("""{"channel":"facebook"}""")
        val cancelled = login("loginCallBack").last()
        assertEquals(1, cancelled.getInt("state"))
        assertEquals(6, cancelled.getInt("code"))
        assertEquals("false", LoginHelper.isLogin("{}"))
    }

    @Test
    fun logoutSignsOutAndReportsIt() {
        GoogleSignIn.setTestAccount("g-logout-1", "g-token-2")
        LoginHelper.doQuickLogin("""{"channel":"googleplay"}""")
        googleSignInAnswers(Activity.RESULT_OK)
        LoginHelper.doLogout("""{"channel":"googleplay"}""")
        assertEquals(0, login("logoutCallBack").single().getInt("state"))
        // Logout must also clear the Google account that the sign-in library remembers.
        assertNull(GoogleSignIn.getLastSignedInAccount(game))
        assertEquals("false", LoginHelper.isLogin("{}"))

        // A logout with no channel also reports success, so the callback list now holds two
        // results, both state 0.
        LoginHelper.doLogout("{}")
        assertEquals(listOf(0, 0), login("logoutCallBack").map { it.getInt("state") })
    }

    @Test
    fun doLoginWithoutQuickLoginOpensTheLoginViewOverTheGame() {
        // Without isQuickLogin, doLogin shows exactly one kms.auth view and sends no login
        // callback yet.
        LoginHelper.doLogin("{}")
        BehindCheck.settle()
        assertEquals(1, loginViews().size)
        assertTrue(login("loginCallBack").isEmpty())
        // a login's result closes it
        LoginHelper.doQuickLogin("""{"channel":"facebook"}""")
        BehindCheck.settle()
        assertTrue(loginViews().isEmpty())
    }

    @Test
    fun aShownLoginViewMovesToANewGameActivityAndALoginResultClosesItThere() {
        LoginHelper.doLogin("{}")
        BehindCheck.settle()
        // A second Activity. Once it is handed to the kms-auth handler, new login views are
        // expected to go there.
        val next = Robolectric.buildActivity(Activity::class.java).setup().get()
        val auth = PluginManager.handlers!!["kms-auth"]!!
        auth.onActivityReady(next)
        try {
            LoginHelper.doLogin("{}")
            BehindCheck.settle()
            // The second doLogin moves the view: the game's window no longer has it and the new
            // Activity's window has one.
            assertTrue(loginViews().isEmpty())
            assertEquals(1, loginViews(next.window.decorView).size)
            LoginHelper.doQuickLogin("""{"channel":"facebook"}""")
            BehindCheck.settle()
            assertTrue(loginViews(next.window.decorView).isEmpty())
        } finally {
            // Hands the game Activity back to the handler so that later tests add their views to
            // it.
            auth.onActivityReady(game)
        }
    }

    @Test
    fun failuresAreReportedOrLogged() {
        // An unknown channel reports failure through the callback instead of throwing.
        LoginHelper.doQuickLogin("""{"channel":"nosuch"}""")
        val unknown = login("loginCallBack").single()
        assertEquals(1, unknown.getInt("state"))
        assertEquals("false", LoginHelper.isLogin("{}"))

        LoginHelper.doLogout("""{"channel":"nosuch"}""")
        assertEquals(1, login("logoutCallBack").single().getInt("state"))

        // Unparseable JSON sends no callback. Each helper logs one line under its own tag, and the
        // callback counts stay at the single unknown-channel result.
        LoginHelper.doLogin("not json")
        LoginHelper.doQuickLogin("not json")
        LoginHelper.doLogout("not json")
        BehindCheck.settle()
        assertEquals(1, BehindCheck.log("DoLogin").size)
        assertEquals(1, BehindCheck.log("DoQuickLogin").size)
        assertEquals(1, BehindCheck.log("DoLoginOut").size)
        assertEquals(1, login("loginCallBack").size)
        assertEquals(1, login("logoutCallBack").size)
    }

    @Test
    fun quickBindLinksTheSignedInGoogleAccount() {
        GoogleSignIn.setTestAccount("g-bind-1", "g-token-3")
        // Binding also goes through the Google sign-in screen, so it needs the activity result
        // below.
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
        // A Facebook bind with no test account fails too, and settle lets its callback arrive
        // before the next call.
        BindHelper.doQuickBind("""{"channel":"facebook"}""")
        BehindCheck.settle()
        BindHelper.doQuickBind("""{"channel":"nosuch"}""")
        // Unparseable JSON sends no bind callback, which is why four calls give three results.
        BindHelper.doQuickBind("not json")
        val results = bind("bindCallBack")
        assertEquals(listOf(1, 1, 1), results.map { it.getInt("state") })
        // Each failure echoes the channel it was asked for, including the unknown one.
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

        // The unknown channel reports 1 and the bad JSON reports nothing, so the list holds the
        // googleplay success followed by that single failure.
        BindHelper.doQuickUnbind("""{"channel":"nosuch"}""")
        BindHelper.doQuickUnbind("not json")
        assertEquals(listOf(0, 1), bind("unbindCallBack").map { it.getInt("state") })
    }

    @Test
    fun doBindAndDoUnbindOpenTheLoginViewOverTheGame() {
        // doBind shows the same kms.auth view as doLogin.
        BindHelper.doBind("{}")
        BehindCheck.settle()
        assertEquals(1, loginViews().size)
        // a login's result closes it
        LoginHelper.doQuickLogin("""{"channel":"facebook"}""")
        BehindCheck.settle()
        assertTrue(loginViews().isEmpty())

        // doUnbind opens the view too, and neither doBind nor doUnbind sends a bind or unbind
        // callback itself.
        BindHelper.doUnbind("{}")
        BehindCheck.settle()
        assertEquals(1, loginViews().size)
        assertTrue(bind("bindCallBack").isEmpty())
        assertTrue(bind("unbindCallBack").isEmpty())
    }
}
