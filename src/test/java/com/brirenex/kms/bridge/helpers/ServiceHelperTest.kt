/*
 * Checks ServiceHelper, which turns {"data":{...}} JSON into AIHelp customer-service calls.
 * setUserInfo sends updateUserInfo, openService also opens the conversation, and the AIHelp init
 * result reaches PluginWrapper callbacks through an InterfaceService adapter. Results go into a
 * companion list so they outlive each test instance. The AIHelp calls themselves are read back
 * from the log under "AIHelp".
 */
package com.brirenex.kms.bridge.helpers

import com.belsalix.xsdk.AgentManger
import com.belsalix.xsdk.InterfaceService
import com.belsalix.xsdk.PluginWrapper
import com.brirenex.kms.BehindCheck
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceHelperTest {
    companion object {
        /** Every customer-service result since the app started in this JVM (the init one comes once). */
        val results = CopyOnWriteArrayList<String>()
        /**
         * The companion list lives for the whole JVM, so this flag makes setUp add the callback
         * only in the first test that runs.
         */
        var listening = false
    }

    @Before
    fun setUp() {
        if (!listening) {
            listening = true
            PluginWrapper.addCallback { adapter, code, msg -> if (adapter is InterfaceService) results.add("$code $msg") }
        }
        BehindCheck.initManager()
    }

    @Test
    fun theAIHelpInitIsReportedThroughServiceWrapper() {
        // This is an exact comparison. initManager runs before every test, yet the list must hold
        // the init result once and nothing from the other tests' calls.
        assertEquals(listOf("0 init Success"), results)
    }

    @Test
    fun openServiceOpensTheConversationWithTheUserInfo() {
        ServiceHelper.openService("""{"data":{"userId":"u42","userAccount":"Ann","gameName":"KMS","channel":"googleplay"}}""")
        // the last two: in the JVM's first test the log also holds the start's init lines
        val aihelp = BehindCheck.log("AIHelp").takeLast(2)
        // userName joins the account and the id, so Ann and u42 give Ann#u42. customData repeats
        // the userId and channel under its own keys.
        assertTrue(aihelp[0], aihelp[0].startsWith("updateUserInfo UserConfig{userId=u42, userName=Ann#u42, customData={"))
        assertTrue(aihelp[0], aihelp[0].contains("\"用户Id\":\"u42\"") && aihelp[0].contains("\"渠道\":\"googleplay\""))
        assertEquals("showConversation ConversationConfig{alwaysShowHumanSupportButtonInBotPage=true}", aihelp[1])
    }

    @Test
    fun openingNotificationsKeepsTheUsersId() {
        ServiceHelper.setUserInfo("""{"data":{"userId":"u7","userAccount":"Cy"}}""")
        AgentManger.getInstance().servicePlugin.openNotification(true)
        AgentManger.getInstance().servicePlugin.openNotification(false)
        // This is read after both toggles. The last updateUserInfo still has u7 but carries
        // neither name nor custom data, and pushPlatform is FIREBASE.
        assertEquals("updateUserInfo UserConfig{userId=u7, userName=null, customData=null, pushPlatform=FIREBASE}",
            BehindCheck.log("AIHelp").last())
    }

    @Test
    fun setUserInfoWithoutUserIdSendsAGeneratedSevenDigitId() {
        ServiceHelper.setUserInfo("""{"data":{"userAccount":"Bo","appId":7}}""")
        val sent = BehindCheck.log("AIHelp").last()
        // Without a userId a seven-digit id is sent, yet userName still joins the missing id as
        // Bo#null. appId 7 goes into customData as the string "7".
        assertTrue(sent, Regex("""updateUserInfo UserConfig\{userId=\d{7}, userName=Bo#null, customData=\{.*"应用Id":"7".*\}, pushPlatform=null\}""").matches(sent))
    }
}
