/*
 * Tests how the Facebook share plugin reports a link share through PluginWrapper callbacks: code 0
 * for success, 1 for an error and 2 for a cancel. ShareDialog's test hooks decide how each dialog
 * ends. The plugin is read by reflection from AgentManger's private field. Each result is recorded
 * as "code message".
 */
package com.belsalix.xsdk.facebook

import com.belsalix.xsdk.AgentManger
import com.belsalix.xsdk.InterfaceShare
import com.belsalix.xsdk.PluginWrapper
import com.brirenex.kms.BehindCheck
import com.facebook.share.widget.ShareDialog
import java.util.Hashtable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShareAdapterTest {
    private val results = mutableListOf<String>()
    private lateinit var share: InterfaceShare

    @Before
    fun setUp() {
        BehindCheck.initManager()
        ShareDialog.clearTestResult()
        // The callback keeps only share adapters' results. Each test instance has its own results
        // list.
        PluginWrapper.addCallback { adapter, code, msg -> if (adapter is InterfaceShare) results.add("$code $msg") }
        // AgentManger keeps the share plugin it loaded without a getter.
        share = AgentManger::class.java.getDeclaredField("mSharePlugin")
            .apply { isAccessible = true }.get(AgentManger.getInstance()) as InterfaceShare
    }

    private fun shareLink(url: String) {
        // "25" is the shareType these tests use for a link share.
        share.share(Hashtable(mapOf("shareType" to "25", "siteUrl" to url)))
        BehindCheck.settle()
    }

    @Test
    fun aLinkShareReportsItsResult() {
        ShareDialog.setTestResult("post-1")
        shareLink("https://example.invalid/game")
        assertEquals(listOf("0 share successful"), results)
        assertTrue(BehindCheck.log("Facebook").any { it.startsWith("ShareDialog show ShareLinkContent https://example.invalid/game") })
    }

    @Test
    fun aFailedShareReportsError1AndABackedOutShareReportsCancel2() {
        ShareDialog.setTestError("network down")
        shareLink("https://example.invalid/a")
        // Once the test result is cleared, the dialog ends as a cancel.
        ShareDialog.clearTestResult()
        shareLink("https://example.invalid/b")
        assertEquals(listOf("1 network down", "2 share canceled"), results)
    }

    @Test
    fun aLinkShareWithoutSiteUrlReportsError1AndShowsNoDialog() {
        // With no siteUrl, the plugin reports error 1 with its own message and shows no dialog.
        share.share(Hashtable(mapOf("shareType" to "25")))
        BehindCheck.settle()
        assertEquals(listOf("1 请确认siteUrl是否为空"), results)
        assertTrue(BehindCheck.log("Facebook").none { it.startsWith("ShareDialog show") })
    }
}
