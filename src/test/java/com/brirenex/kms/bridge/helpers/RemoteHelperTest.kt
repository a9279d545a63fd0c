/*
 * Checks RemoteHelper.getString, which takes {"key":...} JSON and returns the Remote Config value
 * the app fetched and activated when BehindCheck.initManager started it. The server values are
 * therefore set before that start. A key the server lacks and malformed JSON both give an empty
 * string, and each writes its own log line.
 */
package com.brirenex.kms.bridge.helpers

import com.brirenex.kms.BehindCheck
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteHelperTest {

    /** What the server holds before the app starts, which fetches and activates once. */
    @Before
    fun setUp() {
        FirebaseRemoteConfig.setTestServerValue("welcome_text", "Welcome back, hero")
        FirebaseRemoteConfig.setTestServerValue("max_energy", "120")
        BehindCheck.initManager()
    }

    @Test
    fun getStringGivesTheServersValuesThatTheAppFetchedAndActivatedAtStart() {
        assertEquals("Welcome back, hero", RemoteHelper.getString("""{"key":"welcome_text"}"""))
        assertEquals("120", RemoteHelper.getString("""{"key":"max_energy"}"""))
    }

    @Test
    fun aKeyTheServerLacksOrBadJsonGivesEmpty() {
        assertEquals("", RemoteHelper.getString("""{"key":"daily_bonus"}"""))
        // The missing key is logged under the FirebaseRemoteConfig tag, and the check reads the
        // last line for that tag.
        assertEquals(
            "No value of type 'String' exists for parameter key 'daily_bonus'.",
            BehindCheck.log("FirebaseRemoteConfig").last(),
        )
        assertEquals("", RemoteHelper.getString("""{"key":"""))
        // single() also checks that the bad JSON was logged exactly once under GetRemoteString.
        assertTrue(BehindCheck.log("GetRemoteString").single().startsWith("org.json.JSONException"))
    }
}
