package com.brirenex.kms.bridge.helpers

import com.brirenex.kms.BehindCheck
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteHelperTest {

    @Test
    fun getStringLooksTheKeyUpInTheRemoteConfigPlugin() {
        BehindCheck.initManager()
        // The adapter is given no defaults resource and nothing is fetched, so every key is unset.
        assertEquals("", RemoteHelper.getString("""{"key":"welcome_text"}"""))
        assertEquals(
            "No value of type 'String' exists for parameter key 'welcome_text'.",
            BehindCheck.log("FirebaseRemoteConfig").last(),
        )
    }
}
